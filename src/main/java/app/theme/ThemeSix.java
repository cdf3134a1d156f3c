/*
 * Provides one fixed skin as a Theme subclass. Its getters return constant colors, resource ids
 * and image-name arrays, while the accent is read from the field the constructor sets.
 */
package app.theme;

import mp3player.theme.music.player.R;

public class ThemeSix extends Theme {

    /**
     * The accent matches getPrimaryColor and themeName matches getName; a change to one side alone
     * makes them diverge.
     */
    public ThemeSix() {
        accentColor = 0xFF27CC2D;
        themeName = "theme_six";
    }

    @Override
    public boolean isCustom() {
        return true;
    }

    @Override
    public String getName() {
        return "theme_six";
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
        return R.drawable.theme_bg_08;
    }

    @Override
    public String[] getPressedIconNames() {
        // Play then pause. getNormalIconNames keeps the same positions for the _bg names.
        return new String[]{"theme06_play", "theme06_pause"
        };
    }

    @Override
    public String[] getNormalIconNames() {
        return new String[]{"theme06_play_bg", "theme06_pause_bg"
        };
    }

    @Override
    public String[] getSelectedIconNames() {
        // Four names ordered left, top, right, bottom.
        return new String[]{"circle_menu_08_left", "circle_menu_08_top", "circle_menu_08_right", "circle_menu_08_bottom"};
    }

    @Override
    public int getContainerBgRes() {
        return R.drawable.container_08_bg;
    }

    @Override
    public String[] getListIconNames() {
        // The same image name is used for all four slots.
        return new String[]{"image_menu_08", "image_menu_08", "image_menu_08", "image_menu_08"};
    }

    @Override
    public int getTextColorValue() {
        return 0xFF4D463F;
    }

    @Override
    public int getGradientStartColor() {
        // This start value is also the gradient start ThemeThree returns.
        return 0xFFA97000;
    }

    @Override
    public int getGradientEndColor() {
        return 0xFFBF9F3A;
    }

    @Override
    public int getHighlightValue() {
        return R.drawable.theme_album_06;
    }

    @Override
    public int getStatusValue() {
        return R.string.skin_title_06;
    }
}
