// Stand-in for the maker's com.lb.library: SettingsDialog (after a denial, offers the app's
// settings page, as AppSettingsDialog does; its texts come from the style).
package com.lb.library.permission;

import android.app.Activity;

public class SettingsDialog {

    public static class Builder extends AppSettingsDialog.Builder {

        public Builder(Activity activity) {
            super(activity);
        }

        public Builder setStyle(PermissionDialogText style) {
            setDialogParams(style);
            return this;
        }
    }
}
