package app.base;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.prisario.base.activity.BaseDialogFragment;
import com.prisario.music.activity.base.BaseActivity;

import app.theme.ThemeManager;
import app.util.ScreenUtil;
import theme.ThemeColors;
import theme.ThemeListener;

/**
 * The app's centred dialog: the skin's dialog background, a width from getDialogWidth, the tagged
 * views styled through applyTheme, and a dark or light mode that follows the skin.
 */
public abstract class BaseDialog2 extends BaseDialogFragment<BaseActivity> implements ThemeListener {
    /**
     * True when the skin is dark (light text on a dark dialog); set before onCreateView.
     */
    protected boolean darkMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        darkMode = !shouldUseLightTheme();
        applyDarkMode(darkMode);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        applyMargins(landscape);
        ThemeManager.getInstance().applyTheme(view, ThemeManager.getInstance().getCurrentTheme(), this);
    }

    @Override
    protected void onLandscapeChanged(boolean landscape) {
        super.onLandscapeChanged(landscape);
        if (getView() != null) {
            applyMargins(landscape);
        }
    }

    /**
     * Whether the dialog is drawn light; by default it follows the skin.
     */
    protected boolean shouldUseLightTheme() {
        return ThemeManager.getInstance().getCurrentTheme().isLightTheme();
    }

    /**
     * Called with darkMode before the views exist; a subclass restyles what it has built.
     */
    protected void applyDarkMode(boolean darkMode) {
    }

    /**
     * Called once the views exist and again when the orientation flips.
     */
    protected void applyMargins(boolean landscape) {
    }

    @Override
    protected Drawable createBackground() {
        return ThemeManager.getInstance().getCurrentTheme().createDialogBackground();
    }

    @Override
    protected final int getWindowWidth(Configuration configuration) {
        return getDialogWidth(configuration);
    }

    /**
     * getWidthRatio of the screen's shorter side, so the dialog keeps its size in landscape.
     */
    protected int getDialogWidth(Configuration configuration) {
        int shorterSide = Math.min(ScreenUtil.getScreenWidth(activity), ScreenUtil.getScreenHeight(activity));
        return (int) (shorterSide * getWidthRatio());
    }

    protected float getWidthRatio() {
        return 0.85f;
    }

    /**
     * The window's soft input mode (for example 37, adjust-pan with the keyboard shown); 0 keeps
     * the default.
     */
    protected int getDialogType() {
        return 0;
    }

    @Override
    protected void configureWindow(Dialog dialog, Window window) {
        super.configureWindow(dialog, window);
        int softInputMode = getDialogType();
        if (softInputMode != 0) {
            window.setSoftInputMode(softInputMode);
        }
    }

    /**
     * Styles one tagged view; true when handled, false to leave it to the default styler. The
     * kit's titles and rows take the skin's text colour, which reads on createDialogBackground.
     */
    @Override
    public boolean applyTheme(ThemeColors colors, Object tag, View view) {
        if (("dialogTitle".equals(tag) || "dialogMessage".equals(tag)) && view instanceof TextView) {
            ((TextView) view).setTextColor(colors.getTextColor());
            return true;
        }
        return false;
    }
}
