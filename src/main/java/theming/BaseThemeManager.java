package theming;

import android.view.View;
import android.view.ViewGroup;

import theme.ThemeColors;
import theme.ThemeListener;

/**
 * Keeps the skin in use and applies it to views by their tags. A subclass (app.theme.ThemeManager)
 * says how a skin is saved and loaded, which listener styles the tags nobody else handles, and
 * whom to tell of a change.
 */
public abstract class BaseThemeManager {
    private ThemeColors currentTheme;

    /** The default per-tag styler, asked after the caller's own listener. */
    public abstract ThemeListener getListener();

    public abstract ThemeColors getDefaultTheme();

    protected abstract ThemeColors loadTheme();

    public abstract void notifyListeners(ThemeColors theme);

    protected abstract void persistTheme(ThemeColors colors);

    /** The skin in use; read from the saved preferences on first use. */
    public ThemeColors getCurrentTheme() {
        if (currentTheme == null) {
            ThemeColors loaded = null;
            try {
                loaded = loadTheme();
            } catch (RuntimeException e) {
                // A damaged saved skin falls back to the default one below.
                e.printStackTrace();
            }
            currentTheme = loaded != null ? loaded : getDefaultTheme();
        }
        return currentTheme;
    }

    /** Makes the skin current, saves it and tells the open screens. Main thread only. */
    public void setTheme(ThemeColors theme) {
        applyTheme(theme, true, true);
    }

    public void applyTheme(ThemeColors theme, boolean save, boolean notify) {
        if (theme == null) {
            return;
        }
        currentTheme = theme;
        if (save) {
            persistTheme(theme);
        }
        if (notify) {
            notifyListeners(theme);
        }
    }

    /** Styles every tagged view under view with the current skin and the default styler. */
    public void applyTheme(View view) {
        applyTheme(view, getCurrentTheme(), null);
    }

    /** Styles every tagged view under view with the current skin; listener is asked first. */
    public void applyThemeTags(View view, ThemeListener listener) {
        applyTheme(view, getCurrentTheme(), listener);
    }

    /**
     * Walks the tree under view. Each tagged view goes to listener and, if it does not handle the
     * tag, to the default styler. A view tagged "ignore" is skipped with its children.
     */
    public void applyTheme(View view, ThemeColors colors, ThemeListener listener) {
        if (view == null || colors == null) {
            return;
        }
        Object tag = view.getTag();
        if ("ignore".equals(tag)) {
            return;
        }
        if (tag != null) {
            applyByTag(view, colors, listener, tag);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTheme(group.getChildAt(i), colors, listener);
            }
        }
    }

    /** Styles the one view as if it carried tag, with the current skin (not its children). */
    public void applyTheme(View view, ThemeListener listener, Object tag) {
        applyByTag(view, getCurrentTheme(), listener, tag);
    }

    /** Styles the one view for tag: listener first, then the default styler. */
    public void applyByTag(View view, ThemeColors colors, ThemeListener listener, Object tag) {
        if (view == null || tag == null) {
            return;
        }
        if (listener != null && listener.applyTheme(colors, tag, view)) {
            return;
        }
        ThemeListener fallback = getListener();
        if (fallback != null && fallback != listener) {
            fallback.applyTheme(colors, tag, view);
        }
    }
}
