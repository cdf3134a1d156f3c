/*
 * Static helpers that style an EditText. Two of them install a focus listener that tints the
 * field's background drawable, and two set the text-selection highlight color with a clamped
 * alpha.
 */
package app.settings2;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;

import app.theme.ThemeManager;

import util.Logger;

public abstract class EditTextHelper {
    @SuppressWarnings("deprecation")
    public static void tintOnFocus(EditText editText, final int color) {
        // Replaces any existing focus listener. Gaining focus applies the color over the
        // background and losing it removes the filter. A view without a background throws inside
        // the listener, and the exception is only logged.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                try {
                    Drawable drawable;
                    drawable = view.getBackground();
                    if (hasFocus) {
                        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                    } else {
                        drawable.clearColorFilter();
                    }
                } catch (Exception e) {
                    Logger.error("alexdev", e);
                }
            }
        });
    }

    @SuppressWarnings("deprecation")
    public static void tintOnFocusChange(EditText editText, final int focusedColor, final int unfocusedColor) {
        // Unlike tintOnFocus, losing focus applies unfocusedColor instead of clearing the filter.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                try {
                    Drawable drawable;
                    drawable = view.getBackground();
                    if (hasFocus) {
                        drawable.setColorFilter(focusedColor, PorterDuff.Mode.SRC_ATOP);
                    } else {
                        drawable.setColorFilter(unfocusedColor, PorterDuff.Mode.SRC_ATOP);
                    }
                } catch (Exception e) {
                    Logger.error("alexdev", e);
                }
            }
        });
    }

    public static void setHighlight(EditText editText, int color, float alpha) {
        // Alpha is clamped to 0..1 and then replaces the color's own alpha byte: 0.3 gives
        // (int)76.5 = 76, so the top byte becomes 0x4C.
        if (alpha < 0) alpha = 0;
        if (alpha > 1) alpha = 1;
        int alphaInt = (int) (255 * alpha);
        color = (color & 0x00FFFFFF) | (alphaInt << 24);
        editText.setHighlightColor(color);
    }

    public static void setDefaultHighlight(EditText editText) {
        // Uses the accent color of the theme current at call time, at 0.3 alpha.
        setHighlight(editText, ThemeManager.getInstance().getCurrentTheme().getAccentColor(), 0.3f);
    }
}
