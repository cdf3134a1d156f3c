/*
 * Defines one fixed skin as a Theme subclass. Each getter returns a constant: a color int, a
 * drawable or string resource id, or an array of image names. Only the accent color is read from a
 * field, which the constructor sets.
 */
package app.theme;

import mp3player.theme.music.player.R;

public class ThemeEight extends Theme {

    /**
     * The accent literal here matches the value getPrimaryColor returns, and themeName matches
     * getName. Change each pair together, or the field and the getter will disagree.
     */
    public ThemeEight() {
        accentColor = 0xFFFDCC24;
        themeName = "theme_eight";
    }

    @Override
    public boolean isCustom() {
        return true;
    }

    @Override
    public String getName() {
        return "theme_eight";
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
        return R.drawable.theme_bg_14;
    }

    @Override
    public String[] getPressedIconNames() {
        return new String[]{"theme08_play", "theme08_pause"};
    }

    @Override
    public String[] getNormalIconNames() {
        return new String[]{"theme08_play_bg", "theme08_pause_bg"};
    }

    @Override
    public String[] getSelectedIconNames() {
        // There are eight names: the four _bg images first, then the four plain ones. Each group
        // runs left, top, right, bottom.
        return new String[]{"circle_menu_14_left_bg", "circle_menu_14_top_bg", "circle_menu_14_right_bg",
                "circle_menu_14_bottom_bg", "circle_menu_14_left", "circle_menu_14_top", "circle_menu_14_right", "circle_menu_14_bottom"};
    }

    @Override
    public int getContainerBgRes() {
        return R.drawable.container_14_bg;
    }

    @Override
    public String[] getListIconNames() {
        // One image name fills all four slots, so every position resolves to the same image.
        return new String[]{"image_menu_14", "image_menu_14", "image_menu_14", "image_menu_14"};
    }

    @Override
    public int getTextColorValue() {
        // -1 is the int 0xFFFFFFFF, the same value as Color.WHITE.
        return -1;
    }

    @Override
    public int getGradientStartColor() {
        return 0xFF1C4994;
    }

    @Override
    public int getGradientEndColor() {
        return 0xFF325B9C;
    }

    @Override
    public int getHighlightValue() {
        return R.drawable.theme_album_08;
    }

    @Override
    public int getStatusValue() {
        return R.string.skin_title_08;
    }
}
