/*
 * Defines one constant skin for the Theme base class. Getters return literal colors, resource ids
 * and image-name arrays, and the accent is the field set in the constructor.
 */
package app.theme;

import mp3player.theme.music.player.R;

public class ThemeSeven extends Theme {

    /**
     * The accent literal equals getPrimaryColor's value and themeName equals getName's. Edit them
     * in pairs.
     */
    public ThemeSeven() {
        accentColor = 0xFF27CC2D;
        themeName = "theme_seven";
    }

    @Override
    public boolean isCustom() {
        return true;
    }

    @Override
    public String getName() {
        return "theme_seven";
    }

    @Override
    public int getPrimaryColor() {
        return 0xFF27CC2D;
    }

    @Override
    public int getAccentColor() {
        return accentColor;
    }

    @Override
    public int getEqBackgroundRes() {
        return R.drawable.theme_bg_15;
    }

    @Override
    public String[] getPressedIconNames() {
        // Two entries, play then pause. The normal array uses the matching _bg names in the same
        // order.
        return new String[]{"theme07_play", "theme07_pause"
        };
    }

    @Override
    public String[] getNormalIconNames() {
        return new String[]{"theme07_play_bg", "theme07_pause_bg"
        };
    }

    @Override
    public String[] getSelectedIconNames() {
        return new String[]{"circle_menu_15_left", "circle_menu_15_top", "circle_menu_15_right", "circle_menu_15_bottom"};
    }

    @Override
    public int getContainerBgRes() {
        return R.drawable.container_15_bg;
    }

    @Override
    public String[] getListIconNames() {
        // One image name fills every slot.
        return new String[]{"image_menu_15", "image_menu_15", "image_menu_15", "image_menu_15"};
    }

    @Override
    public int getTextColorValue() {
        // This text color is an explicit literal, not the -1 that several other themes return.
        return 0xFF66686B;
    }

    @Override
    public int getGradientStartColor() {
        // Both gradient getters return -1, the int 0xFFFFFFFF, which is the same value as
        // Color.WHITE.
        return -1;
    }

    @Override
    public int getGradientEndColor() {
        return -1;
    }

    @Override
    public int getHighlightValue() {
        return R.drawable.theme_album_07;
    }

    @Override
    public int getStatusValue() {
        return R.string.skin_title_07;
    }
}
