/*
 * Draws a turning progress ring. startScanAnim runs an endless ValueAnimator whose value becomes
 * the arc's angle and triggers a redraw, and onDraw paints a dimmed full circle with a quarter arc
 * at that angle. stopScanAnim cancels and drops the animator, and detaching from the window calls
 * it, so a later start begins afresh.
 */
package com.prisario.music.model.scan;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The ring of a running scan: a faint circle with an arc in the accent colour turning round it.
 */
public class MusicScanProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int color = 0xffee980d;
    /**
     * Current rotation in degrees, 0 to 360, written by the animator's update listener.
     */
    private float angle;
    /**
     * Non-null only while the ring turns; its presence is what makes startScanAnim return early.
     */
    private ValueAnimator animator;

    public MusicScanProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    /**
     * Called on every progress update; a turning ring is left as it is.
     */
    public void startScanAnim() {
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0, 360);
        animator.setDuration(1200);
        // One full turn every 1200 ms at constant speed, with no end; it runs until stopScanAnim
        // cancels it.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            angle = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void stopScanAnim() {
        if (animator != null) {
            animator.cancel();
            // Cleared so the next startScanAnim builds a fresh animator instead of returning
            // early.
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the endless animator so it does not keep invalidating a view that is no longer on
        // screen.
        stopScanAnim();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke grows with the width: a 200 px wide view gives 200 / 40 + 1 = 6 px.
        float stroke = getWidth() / 40f + 1;
        paint.setStrokeWidth(stroke);
        // Inset by the stroke width on every side so the stroke, centred on the oval's outline, is
        // not clipped at the view's edges.
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        // The alpha is masked with 0x33 and the RGB is kept; the default 0xffee980d becomes
        // 0x33ee980d.
        paint.setColor(color & 0x33ffffff);
        canvas.drawOval(bounds, paint);
        paint.setColor(color);
        // drawArc measures from three o'clock clockwise, so starting at angle - 90 puts the 90°
        // arc's start at the top when angle is 0.
        canvas.drawArc(bounds, angle - 90, 90, false, paint);
    }
}
