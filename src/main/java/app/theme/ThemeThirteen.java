/*
 * Supplies one constant skin as a Theme subclass. Each getter returns a literal color, resource id
 * or image-name array, except the accent, which is read from the field the constructor fills.
 */
package app.theme;

import mp3player.theme.music.player.R;

public class ThemeThirteen extends Theme {

    /**
     * The accent equals getPrimaryColor's literal and themeName equals getName's string; change
     * each pair together.
     */
    public ThemeThirteen() {
        accentColor = 0xFF27CC2D;
        themeName = "theme_thirteen";
    }

    @Override
    public boolean isCustom() {
        return true;
    }

    @Override
    public String getName() {
        return "theme_thirteen";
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
        return R.drawable.theme_bg_11;
    }

    @Override
    public String[] getPressedIconNames() {
        return new String[]{"theme13_play", "theme13_pause"
        };
    }

    @Override
    public String[] getNormalIconNames() {
        return new String[]{"theme13_play_bg", "theme13_pause_bg"
        };
    }

    @Override
    public String[] getSelectedIconNames() {
        // Four names ordered left, top, right, bottom.
        return new String[]{"circle_menu_11_left", "circle_menu_11_top", "circle_menu_11_right", "circle_menu_11_bottom"};
    }

    @Override
    public int getContainerBgRes() {
        return R.drawable.container_11_bg;
    }

    @Override
    public String[] getListIconNames() {
        // A single name fills all four slots.
        return new String[]{"image_menu_11", "image_menu_11", "image_menu_11", "image_menu_11"};
    }

    @Override
    public int getTextColorValue() {
        // -1 is 0xFFFFFFFF, the same int as Color.WHITE.
        return -1;
    }

    @Override
    public int getGradientStartColor() {
        // The start and end values are identical.
        return 0xFF2D2D2D;
    }

    @Override
    public int getGradientEndColor() {
        return 0xFF2D2D2D;
    }

    @Override
    public int getHighlightValue() {
        return R.drawable.theme_album_13;
    }

    @Override
    public int getStatusValue() {
        return R.string.skin_title_13;
    }
}
