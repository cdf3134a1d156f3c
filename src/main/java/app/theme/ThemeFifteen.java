package app.theme;

import mp3player.theme.music.player.R;

/**
 * Theme "theme_fifteen": a light skin (Theme.isLightTheme lists it with theme_seven), so text and
 * icons are drawn dark. themeName and getName must return the same string.
 * It shares the "_15" images and the theme07 buttons with ThemeSeven.
 */
public class ThemeFifteen extends Theme {

    public ThemeFifteen() {
        // The same value as getPrimaryColor; getAccentColor returns this field.
        accentColor = 0xFF2172FF;
        themeName = "theme_fifteen";
    }

    @Override
    public boolean isCustom() {
        return true;
    }

    @Override
    public String getName() {
        return "theme_fifteen";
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
        return R.drawable.theme_bg_15;
    }

    @Override
    public String[] getPressedIconNames() {
        return new String[]{"theme07_play", "theme07_pause"};
    }

    @Override
    public String[] getNormalIconNames() {
        return new String[]{"theme07_play_bg", "theme07_pause_bg"};
    }

    @Override
    public String[] getSelectedIconNames() {
        // Ordered left, top, right, bottom.
        return new String[]{"circle_menu_15_left", "circle_menu_15_top", "circle_menu_15_right", "circle_menu_15_bottom"};
    }

    @Override
    public int getContainerBgRes() {
        return R.drawable.container_15_bg;
    }

    @Override
    public String[] getListIconNames() {
        return new String[]{"image_menu_15", "image_menu_15", "image_menu_15", "image_menu_15"};
    }

    @Override
    public int getTextColorValue() {
        return 0xFF66686B;
    }

    @Override
    public int getGradientStartColor() {
        return 0xFFF7F7F7;
    }

    @Override
    public int getGradientEndColor() {
        return 0xFFE9ECEF;
    }

    @Override
    public int getHighlightValue() {
        return R.drawable.theme_album_15;
    }

    @Override
    public int getStatusValue() {
        return R.string.skin_title_15;
    }
}
