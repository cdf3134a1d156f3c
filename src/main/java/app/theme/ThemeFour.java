/*
 * Supplies one constant skin for the Theme base class. Colors, drawable and string ids, and
 * image-name arrays are returned as literals, and the accent is returned from the field the
 * constructor fills.
 */
package app.theme;

import mp3player.theme.music.player.R;

public class ThemeFour extends Theme {

    /**
     * This accent literal matches getPrimaryColor, and themeName matches getName; changing only
     * one of a pair makes them disagree.
     */
    public ThemeFour() {
        accentColor = 0xFFFFCA12;
        themeName = "theme_four";
    }

    @Override
    public boolean isCustom() {
        return true;
    }

    @Override
    public String getName() {
        return "theme_four";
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
        return R.drawable.theme_bg_18;
    }

    @Override
    public String[] getPressedIconNames() {
        return new String[]{"theme04_play", "theme04_pause"};
    }

    @Override
    public String[] getNormalIconNames() {
        return new String[]{"theme04_play_bg", "theme04_pause_bg"};
    }

    @Override
    public String[] getSelectedIconNames() {
        // There are eight names: four _bg images, then four plain ones, each set ordered left,
        // top, right, bottom.
        return new String[]{"circle_menu_18_left_bg", "circle_menu_18_top_bg", "circle_menu_18_right_bg",
                "circle_menu_18_bottom_bg", "circle_menu_18_left", "circle_menu_18_top", "circle_menu_18_right", "circle_menu_18_bottom"};
    }

    @Override
    public int getContainerBgRes() {
        return R.drawable.container_18_bg;
    }

    @Override
    public String[] getListIconNames() {
        // A single image name is repeated four times, one per slot.
        return new String[]{"image_menu_18", "image_menu_18", "image_menu_18", "image_menu_18"};
    }

    @Override
    public int getTextColorValue() {
        // -1 is 0xFFFFFFFF as an int, which is Color.WHITE.
        return -1;
    }

    @Override
    public int getGradientStartColor() {
        return 0xFF8E0C22;
    }

    @Override
    public int getGradientEndColor() {
        return 0xFF9F333D;
    }

    @Override
    public int getHighlightValue() {
        return R.drawable.theme_album_04;
    }

    @Override
    public int getStatusValue() {
        return R.string.skin_title_04;
    }
}
