/*
 * Drives the playback settings rows. Switches report through onPreferenceChanged to
 * LoudnessManager, AudioEffects or a SwipeChangeEvent. Clickable rows either toggle themselves
 * directly, ask for confirmation or a permission first, or open list dialogs whose choice is
 * stored in MusicPreferences and echoed into a row summary by the matching update method. The
 * keep-alive switch is recomputed from KeepAlivePermission on every resume, and the shake-level
 * summary is refreshed when ShakeLevelDialog's changed event reaches onEvent.
 */
package app.settings;

import app.core.AudioController;
import app.core.AudioEffects;
import app.core.LoudnessManager;
import app.core.QualityLogoSettings;

import app.dialog.ShakeLevelDialog;
import app.dialog.SimultaneousTipDialog;

import dialog.AlertDialog;
import dialog.AppDialog;
import app.dialogkit.DialogStyle;

import app.event.HeadsetPlugEvent;
import app.event.SwipeChangeEvent;

import app.effect.MediaSessionManager;

import res.DrawableLoader;

import app.runtimepermission.PermissionRequest;
import permissions.PermissionChecker;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.prisario.music.activity.ActivityDuplicatedFinder;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.player.module.HeadsetPlugController;
import com.prisario.music.view.PreferenceItemView;

import java.util.ArrayList;
import java.util.List;

import mp3player.theme.music.player.R;

import app.util.ArrayUtil;
import app.util.DeviceUtil;
import util.ToastUtil;
import util.ViewUtil;

import app.settings2.DialogFactory;
import app.settings2.KeepAlivePermission;
import app.settings2.MusicPreferences;

/**
 * 设置 → 播放设置：摇动切歌、同时播放、查找重复、快进/快退时长、蓝牙歌词、
 * 后台保活、摇动灵敏度、搜索队列、滑动切歌、蓝牙自动开启等播放相关偏好。
 */
public class PlaybackPreferenceHandler extends PreferenceHandler
    implements View.OnClickListener, PreferenceItemView.OnPreferenceChangedListener {

    /** 蓝牙连接权限。 */
    public static final String[] BLUETOOTH_PERMISSIONS = {
        "android.permission.BLUETOOTH_CONNECT"
    };

    private boolean awaitingPermission;
    /**
     * Row views are kept as fields because dialogs, events and onResume rewrite their summaries
     * and selections after construction.
     */
    private final PreferenceItemView shakeLevel;
    private final PreferenceItemView queueForSearching;
    private final PreferenceItemView timeForwardBackward;
    private View timeForwardBackwardDivider;
    private final PreferenceItemView bluetoothLyric;
    private final PreferenceItemView keepAliveBackground;
    private View keepAliveDivider;
    private View shakeLevelDivider;
    private final PreferenceItemView swipeChangeSongs;
    private final PreferenceItemView bluetoothAutoStart;

    public PlaybackPreferenceHandler(BaseActivity activity) {
        super(activity);
        PreferenceItemView shakeChangeMusic = activity.findViewById(R.id.preference_shake_change_music);
        // Shake-to-change, simultaneous-play and swipe rows report through onPreferenceChanged;
        // the other rows report through onClick.
        shakeChangeMusic.setOnPreferenceChangedListener(this);
        // 同时播放
        PreferenceItemView simultaneousPlay = activity.findViewById(R.id.preference_simultaneous_play);
        simultaneousPlay.setOnPreferenceChangedListener(this);
        // 质量标志
        activity.findViewById(R.id.preference_quality_logo).setVisibility(View.GONE);
        activity.findViewById(R.id.preference_quality_logo_divider).setVisibility(View.GONE);
         // 查找重复
        activity.findViewById(R.id.preference_find_duplicate).setOnClickListener(this);
        // 倒带 / 快进时长
        timeForwardBackward = activity.findViewById(R.id.preference_time_forward_backward);
        timeForwardBackwardDivider = activity.findViewById(R.id.preference_time_forward_backward_divider);
        timeForwardBackward.setOnClickListener(this);
        updateTimeForwardBackwardSummary();
        // 蓝牙歌词
        bluetoothLyric = activity.findViewById(R.id.preference_bluetooth_lyric);
        bluetoothLyric.setOnClickListener(this);
        // 保活后台
        keepAliveBackground = activity.findViewById(R.id.preference_keep_alive_background);
        keepAliveDivider = activity.findViewById(R.id.preference_keep_alive_background_divider);
        // A dot drawable is placed at the end of the tips view to mark the keep-alive row until it
        // is first tapped.
        Drawable drawable = DrawableLoader.load(activity, R.drawable.vector_dot_tip);
        keepAliveBackground.getTipsView().setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        keepAliveBackground.setOnClickListener(this);
        // The dot shows until show_keep_alive_dot is stored as false, which the first tap on the
        // row does; a missing key counts as shown.
        boolean showDot = MusicPreferences.getInstance().getBoolean("show_keep_alive_dot", true);
        ViewUtil.setHidden(keepAliveBackground.getTipsView(), !showDot);
        shakeLevel = activity.findViewById(R.id.preference_shake_level);
        shakeLevelDivider = activity.findViewById(R.id.preference_shake_level_divider);
        shakeLevel.setOnClickListener(this);
        updateShakeLevelSummary();
        // 搜索队列
        queueForSearching = activity.findViewById(R.id.preference_queue_for_searching);
        queueForSearching.setOnClickListener(this);
        updateQueueSummary();
        // 滑动切歌
        swipeChangeSongs = activity.findViewById(R.id.preference_swipe_change_songs);
        swipeChangeSongs.setOnPreferenceChangedListener(this);
        // 蓝牙自启
        bluetoothAutoStart = activity.findViewById(R.id.preference_bluetooth_auto_start);
        bluetoothAutoStart.setOnClickListener(this);
        // 检查蓝牙自启权限
        if (bluetoothAutoStart.isSelected() && DeviceUtil.isAndroid12OrLater()
            && !PermissionChecker.hasPermissions(activity, BLUETOOTH_PERMISSIONS)) {
            bluetoothAutoStart.setSelected(false);
        }
    }

    private void updateTimeForwardBackwardSummary() {
        // Stored as seconds, not as a list index; the default is 15 when absent, rendered as
        // "15s".
        int seconds = MusicPreferences.getInstance().getInt("time_forward_backward", 15);
        timeForwardBackward.setSummeryOn(seconds + "s");
    }

    /** 蓝牙专用开启播放歌词功能。 */
    private void showBluetoothLyricDialog() {
        AlertDialog.Builder builder = DialogFactory.buildMaterialDialog(activity);
        builder.title = activity.getString(R.string.bluetooth_lyric_dialog_title);
        builder.message = activity.getString(R.string.bluetooth_lyric_dialog_msg);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveText = activity.getString(R.string.confirm);
        builder.positiveListener = (dialog, which) -> {
            // Dismisses first, then selects the row and enables lyrics on the media session.
            // Cancel changes nothing, so the switch stays off.
            dialog.dismiss();
            bluetoothLyric.setSelected(true);
            MediaSessionManager.getInstance().setBluetoothLyric(true);
        };
        AlertDialog.show(activity, builder);
    }

    /** 快进时长选择对话框。 */
    private void showTimeForwardBackwardDialog() {
        // Holds the values both shown and stored; list row i stands for array[i] seconds.
        int[] array = {5, 10, 15, 20, 30, 60};
        List<String> data = new ArrayList<>(2);
        for (int value : array) {
            data.add(value + "s");
        }
        int selectPosition = MusicPreferences.getInstance().getInt("time_forward_backward", 15);
        DialogStyle.Config builder = DialogFactory.buildMaterialListDialog(activity);
        builder.title = activity.getString(R.string.select_time);
        builder.items = data;
        // Converts the stored seconds back to a row: the default 15 becomes row 2, and 60 becomes
        // row 5.
        builder.selectedPosition = ArrayUtil.indexOf(array, selectPosition);
        builder.checkedIconRes = R.drawable.vector_single_check_selector;
        builder.itemClickListener = (parent, view, position, id) -> {
            AppDialog.dismiss();
            // Stores the seconds, not the row, so tapping row 4 stores 30.
            MusicPreferences.getInstance().putInt("time_forward_backward", array[position]);
            updateTimeForwardBackwardSummary();
        };
        DialogStyle.show(activity, builder);
    }

    /** 保活后台权限对话框。 */
    private void showKeepAlivePermissionDialog() {
        AlertDialog.Builder builder = DialogFactory.buildMaterialDialog(activity);
        builder.title = activity.getString(R.string.avoid_stop_title);
        builder.message = activity.getString(R.string.avoid_stop_content);
        builder.positiveText = activity.getString(R.string.grant_permission);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = (dialog, which) -> {
            AppDialog.dismiss();
            // Uses request code 12. A false return shows a failure toast; otherwise the result
            // appears when onResume re-reads the permission.
            if (!KeepAlivePermission.request(activity, 12)) {
                ToastUtil.show(activity, R.string.open_permission_failed);
            }
        };
        AlertDialog.show(activity, builder);
    }

    /** 搜索结果队列选择对话框。 */
    private void showQueueDialog() {
        List<String> data = new ArrayList<>(2);
        data.add(activity.getString(R.string.queue_all_songs));
        data.add(activity.getString(R.string.queue_search_result));
        DialogStyle.Config builder = DialogFactory.buildMaterialListDialog(activity);
        builder.title = activity.getString(R.string.queue_for_searching);
        builder.items = data;
        // Rows are 0 for all songs and 1 for search results, matching the stored mode, so the
        // tapped position is stored as is.
        builder.selectedPosition = MusicPreferences.getInstance().getQueueForSearchingMode();
        builder.itemClickListener = (parent, view, position, id) -> {
            AppDialog.dismiss();
            // Written as a raw int under queue_for_searching and read back through
            // getQueueForSearchingMode().
            MusicPreferences.getInstance().putInt("queue_for_searching", position);
            updateQueueSummary();
        };
        DialogStyle.show(activity, builder);
    }

    @Override
    public void onPreferenceChanged(PreferenceItemView view, boolean isChecked) {
        if (view.getId() == R.id.preference_shake_change_music) {
            LoudnessManager.getInstance().setEnabled(isChecked);
        } else if (view.getId() == R.id.preference_quality_logo) {
            QualityLogoSettings.setShowQualityLogo(isChecked);
        } else if (view.getId() == R.id.preference_simultaneous_play) {
            AudioEffects.getInstance().setSimultaneousPlay(isChecked);
            // The tip dialog appears only when enabling simultaneous play; disabling just updates
            // AudioEffects.
            if (isChecked) {
                SimultaneousTipDialog.newInstance().show(activity.getSupportFragmentManager(), null);
            }
        } else if (view.getId() == R.id.preference_swipe_change_songs) {
            AudioController.getInstance().dispatchEvent(new SwipeChangeEvent(isChecked));
        }
    }

    @Override
    public void onEvent(Object object) {
        super.onEvent(object);
        // Clicking the shake-level row only opens the dialog, so the summary changes only when
        // this event arrives.
        if (object instanceof ShakeLevelDialog.ShakeLevelChangedEvent) {
            updateShakeLevelSummary();
        } else if (object instanceof HeadsetPlugEvent) {
            // A headset-plug event selects the auto-start row and lets HeadsetPlugController
            // handle the plug.
            bluetoothAutoStart.setSelected(true);
            HeadsetPlugController.getInstance().handlePlugged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume, so the switch reflects permission changes made while the
        // activity was paused.
        boolean hasPermission = KeepAlivePermission.hasPermission(activity);
        keepAliveBackground.setSelected(hasPermission);
        if (awaitingPermission) {
            awaitingPermission = false;
            if (!hasPermission) ToastUtil.show(activity, R.string.succeed);
        }
    }

    /**
     * Mode 0 shows the all-songs text; any other mode shows the search-results text.
     */
    public void updateQueueSummary() {
        String summaryOn = MusicPreferences.getInstance().getQueueForSearchingMode() == 0
            ? activity.getString(R.string.queue_all_songs) : activity.getString(R.string.queue_search_result);
        queueForSearching.setSummeryOn(summaryOn);
    }

    public void updateShakeLevelSummary() {
        // Scales the stored level by 15, adds 1 and truncates. For example, 0.5 gives 8.5, shown
        // as 8; 0 gives 1, and 1.0 gives 16.
        int level = (int) (MusicPreferences.getInstance().getShakeLevel() * 15 + 1);
        String summaryOn = String.valueOf(level);
        shakeLevel.setSummeryOn(summaryOn);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.preference_shake_level) {
            ShakeLevelDialog.newInstance().show(activity.getSupportFragmentManager(), null);
        } else if (v.getId() == R.id.preference_find_duplicate) {
            ActivityDuplicatedFinder.start(activity);
        } else if (v.getId() == R.id.preference_bluetooth_lyric) {
            // Turning lyrics off is immediate; turning them on goes through the confirmation
            // dialog, which selects the row itself.
            if (bluetoothLyric.isSelected()) {
                bluetoothLyric.setSelected(false);
                MediaSessionManager.getInstance().setBluetoothLyric(false);
            } else {
                showBluetoothLyricDialog();
            }
        } else if (v.getId() == R.id.preference_keep_alive_background) {
            // Any tap hides the dot for good, whether or not the permission is already held.
            MusicPreferences.getInstance().putBoolean("show_keep_alive_dot", false);
            ViewUtil.setHidden(keepAliveBackground.getTipsView(), true);
            // When the permission is already held, the tap only shows a success toast; the switch
            // is set only in onResume.
            if (KeepAlivePermission.hasPermission(activity)) {
                ToastUtil.show(activity, R.string.succeed);
            } else {
                showKeepAlivePermissionDialog();
            }
        } else if (v.getId() == R.id.preference_time_forward_backward) {
            showTimeForwardBackwardDialog();
        } else if (v.getId() == R.id.preference_bluetooth_auto_start) {
            // Switching off needs no permission, so it returns early.
            if (bluetoothAutoStart.isSelected()) {
                bluetoothAutoStart.setSelected(false);
                return;
            }
            // On Android 12+ without BLUETOOTH_CONNECT, request code 11 runs with an explanatory
            // dialog, and the row is not selected in this branch.
            if (DeviceUtil.isAndroid12OrLater() && !PermissionChecker.hasPermissions(activity, BLUETOOTH_PERMISSIONS)) {
                AlertDialog.Builder builder = DialogFactory.buildMaterialDialog(activity);
                builder.message = activity.getString(R.string.permission_bluetooth_connect_ask);
                PermissionChecker.request(new PermissionRequest.Builder(activity, 11, BLUETOOTH_PERMISSIONS)
                                           .setDialog(builder)
                                           .build());
            } else {
                bluetoothAutoStart.setSelected(true);
            }
        } else if (v.getId() == R.id.preference_queue_for_searching) {
            showQueueDialog();
        }
    }
}
