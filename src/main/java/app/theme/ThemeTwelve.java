/*
 * Holds one constant skin as a Theme subclass. Getters return literal colors, resource ids and
 * image-name arrays, and the accent is the field the constructor assigns.
 */
package app.theme;

import mp3player.theme.music.player.R;

public class ThemeTwelve extends Theme {

    /**
     * The accent equals getPrimaryColor's literal and themeName equals getName's string. Keep each
     * pair identical.
     */
    public ThemeTwelve() {
        accentColor = 0xFFFFCA12;
        themeName = "theme_twelve";
    }

    @Override
    public boolean isCustom() {
        // Among the themes in this package, this is the only one whose isCustom returns false.
        return false;
    }

    @Override
    public String getName() {
        return "theme_twelve";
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
        return R.drawable.theme_bg_03;
    }

    @Override
    public String[] getPressedIconNames() {
        return new String[]{"theme12_play", "theme12_pause"};
    }

    @Override
    public String[] getNormalIconNames() {
        return new String[]{"theme12_play_bg", "theme12_pause_bg"};
    }

    @Override
    public String[] getSelectedIconNames() {
        // Four names ordered left, top, right, bottom.
        return new String[]{"circle_menu_03_left", "circle_menu_03_top", "circle_menu_03_right", "circle_menu_03_bottom"};
    }

    @Override
    public int getContainerBgRes() {
        return R.drawable.container_03_bg;
    }

    @Override
    public String[] getListIconNames() {
        // The same name is repeated in all four slots.
        return new String[]{"image_menu_03", "image_menu_03", "image_menu_03", "image_menu_03"};
    }

    @Override
    public int getTextColorValue() {
        // The text color is an explicit literal rather than -1 or a Color constant.
        return 0xFF4C4F51;
    }

    @Override
    public int getGradientStartColor() {
        return 0xFF005B55;
    }

    @Override
    public int getGradientEndColor() {
        return 0xFF267D5B;
    }

    @Override
    public int getHighlightValue() {
        return R.drawable.theme_album_12;
    }

    @Override
    public int getStatusValue() {
        return R.string.skin_title_12;
    }
}
