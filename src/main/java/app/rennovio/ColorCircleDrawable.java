/*
 * Draws a circle cut horizontally through the center of its bounds, with the top half in one color
 * and the bottom half in another.
 */
package app.rennovio;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class ColorCircleDrawable extends Drawable {
    private Paint paint;
    private int topColor;
    private int bottomColor;

    public ColorCircleDrawable(int topColor, int bottomColor) {
        this.topColor = topColor;
        this.bottomColor = bottomColor;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Half the shorter side, which drawCircle takes as the radius so the circle fits the
        // bounds; bounds of 100 by 60 give 30.
        float diameter = Math.min(bounds.width(), bounds.height()) / 2.0f;
        // Each half is drawn through a clip to half of the bounds, and save and restore remove
        // that clip before the next half is drawn.
        canvas.save();
        paint.setColor(topColor);
        canvas.clipRect(bounds.left, bounds.top, bounds.right, bounds.centerY());
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), diameter, paint);
        canvas.restore();
        canvas.save();
        paint.setColor(bottomColor);
        canvas.clipRect(bounds.left, bounds.centerY(), bounds.right, bounds.bottom);
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), diameter, paint);
        canvas.restore();
    }

    public void setAlpha(int alpha) {
    }

    public void setColorFilter(ColorFilter colorFilter) {
    }

    public int getOpacity() {
        // -3 is PixelFormat.TRANSLUCENT, because the corners outside the circle stay transparent.
        return -3;
    }
}
