/*
 * Defines a fixed skin for the Theme base class. Its getters return constant colors, drawable and
 * string ids, and image-name arrays, and the accent comes from the field set at construction.
 */
package app.theme;

import mp3player.theme.music.player.R;

public class ThemeThree extends Theme {

    /**
     * The accent literal matches getPrimaryColor and themeName matches getName. Both sides of a
     * pair must change together.
     */
    public ThemeThree() {
        accentColor = 0xFF27CC2D;
        themeName = "theme_three";
    }

    @Override
    public boolean isCustom() {
        return true;
    }

    @Override
    public String getName() {
        return "theme_three";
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
        return R.drawable.theme_bg_13;
    }

    @Override
    public String[] getPressedIconNames() {
        return new String[]{"theme03_play", "theme03_pause"
        };
    }

    @Override
    public String[] getNormalIconNames() {
        return new String[]{"theme03_play_bg", "theme03_pause_bg"
        };
    }

    @Override
    public String[] getSelectedIconNames() {
        // Four names in the order left, top, right, bottom.
        return new String[]{"circle_menu_13_left", "circle_menu_13_top", "circle_menu_13_right", "circle_menu_13_bottom"};
    }

    @Override
    public int getContainerBgRes() {
        return R.drawable.container_13_bg;
    }

    @Override
    public String[] getListIconNames() {
        // One image name in every slot.
        return new String[]{"image_menu_13", "image_menu_13", "image_menu_13", "image_menu_13"};
    }

    @Override
    public int getTextColorValue() {
        // -1 is the int 0xFFFFFFFF, equal to Color.WHITE.
        return -1;
    }

    @Override
    public int getGradientStartColor() {
        // This start value is shared with ThemeSix's gradient start.
        return 0xFFA97000;
    }

    @Override
    public int getGradientEndColor() {
        return 0xFF9B7E23;
    }

    @Override
    public int getHighlightValue() {
        return R.drawable.theme_album_03;
    }

    @Override
    public int getStatusValue() {
        return R.string.skin_title_03;
    }
}
