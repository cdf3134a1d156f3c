// Stand-in for the maker's com.lb.library: PermissionDeniedDialog (tells that a permission was
// denied and offers the app's settings page, as AppSettingsDialog does).
package com.lb.library.permission;

import android.app.Activity;

public class PermissionDeniedDialog extends AppSettingsDialog {

    private PermissionDeniedDialog(Activity activity, PermissionDialogText text, int requestCode) {
        super(activity, text, requestCode);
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

        public PermissionDeniedDialog build() {
            return new PermissionDeniedDialog(activity, dialogParams, requestCode);
        }
    }
}
