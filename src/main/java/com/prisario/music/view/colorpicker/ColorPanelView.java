/*
 * A colour swatch: setColor stores the colour and redraws, and onDraw fills a rounded rect inside
 * the padding, then outlines it with a 1dp grey stroke.
 */
package com.prisario.music.view.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import util.DensityUtil;

/**
 * A rounded swatch that shows one colour, with a thin grey border so light colours stay visible.
 */
public class ColorPanelView extends View {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * The corner radius, 4dp, shared by the fill and the border.
     */
    private final float radius;
    private int color = 0xFF000000;

    public ColorPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = DensityUtil.dp2px(context, 4);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(DensityUtil.dp2px(context, 1));
        borderPaint.setColor(0xFF6E6E6E);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The rect is inset by half the stroke width, so the whole border line stays inside the
        // padding.
        float inset = borderPaint.getStrokeWidth() / 2;
        rect.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        fillPaint.setColor(color);
        // The fill is drawn first, so the border sits on top of its edge.
        canvas.drawRoundRect(rect, radius, radius, fillPaint);
        canvas.drawRoundRect(rect, radius, radius, borderPaint);
    }
}
