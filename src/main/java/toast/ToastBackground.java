package toast;

import android.graphics.drawable.GradientDrawable;

/**
 * Background of a styled toast: a rounded shape in one color, with padding around the text.
 * Sizes are in pixels.
 */
public class ToastBackground {
    // Dark grey, as the system toast
    private int color = 0xE6323232;
    private float cornerRadius;
    private int padding;

    public ToastBackground setColor(int color) {
        this.color = color;
        return this;
    }

    public ToastBackground setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        return this;
    }

    public ToastBackground setPadding(int padding) {
        this.padding = padding;
        return this;
    }

    public int getPadding() {
        return padding;
    }

    public GradientDrawable createDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(cornerRadius);
        return drawable;
    }
}
