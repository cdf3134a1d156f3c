/*
 * Supplies a fixed skin as a Theme subclass. Every getter returns a constant color, resource id or
 * image-name array, except the accent, which comes from the field assigned in the constructor. Two
 * colors use android.graphics.Color constants instead of literals.
 */
package app.theme;

import android.graphics.Color;

import mp3player.theme.music.player.R;

public class ThemeOne extends Theme {

    /**
     * The accent literal matches getPrimaryColor and themeName matches getName. Change both sides
     * of each pair together.
     */
    public ThemeOne() {
        accentColor = 0xFF1FB9FF;
        themeName = "theme_one";
    }

    @Override
    public String getName() {
        return "theme_one";
    }

    @Override
    public boolean isCustom() {
        return true;
    }

    @Override
    public int getPrimaryColor() {
        return 0xFF1FB9FF;
    }

    @Override
    public int getAccentColor() {
        return accentColor;
    }


    /**
     * 背景
     */
    @Override
    public int getEqBackgroundRes() {
        return R.drawable.theme_bg_01;
    }

    @Override
    public String[] getPressedIconNames() {
        return new String[]{"theme01_play", "theme01_pause"};
    }

    /**
     * 按钮
     */
    @Override
    public String[] getNormalIconNames() {
        return new String[]{"theme01_play_bg", "theme01_pause_bg"};
    }


    @Override
    public String[] getSelectedIconNames() {
        // Four names ordered left, top, right, bottom.
        return new String[]{"circle_menu_01_left", "circle_menu_01_top", "circle_menu_01_right", "circle_menu_01_bottom"};
    }

    @Override
    public int getContainerBgRes() {
        return R.drawable.container_01_bg;
    }

    @Override
    public String[] getListIconNames() {
        // Unlike the repeated single-name lists in most themes here, there are four distinct names
        // in left, top, right, bottom order.
        return new String[]{"image_menu_01_left", "image_menu_01_top", "image_menu_01_right", "image_menu_01_bottom"};
    }

    /**
     * 文字
     */
    @Override
    public int getTextColorValue() {
        // Color.BLACK is the int 0xFF000000.
        return Color.BLACK;
    }

    @Override
    public int getGradientStartColor() {
        return 0xFF677C95;
    }

    @Override
    public int getGradientEndColor() {
        return 0xFF415165;
    }

    @Override
    public int getHighlightValue() {
        return R.drawable.theme_album_01;
    }

    /**
     * title
     */
    @Override
    public int getStatusValue() {
        return R.string.skin_title_01;
    }
}
