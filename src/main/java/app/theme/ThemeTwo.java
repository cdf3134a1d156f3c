/*
 * Provides one fixed skin for the Theme base class. Every getter returns a constant color,
 * resource id or image-name array, except the accent, which is read from the field the constructor
 * sets.
 */
package app.theme;

import android.graphics.Color;

import mp3player.theme.music.player.R;

public class ThemeTwo extends Theme {

    /**
     * The accent literal equals getPrimaryColor and themeName equals getName. Edit each pair
     * together so they stay the same.
     */
    public ThemeTwo() {
        accentColor = 0xFF00C6FF;
        themeName = "theme_two";
    }

    @Override
    public boolean isCustom() {
        return true;
    }

    @Override
    public String getName() {
        return "theme_two";
    }

    @Override
    public int getPrimaryColor() {
        return 0xFF00C6FF;
    }

    @Override
    public int getAccentColor() {
        return accentColor;
    }

    @Override
    public int getEqBackgroundRes() {
        return R.drawable.theme_bg_02;
    }

    @Override
    public String[] getPressedIconNames() {
        // Play then pause. ThemeTen returns these same theme02 names.
        return new String[]{"theme02_play", "theme02_pause"};
    }

    @Override
    public String[] getNormalIconNames() {
        return new String[]{"theme02_play_bg", "theme02_pause_bg"};
    }

    @Override
    public String[] getSelectedIconNames() {
        return new String[]{"circle_menu_02_left", "circle_menu_02_top", "circle_menu_02_right", "circle_menu_02_bottom"};
    }

    @Override
    public int getContainerBgRes() {
        return R.drawable.container_02_bg;
    }

    @Override
    public String[] getListIconNames() {
        // Four distinct names in left, top, right, bottom order, rather than one repeated name.
        return new String[]{"image_menu_02_left", "image_menu_02_top", "image_menu_02_right", "image_menu_02_bottom"};
    }

    @Override
    public int getTextColorValue() {
        // Color.WHITE is the int 0xFFFFFFFF, the same value other themes write as -1.
        return Color.WHITE;
    }

    @Override
    public int getGradientStartColor() {
        // The start and end values are the same.
        return 0xFF515256;
    }

    @Override
    public int getGradientEndColor() {
        return 0xFF515256;
    }

    @Override
    public int getHighlightValue() {
        return R.drawable.theme_album_02;
    }

    @Override
    public int getStatusValue() {
        return R.string.skin_title_02;
    }

}
