/*
 * Manages the notification settings: a prompt row asking for notification permission, an old-style
 * notification switch and a color-style switch. The prompt row is shown only while the permission
 * is not granted, and onResume rechecks it so a grant made in system settings shows up on return.
 * The old-style switch exists only on Android O and above, and on those devices the color-style
 * switch is enabled only while old style is selected. Style changes are passed to MusicPlayService
 * as actions.
 */
package app.settings;

import android.content.DialogInterface;
import android.view.View;

import app.permission.PermissionState;
import app.permission.PermissionManager;
import app.settings2.DialogFactory;
import app.settings2.MusicPreferences;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.service.MusicPlayService;
import com.prisario.music.view.PreferenceItemView;

import mp3player.theme.music.player.R;

import app.util.DeviceUtil;
import util.ViewUtil;

import dialog.AlertDialog;
import dialog.AppDialog;

public class NotificationPreference extends PreferenceHandler implements PreferenceItemView.OnPreferenceChangedListener, View.OnClickListener {
    private final PreferenceItemView notificationItem;
    private final PreferenceItemView oldNotificationItem;
    private final View notificationDivider;
    private final View oldNotificationDivider;
    private final PreferenceItemView colorNotificationItem;
    /**
     * Shared PermissionManager instance used for both the status check and opening system
     * settings.
     */
    private final PermissionManager permissionManager = PermissionManager.getInstance();

    public NotificationPreference(BaseActivity activity) {
        super(activity);
        notificationItem = activity.findViewById(R.id.preference_use_notification);
        notificationItem.setOnClickListener(this);
        notificationDivider = activity.findViewById(R.id.preference_use_notification_divider);
        oldNotificationItem = activity.findViewById(R.id.preference_use_old_notification);
        oldNotificationDivider = activity.findViewById(R.id.preference_use_old_notification_divider);
        colorNotificationItem = activity.findViewById(R.id.preference_use_color_notification);
        colorNotificationItem.setOnPreferenceChangedListener(this);
        if (DeviceUtil.isAboveAndroidO()) {
            oldNotificationItem.setOnClickListener(this);
        } else {
            // Below Android O the old-style option and its divider are hidden and get no click
            // listener.
            oldNotificationItem.setVisibility(View.GONE);
            oldNotificationDivider.setVisibility(View.GONE);
        }
        // Sets the color item's enabled state from the old-style item's starting selection.
        updateColorStyleEnabled(oldNotificationItem.isSelected());
    }

    private void updateNotificationState() {
        // The checked state read before this refresh changes the row's visibility.
        boolean lastStatus = ViewUtil.isChecked(notificationItem);
        // 32 identifies the notification permission, status 0 means granted
        int notificationStatus = permissionManager.getState(activity, 32).getStatus();
        boolean visible = notificationStatus != 0;
        ViewUtil.setVisible(notificationItem, visible);
        ViewUtil.setVisible(notificationDivider, visible);
        // Sends the update action only when the row was not checked, is now hidden because the
        // permission is granted, and the service is running.
        if (!lastStatus && !visible && MusicPlayService.isRunning()) {
            MusicPlayService.sendAction(activity, "ACTION_UPDATE_NOTIFICATION");
        }
    }

    private void updateColorStyleEnabled(boolean oldStatus) {
        // Below O the color style is always enabled; on O and above it follows oldStatus, so an
        // unselected old style disables it.
        boolean enabled = !DeviceUtil.isAboveAndroidO() || oldStatus;
        ViewUtil.setEnabledState(colorNotificationItem, enabled);
    }

    private void showNotificationPermissionDialog(PermissionState item) {
        AlertDialog.Builder builder = DialogFactory.buildMaterialDialog(activity);
        builder.title = activity.getString(R.string.float_window_permission_title);
        // The permission's label is formatted into the message text.
        builder.message = activity.getString(R.string.notification_permission_tip, item.getLabel());
        builder.positiveText = activity.getString(R.string.permission_open);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Opens the system settings page for this permission, stores false for the
                // lock-permission flag, then dismisses the dialog. The new state is picked up by
                // updateNotificationState in onResume.
                permissionManager.openSettings(activity, item);
                MusicPreferences.getInstance().setLockPermission(false);
                AppDialog.dismiss();
            }
        };
        AlertDialog.show(activity, builder);
    }

    @Override
    public void onPreferenceChanged(PreferenceItemView itemView, boolean newValue) {
        if (itemView.getId() == R.id.preference_use_color_notification) {
            MusicPlayService.sendAction(activity, "ACTION_NOTIFICATION_STYLE");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, because the permission can change while the user is away in system
        // settings.
        updateNotificationState();
    }

    @Override
    public void onClick(View v) {
        if (v == notificationItem) {
            showNotificationPermissionDialog(permissionManager.getState(activity, 32));
        } else if (v == oldNotificationItem) {
            boolean selected = !oldNotificationItem.isSelected();
            // Turning old style on while the device needs notification permission and the prompt
            // row is checked shows the permission dialog instead, and the switch is not changed.
            if (DeviceUtil.needsNotificationPermission() && ViewUtil.isChecked(notificationItem) && selected) {
                showNotificationPermissionDialog(permissionManager.getState(activity, 32));
                return;
            }
            oldNotificationItem.setSelected(selected);
            updateColorStyleEnabled(selected);
            // The service is told to restyle its notification only after the selection and the
            // color item's enabled state are updated.
            MusicPlayService.sendAction(activity, "ACTION_NOTIFICATION_STYLE");
        }
    }

}
