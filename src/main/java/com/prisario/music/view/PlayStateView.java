package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The "now playing" mark of a list row: three bars of different heights in the accent colour.
 */
public class PlayStateView extends View {
    // Bar heights as fractions of the view's height.
    private static final float[] BARS = {0.55f, 1f, 0.75f};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PlayStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFFFFFF);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /**
     * Shown (true) or gone (false).
     */
    public void setVisibility(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int width = getWidth() - left - getPaddingRight();
        int height = getHeight() - top - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        // Bars and gaps share the width: three bars with a gap of half a bar between them.
        float bar = width / (BARS.length + (BARS.length - 1) * 0.5f);
        for (int i = 0; i < BARS.length; i++) {
            float x = left + i * bar * 1.5f;
            float barTop = top + height * (1 - BARS[i]);
            canvas.drawRect(x, barTop, x + bar, top + height, paint);
        }
    }
}
