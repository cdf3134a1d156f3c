/*
 * Draws a glowing frame: a sweep gradient, rotated about the centre, is painted only in the band
 * between the view's edge and an inner rounded rectangle inset by edgeWidth. When enabled, a black
 * fill covers whatever lies outside an outer rounded rectangle the size of the view, which hides
 * the corners. Sizes, radii, colours and speed start from stored preferences through
 * EdgeLightingManager. The setters can change them; each one rebuilds the affected path and
 * redraws. Rotation comes from rotateRunnable, which reposts itself while both the window and the
 * view are visible, or after an explicit start.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Keep;

import app.settings2.EdgeColorUtils;
import app.settings2.MusicPreferences;

import jalnetor.EdgeLightingManager;

public class EdgeLightingView extends View {
    private Paint paint;
    private int viewWidth;
    private int viewHeight;
    private float radius;
    private float degrees;
    /**
     * 360 divided by the effect duration; each tick adds 40 times this value. Example: a duration
     * of 3600 gives 0.1, which is 4 degrees per tick and 90 ticks per turn.
     */
    private float animStep;
    private float animAngle;
    private int[] gradientColors;
    /**
     * Cached shader; null means it is rebuilt from gradientColors and the current centre.
     */
    private SweepGradient sweepGradient;

    private int edgeWidth;
    private int inTopRadius;
    private int inDownRadius;
    private int outTopRadius;
    private int outDownRadius;
    private float[] innerRadii;
    private float[] outerRadii;
    /**
     * The rotation runs only while this flag and isVisibleToUser are both true; see
     * updateAnimationState.
     */
    private boolean isWindowVisible;
    private boolean isVisibleToUser;
    private boolean isDrawMask = true;
    private final Runnable rotateRunnable = new Runnable() {
        @Override
        public void run() {
            // The angle wraps to stay in [0, 360). Reposting every 30 ms keeps the loop going
            // until its callbacks are removed.
            animAngle += animStep * 40;
            if (animAngle >= 360)
                animAngle -= 360;
            setDegrees(animAngle);
            postDelayed(this, 30);
        }
    };
    private final Path innerPath = new Path();
    private final Path outerPath = new Path();
    private final RectF innerRect = new RectF();
    private final RectF outerRect = new RectF();

    public EdgeLightingView(Context context) {
        this(context, null);
    }

    public EdgeLightingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setIsDrawMask(boolean isDrawMask) {
        this.isDrawMask = isDrawMask;
    }

    public EdgeLightingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.paint = new Paint();
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setAntiAlias(true);
        this.edgeWidth = EdgeLightingManager.getInstance().toEdgeWidth(MusicPreferences.getInstance().getEdgeWidth());
        this.inTopRadius = EdgeLightingManager.getInstance().toInTopRadii(MusicPreferences.getInstance().getInTopRadii());
        this.inDownRadius = EdgeLightingManager.getInstance().toInDownRadii(MusicPreferences.getInstance().getInDownRadii());
        this.outTopRadius = EdgeLightingManager.getInstance().toOutTopRadii(MusicPreferences.getInstance().getOutTopRadii());
        this.outDownRadius = EdgeLightingManager.getInstance().toOutDownRadii(MusicPreferences.getInstance().getOutDownRadii());
        // The arithmetic is integer before the division, so a stored speed of 50 becomes 50*15/100
        // = 7.
        this.animStep = 1f * 360f / EdgeColorUtils.getEffectDuration(MusicPreferences.getInstance().getAnimationSpeed() * 15 / 100);
        this.gradientColors = EdgeLightingManager.getInstance().getGradientColors();
    }

    private void updateInnerRadii() {
        if (innerRadii == null) {
            innerRadii = new float[8];
        }
        // The first four values are the top corners, the last four the bottom ones
        for (int i = 0; i < innerRadii.length; i++) {
            if (i > 3) {
                innerRadii[i] = inDownRadius;
            } else {
                innerRadii[i] = inTopRadius;
            }
        }
    }

    private void updateOuterRadii() {
        if (outerRadii == null) {
            outerRadii = new float[8];
        }
        for (int i = 0; i < outerRadii.length; i++) {
            if (i > 3) {
                outerRadii[i] = outDownRadius;
            } else {
                outerRadii[i] = outTopRadius;
            }
        }
    }

    private void updateInnerPath() {
        // Inset by edgeWidth on every side; the gradient shows in the band between this rectangle
        // and the view edge.
        innerRect.set(edgeWidth, edgeWidth, viewWidth - edgeWidth, viewHeight - edgeWidth);
        updateInnerRadii();
        innerPath.reset();
        innerPath.addRoundRect(innerRect, innerRadii, Path.Direction.CW);
    }

    private SweepGradient getSweepGradient() {
        if (gradientColors == null)
            return null;
        if (sweepGradient == null) {
            // Cached. setGradientColor and onSizeChanged clear the cache so new colours or a new
            // centre take effect.
            sweepGradient = new SweepGradient(viewWidth / 2f, viewHeight / 2f, gradientColors, null);
        }
        return sweepGradient;
    }

    private void updateOuterPath() {
        outerRect.set(0, 0, viewWidth, viewHeight);
        updateOuterRadii();
        outerPath.reset();
        outerPath.addRoundRect(outerRect, outerRadii, Path.Direction.CW);
    }

    private void drawMaskCircle(Canvas canvas) {
        paint.setShader(null);
        paint.setColor(Color.BLACK);
        canvas.drawCircle(viewWidth / 2f, (float) viewHeight / 2f, radius, paint);
    }

    private void drawGradientCircle(Canvas canvas) {
        // With no colours the shader is null, and the circle falls back to the paint's plain
        // colour.
        paint.setShader(getSweepGradient());
        canvas.drawCircle(viewWidth / 2f, (float) viewHeight / 2f, radius, paint);
    }

    private void updateAnimationState() {
        if (isWindowVisible && isVisibleToUser) {
            startAnimation();
        } else {
            stopAnimation();
        }
    }

    public void startAnimation() {
        // Removing first keeps a single chain of reposts, so repeated starts do not speed up the
        // rotation.
        removeCallbacks(rotateRunnable);
        post(rotateRunnable);
    }

    public void stopAnimation() {
        removeCallbacks(rotateRunnable);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // DIFFERENCE keeps only the area outside the inner rounded rectangle. The clip is set
        // before rotating, so the frame stays fixed and only the gradient turns.
        canvas.clipPath(innerPath, Region.Op.DIFFERENCE);
        canvas.rotate(degrees, viewWidth / 2f, (float) viewHeight / 2f);
        drawGradientCircle(canvas);
        canvas.restore();
        if (isDrawMask) {
            canvas.save();
            // Paints black only outside the view-sized rounded rectangle, which means only its
            // rounded corners.
            canvas.clipPath(outerPath, Region.Op.DIFFERENCE);
            drawMaskCircle(canvas);
            canvas.restore();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // Large enough to cover the view at any rotation: half the diagonal is at most w/2 + h/2,
        // which is below h + w/2. Example at 1080 by 2340: the radius is 2880 and the half
        // diagonal is about 1289.
        radius = (h + w / 2f);
        // The gradient centre depends on the size, so the cached shader is dropped.
        sweepGradient = null;
        updateInnerPath();
        updateOuterPath();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        isVisibleToUser = visibility == View.VISIBLE;
        updateAnimationState();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        isWindowVisible = visibility == View.VISIBLE;
        updateAnimationState();
    }

    public void setAnimationSpeed(int speed) {
        if (speed > 0) {
            animStep = 1f * 360f / EdgeColorUtils.getEffectDuration(speed);
            // Starts the loop directly, without the visibility check that updateAnimationState
            // makes.
            startAnimation();
        } else {
            // Zero stops the loop, and any negative speed is treated the same way.
            animStep = 0;
            stopAnimation();
        }
    }

    @Keep
    public void setDegrees(float degrees) {
        // An unchanged angle skips invalidate, so no redraw is requested.
        if (this.degrees != degrees) {
            this.degrees = degrees;
            invalidate();
        }
    }

    public void setEdgeWidth(int edgeWidth) {
        if (this.edgeWidth != edgeWidth) {
            this.edgeWidth = edgeWidth;
            updateInnerPath();
            invalidate();
        }
    }

    public void setGradientColor(int[] gradientColors) {
        this.gradientColors = gradientColors;
        sweepGradient = null;
        invalidate();
    }

    public void setInDownRadii(int inDownRadius) {
        if (this.inDownRadius != inDownRadius) {
            this.inDownRadius = inDownRadius;
            updateInnerPath();
            invalidate();
        }
    }

    public void setInTopRadii(int inTopRadius) {
        if (this.inTopRadius != inTopRadius) {
            this.inTopRadius = inTopRadius;
            updateInnerPath();
            invalidate();
        }
    }

    public void setOutDownRadii(int outDownRadius) {
        if (this.outDownRadius != outDownRadius) {
            this.outDownRadius = outDownRadius;
            updateOuterPath();
            invalidate();
        }
    }

    public void setOutTopRadii(int outTopRadius) {
        if (this.outTopRadius != outTopRadius) {
            this.outTopRadius = outTopRadius;
            updateOuterPath();
            invalidate();
        }
    }
}
