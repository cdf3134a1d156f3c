package com.prisario.music.view.square;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame measured to the shape of its measurer (by default a square as wide as it may be).
 */
public class SquareFrameLayout extends FrameLayout {
    private SquareHelper.Measurer measurer = new SquareRatio(1f);

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSquare(SquareHelper.Measurer measurer) {
        this.measurer = measurer;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] specs = SquareHelper.measure(measurer, widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(specs[0], specs[1]);
    }
}
