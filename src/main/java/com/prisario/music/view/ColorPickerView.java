/*
 * Keeps the picked colour as HSV floats plus an int alpha, and getColor joins them into one ARGB
 * int. updateRects lays out the square, the hue bar and the alpha bar from the current size;
 * onDraw and touch-down both call it first. A touch-down picks the panel under the finger, and
 * each later event of that gesture maps the finger into that panel's component through
 * moveTracker. moveTracker tells the listener only when the joined colour really changes. setColor
 * loads a colour from outside and tells the listener only when asked to.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import util.DensityUtil;

/**
 * An HSV colour picker: a saturation/value square, a hue bar on its right and, when switched on,
 * an alpha bar below. Dragging in any of them changes the colour and tells the listener.
 */
public class ColorPickerView extends View {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    /**
     * Which panel the current gesture began in; moves keep changing that panel even after the
     * finger leaves it.
     */
    private static final int PANEL_NONE = 0;
    private static final int PANEL_SV = 1;
    private static final int PANEL_HUE = 2;
    private static final int PANEL_ALPHA = 3;

    private final float hueWidth;
    private final float alphaHeight;
    private final float spacing;
    private final float trackerRadius;
    private final RectF svRect = new RectF();
    private final RectF hueRect = new RectF();
    private final RectF alphaRect = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint trackerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Kept in 0..255, and held at 0xFF while the alpha bar is hidden.
     */
    private int alpha = 0xFF;
    /**
     * Hue in degrees, 0..360; sat and val run 0..1.
     */
    private float hue;
    private float sat;
    private float val = 1f;
    private boolean alphaSliderVisible;
    private int touchedPanel = PANEL_NONE;
    private OnColorChangedListener listener;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        hueWidth = DensityUtil.dp2px(context, 30);
        alphaHeight = DensityUtil.dp2px(context, 20);
        spacing = DensityUtil.dp2px(context, 12);
        trackerRadius = DensityUtil.dp2px(context, 6);
        trackerPaint.setStyle(Paint.Style.STROKE);
        trackerPaint.setStrokeWidth(DensityUtil.dp2px(context, 2));
        trackerPaint.setColor(0xFFFFFFFF);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    public void setAlphaSliderVisible(boolean visible) {
        if (alphaSliderVisible != visible) {
            alphaSliderVisible = visible;
            // Resets to opaque, so a transparency the user can no longer change does not stay in
            // getColor.
            if (!visible) {
                alpha = 0xFF;
            }
            // Layout is needed because the measured height depends on whether the alpha bar is
            // shown.
            requestLayout();
            invalidate();
        }
    }

    public int getColor() {
        return Color.HSVToColor(alpha, new float[]{hue, sat, val});
    }

    /**
     * Shows the colour without telling the listener.
     */
    public void setColor(int color) {
        setColor(color, false);
    }

    /**
     * Shows the colour; callback true also tells the listener.
     */
    public void setColor(int color, boolean callback) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hue = hsv[0];
        sat = hsv[1];
        val = hsv[2];
        // With the bar hidden the input's alpha is dropped: 0x80FF0000 is kept as 0xFFFF0000.
        alpha = alphaSliderVisible ? Color.alpha(color) : 0xFF;
        invalidate();
        if (callback && listener != null) {
            listener.onColorChanged(getColor());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a width limit from the parent, 280dp is used.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? DensityUtil.dp2px(getContext(), 280) : MeasureSpec.getSize(widthMeasureSpec);
        // By default the square is as tall as it is wide.
        float square = width - getPaddingLeft() - getPaddingRight() - hueWidth - spacing;
        // Example with hueWidth 60, spacing 24 and alpha bar 40 px, 300 px wide with no padding:
        // square = 300 - 60 - 24 = 216, height 216 + 24 + 40 = 280. resolveSize can still shrink
        // this to fit the parent.
        int height = (int) (square + getPaddingTop() + getPaddingBottom()
                + (alphaSliderVisible ? spacing + alphaHeight : 0));
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    private void updateRects() {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        // The alpha bar and its gap come off the bottom only when the bar is shown; the hue bar
        // stays as tall as the square.
        float svBottom = alphaSliderVisible ? bottom - alphaHeight - spacing : bottom;
        svRect.set(left, top, right - hueWidth - spacing, svBottom);
        hueRect.set(right - hueWidth, top, right, svBottom);
        alphaRect.set(left, bottom - alphaHeight, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        updateRects();
        if (svRect.width() <= 0 || svRect.height() <= 0) {
            return;
        }
        int hueColor = Color.HSVToColor(new float[]{hue, 1f, 1f});
        // Value runs white to black from top to bottom, and saturation white to the pure hue from
        // left to right. MULTIPLY takes their product, so the top-left is white, the top-right is
        // the pure hue and the bottom row is black.
        Shader valShader = new LinearGradient(svRect.left, svRect.top, svRect.left, svRect.bottom,
                0xFFFFFFFF, 0xFF000000, Shader.TileMode.CLAMP);
        Shader satShader = new LinearGradient(svRect.left, svRect.top, svRect.right, svRect.top,
                0xFFFFFFFF, hueColor, Shader.TileMode.CLAMP);
        paint.setShader(new ComposeShader(valShader, satShader, PorterDuff.Mode.MULTIPLY));
        canvas.drawRect(svRect, paint);
        // Example: sat 0.5 and val 0.25 on a 200 px square at (0,0) put the ring at (100, 150).
        canvas.drawCircle(svRect.left + sat * svRect.width(), svRect.top + (1 - val) * svRect.height(),
                trackerRadius, trackerPaint);

        // Stops for hues 360, 300, …, 0 are spread evenly from top to bottom. This matches hueY
        // and moveTracker, where the top is 360 and the bottom is 0.
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            hues[i] = Color.HSVToColor(new float[]{360f - i * 60f, 1f, 1f});
        }
        paint.setShader(new LinearGradient(hueRect.left, hueRect.top, hueRect.left, hueRect.bottom,
                hues, null, Shader.TileMode.CLAMP));
        canvas.drawRect(hueRect, paint);
        // Example: hue 90 on a 360 px bar at top 0 gives (1 - 0.25) * 360 = 270.
        float hueY = hueRect.top + (1 - hue / 360f) * hueRect.height();
        // A 4 px band drawn with the stroke paint, so it shows as a white outline.
        canvas.drawRect(hueRect.left, hueY - 2, hueRect.right, hueY + 2, trackerPaint);

        if (alphaSliderVisible) {
            int opaque = Color.HSVToColor(new float[]{hue, sat, val});
            // Runs from the current opaque colour on the left to the same colour with alpha
            // cleared on the right.
            paint.setShader(new LinearGradient(alphaRect.left, alphaRect.top, alphaRect.right, alphaRect.top,
                    opaque, opaque & 0x00FFFFFF, Shader.TileMode.CLAMP));
            canvas.drawRect(alphaRect, paint);
            // Alpha 255 sits at the left edge and 0 at the right.
            float alphaX = alphaRect.left + (1 - alpha / 255f) * alphaRect.width();
            canvas.drawRect(alphaX - 2, alphaRect.top, alphaX + 2, alphaRect.bottom, trackerPaint);
        }
        // The paint is shared, so its shader is cleared after each frame.
        paint.setShader(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Rects are rebuilt from the current size before the hit test; the square is
                // tested first, then the hue bar, then the alpha bar.
                updateRects();
                if (svRect.contains(x, y)) {
                    touchedPanel = PANEL_SV;
                } else if (hueRect.contains(x, y)) {
                    touchedPanel = PANEL_HUE;
                } else if (alphaSliderVisible && alphaRect.contains(x, y)) {
                    touchedPanel = PANEL_ALPHA;
                } else {
                    touchedPanel = PANEL_NONE;
                    // Returning false on the down event means this view gets no more events of
                    // that gesture.
                    return false;
                }
                // Keeps a scrolling dialog from taking the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                moveTracker(x, y);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTracker(x, y);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The last position is applied before the panel is cleared; with no panel set,
                // moveTracker changes nothing.
                moveTracker(x, y);
                touchedPanel = PANEL_NONE;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveTracker(float x, float y) {
        // Comparing before and after keeps the listener quiet when clamping holds a value still,
        // such as a drag past an edge.
        int before = getColor();
        if (touchedPanel == PANEL_SV) {
            sat = clamp((x - svRect.left) / svRect.width());
            // Inverted, so the top of the square is value 1.
            val = 1 - clamp((y - svRect.top) / svRect.height());
        } else if (touchedPanel == PANEL_HUE) {
            // Example: a touch one third of the way down gives 360 * (1 - 1/3) = 240.
            hue = 360f * (1 - clamp((y - hueRect.top) / hueRect.height()));
        } else if (touchedPanel == PANEL_ALPHA) {
            // Example: a touch a quarter of the way across gives round(255 * 0.75) = round(191.25)
            // = 191.
            alpha = Math.round(255 * (1 - clamp((x - alphaRect.left) / alphaRect.width())));
        } else {
            return;
        }
        invalidate();
        int after = getColor();
        if (after != before && listener != null) {
            listener.onColorChanged(after);
        }
    }

    /**
     * Limits a fraction to 0..1, so a finger outside the panel pins the value at the nearest edge.
     */
    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }
}
