/*
 * Checks and requests the permission to draw over other apps. canDrawOverlays caches only a
 * granted result, so later calls skip the system query until resetCache. showPermissionDialog
 * offers to open this package's overlay settings page. On success it marks requested and dismisses
 * every AppDialog; on failure it shows a toast.
 */
package app.settings2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import dialog.AlertDialog;
import dialog.AppDialog;
import util.ToastUtil;
import mp3player.theme.music.player.R;

public abstract class OverlayPermission {
    private static boolean hasPermission;
    private static boolean requested;

    public static boolean openOverlaySettings(Context context) {
        Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        return startSettingsIntent(context, intent);
    }

    public static boolean canDrawOverlays(Context context) {
        // Only true is cached. A denial is queried again on every call, so a grant made in
        // settings shows up on the next check, but a revoked grant is missed until resetCache.
        if (hasPermission) {
            return true;
        }
        boolean canDraw = Settings.canDrawOverlays(context);
        hasPermission = canDraw;
        return canDraw;
    }

    public static boolean isRequested() {
        return requested;
    }

    public static void resetCache() {
        hasPermission = false;
    }

    public static void setRequested(boolean value) {
        requested = value;
    }

    public static void showPermissionDialog(Activity activity,
                                            DialogInterface.OnClickListener onCancel,
                                            DialogInterface.OnDismissListener onDismiss) {
        AlertDialog.Builder dialog = AppUtils.createStyledDialog(activity);
        dialog.title = activity.getString(R.string.float_window_permission_title);
        dialog.message = activity.getString(R.string.float_window_permission_tip);
        dialog.positiveText = activity.getString(R.string.open_permission);
        dialog.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (OverlayPermission.openOverlaySettings(activity)) {
                    OverlayPermission.requested = true;
                    AppDialog.dismissAll();
                } else {
                    ToastUtil.show(activity, R.string.open_permission_failed);
                }
            }
        };
        dialog.negativeText = activity.getString(R.string.cancel);
        // The negative and dismiss listeners are replaced only when given, otherwise the builder
        // defaults stay.
        if (onCancel != null) {
            dialog.negativeListener = onCancel;
        }
        if (onDismiss != null) {
            dialog.dismissListener = onDismiss;
        }
        dialog.cancelable = true;
        dialog.canceledOnTouchOutside = true;
        AlertDialog.show(activity, dialog);
    }

    private static boolean startSettingsIntent(Context context, Intent intent) {
        try {
            // setFlags replaces any flags already on the intent. If no screen handles the action,
            // startActivity throws; the exception is caught and false is returned.
            intent.setFlags(268435456);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
