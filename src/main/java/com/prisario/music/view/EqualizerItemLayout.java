/*
 * Forces its own width to a fixed share of the width offered by the parent, and leaves the height
 * spec unchanged.
 */
package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import app.layout.LayoutModeUtils;

public class EqualizerItemLayout extends LinearLayout {
    public EqualizerItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        MeasureSpec.getMode(widthMeasureSpec);
        // One fifth of the width, or one tenth in layout mode 1
        int itemWidth = MeasureSpec.getSize(widthMeasureSpec) / 5;
        if (LayoutModeUtils.getLayoutMode() == 1) {
            itemWidth = MeasureSpec.getSize(widthMeasureSpec) / 10;
        }

        // 1073741824 is MeasureSpec.EXACTLY, so the share applies even when the parent only gives
        // an upper bound. Example: an offered 1000px gives 200, or 100 in layout mode 1.
        super.onMeasure(MeasureSpec.makeMeasureSpec(itemWidth, 1073741824), heightMeasureSpec);
    }

    public EqualizerItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
