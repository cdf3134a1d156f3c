// Stand-in for the maker's com.lb.library: AppSettingsDialog (explains a denied permission and opens
// the app's system settings page, whose return comes back as the request code).
package com.lb.library.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class AppSettingsDialog {

    // Neither android.R nor the params give a message when the caller sets none.
    private static final String DEFAULT_MESSAGE =
            "This permission was denied. Allow it on the app's settings page to use this feature.";

    private final Activity activity;
    private final PermissionDialogText text;
    private final int requestCode;

    protected AppSettingsDialog(Activity activity, PermissionDialogText text, int requestCode) {
        this.activity = activity;
        this.text = text;
        this.requestCode = requestCode;
    }

    public void show() {
        if (activity.isFinishing()) {
            return;
        }
        CharSequence title = text == null ? null : text.getTitle(activity);
        CharSequence message = text == null ? null : text.getMessage(activity);
        new AlertDialog.Builder(activity)
                .setTitle(title != null ? title : activity.getString(android.R.string.dialog_alert_title))
                .setMessage(message != null ? message : DEFAULT_MESSAGE)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> openAppSettings())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Started for a result, so the caller can check the permission again in onActivityResult.
     */
    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, requestCode);
    }

    public static class Builder {
        private final Activity activity;
        private PermissionDialogText dialogParams;
        private int requestCode;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setDialogParams(PermissionDialogText dialogParams) {
            this.dialogParams = dialogParams;
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(activity, dialogParams, requestCode);
        }
    }
}
