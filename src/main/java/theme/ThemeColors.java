package theme;

import android.graphics.drawable.Drawable;

/**
 * The colours of the current skin, as the screens read them (app.theme.Theme and its skins
 * implement it through base.BaseTheme). ThemeManager.getInstance().getCurrentTheme() gives the one
 * in use.
 */
public interface ThemeColors {

    /** 1 for a built-in skin, 99 for the dark (night) skin; saved as "preference_type". */
    int getType();

    /** True when the background is light, so text, icons and overlays are drawn dark. */
    boolean isLightTheme();

    /** True for the plain dark (night) skin. */
    boolean isNightTheme();

    /** True when the background is a picture or gradient that the bars show through. */
    boolean isImageTheme();

    /** True when the accent is light enough to need dark content on it. */
    boolean isLightAccent();

    /** The accent: highlights, thumbs, selected states (the user's accent colour). */
    int getAccentColor();

    /** The skin's own preset colour; equal to the accent unless the user picked another. */
    int getPrimaryColor();

    /** Main text (titles of rows, dialog text). */
    int getTextColor();

    /** Second-line text, hints and subtitles. */
    int getSecondaryTextColor();

    /** Toolbar title and toolbar icons. */
    int getTitleColor();

    /**
     * Toolbar title, subtitle and pressed overlay in two sets (ToolbarUtils.applyThemeColors):
     * dark over the skin's picture, light over a plain page.
     */
    int getDarkTitleColor();

    int getLightTitleColor();

    int getDarkSubtitleColor();

    int getLightSubtitleColor();

    int getDarkPressedColor();

    int getLightPressedColor();

    /** Plain (unselected) icons. */
    int getIconColor();

    /** Disabled text and icons. */
    int getItemTextDisableColor();

    /** The faint overlay for pressed states and seek-bar tracks. */
    int getPressedColor();

    /** The flat colour of the screen background. */
    int getBackgroundColor();

    /** Style code for the ad SDK's dialogs: 0 light, 1 dark. */
    int getStyle();

    /** A new drawable for a screen background. */
    Drawable createBackgroundDrawable();

    /** A new drawable for a dialog background. */
    Drawable createDialogBackground();
}
