package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image with a flat colour laid over it, e.g. a translucent black that keeps a title readable
 * on top of album art.
 */
public class MaskImageView extends AppCompatImageView {
    private int maskColor;

    public MaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaskColor(int color) {
        if (maskColor != color) {
            maskColor = color;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (maskColor != 0 && getDrawable() != null) {
            canvas.drawColor(maskColor);
        }
    }
}
