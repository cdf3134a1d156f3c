package com.prisario.music.view.square;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame that clips itself and its children to rounded corners.
 */
public class CornerFrameLayout extends FrameLayout {
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();
    private float[] radii;

    public CornerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Eight values, an x and a y radius for each corner from the top left clockwise, as for
     * Path.addRoundRect; null for square corners.
     */
    public void setRadiusArray(float[] radii) {
        this.radii = radii;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        if (radii == null) {
            super.draw(canvas);
            return;
        }
        clipPath.reset();
        rect.set(0, 0, getWidth(), getHeight());
        clipPath.addRoundRect(rect, radii, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restoreToCount(save);
    }
}
