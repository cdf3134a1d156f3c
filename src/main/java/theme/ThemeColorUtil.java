package theme;

import android.content.res.ColorStateList;

import util.ColorUtil2;

/**
 * Fixed content colours for a light or a dark background (light = true means dark content). The
 * skins take their text, icon and pressed colours from here (base.BaseTheme).
 */
public class ThemeColorUtil {

    public static int getTextColor(boolean light) {
        return light ? 0xDE000000 : 0xFFFFFFFF;
    }

    public static int getExtraTextColor(boolean light) {
        return light ? 0x8A000000 : 0x99FFFFFF;
    }

    public static int getIconColor(boolean light) {
        return light ? 0x8A000000 : 0xB3FFFFFF;
    }

    public static int getPressedColor(boolean light) {
        return light ? 0x1A000000 : 0x33FFFFFF;
    }

    /** Unchecked state of check boxes and toggles (the same as ThemeViewApplier's "selectBox"). */
    public static int getNormalTint(boolean light) {
        return light ? 0x66000000 : 0x66FFFFFF;
    }

    /** The third state of those toggles (disabled), fainter than the normal one. */
    public static int getSelectedTint(boolean light) {
        return light ? 0x4D000000 : 0x4DFFFFFF;
    }

    /** Plain icon colour, accent when selected. */
    public static ColorStateList createTintList(ThemeColors colors) {
        return ColorUtil2.createSelectedColorList(colors.getIconColor(), colors.getAccentColor());
    }
}
