package util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import app.util.ScreenUtil;

/**
 * Colors and icon styles of the system bars. The screens draw under a transparent status bar
 * and keep a status_bar_space view at the top that applyStatusBarHeight sizes.
 */
public class StatusBarUtil {

    /**
     * Makes the spacer view exactly as tall as the status bar.
     */
    public static void applyStatusBarHeight(View view) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int height = ScreenUtil.getStatusBarHeight(view.getContext());
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            params.height = height;
        }
        view.setLayoutParams(params);
    }

    /**
     * light asks for dark status bar icons, for a light background behind them.
     */
    public static void setLightStatusBar(Activity activity, boolean light) {
        Window window = activity.getWindow();
        WindowCompat.getInsetsController(window, window.getDecorView()).setAppearanceLightStatusBars(light);
    }

    public static void setStatusBarColor(Activity activity, int color, boolean light) {
        activity.getWindow().setStatusBarColor(color);
        setLightStatusBar(activity, light);
    }

    public static void setBarStyle(Activity activity, boolean lightStatusBar, int statusBarColor,
                                   boolean lightNavigationBar, int navigationBarColor) {
        applySystemBars(activity.getWindow(), statusBarColor, navigationBarColor, lightStatusBar, lightNavigationBar, false);
    }

    /**
     * Lays the window out under both bars, colors them and sets their icon styles. With a
     * translucent navigation bar the content also extends under it.
     */
    public static void applySystemBars(Window window, int statusBarColor, int navigationBarColor,
                                       boolean lightStatusBar, boolean lightNavigationBar, boolean navigationBarTranslucent) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (navigationBarTranslucent) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
        decor.setSystemUiVisibility(flags);
        window.setStatusBarColor(statusBarColor);
        window.setNavigationBarColor(navigationBarColor);
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, decor);
        controller.setAppearanceLightStatusBars(lightStatusBar);
        controller.setAppearanceLightNavigationBars(lightNavigationBar);
    }

    /**
     * Hides the navigation bar until the user swipes it back in.
     */
    public static void hideNavigationBar(Activity activity) {
        Window window = activity.getWindow();
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
        controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        controller.hide(WindowInsetsCompat.Type.navigationBars());
    }
}
