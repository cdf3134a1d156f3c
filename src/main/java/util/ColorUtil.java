package util;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.Gravity;

import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Builds the plain, rounded, stroked, pressed and progress drawables that the themes put on views.
 * Radii and widths are in pixels.
 */
public class ColorUtil {

    /**
     * A rectangle in normalColor (nothing when 0) that ripples in pressedColor when touched.
     */
    public static Drawable createPressedDrawable(int normalColor, int pressedColor) {
        Drawable content = normalColor == 0 ? null : new ColorDrawable(normalColor);
        // The mask keeps the ripple inside the view's bounds.
        return new RippleDrawable(ColorStateList.valueOf(pressedColor), content, new ColorDrawable(Color.WHITE));
    }

    /**
     * An icon button's background: normalColor (nothing when 0) with a round ripple in pressedColor.
     */
    public static Drawable createIconBackground(int normalColor, int pressedColor) {
        GradientDrawable mask = createShape(Color.WHITE, 0);
        mask.setShape(GradientDrawable.OVAL);
        return new RippleDrawable(ColorStateList.valueOf(pressedColor), normalColor == 0 ? null : new ColorDrawable(normalColor), mask);
    }

    /**
     * A text button's background: a shape in normalColor with 4dp corners that ripples in pressedColor.
     */
    public static Drawable createTextBackground(int normalColor, int pressedColor) {
        return createRoundDrawable(normalColor, pressedColor, 4 * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * A rounded shape in normalColor that ripples in pressedColor, clipped to the same corners.
     */
    public static Drawable createRoundDrawable(int normalColor, int pressedColor, float radius) {
        return new RippleDrawable(ColorStateList.valueOf(pressedColor),
                createShape(normalColor, radius), createShape(Color.WHITE, radius));
    }

    /**
     * A flat rounded shape in one color.
     */
    public static Drawable createRoundDrawable(int radius, int color) {
        return createShape(color, radius);
    }

    /**
     * A rounded shape filled with fillColor and outlined strokeWidth wide in strokeColor.
     */
    public static Drawable createStrokeDrawable(float radius, int strokeWidth, int strokeColor, int fillColor) {
        GradientDrawable drawable = createShape(fillColor, radius);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    /**
     * A rounded shape filled with fillColor with a 1dp outline in strokeColor.
     */
    public static Drawable createStrokedRoundDrawable(int fillColor, int strokeColor, float radius) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return createStrokeDrawable(radius, Math.max(1, (int) (density + 0.5f)), strokeColor, fillColor);
    }

    /**
     * The outlined shape of createStrokeDrawable that also ripples in pressedColor.
     */
    public static Drawable createStrokeRoundDrawable(float radius, int strokeWidth, int strokeColor, int fillColor, int pressedColor) {
        return new RippleDrawable(ColorStateList.valueOf(pressedColor),
                createStrokeDrawable(radius, strokeWidth, strokeColor, fillColor), createShape(Color.WHITE, radius));
    }

    /**
     * A seek bar or progress bar track: the whole bar in trackColor with the progress part, clipped
     * from the left by the level, in progressColor. Both are rounded by radius.
     */
    public static Drawable createProgressDrawable(int trackColor, int progressColor, float radius) {
        Drawable progress = new ClipDrawable(createShape(progressColor, radius), Gravity.START, ClipDrawable.HORIZONTAL);
        LayerDrawable layers = new LayerDrawable(new Drawable[]{createShape(trackColor, radius), progress});
        // ProgressBar finds its layers by these ids.
        layers.setId(0, android.R.id.background);
        layers.setId(1, android.R.id.progress);
        return layers;
    }

    /**
     * The color with its alpha replaced by alpha (0 to 255).
     */
    public static int withAlpha(int alpha, int color) {
        return (color & 0x00FFFFFF) | ((alpha & 0xFF) << 24);
    }

    /**
     * A tinted copy, so the shared drawable from resources is left as it was.
     */
    public static Drawable tintDrawable(Drawable drawable, int color) {
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }

    private static GradientDrawable createShape(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }
}
