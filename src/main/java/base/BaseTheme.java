package base;

import android.content.Context;
import android.graphics.drawable.Drawable;

import theme.ThemeColors;
import theme.ThemeColorUtil;

/**
 * Base of app.theme.Theme. The skins give their name, accent and background; the colours of text,
 * icons and overlays follow from whether the background is light.
 */
public abstract class BaseTheme implements ThemeColors {

    /** True when this skin can be used on this device (ApplyTask asks before applying it). */
    public abstract boolean isSupported(Context context);

    public abstract boolean isTenOrThirteen();

    /** The colour at the end of the background gradient, which fills most of the screen. */
    public abstract int getGradientEndColor();

    public abstract Drawable createCardDrawable();

    public abstract Drawable createPopupBackground();

    public abstract int getShadowColor();

    /** Both skin families take the user's accent (ThemeManager.setThemeColor sets it on either). */
    public boolean isAccentEnabled() {
        return true;
    }

    @Override
    public boolean isNightTheme() {
        return getType() == 99;
    }

    @Override
    public boolean isImageTheme() {
        // The built-in skins paint a gradient under see-through bars; the night skin is plain.
        return !isNightTheme();
    }

    @Override
    public int getTextColor() {
        return ThemeColorUtil.getTextColor(isLightTheme());
    }

    @Override
    public int getSecondaryTextColor() {
        return ThemeColorUtil.getExtraTextColor(isLightTheme());
    }

    @Override
    public int getTitleColor() {
        return isLightTheme() ? 0xFF000000 : 0xFFFFFFFF;
    }

    @Override
    public int getDarkTitleColor() {
        return getTitleColor();
    }

    /** A plain page's toolbar takes the page's own text colour. */
    @Override
    public int getLightTitleColor() {
        return getTextColor();
    }

    @Override
    public int getDarkSubtitleColor() {
        return getSecondaryTextColor();
    }

    @Override
    public int getLightSubtitleColor() {
        return getSecondaryTextColor();
    }

    @Override
    public int getDarkPressedColor() {
        return getPressedColor();
    }

    @Override
    public int getLightPressedColor() {
        return getPressedColor();
    }

    @Override
    public int getIconColor() {
        return ThemeColorUtil.getIconColor(isLightTheme());
    }

    @Override
    public int getItemTextDisableColor() {
        return isLightTheme() ? 0x42000000 : 0x4DFFFFFF;
    }

    @Override
    public int getPressedColor() {
        return ThemeColorUtil.getPressedColor(isLightTheme());
    }

    @Override
    public int getBackgroundColor() {
        return getGradientEndColor();
    }

    @Override
    public int getStyle() {
        return isLightTheme() ? 0 : 1;
    }
}
