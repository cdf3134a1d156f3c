package theme;

import android.view.View;

/**
 * Per-tag theme hook. ThemeManager walks a view tree and hands every tagged view to it; it returns
 * true when it styled the view (or wants nothing else done), false to let the default
 * app.theme.ThemeViewApplier handle the tag. The screen bases (BaseActivity, MainFragment, the
 * dialog bases) implement it, since screens pass themselves:
 * ThemeManager.getInstance().applyThemeTags(contentView, this).
 */
public interface ThemeListener {

    boolean applyTheme(ThemeColors colors, Object tag, View view);
}
