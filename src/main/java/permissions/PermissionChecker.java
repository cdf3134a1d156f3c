package permissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lb.library.permission.PermissionDialogText;

import app.runtimepermission.PermissionRequest;

/**
 * Runtime permissions through Android's permission API.
 */
public class PermissionChecker {

    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks the system for the permissions; the answer comes to the activity's
     * onRequestPermissionsResult with the request code. After an earlier refusal the request's
     * texts explain first why the permission is needed; closing that explanation asks nothing.
     */
    public static void request(final PermissionRequest request) {
        final Activity activity = request.getActivity();
        PermissionDialogText style = request.getStyle();
        if (style == null || !shouldExplain(activity, request.getPermissions())) {
            ActivityCompat.requestPermissions(activity, request.getPermissions(), request.getRequestCode());
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(style.getTitle(activity))
                .setMessage(style.getMessage(activity))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> ActivityCompat.requestPermissions(
                        activity, request.getPermissions(), request.getRequestCode()))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private static boolean shouldExplain(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }
}
