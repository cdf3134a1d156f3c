package app.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.pm.ShortcutManagerCompat;

import mp3player.theme.music.player.R;
import util.Logger;

/**
 * The special permissions some features need, by kind: 4 the lock screen player (starting a
 * screen from the background needs "display over other apps" on Android 10+), 16 pinned
 * shortcuts, 32 notifications. Their state is read from the system; granting them is done by
 * the user on the system's screen, which openSettings opens.
 */
public class PermissionManager {
    public static final int KIND_LOCK_SCREEN = 4;
    public static final int KIND_SHORTCUT = 16;
    public static final int KIND_NOTIFICATION = 32;

    private static final PermissionManager instance = new PermissionManager();

    public static PermissionManager getInstance() {
        return instance;
    }

    public PermissionState getState(Activity activity, int kind) {
        String label = getPermissionNames(activity, kind);
        if (kind == KIND_LOCK_SCREEN) {
            boolean needed = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
            int status = !needed || PermissionHelper.hasPermission(activity) ? 0 : 1;
            return new PermissionState(kind, status, PermissionState.FLAG_OVERLAY, label);
        }
        if (kind == KIND_NOTIFICATION) {
            int status = NotificationManagerCompat.from(activity).areNotificationsEnabled() ? 0 : 1;
            return new PermissionState(kind, status, 0, label);
        }
        if (kind == KIND_SHORTCUT) {
            // A launcher that takes no pin requests may still take the old broadcast: unknown.
            int status = ShortcutManagerCompat.isRequestPinShortcutSupported(activity) ? 0 : 2;
            return new PermissionState(kind, status, 0, label);
        }
        return new PermissionState(kind, 2, 0, label);
    }

    public static String getPermissionNames(Context context, int kind) {
        if (kind == KIND_LOCK_SCREEN) {
            return context.getString(R.string.permission_name_overlay);
        }
        if (kind == KIND_NOTIFICATION) {
            return context.getString(R.string.permission_name_notification);
        }
        return context.getString(R.string.permission_name_shortcut);
    }

    /**
     * Opens the system screen where the user grants the permission of state.
     */
    public void openSettings(Activity activity, PermissionState state) {
        Uri uri = Uri.parse("package:" + activity.getPackageName());
        Intent intent;
        if (state.kind == KIND_NOTIFICATION && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else if (state.kind == KIND_LOCK_SCREEN && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri);
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
        }
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            Logger.error("PermissionManager", e);
            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri));
        }
    }
}
