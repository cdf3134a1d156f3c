/*
 * Lets an activity add a home-screen widget. On supported devices it asks AppWidgetManager to pin
 * the widget and attaches a broadcast PendingIntent that fires once pinning succeeds. In every
 * other case it shows a tips dialog. The nested receiver shows a success toast, but only while
 * registered through registerResultReceiver. Pair that call with unregisterResultReceiver; the
 * null checks on the field make repeated calls to either harmless.
 */
package com.prisario.music.model.player.widget.ui;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.prisario.music.activity.base.BaseActivity;

import mp3player.theme.music.player.R;

import app.dialog.WidgetTipsDialog;

import util.ArgumentStore;
import equalizer.MusicUtils;
import util.ResourceUtil;
import util.ToastUtil;

import app.file.FileChooser;

public class AppWidgetAddHelper {

    private final BaseActivity activity;
    private AppWidgetResultReceiver resultReceiver;

    public AppWidgetAddHelper(BaseActivity activity) {
        this.activity = activity;
    }

    public void requestAddWidget(Class widgetClass) {
        // Devices from the listed manufacturers skip pinning and go straight to the dialog.
        if (!MusicUtils.isManufacturer("xiaomi", "flyme", "vivo", "coolpad", "oppo")) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(activity);
            // Pin requests need Android O (API 26) or later and a launcher that supports them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && appWidgetManager.isRequestPinAppWidgetSupported()) {
                ComponentName componentName = new ComponentName(activity, widgetClass);
                Intent intent = new Intent(AppWidgetResultReceiver.ACTION_WIDGET_ADD_SUCCESS);
                // Restricting the broadcast to this package keeps other apps from receiving the
                // success signal.
                intent.setPackage(activity.getPackageName());
                // Using the current time as the request code gives each pin request its own
                // PendingIntent.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, (int) System.currentTimeMillis(), intent, ArgumentStore.defaultFlags());
                // A false return means the launcher refused the request, so control falls through
                // to the dialog.
                if (appWidgetManager.requestPinAppWidget(componentName, null, pendingIntent)) {
                    return;
                }
            }
        }
        // Fall back to a dialog explaining how to add the widget manually
        new WidgetTipsDialog().show(activity.getSupportFragmentManager(), null);
    }

    public void registerResultReceiver() {
        if (resultReceiver == null) {
            resultReceiver = new AppWidgetResultReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(AppWidgetResultReceiver.ACTION_WIDGET_ADD_SUCCESS);
            ResourceUtil.registerReceiver(activity, resultReceiver, intentFilter, true);
        }
    }

    public void unregisterResultReceiver() {
        if (resultReceiver != null) {
            // Clearing the field lets a later registerResultReceiver call register a fresh
            // receiver.
            activity.unregisterReceiver(resultReceiver);
            resultReceiver = null;
        }
    }

    public static class AppWidgetResultReceiver extends BroadcastReceiver {

        private static final String ACTION_WIDGET_ADD_SUCCESS = "com.prisario.music.action_widget_add_success";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_WIDGET_ADD_SUCCESS.equals(action)) {
                ToastUtil.show(context, R.string.dlg_add_widget_success, 0);
            }
        }
    }
}
