/*
 * Manages the lock-screen switch and two lock-screen choice lists, all stored in MusicPreferences.
 * Turning the switch on may first consult PermissionManager, then either show a tip and stop or
 * open a dialog that leads to the permission settings. Each stored change is followed by
 * ScreenLockManager.init(), and the switch's selection is then set in onEvent rather than in the
 * click. On start, a permission request with code 25 enables the lock screen when granted.
 */
package app.settings;

import app.core.ScreenLockManager;

import dialog.AlertDialog;
import dialog.AppDialog;
import app.dialogkit.DialogStyle;

import app.event.PlayerResetEvent;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;

import java.util.ArrayList;
import java.util.List;

import mp3player.theme.music.player.R;

import app.util.DeviceUtil;
import util.FeatureCheck;
import app.util.FlagUtils;

import app.permission.PermissionCallback;
import app.permission.PermissionHelper;
import app.permission.PermissionState;
import app.permission.PermissionManager;

import app.settings2.DialogFactory;
import app.settings2.MusicPreferences;

/**
 * 设置 → 锁屏：锁屏时间格式、背景、启用锁屏偏好。
 */
public class LockScreenPreferenceHandler extends PreferenceHandler
    implements View.OnClickListener {

    /**
     * Singleton fetched once and used both to read the permission state and to open its settings
     * page.
     */
    private final PermissionManager lockScreenManager;

    private PreferenceItemView lockTimeFormat;
    private PreferenceItemView lockBackground;
    private PreferenceItemView lockScreen;

    public LockScreenPreferenceHandler(BaseActivity activity) {
        super(activity);
        lockScreenManager = PermissionManager.getInstance();

        lockScreen = activity.findViewById(R.id.preference_lock_screen);
        // Defaults to enabled unless DeviceUtil reports the lock screen as unsupported.
        boolean safety = !DeviceUtil.isLockScreenUnsupported() ? true : false;
        lockScreen.setDefaultValue(safety);
        lockScreen.setOnClickListener(this);
        lockTimeFormat = activity.findViewById(R.id.preference_lock_time_format);
        lockTimeFormat.setOnClickListener(this);
        // Each summary is written right after its row is found, so the rows show stored values
        // before any click.
        updateLockTimeFormatSummary();
        lockBackground = activity.findViewById(R.id.preference_lock_background);
        lockBackground.setOnClickListener(this);
        updateLockBackgroundSummary();
    }

    @Override
    public void onEvent(Object object) {
        super.onEvent(object);
        if (object instanceof PlayerResetEvent) {
            // Sent by every ScreenLockManager.init(); the switch shows the stored state.
            lockScreen.setSelected(MusicPreferences.getInstance().isLockScreen());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // On grant, the same two steps as a manual toggle run in the same order: store the flag,
        // then init().
        PermissionHelper.request(activity, 25, new PermissionCallback() {
            @Override
            public void onResult(boolean granted) {
                if (granted) {
                    MusicPreferences.getInstance().setLockScreen(true);
                    ScreenLockManager.getInstance().init();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.preference_lock_time_format) {
            if (FeatureCheck.isAvailable()) {
                List<String> tab = new ArrayList<>(2);
                tab.add(activity.getString(R.string.time_format_auto));
                tab.add(activity.getString(R.string.time_format_12));
                tab.add(activity.getString(R.string.time_format_24));
                DialogStyle.Config builder = DialogFactory.buildMaterialListDialog(activity);
                builder.items = tab;
                // Maps the stored format to a list row (rows are auto, 12-hour, 24-hour): stored 0
                // goes to row 1, 1 to row 2, and 2 to row 0.
                builder.selectedPosition = (MusicPreferences.getInstance()
                    .getLockTimeFormat() + 1) % 3;
                builder.itemClickListener = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView parent, View view, int position, long id) {
                        AppDialog.dismiss();
                        // Inverse of the mapping above: row 0 stores 2, row 1 stores 0 and row 2
                        // stores 1. Reopening therefore preselects the tapped row, for example
                        // (0+2)%3 = 2 and then (2+1)%3 = 0.
                        int which = (position + 2) % 3;
                        MusicPreferences.getInstance().setLockTimeFormat(which);
                        updateLockTimeFormatSummary();
                    }
                };
                DialogStyle.show(activity, builder);
            }
        } else if (v.getId() == R.id.preference_lock_screen) {
            boolean status = MusicPreferences.getInstance().isLockScreen();
            // The new value is the inverse of the stored flag, not of the view's current
            // selection.
            boolean isChecked = !status;
            // Permission checks run only when turning the lock screen on; turning it off goes
            // straight to storing false.
            if (!status) {
                PermissionState info = lockScreenManager.getState(activity, 4);
                // A status of 0 or a missing label skips every prompt, and the switch turns on
                // directly.
                if (info.getStatus() != 0 && info.getLabel() != null) {
                    // Status 1 with flag bit 2 set shows a tip under request code 25 and returns
                    // before storing, so the preference stays off.
                    if (info.getStatus() == 1 && FlagUtils.hasFlag(info.getFlags(), 2)) {
                        PermissionHelper.showPermissionTip(activity, activity.getString(R.string.permission_lock_screen, info.getLabel()), 25);
                        return;
                    }
                    // Shown only while the stored lock-permission flag is true and FeatureCheck
                    // allows it. Unlike the tip branch, execution continues, so the lock screen is
                    // stored as on while this dialog is showing.
                    if (MusicPreferences.getInstance().isLockPermission() && FeatureCheck.isAvailable()) {
                        showLockScreenPermissionDialog(info);
                    }
                }
            }
            MusicPreferences.getInstance().setLockScreen(isChecked);
            ScreenLockManager.getInstance().init();
        } else if (v.getId() == R.id.preference_lock_background) {
            if (FeatureCheck.isAvailable()) {
                List<String> tab = new ArrayList<>(2);
                tab.add(activity.getString(R.string.lock_screen_theme));
                tab.add(activity.getString(R.string.lock_screen_artwork));
                DialogStyle.Config builder = DialogFactory.buildMaterialListDialog(activity);
                builder.items = tab;
                // With nothing stored, the default 1 preselects the artwork row; row 0 is the
                // theme background.
                builder.selectedPosition = MusicPreferences.getInstance().getInt("lock_background", 1);
                builder.itemClickListener = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView parent, View view, int position, long id) {
                        AppDialog.dismiss();
                        MusicPreferences.getInstance().putInt("lock_background", position);
                        updateLockBackgroundSummary();
                    }
                };
                DialogStyle.show(activity, builder);
            }
        }
    }

    private void updateLockBackgroundSummary() {
        int type = MusicPreferences.getInstance().getInt("lock_background", 1);
        // Only 0 shows the theme text; 1 and any other stored value show artwork.
        if (type == 0) {
            lockBackground.setSummeryOn(activity.getString(R.string.lock_screen_theme));
        } else {
            lockBackground.setSummeryOn(activity.getString(R.string.lock_screen_artwork));
        }
    }

    private void updateLockTimeFormatSummary() {
        int type = MusicPreferences.getInstance().getLockTimeFormat();
        String[] strings = activity.getResources().getStringArray(R.array.time_format_array);
        // Indexes the resource array directly with the stored format, so the array's entries
        // follow the stored numbering (0, 1, 2) rather than the dialog's row order.
        lockTimeFormat.setSummeryOn(strings[type]);
    }

    private void showLockScreenPermissionDialog(final PermissionState info) {
        AlertDialog.Builder builder = DialogFactory.buildMaterialDialog(activity);
        builder.title = activity.getString(R.string.permission_title);
        builder.message = activity.getString(R.string.permission_lock_screen, info.getLabel());
        builder.positiveText = activity.getString(R.string.permission_open);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opening settings also clears the lock-permission flag that gates this dialog, so
                // it is not offered again. Cancel leaves the flag set, and the dialog returns on
                // the next toggle.
                lockScreenManager.openSettings(activity, info);
                MusicPreferences.getInstance().setLockPermission(false);
                AppDialog.dismiss();
            }
        };
        AlertDialog.show(activity, builder);
    }

}
