package app.skin;

import android.view.View;

import app.theme.ThemeManager;
import theme.ThemeColors;

/**
 * Entry of the theme dialogs into the skin system: hands out the ThemeManager that holds the skin
 * list and the skin in use.
 */
public class SkinManager {
    private static final SkinManager instance = new SkinManager();

    public static SkinManager getInstance() {
        return instance;
    }

    public ThemeManager getThemeManager() {
        return ThemeManager.getInstance();
    }

    public ThemeColors getCurrentTheme() {
        return getThemeManager().getCurrentTheme();
    }

    /** Makes theme current, saves it and re-colours the open screens. */
    public void setTheme(ThemeColors theme) {
        getThemeManager().setTheme(theme);
    }

    public void applyTheme(View view) {
        getThemeManager().applyTheme(view);
    }
}
