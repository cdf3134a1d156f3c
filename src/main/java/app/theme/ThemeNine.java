/*
 * Holds one constant skin for the Theme base class. The getters return literal colors, drawable
 * and string ids, and image-name arrays, and the accent is read back from the field the
 * constructor sets.
 */
package app.theme;

import mp3player.theme.music.player.R;

public class ThemeNine extends Theme {

    /**
     * The accent literal equals getPrimaryColor's return, and themeName equals getName's. Keep
     * each pair identical.
     */
    public ThemeNine() {
        accentColor = 0xFFFFCA12;
        themeName = "theme_nine";
    }

    @Override
    public boolean isCustom() {
        return true;
    }

    @Override
    public String getName() {
        return "theme_nine";
    }

    @Override
    public int getPrimaryColor() {
        return 0xFFFFCA12;
    }

    @Override
    public int getAccentColor() {
        return accentColor;
    }

    @Override
    public int getEqBackgroundRes() {
        return R.drawable.theme_bg_19;
    }

    @Override
    public String[] getPressedIconNames() {
        return new String[]{"theme09_play", "theme09_pause"};
    }

    @Override
    public String[] getNormalIconNames() {
        return new String[]{"theme09_play_bg", "theme09_pause_bg"};
    }

    @Override
    public String[] getSelectedIconNames() {
        // Four names ordered left, top, right, bottom.
        return new String[]{"circle_menu_19_left", "circle_menu_19_top", "circle_menu_19_right", "circle_menu_19_bottom"};
    }

    @Override
    public int getContainerBgRes() {
        return R.drawable.container_19_bg;
    }

    @Override
    public String[] getListIconNames() {
        // One image name is repeated across all four positions.
        return new String[]{"image_menu_19", "image_menu_19", "image_menu_19", "image_menu_19"};
    }

    @Override
    public int getTextColorValue() {
        // -1 is 0xFFFFFFFF, the same int as Color.WHITE.
        return -1;
    }

    @Override
    public int getGradientStartColor() {
        // This start and end pair matches the one ThemeEleven returns.
        return 0xFFA7267C;
    }

    @Override
    public int getGradientEndColor() {
        return 0xFF871762;
    }

    @Override
    public int getHighlightValue() {
        return R.drawable.theme_album_09;
    }

    @Override
    public int getStatusValue() {
        return R.string.skin_title_09;
    }
}
