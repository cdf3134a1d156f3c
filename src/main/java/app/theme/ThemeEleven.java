/*
 * Describes one fixed skin for the Theme base class. Its getters return constant colors, resource
 * ids and image-name arrays, while the accent comes from the field the constructor assigns.
 */
package app.theme;

import mp3player.theme.music.player.R;

public class ThemeEleven extends Theme {

    /**
     * The accent is set to the same literal getPrimaryColor returns, and themeName to the string
     * getName returns. Editing one side alone makes them differ.
     */
    public ThemeEleven() {
        accentColor = 0xFFFDCC24;
        themeName = "theme_eleven";
    }

    @Override
    public boolean isCustom() {
        return true;
    }

    @Override
    public String getName() {
        return "theme_eleven";
    }

    @Override
    public int getPrimaryColor() {
        return 0xFFFDCC24;
    }

    @Override
    public int getAccentColor() {
        return accentColor;
    }

    @Override
    public int getEqBackgroundRes() {
        return R.drawable.theme_bg_09;
    }

    @Override
    public String[] getPressedIconNames() {
        return new String[]{"theme11_play", "theme11_pause"};
    }

    @Override
    public String[] getNormalIconNames() {
        return new String[]{"theme11_play_bg", "theme11_pause_bg"};
    }

    @Override
    public String[] getSelectedIconNames() {
        // Four names ordered left, top, right, bottom; getListIconNames follows the same order.
        return new String[]{"circle_menu_09_left", "circle_menu_09_top", "circle_menu_09_right", "circle_menu_09_bottom"};
    }

    @Override
    public int getContainerBgRes() {
        return R.drawable.container_09_bg;
    }

    @Override
    public String[] getListIconNames() {
        return new String[]{"image_menu_09_left", "image_menu_09_top", "image_menu_09_right", "image_menu_09_bottom"};
    }

    @Override
    public int getTextColorValue() {
        // -1 equals 0xFFFFFFFF, the int value of Color.WHITE.
        return -1;
    }

    @Override
    public int getGradientStartColor() {
        // This start and end pair is the same as the one ThemeNine returns.
        return 0xFFA7267C;
    }

    @Override
    public int getGradientEndColor() {
        return 0xFF871762;
    }

    @Override
    public int getHighlightValue() {
        return R.drawable.theme_album_11;
    }

    @Override
    public int getStatusValue() {
        return R.string.skin_title_11;
    }
}
