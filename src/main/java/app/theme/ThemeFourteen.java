/*
 * Defines a fixed skin as a Theme subclass. Each getter returns a literal color, resource id or
 * image-name array, while the accent alone is kept in the field set by the constructor.
 */
package app.theme;

import mp3player.theme.music.player.R;

public class ThemeFourteen extends Theme {

    /**
     * The accent matches getPrimaryColor and themeName matches getName, so edit each pair
     * together.
     */
    public ThemeFourteen() {
        accentColor = 0xFFFFCA12;
        themeName = "theme_fourteen";
    }

    @Override
    public boolean isCustom() {
        return true;
    }

    @Override
    public String getName() {
        return "theme_fourteen";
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
        return R.drawable.theme_bg_12;
    }

    @Override
    public String[] getPressedIconNames() {
        // Play then pause. The normal array lists the matching _bg names in the same positions.
        return new String[]{"theme14_play", "theme14_pause"
        };
    }

    @Override
    public String[] getNormalIconNames() {
        return new String[]{"theme14_play_bg", "theme14_pause_bg"
        };
    }

    @Override
    public String[] getSelectedIconNames() {
        // Four names in the order left, top, right, bottom.
        return new String[]{"circle_menu_12_left", "circle_menu_12_top", "circle_menu_12_right", "circle_menu_12_bottom"};
    }

    @Override
    public int getContainerBgRes() {
        return R.drawable.container_12_bg;
    }

    @Override
    public String[] getListIconNames() {
        // The same name fills all four slots.
        return new String[]{"image_menu_12", "image_menu_12", "image_menu_12", "image_menu_12"};
    }

    @Override
    public int getTextColorValue() {
        // -1 is the int 0xFFFFFFFF, equal to Color.WHITE.
        return -1;
    }

    @Override
    public int getGradientStartColor() {
        return 0xFF9F253A;
    }

    @Override
    public int getGradientEndColor() {
        return 0xFFB9414C;
    }

    @Override
    public int getHighlightValue() {
        return R.drawable.theme_album_14;
    }

    @Override
    public int getStatusValue() {
        return R.string.skin_title_14;
    }


}
