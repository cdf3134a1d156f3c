/*
 * A step knob. setProgress clamps the value and redraws without telling the listener. Touches go
 * through onTouchEvent to turnTo, which turns the touch angle into a step, stores it with
 * setProgress and then reports it with onRotateChanged. onDraw places the step marks, the inner
 * arc and the pointer dot on the same angle scale that turnTo inverts. colorFor picks each colour
 * from the enabled state and from whether the step is reached.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import util.ColorUtil2;
import util.DensityUtil;

/**
 * A knob turned in steps over a 270° arc, from bottom left (0) clockwise to bottom right (max).
 * Step marks up to the current step take the selected colour of the main graduation list; the
 * inner arc up to it the selected colour of the extra list; the pointer dot the indicator colour.
 */
public class RotateStepBar extends View {

    public interface OnRotateChangedListener {
        /**
         * Only turns made by the user are reported.
         */
        void onRotateChanged(RotateStepBar rotateStepBar, int progress);

        /**
         * Called with true on ACTION_DOWN and with false on ACTION_UP or ACTION_CANCEL.
         */
        void onTouchStateChanged(RotateStepBar rotateStepBar, boolean touching);
    }

    /**
     * Canvas angles run clockwise from the positive x axis with y pointing down, so 135 is bottom
     * left and 135 + 270 = 405, which is 45, is bottom right.
     */
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    /**
     * Steps run from 0 to 20, so each step spans 270 / 20 = 13.5 degrees and 21 marks are drawn.
     */
    private final int max = 20;
    private int progress;
    private OnRotateChangedListener listener;
    private ColorStateList mainGraduationTint = ColorStateList.valueOf(0xFFFFFFFF);
    private ColorStateList extraGraduationTint = ColorStateList.valueOf(0xFFFFFFFF);
    private ColorStateList indicatorOverlayTint = ColorStateList.valueOf(0xFFFFFFFF);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();

    public RotateStepBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnRotateChangedListener(OnRotateChangedListener listener) {
        this.listener = listener;
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // The listener is not called here, so only turns made by touch reach onRotateChanged.
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
    }

    public void setMainGraduationTintList(ColorStateList tint) {
        mainGraduationTint = tint;
        invalidate();
    }

    public void setExtraGraduationTintList(ColorStateList tint) {
        extraGraduationTint = tint;
        invalidate();
    }

    public void setIndicatorOverlayTintList(ColorStateList tint) {
        indicatorOverlayTint = tint;
        invalidate();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Colours depend on the enabled state, so a state change needs a redraw.
        invalidate();
    }

    /**
     * Enabled and reached asks for enabled plus selected, enabled and not reached asks for
     * ColorUtil2.STATE_ENABLED, and disabled asks for ColorUtil2.STATE_DISABLED whatever reached
     * is. A list with no matching entry falls back to its default colour.
     */
    private int colorFor(ColorStateList tint, boolean reached) {
        int[] state = isEnabled() ? (reached ? new int[]{android.R.attr.state_enabled, android.R.attr.state_selected}
                : ColorUtil2.STATE_ENABLED) : ColorUtil2.STATE_DISABLED;
        return tint.getColorForState(state, tint.getDefaultColor());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The outer end of each mark; only the left padding is taken off half of the smaller side.
        float radius = Math.min(cx, cy) - getPaddingLeft();
        float tick = DensityUtil.dp2px(getContext(), 6);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DensityUtil.dp2px(getContext(), 2));
        for (int i = 0; i <= max; i++) {
            // Mark i sits at 135 + 270 * i / 20 degrees: mark 0 at 135, mark 10 at 270 (straight
            // up), mark 20 at 405.
            double angle = Math.toRadians(START_ANGLE + SWEEP_ANGLE * i / max);
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            // Marks 0 up to progress inclusive count as reached, so mark 0 is lit even at progress
            // 0.
            paint.setColor(colorFor(mainGraduationTint, i <= progress));
            canvas.drawLine(cx + cos * (radius - tick), cy + sin * (radius - tick), cx + cos * radius, cy + sin * radius, paint);
        }
        // The arc lies one mark length inside the marks' inner ends.
        float inner = radius - tick * 2;
        arcRect.set(cx - inner, cy - inner, cx + inner, cy + inner);
        // The whole arc is drawn in the unreached colour first, then the reached part is drawn
        // over it from the start to the progress angle.
        paint.setColor(colorFor(extraGraduationTint, false));
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, paint);
        paint.setColor(colorFor(extraGraduationTint, true));
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE * progress / max, false, paint);
        double angle = Math.toRadians(START_ANGLE + SWEEP_ANGLE * progress / max);
        // The dot sits 1.5 mark lengths inside the arc, on the progress angle, with a radius of
        // half a mark.
        float dot = inner - tick * 1.5f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(colorFor(indicatorOverlayTint, true));
        canvas.drawCircle(cx + (float) Math.cos(angle) * dot, cy + (float) Math.sin(angle) * dot, tick / 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // Returning false leaves the gesture unconsumed while the knob is disabled.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                if (listener != null) {
                    listener.onTouchStateChanged(this, true);
                }
                // fall through: a tap turns the knob to where it lands
            case MotionEvent.ACTION_MOVE:
                turnTo(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (listener != null) {
                    listener.onTouchStateChanged(this, false);
                }
                return true;
        }
        // Other actions, such as extra pointers, go to the default View handling.
        return super.onTouchEvent(event);
    }

    private void turnTo(float x, float y) {
        // atan2 gives -180 to 180 degrees around the view centre, on the same clockwise scale as
        // the drawing.
        double angle = Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
        // This shifts the angle so the knob's start is 0. Adding 720 keeps the left side positive,
        // because Java's % keeps a negative sign. A touch straight up (-90) gives (-90 - 135 +
        // 720) % 360 = 135.
        double fromStart = (angle - START_ANGLE + 720) % 360;
        if (fromStart > SWEEP_ANGLE) {
            // In the gap at the bottom: the nearer end.
            fromStart = fromStart > SWEEP_ANGLE + (360 - SWEEP_ANGLE) / 2 ? 0 : SWEEP_ANGLE;
        }
        // For example, 135 / 270 * 20 = 10, so a touch straight up selects step 10.
        int step = (int) Math.round(fromStart / SWEEP_ANGLE * max);
        // Moves that stay on the same step neither redraw nor report.
        if (step != progress) {
            setProgress(step);
            if (listener != null) {
                listener.onRotateChanged(this, step);
            }
        }
    }
}
