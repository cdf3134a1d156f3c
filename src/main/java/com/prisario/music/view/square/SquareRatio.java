package com.prisario.music.view.square;

import android.view.View;

/**
 * A fixed aspect ratio: by width, the height is the width times the ratio (1 gives a square); by
 * height, the width is the height times the ratio.
 */
public class SquareRatio implements SquareHelper.Measurer {
    public static final int BY_WIDTH = 0;
    public static final int BY_HEIGHT = 1;

    private final int base;
    private final float ratio;

    public SquareRatio(float ratio) {
        this(BY_WIDTH, ratio);
    }

    public SquareRatio(int base, float ratio) {
        this.base = base;
        this.ratio = ratio;
    }

    @Override
    public int[] measure(int availableWidth, int availableHeight) {
        int width;
        int height;
        if (base == BY_HEIGHT && availableHeight != Integer.MAX_VALUE) {
            height = availableHeight;
            width = (int) (height * ratio);
        } else if (availableWidth == Integer.MAX_VALUE && availableHeight != Integer.MAX_VALUE && ratio > 0) {
            // No width to go by: the height decides.
            height = availableHeight;
            width = (int) (height / ratio);
        } else {
            width = availableWidth;
            height = (int) (base == BY_HEIGHT && ratio > 0 ? width / ratio : width * ratio);
        }
        return new int[]{
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        };
    }
}
