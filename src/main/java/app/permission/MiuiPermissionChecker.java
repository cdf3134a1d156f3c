/*
 * Checks MIUI-specific permission state and opens the security center's per-app permission editor.
 * checkPermission packs missing permissions into a flag set: 4 always, 8 without basic permission,
 * and 2 without overlay permission on Android Q and later. getFallbackStatus reports flag 16 when
 * background starts are blocked and otherwise defers to the superclass. openAppPermissionEditor
 * picks the editor activity from the version read out of a system property.
 */
package app.permission;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import app.util.DeviceUtil;
import app.util.FlagUtils;
import util.StringUtils;

public class MiuiPermissionChecker extends PermissionChecker {

    // Parses the number after the first character of the version name, -1 if unavailable
    private int readMiuiVersion() {
        String versionName = PermissionUtils.getSystemProperty("ro.miui.ui.version.name");
        if (versionName != null && versionName.length() > 1) {
            // For example, a name of "V8" gives 8, which selects PermissionsEditorActivity below.
            return StringUtils.parseInt(versionName.substring(1), -1);
        }
        return -1;
    }

    @Override
    protected PermissionResult checkPermission(Context context) {
        int permissions;
        if (!MiuiPermissions.hasBasicPermission(context)) {
            permissions = 4 | 8;
        } else {
            permissions = 4;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!Settings.canDrawOverlays(context)) {
                permissions |= 2;
            }
        }
        // Status is 1 only when the device is supported and hasFlag finds 2 in the set, which on Q
        // and later means overlay permission is missing; otherwise it is 2.
        int status = DeviceUtil.isSupportedDevice() && FlagUtils.hasFlag(permissions, 2) ? 1 : 2;
        return PermissionResult.createWithFlags(status, describePermissions(context, permissions), 4, permissions);
    }

    @Override
    protected PermissionResult getFallbackStatus(Context context) {
        boolean allow_popup_window = MiuiPermissions.canStartInBackground(context);
        // status is only used on the early return, where it is always 1.
        int status = allow_popup_window ? 0 : 1;
        if (!allow_popup_window)
            return PermissionResult.create(status, describePermissions(context, 16), 16);
        return super.getFallbackStatus(context);
    }

    @Override
    public boolean openPermissionEditor(Context context) {
        return openAppPermissionEditor(context);
    }

    public boolean openAppPermissionEditor(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", context.getPackageName());
        int miui_version = readMiuiVersion();
        // Versions other than 6 to 9, including -1 for an unreadable property, leave only the
        // action set, so the system resolves whichever activity handles that action.
        switch (miui_version) {
            case 6:
            case 7:
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                break;
            case 8:
            case 9:
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                break;
        }
        return PermissionUtils.startActivity(context, intent);
    }

}
