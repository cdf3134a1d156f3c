// Stand-in for the maker's com.lb.library: SettingsDialog (after a denial, offers the app's
// settings page, as AppSettingsDialog does; its texts come from the style).
package com.lb.library.permission;

import android.app.Activity;

public class SettingsDialog extends AppSettingsDialog {

    private SettingsDialog(Activity activity, PermissionDialogText text, int requestCode) {
        super(activity, text, requestCode);
    }

    public static class Builder {
        private final Activity activity;
        private PermissionDialogText style;
        private int requestCode;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setStyle(PermissionDialogText style) {
            this.style = style;
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public SettingsDialog build() {
            return new SettingsDialog(activity, style, requestCode);
        }
    }
}
