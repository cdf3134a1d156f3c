/*
 * Classifies an ARGB color as light when every RGB channel is at least 179 and as dark when every
 * channel is at most 77, ignoring alpha; mixed colors such as pure red are neither.
 */
package app.settings2;

import android.graphics.Color;

public abstract class ColorBrightness {
    /**
     * 是否亮色
     */
    public static boolean isLightColor(int color) {
        return Color.red(color) >= 179 && Color.green(color) >= 179 && Color.blue(color) >= 179;
    }

    /**
     * 是否暗色
     */
    public static boolean isDarkColor(int color) {
        return Color.red(color) <= 77 && Color.green(color) <= 77 && Color.blue(color) <= 77;
    }

}
