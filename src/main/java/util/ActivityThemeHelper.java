package util;

import android.app.Activity;
import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/**
 * Window set-up for the screens that draw edge to edge (drive mode, lock screen) or fill the whole
 * display (the full-screen visualizer).
 */
public class ActivityThemeHelper {

    /**
     * Lays the content out under transparent status and navigation bars with light icons, for a
     * dark or image background.
     */
    public static void apply(Activity activity) {
        StatusBarUtil.applySystemBars(activity.getWindow(), Color.TRANSPARENT, Color.TRANSPARENT, false, false, true);
    }

    /**
     * Hides both system bars; a swipe from the edge shows them for a moment.
     */
    public static void applyFullScreen(Activity activity) {
        apply(activity);
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
        controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        controller.hide(WindowInsetsCompat.Type.systemBars());
    }
}
