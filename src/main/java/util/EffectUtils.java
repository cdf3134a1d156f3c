package util;

import android.content.Context;

import app.theme.ThemeManager;
import app.util.ScreenUtil;

/**
 * Sizes and colours of the artwork pick: a chosen image is kept at most as large as the screen's
 * shorter side, which is as large as any screen shows it.
 */
public class EffectUtils {

    public static int getArtworkSize(Context context) {
        return Math.min(ScreenUtil.getScreenWidth(context), ScreenUtil.getScreenHeight(context));
    }

    public static int getToolbarColor(Context context) {
        return ThemeManager.getInstance().getCurrentTheme().getPrimaryColor();
    }
}
