package app.runtimepermission;

import android.app.Activity;

import com.lb.library.permission.PermissionDialogText;

/**
 * One request for runtime permissions: the activity that receives the answer (its
 * onRequestPermissionsResult, with requestCode), the permissions, and the texts that explain the
 * request when the user has refused it before.
 */
public class PermissionRequest {
    private final Activity activity;
    private final int requestCode;
    private final String[] permissions;
    private final PermissionDialogText style;

    private PermissionRequest(Builder builder) {
        activity = builder.activity;
        requestCode = builder.requestCode;
        permissions = builder.permissions;
        style = builder.style;
    }

    public Activity getActivity() {
        return activity;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public PermissionDialogText getStyle() {
        return style;
    }

    public static class Builder {
        private final Activity activity;
        private final int requestCode;
        private final String[] permissions;
        private PermissionDialogText style;

        public Builder(Activity activity, int requestCode, String... permissions) {
            this.activity = activity;
            this.requestCode = requestCode;
            this.permissions = permissions;
        }

        public Builder setStyle(PermissionDialogText style) {
            this.style = style;
            return this;
        }

        /**
         * The request is explained with the title and message of dialog.
         */
        public Builder setDialog(final dialog.AlertDialog.Builder dialog) {
            style = new PermissionDialogText() {
                @Override
                public CharSequence getTitle(android.content.Context context) {
                    return dialog.title;
                }

                @Override
                public CharSequence getMessage(android.content.Context context) {
                    return dialog.message;
                }
            };
            return this;
        }

        public PermissionRequest build() {
            return new PermissionRequest(this);
        }
    }
}
