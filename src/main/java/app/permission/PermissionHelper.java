package app.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.HashSet;
import java.util.Set;

import app.settings2.DialogFactory;
import dialog.AlertDialog;
import mp3player.theme.music.player.R;
import util.Logger;

/**
 * The permission to show windows over other apps, which the lyric windows need. A request sends
 * the user to the system screen; the screen that asked checks the answer when it is back.
 */
public class PermissionHelper {
    // Request codes of the trips to the system screen still to be answered.
    private static final Set<Integer> pending = new HashSet<>();

    public static boolean hasPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * Explains with message why the permission is needed; on confirm opens the system screen.
     */
    public static void showPermissionTip(final Activity activity, String message, final int requestCode) {
        AlertDialog.Builder builder = DialogFactory.buildMaterialDialog(activity);
        builder.title = activity.getString(R.string.permission_title);
        builder.message = message;
        builder.positiveText = activity.getString(R.string.confirm);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = (dialog, which) -> {
            dialog.dismiss();
            pending.add(requestCode);
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
            try {
                activity.startActivity(intent);
            } catch (Exception e) {
                // Some systems have no such screen; the app's details page holds the switch there.
                Logger.error("PermissionHelper", e);
                activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName())));
            }
        };
        AlertDialog.show(activity, builder);
    }

    /**
     * Calls callback if a request with requestCode is open, i.e. the user is back from the system
     * screen; otherwise does nothing.
     */
    public static void request(Activity activity, int requestCode, PermissionCallback callback) {
        if (pending.remove(requestCode)) {
            callback.onResult(hasPermission(activity));
        }
    }
}
