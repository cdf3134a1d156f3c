/*
 * A Theme of type 99 whose colors, name, icon name arrays and flags come from fields that
 * ThemeManager.loadTheme fills from saved preferences. Its drawables are built anew on each call,
 * and its light and dark-mode queries all return false. Equality and hashing depend only on
 * accentColor.
 */
package app.theme;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import res.DrawableLoader;

import mp3player.theme.music.player.R;

import util.AppContext;
import util.StringUtils;

public class DarkTheme extends Theme {
    @Override
    public boolean isTenOrThirteen() {
        return true;
    }

    @Override
    public boolean isSupported(Context context) {
        return true;
    }

    @Override
    public Drawable createCardDrawable() {
        // Loads the same popup_bg_night resource as createPopupBackground, as a new Drawable on
        // each call.
        return DrawableLoader.load(AppContext.getInstance().getApplication(), R.drawable.popup_bg_night);
    }

    @Override
    public Drawable createBackgroundDrawable() {
        // A new ColorDrawable on each call, in the same color as createDialogBackground.
        return new ColorDrawable(-14540254);
    }

    @Override
    public Drawable createDialogBackground() {
        return new ColorDrawable(-14540254);
    }

    public boolean isLight() {
        return false;
    }

    @Override
    public int getContainerBgRes() {
        return R.drawable.container_11_bg;
    }

    @Override
    public int getStatusValue() {
        return 0;
    }

    @Override
    public int getGradientStartColor() {
        return -13816531;
    }

    @Override
    public int getGradientEndColor() {
        return -13816531;
    }

    @Override
    public int getEqBackgroundRes() {
        return R.drawable.theme_bg_11;
    }

    @Override
    public boolean isAccentEnabled() {
        return true;
    }

    @Override
    public Drawable createPopupBackground() {
        return DrawableLoader.load(AppContext.getInstance().getApplication(), R.drawable.popup_bg_night);
    }

    @Override
    public boolean isCustom() {
        // Returns the dark field, which ThemeManager saves from this method and loads back from
        // "preference_image_MenuCenterDraw".
        return dark;
    }

    @Override
    public int getHighlightValue() {
        return highlightColor;
    }

    @Override
    public boolean isDarkMode() {
        return false;
    }

    @Override
    public boolean isLightTheme() {
        return false;
    }

    @Override
    public String getName() {
        return themeName;
    }

    @Override
    public int getType() {
        // ThemeManager branches on 99 to rebuild this class from preferences, and switchTheme and
        // setThemeColor pass 99 to resolve for it.
        return 99;
    }

    @Override
    public String[] getPressedIconNames() {
        // Returns the stored array itself; ThemeManager fills it by splitting a "&&"-joined
        // preference string.
        return pressedDrawableNames;
    }

    @Override
    public String[] getNormalIconNames() {
        return normalDrawableNames;
    }

    @Override
    public String[] getSelectedIconNames() {
        return selectedDrawableNames;
    }

    @Override
    public String[] getListIconNames() {
        return listDrawableNames;
    }

    @Override
    public int getTextColorValue() {
        return textColor;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DarkTheme)) {
            return false;
        }
        // Only accentColor is compared, so two dark themes that share an accent but differ
        // elsewhere are equal.
        return StringUtils.isEqual(accentColor, ((Theme) obj).accentColor);
    }

    @Override
    public boolean isLightAccent() {
        return false;
    }

    @Override
    public int getAccentColor() {
        return accentColor;
    }

    @Override
    public int getPrimaryColor() {
        return primaryColor;
    }

    @Override
    public int hashCode() {
        // Hashes only accentColor, in line with equals.
        return accentColor;
    }

    @Override
    public String toString() {
        return "DarkTheme{themeColor=" + accentColor + "}";
    }
}
