/*
 * Clips its children to rounded corners, each corner with its own radius. dispatchDraw draws the
 * children into an offscreen layer, then paints each corner region that lies outside its quarter
 * circle with a DST_OUT paint, which erases those pixels. Restoring the layer puts the trimmed
 * result onto the real canvas.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.resources.StyleableIds;

public class RoundAngleFrameLayout extends FrameLayout {

    private float topLeftRadius;
    private float topRightRadius;
    private float bottomLeftRadius;
    private float bottomRightRadius;

    private Paint cornerPaint;
    private Paint layerPaint;

    public RoundAngleFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Each corner path runs along the two edges that meet at the corner and then returns along a
     * quarter arc, enclosing only the area outside the rounded edge; a radius of 0 leaves that
     * corner square.
     */
    private void drawBottomLeftCorner(Canvas canvas) {
        if (bottomLeftRadius > 0) {
            int height = getHeight();
            Path path = new Path();
            path.moveTo(0, height - bottomLeftRadius);
            path.lineTo(0, height);
            path.lineTo(bottomLeftRadius, height);
            // The oval's bottom-left quarter, from 90 to 180 degrees, joins (r, height) back to
            // (0, height - r).
            path.arcTo(new RectF(0, height - 2 * bottomLeftRadius, bottomLeftRadius * 2, height), 90, 90);
            path.close();
            canvas.drawPath(path, cornerPaint);
        }
    }

    private void drawBottomRightCorner(Canvas canvas) {
        if (bottomRightRadius > 0) {
            int height = getHeight();
            int width = getWidth();
            Path path = new Path();
            path.moveTo(width - bottomRightRadius, height);
            path.lineTo(width, height);
            path.lineTo(width, height - bottomRightRadius);
            path.arcTo(new RectF(width - 2 * bottomRightRadius, height - 2 * bottomRightRadius, width, height), 0, 90);
            path.close();
            canvas.drawPath(path, cornerPaint);
        }
    }

    private void drawTopLeftCorner(Canvas canvas) {
        if (topLeftRadius > 0) {
            Path path = new Path();
            path.moveTo(0, topLeftRadius);
            path.lineTo(0, 0);
            path.lineTo(topLeftRadius, 0);
            // Starting at the top of the oval (r, 0) and sweeping 90 degrees against the clock
            // ends at (0, r), where the path began.
            path.arcTo(new RectF(0, 0, topLeftRadius * 2, topLeftRadius * 2), -90, -90);
            path.close();
            canvas.drawPath(path, cornerPaint);
        }
    }

    private void drawTopRightCorner(Canvas canvas) {
        if (topRightRadius > 0) {
            int width = getWidth();
            Path path = new Path();
            path.moveTo(width - topRightRadius, 0);
            path.lineTo(width, 0);
            path.lineTo(width, topRightRadius);
            path.arcTo(new RectF(width - 2 * topRightRadius, 0, width, topRightRadius * 2), 0, -90);
            path.close();
            canvas.drawPath(path, cornerPaint);
        }
    }

    public RoundAngleFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, StyleableIds.RoundAngleFrameLayout);
            // Index 2 is a shared radius that serves as the default for each corner; indices 3, 4,
            // 0 and 1 override top-left, top-right, bottom-left and bottom-right, and all five
            // default to 0 when absent.
            float radius = array.getDimension(2, 0);
            topLeftRadius = array.getDimension(3, radius);
            topRightRadius = array.getDimension(4, radius);
            bottomLeftRadius = array.getDimension(0, radius);
            bottomRightRadius = array.getDimension(1, radius);
            array.recycle();
        }
        this.cornerPaint = new Paint();
        cornerPaint.setColor(0xffffffff);
        cornerPaint.setAntiAlias(true);
        cornerPaint.setStyle(Paint.Style.FILL);
        // DST_OUT keeps the destination only where the source is transparent, so the opaque fill
        // removes children's pixels under each corner path.
        cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        this.layerPaint = new Paint();
        layerPaint.setXfermode(null);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The separate layer limits the erasing to what the children drew; without it, DST_OUT
        // would also clear whatever lies beneath this view on the canvas.
        canvas.saveLayer(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), layerPaint, Canvas.ALL_SAVE_FLAG);
        super.dispatchDraw(canvas);
        drawTopLeftCorner(canvas);
        drawTopRightCorner(canvas);
        drawBottomLeftCorner(canvas);
        drawBottomRightCorner(canvas);
        canvas.restore();
    }

}
