/*
 * Wraps another drawable and reports a chosen square size as its own. At draw time it scales the
 * icon to the largest size that fits its bounds and centres it. The wrapped icon's bounds are
 * reset from the current bounds on each draw, and alpha and colour filter go straight through to
 * it.
 */
package drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Shows an icon at a set size (its intrinsic size), drawn whole and centred in its bounds with
 * its own aspect ratio kept. Size 0 leaves it without a size, so it fills what it is given.
 */
public class IconDrawable extends Drawable {
    private final Drawable icon;
    private int size;
    private final Rect iconBounds = new Rect();

    public IconDrawable(Drawable icon) {
        this.icon = icon;
    }

    public void setSize(int size) {
        // A negative size counts as 0, which the intrinsic getters report as -1, the Drawable
        // value for no intrinsic size.
        this.size = Math.max(0, size);
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        return size > 0 ? size : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return size > 0 ? size : -1;
    }

    @Override
    public void draw(Canvas canvas) {
        if (icon == null) {
            return;
        }
        Rect bounds = getBounds();
        int iconWidth = icon.getIntrinsicWidth();
        int iconHeight = icon.getIntrinsicHeight();
        if (iconWidth <= 0 || iconHeight <= 0) {
            // An icon without its own size just fills the bounds.
            iconBounds.set(bounds);
        } else {
            // With bounds of 100x50 and a 24x24 icon, scale is min(4.17, 2.08) = 2.08. That gives
            // 50x50 at left 25, top 0.
            float scale = Math.min((float) bounds.width() / iconWidth, (float) bounds.height() / iconHeight);
            int width = Math.round(iconWidth * scale);
            int height = Math.round(iconHeight * scale);
            int left = bounds.left + (bounds.width() - width) / 2;
            int top = bounds.top + (bounds.height() - height) / 2;
            iconBounds.set(left, top, left + width, top + height);
        }
        icon.setBounds(iconBounds);
        icon.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        if (icon != null) {
            icon.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (icon != null) {
            icon.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
