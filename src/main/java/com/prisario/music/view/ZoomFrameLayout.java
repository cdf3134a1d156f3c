package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A frame that shrinks a child larger than itself (e.g. a widget preview laid out at its real
 * size) so that it fits whole, scaled about its centre. Children that fit keep their size.
 */
public class ZoomFrameLayout extends FrameLayout {

    public ZoomFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float scale = 1f;
            if (child.getWidth() > 0 && child.getHeight() > 0 && width > 0 && height > 0) {
                scale = Math.min(1f, Math.min((float) width / child.getWidth(), (float) height / child.getHeight()));
            }
            child.setPivotX(child.getWidth() / 2f);
            child.setPivotY(child.getHeight() / 2f);
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }
}
