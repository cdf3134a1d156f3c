/*
 * Shows short messages in two ways. The instance show adds one TextView as an overlay window and
 * reuses it, so repeated messages replace the text instead of stacking, and the main-looper
 * handler removes the view 3 seconds after the last call. The static show builds an ordinary Toast
 * from a GenericText, taking its background, padding, gravity and vertical offset from it.
 */
package app.core;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import mp3player.theme.music.player.R;

import app.util.DeviceUtil;
import toast.GenericText;
import toast.ToastBackground;
import util.DensityUtil;

public final class ToastHelper {
    private final WindowManager windowManager;
    private TextView toastView;
    private final Context context;
    /**
     * Message 0 removes the overlay view. Clearing the field lets the next show add a fresh one.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (toastView != null) {
                windowManager.removeView(toastView);
                toastView = null;
            }
        }
    };

    public ToastHelper(Context context) {
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.context = context;
    }

    public void show(int resId) {
        // Dropping the pending removal before posting a new one restarts the 3000 ms timer, so a
        // message shown at 0 s and another at 2 s stay up until 5 s.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 3000L);
        if (toastView == null) {
            toastView = new TextView(context);
            toastView.setBackgroundResource(R.drawable.shape_toast);
            toastView.setTextColor(Color.BLACK);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            // The window type depends on the Android version check in DeviceUtil.
            if (DeviceUtil.isAboveAndroidO()) {
                params.type = 2038;
            } else {
                params.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
            params.screenOrientation = 3;
            params.format = 1;
            params.flags = 40;
            params.gravity = 81;
            params.width = -2;
            params.height = -2;
            // Raised 48 dp along y, converted to pixels for this screen.
            params.y = DensityUtil.dp2px(context, 48.0F);
            windowManager.addView(toastView, params);
        }
        toastView.setText(resId);
    }

    /**
     * Shows the styled text as a toast with its own background and position. It may be called
     * from any thread; the toast is made on the main thread.
     */
    public static void show(final GenericText text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The view and the toast are built with the application context rather than the
                // text's own context.
                Context context = text.getContext().getApplicationContext();
                ToastBackground background = text.getBackground();
                TextView view = new TextView(context);
                view.setText(text.getText());
                view.setTextColor(Color.WHITE);
                int padding = background.getPadding();
                // Twice the padding at the sides, so the rounded ends do not crowd the text.
                view.setPadding(padding * 2, padding, padding * 2, padding);
                view.setBackground(background.createDrawable());
                Toast toast = new Toast(context);
                toast.setView(view);
                toast.setDuration(Toast.LENGTH_SHORT);
                // Gravity and y offset come from the text's position, and the x offset is 0.
                toast.setGravity(text.getPosition().getGravity(), 0, text.getPosition().getOffsetY());
                toast.show();
            }
        });
    }
}
