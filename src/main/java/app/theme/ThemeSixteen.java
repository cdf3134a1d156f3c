package app.theme;

import mp3player.theme.music.player.R;

/**
 * Theme "theme_sixteen": a cyan skin; Theme.createDialogBackground gives its dialogs the flat
 * 0xFF03BADC. themeName and getName must return the same string.
 * It shares the "_16" images and the theme05 buttons with ThemeFive.
 */
public class ThemeSixteen extends Theme {

    public ThemeSixteen() {
        // The same value as getPrimaryColor; getAccentColor returns this field.
        accentColor = 0xFFFFCA12;
        themeName = "theme_sixteen";
    }

    @Override
    public boolean isCustom() {
        return true;
    }

    @Override
    public String getName() {
        return "theme_sixteen";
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
        return R.drawable.theme_bg_16;
    }

    @Override
    public String[] getPressedIconNames() {
        return new String[]{"theme05_play", "theme05_pause"};
    }

    @Override
    public String[] getNormalIconNames() {
        return new String[]{"theme05_play_bg", "theme05_pause_bg"};
    }

    @Override
    public String[] getSelectedIconNames() {
        // Ordered left, top, right, bottom.
        return new String[]{"circle_menu_16_left", "circle_menu_16_top", "circle_menu_16_right", "circle_menu_16_bottom"};
    }

    @Override
    public int getContainerBgRes() {
        return R.drawable.container_16_bg;
    }

    @Override
    public String[] getListIconNames() {
        return new String[]{"image_menu_16", "image_menu_16", "image_menu_16", "image_menu_16"};
    }

    @Override
    public int getTextColorValue() {
        return -1;
    }

    @Override
    public int getGradientStartColor() {
        return 0xFF1FD1E8;
    }

    @Override
    public int getGradientEndColor() {
        return 0xFF0A9CC4;
    }

    @Override
    public int getHighlightValue() {
        return R.drawable.theme_album_16;
    }

    @Override
    public int getStatusValue() {
        return R.string.skin_title_16;
    }
}
