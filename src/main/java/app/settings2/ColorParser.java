/*
 * Turns a hex color string, with or without a leading '#', into an ARGB int, choosing the field
 * layout from the digit count after the '#'.
 */
package app.settings2;

import android.graphics.Color;

public abstract class ColorParser {

    // Missing components default to 0 and alpha to 255; unsupported lengths give -1 for all
    public static int parseColor(String colorStr) {
        // A null string throws here, and any non-hex digit makes Integer.parseInt throw
        // NumberFormatException below.
        if (colorStr.startsWith("#")) {
            colorStr = colorStr.substring(1);
        }
        int a;
        int r;
        int g;
        int b;
        if (colorStr.length() == 0) {
            a = 255;
            r = g = b = 0;
        } else if (colorStr.length() <= 2) {
            a = 255;
            r = 0;
            g = 0;
            b = Integer.parseInt(colorStr, 16);
        } else if (colorStr.length() == 3) {
            a = 255;
            r = Integer.parseInt(colorStr.substring(0, 1), 16);
            g = Integer.parseInt(colorStr.substring(1, 2), 16);
            b = Integer.parseInt(colorStr.substring(2, 3), 16);
        } else if (colorStr.length() == 4) {
            a = 255;
            r = 0;
            g = Integer.parseInt(colorStr.substring(0, 2), 16);
            b = Integer.parseInt(colorStr.substring(2, 4), 16);
        } else if (colorStr.length() == 5) {
            a = 255;
            r = Integer.parseInt(colorStr.substring(0, 1), 16);
            g = Integer.parseInt(colorStr.substring(1, 3), 16);
            b = Integer.parseInt(colorStr.substring(3, 5), 16);
        } else if (colorStr.length() == 6) {
            a = 255;
            r = Integer.parseInt(colorStr.substring(0, 2), 16);
            g = Integer.parseInt(colorStr.substring(2, 4), 16);
            b = Integer.parseInt(colorStr.substring(4, 6), 16);
        } else if (colorStr.length() == 7) {
            a = Integer.parseInt(colorStr.substring(0, 1), 16);
            r = Integer.parseInt(colorStr.substring(1, 3), 16);
            g = Integer.parseInt(colorStr.substring(3, 5), 16);
            b = Integer.parseInt(colorStr.substring(5, 7), 16);
        } else if (colorStr.length() == 8) {
            a = Integer.parseInt(colorStr.substring(0, 2), 16);
            r = Integer.parseInt(colorStr.substring(2, 4), 16);
            g = Integer.parseInt(colorStr.substring(4, 6), 16);
            b = Integer.parseInt(colorStr.substring(6, 8), 16);
        } else {
            // Color.argb shifts and ORs the components, so a blue of -1 fills every bit and the
            // result is -1.
            a = r = g = b = -1;
        }
        return Color.argb(a, r, g, b);
    }

}
