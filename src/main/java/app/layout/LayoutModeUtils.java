package app.layout;

import android.content.res.Configuration;

import util.AppContext;

/**
 * The layout mode of the screens: 1 when the screen is in landscape (wide rows, e.g. ten
 * equalizer bands across), 0 otherwise.
 */
public class LayoutModeUtils {

    public static int getLayoutMode() {
        Configuration configuration = AppContext.getInstance().getApplication().getResources().getConfiguration();
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 0;
    }
}
