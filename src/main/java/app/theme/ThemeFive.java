/*
 * Provides a fixed skin as a Theme subclass. Every getter hands back a constant color, resource id
 * or image-name array, except the accent, which is read from the field set at construction.
 */
package app.theme;

import mp3player.theme.music.player.R;

public class ThemeFive extends Theme {

    /**
     * themeName is "theme_fives", the same string getName returns. The accent literal equals
     * getPrimaryColor's value. Keep both pairs in step.
     */
    public ThemeFive() {
        accentColor = 0xFF27CC2D;
        themeName = "theme_fives";
    }

    @Override
    public boolean isCustom() {
        return true;
    }

    @Override
    public String getName() {
        return "theme_fives";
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
        return R.drawable.theme_bg_16;
    }

    @Override
    public String[] getPressedIconNames() {
        // Two entries, play then pause. getNormalIconNames lists the _bg variants in the same
        // order.
        return new String[]{"theme05_play", "theme05_pause"
        };
    }

    @Override
    public String[] getNormalIconNames() {
        return new String[]{"theme05_play_bg", "theme05_pause_bg"
        };
    }

    @Override
    public String[] getSelectedIconNames() {
        return new String[]{"circle_menu_16_left", "circle_menu_16_top", "circle_menu_16_right", "circle_menu_16_bottom"};
    }

    @Override
    public int getContainerBgRes() {
        return R.drawable.container_16_bg;
    }

    @Override
    public String[] getListIconNames() {
        // The same name is repeated in all four slots, so every index gives one image.
        return new String[]{"image_menu_16", "image_menu_16", "image_menu_16", "image_menu_16"};
    }

    @Override
    public int getTextColorValue() {
        // -1 is the int 0xFFFFFFFF, identical to Color.WHITE.
        return -1;
    }

    @Override
    public int getGradientStartColor() {
        return 0xFF98390E;
    }

    @Override
    public int getGradientEndColor() {
        return 0xFFB26A4A;
    }

    @Override
    public int getHighlightValue() {
        return R.drawable.theme_album_05;
    }

    @Override
    public int getStatusValue() {
        return R.string.skin_title_05;
    }
}
