/*
 * Describes a fixed skin for the Theme base class. The getters return literal colors, resource ids
 * and image-name arrays, and the accent is the field set in the constructor.
 */
package app.theme;

import android.graphics.Color;

import mp3player.theme.music.player.R;

public class ThemeTen extends Theme {

    /**
     * The accent literal here equals getPrimaryColor, and themeName equals getName. Keep both
     * pairs matched.
     */
    public ThemeTen() {
        accentColor = 0xFF2172FF;
        themeName = "theme_ten";
    }

    @Override
    public boolean isCustom() {
        return true;
    }

    @Override
    public String getName() {
        return "theme_ten";
    }

    @Override
    public int getPrimaryColor() {
        return 0xFF2172FF;
    }

    @Override
    public int getAccentColor() {
        return accentColor;
    }

    @Override
    public int getEqBackgroundRes() {
        return R.drawable.theme_bg_05;
    }

    @Override
    public String[] getPressedIconNames() {
        // These theme02 names are the same play and pause names ThemeTwo returns. Order is play,
        // then pause.
        return new String[]{"theme02_play", "theme02_pause"
        };
    }

    @Override
    public String[] getNormalIconNames() {
        return new String[]{"theme02_play_bg", "theme02_pause_bg"
        };
    }

    @Override
    public String[] getSelectedIconNames() {
        // Four names ordered left, top, right, bottom.
        return new String[]{"circle_menu_05_left", "circle_menu_05_top", "circle_menu_05_right", "circle_menu_05_bottom"};
    }

    @Override
    public int getContainerBgRes() {
        return R.drawable.container_05_bg;
    }

    @Override
    public String[] getListIconNames() {
        // One name is repeated four times.
        return new String[]{"image_menu_05", "image_menu_05", "image_menu_05", "image_menu_05"};
    }

    @Override
    public int getTextColorValue() {
        // Color.BLACK is 0xFF000000 as an int.
        return Color.BLACK;
    }

    @Override
    public int getGradientStartColor() {
        return 0xFF354857;
    }

    @Override
    public int getGradientEndColor() {
        return 0xFF18222A;
    }

    @Override
    public int getHighlightValue() {
        return R.drawable.theme_album_10;
    }

    @Override
    public int getStatusValue() {
        return R.string.skin_title_10;
    }
}
