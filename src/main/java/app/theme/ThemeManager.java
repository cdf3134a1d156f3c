/*
 * A process-wide singleton that saves, restores and switches the app's theme on top of
 * BaseThemeManager. saveTheme writes each Theme field to PreferenceStore, joining icon name arrays
 * with "&&". loadTheme reads these back: type 99 rebuilds a DarkTheme field by field, and other
 * types start from Theme.forName and may have their accent replaced. switchTheme and setThemeColor
 * derive a new Theme from the current one and hand it to ApplyTask or setTheme. notifyListeners
 * pushes a theme to every playback listener.
 */
package app.theme;

import android.content.Context;

import app.core.AudioController;

import prefs.PreferenceProvider;
import preference.PreferenceStore;

import base.PlaybackListener;

import theming.BaseThemeManager;
import theme.ThemeColors;
import theme.ThemeListener;

import executor.BackgroundExecutor;

import java.util.ArrayList;
import java.util.List;

public class ThemeManager extends BaseThemeManager {
    private static ThemeManager instance;
    /**
     * Fifteen color ints; nothing in this class reads them.
     */
    public static final int[] PRESET_COLORS = {-15150244, -9710597, -2064142, -12918103, -1815553, -7514113, -555670, -125117, -556122, -29952, -7862, -12756226, -15058, -11214110, -639340};
    private final PreferenceStore preferences = new PreferenceStore(new PreferenceProvider());
    private ThemeViewApplier themeState;
    private List themes;

    private ThemeManager() {
        super();
        this.themeState = new ThemeViewApplier();
    }

    private String[] splitParts(String str) {
        // The inverse of joinParts; a null string throws, which loadTheme's catch turns into the
        // theme_one fallback.
        return str.split("&&");
    }

    /**
     * Puts "&&" only between entries, so {"a","b"} gives "a&&b" and an empty array gives "".
     */
    private String joinParts(String[] strArr) {
        StringBuilder stringBuilder = new StringBuilder();
        int i = 0;
        while (i < strArr.length) {
            stringBuilder.append(strArr[i]);
            if (i != strArr.length - 1) {
                stringBuilder.append("&&");
            }
            i++;
        }
        return stringBuilder.toString();
    }

    public static ThemeManager getInstance() {
        // Checks again under the class lock so that threads racing past the first check create
        // only one instance.
        if (instance == null) {
            synchronized (ThemeManager.class) {
                if (instance == null) {
                    instance = new ThemeManager();
                }
            }
        }
        return instance;
    }

    /**
     * Every key written here is read back by loadTheme's type 99 branch; other types use only the
     * type, name and accent keys.
     */
    private void saveTheme(Theme theme) {
        this.preferences.putString("preference_theme_type", theme.getName());
        this.preferences.putInt("preference_theme_color", theme.getAccentColor());
        this.preferences.putInt("preference_preset_theme_color", theme.getPrimaryColor());
        this.preferences.putInt("preference_theme_album_res", theme.getHighlightValue());
        this.preferences.putString("preference_theme_menu_res", joinParts(theme.getListIconNames()));
        this.preferences.putString("preference_theme_menu_center_res", joinParts(theme.getNormalIconNames()));
        this.preferences.putString("preference_theme_center_state_res", joinParts(theme.getPressedIconNames()));
        this.preferences.putString("preference_theme_menu_other_res", joinParts(theme.getSelectedIconNames()));
        this.preferences.putInt("preference_type", theme.getType());
        this.preferences.putInt("preference_image_menu_svg_color", theme.getTextColorValue());
        this.preferences.putBoolean("preference_image_MenuCenterDraw", theme.isCustom());
    }

    @Override
    public ThemeListener getListener() {
        return this.themeState;
    }

    @Override
    public ThemeColors getDefaultTheme() {
        return Theme.forName("theme_one");
    }

    @Override
    protected ThemeColors loadTheme() {
        // A missing type reads as 1, so with nothing saved the Theme.forName path is taken.
        int value = this.preferences.getInt("preference_type", 1);
        Theme theme;
        if (value == 99) { // Dark
            try {
                theme = new DarkTheme();
                theme.accentColor = this.preferences.getInt("preference_theme_color", 0);
                theme.primaryColor = this.preferences.getInt("preference_preset_theme_color", 0);
                theme.themeName = this.preferences.getString("preference_theme_type", "theme_one");
                theme.highlightColor = this.preferences.getInt("preference_theme_album_res", 0);
                // Missing icon strings default to null and make splitParts throw, so a dark theme
                // saved without icons loads as theme_one.
                theme.listDrawableNames = splitParts(this.preferences.getString("preference_theme_menu_res", null));
                theme.normalDrawableNames = splitParts(this.preferences.getString("preference_theme_menu_center_res", null));
                theme.pressedDrawableNames = splitParts(this.preferences.getString("preference_theme_center_state_res", null));
                theme.selectedDrawableNames = splitParts(this.preferences.getString("preference_theme_menu_other_res", null));
                theme.textColor = this.preferences.getInt("preference_image_menu_svg_color", -1);
                theme.dark = this.preferences.getBoolean("preference_image_MenuCenterDraw", true);
                return theme;
            } catch (Exception exception) {
                exception.printStackTrace();
                return Theme.forName("theme_one");
            }
        }
        // primaryColor keeps the named theme's own accent before a saved non-zero color replaces
        // accentColor; setThemeColor compares new colors against it.
        theme = Theme.forName(this.preferences.getString("preference_theme_type", null));
        theme.primaryColor = theme.getAccentColor();
        int theme_color = this.preferences.getInt("preference_theme_color", 0);
        if (theme_color != 0) {
            theme.accentColor = theme_color;
        }
        return theme;
    }

    @Override
    public void notifyListeners(ThemeColors theme) {
        // Null entries in the controller's listener list are skipped, and the notification is
        // refreshed once after all listeners.
        for (PlaybackListener listener : (List<PlaybackListener>) AudioController.getInstance().getListeners()) {
            if (listener != null) {
                listener.onThemeChanged(theme);
            }
        }
        AudioController.getInstance().refreshNotification();
    }

    @Override
    protected void persistTheme(ThemeColors colors) {
        // Callers must pass a Theme, since the cast fails for any other ThemeColors.
        this.saveTheme((Theme) colors);
    }

    public List getThemeList() {
        // Each call clears and refills the same list with sixteen new theme objects, so a list
        // returned earlier changes too.
        if (this.themes == null) {
            this.themes = new ArrayList();
        }
        this.themes.clear();
        this.themes.add(new ThemeOne());
        this.themes.add(new ThemeTwo());
        this.themes.add(new ThemeThree());
        this.themes.add(new ThemeFour());
        this.themes.add(new ThemeFive());
        this.themes.add(new ThemeSix());
        this.themes.add(new ThemeSeven());
        this.themes.add(new ThemeEight());
        this.themes.add(new ThemeNine());
        this.themes.add(new ThemeTen());
        this.themes.add(new ThemeEleven());
        this.themes.add(new ThemeTwelve());
        this.themes.add(new ThemeThirteen());
        this.themes.add(new ThemeFourteen());
        this.themes.add(new ThemeFifteen());
        this.themes.add(new ThemeSixteen());
        return this.themes;
    }

    public void switchTheme(boolean isDark, Context context) {
        Theme current = (Theme) getCurrentTheme();
        Theme next;
        if (isDark) {
            // Resolves with 99 or 1, the type codes loadTheme branches on. The current accent is
            // copied over before ApplyTask applies the theme off the calling thread.
            next = current.resolve(99);
        } else {
            next = current.resolve(1);
        }
        next.accentColor = current.getAccentColor();
        BackgroundExecutor.getExecutor().execute(new ApplyTask(this, next, context));
    }

    public void setThemeColor(int value) {
        Theme theme = (Theme) getCurrentTheme();
        Theme updated;
        // A DarkTheme resolves with 99 and any other theme with 1, the same codes switchTheme
        // uses.
        if (theme instanceof DarkTheme) {
            updated = theme.resolve(99);
        } else {
            updated = theme.resolve(1);
        }
        // Records whether the chosen color differs from the theme's primaryColor; choosing the
        // primary color again stores false.
        this.preferences.putBoolean("theme_use_accent_color", value != theme.getPrimaryColor());
        updated.accentColor = value;
        setTheme(updated);
    }
}
