/*
 * Drives a date and time display over the lock screen and holds static helpers that make an
 * activity or dialog appear above the keyguard. The constructor builds both formats once. start()
 * pushes the current text to the listener at once and schedules a tick at the next minute
 * boundary, and each tick reschedules itself a minute later. stop() removes pending ticks.
 * setListener can be called at any time because every tick checks for a null listener.
 */
package lockscreen;

import app.core.ScreenLockManager;

import android.app.Activity;
import android.app.KeyguardManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import mp3player.theme.music.player.R;

import util.Logger;

import app.settings2.DialogFactory;
import app.settings2.MusicPreferences;

import dialog.AlertDialog;
import dialog.AppDialog;

public class LockScreenClock {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final DateFormat dateFormat;
    private final DateFormat timeFormat;
    private final BaseActivity activity;
    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // Rescheduling before the listener call keeps the tick chain alive even with no
            // listener set. After the first aligned tick, each one is posted a minute after the
            // previous ran, so handler delays can let it drift off the minute.
            handler.postDelayed(this, 60000);
            if (listener != null) {
                Date date = new Date(System.currentTimeMillis());
                listener.setDateTime(dateFormat.format(date), timeFormat.format(date));
            }
        }
    };
    private LockScreenClockListener listener;

    public LockScreenClock(BaseActivity activity, int timeFormatStyle) {
        this.activity = activity;
        // A timeFormatStyle of 2 follows the system 24-hour setting, 1 forces 24-hour, and any
        // other value gives 12-hour; hh:mm carries no AM/PM marker.
        boolean is24 = timeFormatStyle == 2
                ? android.text.format.DateFormat.is24HourFormat(activity)
                : timeFormatStyle == 1;
        dateFormat = new SimpleDateFormat(activity.getString(R.string.date_format), Locale.getDefault());
        timeFormat = new SimpleDateFormat(is24 ? "HH:mm" : "hh:mm", Locale.getDefault());
    }

    public static void showOnLockScreen(Activity activity) {
        int version = Build.VERSION.SDK_INT;
        if (version >= 27) {
            activity.setShowWhenLocked(true);
        } else {
            activity.getWindow().addFlags(524288);
        }
        if (version >= 26) {
            try {
                KeyguardManager keyguardManager = (KeyguardManager) activity.getSystemService("keyguard");
                // Dismissal is only requested when the keyguard has no secure lock; failures are
                // logged and do not stop the activity from showing.
                if (!keyguardManager.isKeyguardSecure()) {
                    keyguardManager.requestDismissKeyguard(activity, null);
                }
            } catch (Exception e) {
                Logger.error("LockBusinessHandler", e);
            }
        } else {
            activity.getWindow().addFlags(4194304);
        }
    }

    public static void applyLockWindowFlags(Window window) {
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            WindowManager.LayoutParams attr = window.getAttributes();
            // Replaces the whole systemUiVisibility value rather than adding bits, laying content
            // out under a hidden navigation bar.
            attr.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_IMMERSIVE;
            window.setAttributes(attr);
        }
    }

    public static void showLockDialog(Activity activity) {
        AlertDialog.Builder builder = DialogFactory.buildMaterialDialog(activity);
        builder.title = activity.getString(R.string.lock_dialog_title);
        builder.message = activity.getString(R.string.lock_dialog_msg);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveText = activity.getString(R.string.turn_off);
        // Clears the lock-screen preference before ScreenLockManager runs init again, then ends
        // the activity and closes the dialog.
        builder.positiveListener = (dialog, which) -> {
            MusicPreferences.getInstance().setLockScreen(false);
            ScreenLockManager.getInstance().init();
            AndroidUtil.end(activity);
            dialog.dismiss();
        };
        AppDialog dialog = AlertDialog.create(activity, builder);
        // Window flags are applied before show so the dialog gets the same full-screen layout as
        // the lock activity.
        applyLockWindowFlags(dialog.getWindow());
        dialog.show();
    }

    public void start() {
        long interval = 60000;
        // next scheduled tick lands on the start of the next minute
        long delay = interval - System.currentTimeMillis() % interval;
        // Example: at 12:00:45.300 the remainder is 45300 ms, so the delay is 14700 ms. Removing
        // callbacks first keeps repeated start calls from stacking parallel tick chains.
        handler.removeCallbacks(tickRunnable);
        handler.postDelayed(tickRunnable, delay);
        if (listener != null) listener.setDateTime(dateFormat.format(new Date()), timeFormat.format(new Date()));
    }

    public void stop() {
        handler.removeCallbacks(tickRunnable);
    }

    public void setListener(LockScreenClockListener listener) {
        this.listener = listener;
    }
}
