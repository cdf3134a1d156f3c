/*
 * Reads screen metrics from the context's resources and configuration, or from the default
 * display's real metrics when system bars must be counted. getRealMetrics is the shared source for
 * every real or navigation-bar-inclusive size, and it falls back to the resource metrics when no
 * WindowManager is available. getStatusBarHeight looks up the platform dimension by name and feeds
 * getScreenSize.
 */
package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Screen size, orientation and status bar height.
 */
public class ScreenUtil {

    /**
     * Width of the area the app can use, in pixels.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * With real set, the whole display including the system bars.
     */
    public static int getScreenWidth(Context context, boolean real) {
        return real ? getRealMetrics(context).widthPixels : getScreenWidth(context);
    }

    public static int getScreenHeight(Context context, boolean real) {
        return real ? getRealMetrics(context).heightPixels : getScreenHeight(context);
    }

    /**
     * Width and height in pixels. Without the navigation bar the usable area is measured; without
     * the status bar its height is taken off as well.
     */
    public static int[] getScreenSize(Context context, boolean includeNavigationBar, boolean includeStatusBar) {
        // Example: with a real height of 2340 and a resource height of 2214 (126 px navigation
        // bar), includeNavigationBar picks 2340; with includeStatusBar false and a 63 px status
        // bar, the result is then 2277.
        DisplayMetrics metrics = includeNavigationBar ? getRealMetrics(context) : context.getResources().getDisplayMetrics();
        int height = metrics.heightPixels;
        if (!includeStatusBar) {
            height -= getStatusBarHeight(context);
        }
        return new int[]{metrics.widthPixels, height};
    }

    public static int getScreenWidthDp(Context context) {
        return context.getResources().getConfiguration().screenWidthDp;
    }

    public static int getSmallestWidthDp(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp;
    }

    public static int getStatusBarHeight(Context context) {
        // The dimension is looked up by name in the android package; getIdentifier returns 0 when
        // it does not exist, which makes the height 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static boolean isLandscape(Configuration configuration) {
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isLandscape(Context context) {
        return isLandscape(context.getResources().getConfiguration());
    }

    public static boolean isPortrait(Context context) {
        // Neither this nor isLandscape holds for an undefined orientation.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    private static DisplayMetrics getRealMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            // Without a WindowManager the resource metrics stand in, so a real size then equals
            // the usable one.
            return context.getResources().getDisplayMetrics();
        }
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }
}
