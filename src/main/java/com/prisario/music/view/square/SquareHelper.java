package com.prisario.music.view.square;

import android.view.View;

/**
 * Measures a view to a shape worked out from the space it is given (a square, a fixed aspect
 * ratio, ...), for SquareFrameLayout and SquareImageView.
 */
public class SquareHelper {

    /**
     * Turns the available width and height (in pixels) into the width and height measure specs
     * the view is then measured with.
     */
    public interface Measurer {
        int[] measure(int availableWidth, int availableHeight);
    }

    /**
     * The specs to measure with: the measurer's, or the given ones when there is no measurer.
     */
    public static int[] measure(Measurer measurer, int widthMeasureSpec, int heightMeasureSpec) {
        if (measurer == null) {
            return new int[]{widthMeasureSpec, heightMeasureSpec};
        }
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        // An unbounded side offers no space; the other side then decides.
        if (View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.UNSPECIFIED) {
            width = Integer.MAX_VALUE;
        }
        if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED) {
            height = Integer.MAX_VALUE;
        }
        return measurer.measure(width, height);
    }
}
