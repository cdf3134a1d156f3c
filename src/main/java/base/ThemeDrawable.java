package base;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Wraps a skin's background drawable; setColor replaces what it paints with one flat colour
 * (Theme.createDialogBackground uses it for the skins whose gradient is too dark for dialogs).
 */
public class ThemeDrawable extends Drawable {
    private final Drawable drawable;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean colorSet;

    public ThemeDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public void setColor(int color) {
        paint.setColor(color);
        colorSet = true;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (colorSet) {
            canvas.drawRect(getBounds(), paint);
        } else {
            drawable.draw(canvas);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        drawable.setBounds(bounds);
    }

    @Override
    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        drawable.setColorFilter(colorFilter);
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return colorSet ? PixelFormat.TRANSLUCENT : drawable.getOpacity();
    }
}
