/*
 * Runs the app's settings screen. initViews finds the preference rows, registers this activity as
 * their click or toggle listener and fills their summaries and tips from AppSettings and several
 * managers. Clicks and toggles then write settings, open dialogs or call the player, theme, update
 * and permission helpers, and afterwards refresh the matching row. Changes made elsewhere arrive
 * through onEventReceived, which refreshes rows and forwards every event to four SettingObserver
 * helpers that also get the lifecycle and theme callbacks. Bluetooth permission uses request code
 * 11 and the lock-screen permission guide uses 25, which onRestart checks again. The scroll
 * position is saved as a fraction of content height and restored after layout.
 */
package com.prisario.music.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import lyric.BluetoothLyricManager;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;
import com.lb.library.permission.PermissionDeniedDialog;

import data.DataLoader;

import feature.FeatureSupport;

import hotapp.HotAppManager;

import java.util.ArrayList;
import java.util.List;

import dialog.AccentColorDialog;
import dialog.FadeDurationDialog;
import dialog.TrackLimitDialog;
import dialog.ShakeLevelDialog;
import dialog.SimultaneousPlayDialog;
import dialog.LibraryOrderDialog;

import language.LanguageUtils;

import util.DebugFlags;
import util.StatusBarUtils;
import util.ToastUtils;
import util.ViewUtils;
import util.DeviceUtils;
import util.AppPermissions;
import util.PermissionChecker;
import util.ShareUtils;

import mp3player.theme.music.player.R;

import permission.PermissionRequests;
import permission.PermissionUtil;

import playlist.TrackLimitManager;

import lockscreen.ScreenLockPermission;
import lockscreen.PermissionState;

import lockscreen.PermissionRequester;
import lockscreen.PermissionCallback;

import resource.DrawableLoader;

import helper.RateUtils;
import helper.AppSettings;
import helper.ToolbarUtils;
import helper.ThemeDialogFactory;
import helper.PermissionHelper;
import helper.DialogFactory;

import alert.AlertDialogs;
import alert.DialogUtils;
import alert.ListDialogs;

import setting.BluetoothPermissions;
import setting.LockObserver;
import setting.PlayerObserver;
import setting.SettingObserver;
import setting.ThemeObserver;
import setting.TrackObserver;

import skin.ThemeItem;
import skin.ThemeManager;

import sort.LibraryOrderUtils;

import theme.DarkModeSelected;
import theme.DarkModeTheme;

import update.UpdateListener;
import update.UpdateManager;
import update.UpdateStatus;

import equalizer.EqualizerManager;
import equalizer.EqualizerPrefs;

import player.LockScreenManager;
import player.ShakeManager;
import player.PlaybackSettings;
import player.AudioSessionManager;

import event.LockScreenChangedEvent;
import event.BluetoothPermissionEvent;
import event.GaplessChangedEvent;
import event.AlbumRotateEvent;

/**
 * Serves as the one click, toggle, hot-app data and update-status listener for its rows, choosing
 * what to do by view id or by event type.
 */
public class SettingActivity extends BaseActivity
    implements View.OnClickListener,
        PreferenceItemView.OnPreferenceChangedListener,
        DataLoader.ResultListener,
        UpdateListener {

  /**
   * Raw list of SettingObserver helpers. Every loop casts each entry, so only SettingObserver
   * instances may be added. It is filled near the end of initViews, so callbacks fired earlier in
   * initViews reach no observer.
   */
  private final List observers = new ArrayList<>();
  private PreferenceItemView hideUpdateReminder, playlistAddPosition, lockScreen, lockTimeFormat;
  private PreferenceItemView qualityLogo,
      gaplessPlayback,
      playlistTrackLimit,
      fadeDuration,
      keepAliveBackground;
  private PreferenceItemView lockBackground, darkMode,
      queueForSearching,
      shakeLevel,
      checkUpdate, bluetoothAutoStart, bluetoothLyric;
  private TextView hotAppCount;
  private boolean pendingPermissionCheck;
  /**
   * Assigned late in initViews, which is why onSaveInstanceState checks it for null before reading
   * it.
   */
  private NestedScrollView scrollView;



  /**
   * Gapless playback forces the tip to 0 seconds. Otherwise the stored fade in milliseconds
   * (default 3000) goes through integer division, so 3000 shows 3 and 2500 shows 2.
   */
  private void updateFadeDurationTip() {
    int duration =
        AppSettings.getInstance().getBoolean("gapless_playback", true)
            ? 0
            : AppSettings.getInstance().getInt("fade_duration", 3000) / 1000;
    fadeDuration.setTips(duration + " " + getString(R.string.seconds));
  }

  /**
   * Only a stored 0 maps to the theme wording. Any other value, including the default 1, shows the
   * artwork wording, which matches the item order in the lock background dialog that stores the
   * clicked position.
   */
  private void updateLockBackgroundSummary() {
    if (AppSettings.getInstance().getInt("lock_background", 1) == 0) {
      lockBackground.setSummeryOn(getString(R.string.lock_screen_theme));
    } else {
      lockBackground.setSummeryOn(getString(R.string.lock_screen_artwork));
    }
  }

  /**
   * Values 0 and 1 match the two-item order in showPlaylistAddPositionDialog. Any other stored
   * value leaves the tip as it was.
   */
  private void updatePlaylistAddPositionTip() {
    int position = AppSettings.getInstance().getPlaylistAddPosition();
    switch (position) {
      case 0:
        playlistAddPosition.setTips(R.string.add_music_position_top);
        break;
      case 1:
        playlistAddPosition.setTips(R.string.add_music_position_end);
        break;
    }
  }

  /**
   * The stored format indexes the string array directly, while the picker in onClick maps between
   * stored values and its own list positions. So this array is ordered by stored value, not by
   * dialog position.
   */
  private void updateLockTimeFormatSummary() {
    int format = AppSettings.getInstance().getLockTimeFormat();
    String[] array = getResources().getStringArray(R.array.time_format_array);
    lockTimeFormat.setSummeryOn(array[format]);
  }

  /**
   * Bluetooth lyrics are switched on only from the confirm button. Cancel leaves the row
   * unselected and the manager unchanged. Switching off happens directly in onClick.
   */
  private void showBluetoothLyricDialog() {
    AlertDialogs.Params builder = DialogFactory.createAlertParams(this);
    builder.title = getString(R.string.bluetooth_lyric_dialog_title);
    builder.message = getString(R.string.bluetooth_lyric_dialog_msg);
    builder.negativeText = getString(R.string.cancel);
    builder.positiveText = getString(R.string.confirm);
    builder.positiveListener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        bluetoothLyric.setSelected(true);
        BluetoothLyricManager.getInstance().setEnabled(true);
      }
    };
    AlertDialogs.show(this, builder);
  }

  /**
   * Confirm asks PermissionHelper for the keep-alive permission with request code 12 and shows a
   * failure toast when that call returns false. The row's checked state is refreshed later in
   * onResume.
   */
  private void showKeepAliveDialog() {
    AlertDialogs.Params builder = DialogFactory.createAlertParams(this);
    builder.title = getString(R.string.avoid_stop_title);
    builder.message = getString(R.string.avoid_stop_content);
    builder.positiveText = getString(R.string.grant_permission);
    builder.negativeText = getString(R.string.cancel);
    builder.positiveListener =
        (dialog, which) -> {
          DialogUtils.dismissDialog();
          if (!PermissionHelper.requestKeepAlivePermission(SettingActivity.this, 12)) {
            ToastUtils.show(SettingActivity.this, R.string.open_permission_failed);
          }
        };
    AlertDialogs.show(this, builder);
  }


  /**
   * Shown when enabling the lock screen while a permission is missing. Confirm opens the settings
   * page for the permission named in state and then turns off the preference that allows this
   * dialog, so once confirmed it is not offered again.
   */
  private void showLockScreenPermissionDialog(
      final ScreenLockPermission manager, final PermissionState state) {
    AlertDialogs.Params builder = ThemeDialogFactory.createAlertParams(this);
    builder.title = getString(R.string.permission_title);
    builder.message = getString(R.string.permission_lock_screen, state.getPermissionName());
    builder.positiveText = getString(R.string.permission_open);
    builder.negativeText = getString(R.string.cancel);
    builder.positiveListener =
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            manager.openPermissionSettings(SettingActivity.this, state);
            AppSettings.getInstance().setShowLockPermissionDialog(false);
            DialogUtils.dismissDialog();
          }
        };
    AlertDialogs.show(this, builder);
  }

  /**
   * List positions 0 (top) and 1 (end) are saved unchanged, which is the mapping
   * updatePlaylistAddPositionTip reads back.
   */
  private void showPlaylistAddPositionDialog() {
    List<CharSequence> devices = new ArrayList<>(2);
    devices.add(getString(R.string.add_music_position_top));
    devices.add(getString(R.string.add_music_position_end));
    ListDialogs.Params builder = ThemeDialogFactory.createListParams(this);
    builder.items = devices;
    builder.checkedIndex = AppSettings.getInstance().getPlaylistAddPosition();
    builder.itemClickListener =
        new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView parent, View view, int position, long id) {
            DialogUtils.dismissDialog();
            AppSettings.getInstance().setPlaylistAddPosition(position);
            updatePlaylistAddPositionTip();
          }
        };
    ListDialogs.show(this, builder);
  }

  /**
   * The clicked position is stored under "queue_for_searching". updateQueueSummary reads 0 as all
   * songs and any other value as search results.
   */
  private void showQueueForSearchingDialog() {
    List<CharSequence> list = new ArrayList<>(2);
    list.add(getString(R.string.queue_all_songs));
    list.add(getString(R.string.queue_search_result));
    ListDialogs.Params builder = DialogFactory.createListParams(this);
    builder.title = getString(R.string.queue_for_searching);
    builder.items = list;
    builder.checkedIndex = AppSettings.getInstance().getQueueForSearching();
    builder.itemClickListener =
        (parent, view, position, id) -> {
          DialogUtils.dismissDialog();
          AppSettings.getInstance().putInt("queue_for_searching", position);
          updateQueueSummary();
        };
    ListDialogs.show(this, builder);
  }

  /**
   * Request code 11 is the Bluetooth request started in onClick. The full permission set is
   * checked again, so a partial grant goes to onPermissionsDenied instead of selecting the row. A
   * full grant takes the same BluetoothPermissionEvent path used elsewhere.
   */
  @Override
  public void onPermissionsGranted(int requestCode, List<String> deniedPermissions) {
    super.onPermissionsGranted(requestCode, deniedPermissions);
    if (requestCode == 11) {
      if (PermissionUtil.hasPermissions(this, BluetoothPermissions.PERMISSIONS)) {
        onEventReceived(new BluetoothPermissionEvent());
      } else {
        onPermissionsDenied(requestCode, deniedPermissions);
      }
    }
  }

  /**
   * Toggle rows are told apart by view id. The ten-band row ignores newValue and toggles the
   * equalizer's band count, so each change flips it once.
   */
  @Override
  public void onPreferenceChanged(PreferenceItemView preferenceView, boolean newValue) {
    if (preferenceView.getId() == R.id.preference_shake_change_music) {
      ShakeManager.getInstance().setEnabled(newValue);
    } else if (preferenceView.getId() == R.id.preference_volume_fade) {
      PlaybackSettings.getInstance().setVolumeFade(newValue);
    } else if (preferenceView.getId() == R.id.preference_use_ten_bands) {
      EqualizerManager.getInstance().getEqualizer().toggleBandCount();
    } else if (preferenceView.getId() == R.id.preference_use_english) {
      LanguageUtils.applyLanguage(this);
    } else if (preferenceView.getId() == R.id.preference_gapless_playback) {
      PlaybackSettings.getInstance().setGaplessPlayback(newValue);
      // Turning gapless off while the stored fade is 0 resets it to 3000 ms, so the tip recomputed
      // next shows 3 seconds rather than 0.
      if (!newValue && AppSettings.getInstance().getInt("fade_duration", 3000) == 0) {
        AppSettings.getInstance().putInt("fade_duration", 3000);
      }
      updateFadeDurationTip();
    } else if (preferenceView.getId() == R.id.preference_simultaneous_play) {
      AudioSessionManager.getInstance().setSimultaneousPlay(newValue);
      // The setting is applied first; the dialog is shown only when enabling.
      if (newValue) {
        SimultaneousPlayDialog.newInstance().show(getSupportFragmentManager(), null);
      }
    } else if (preferenceView.getId() == R.id.preference_album_auto_rotate) {
      PlaybackSettings.getInstance().postEvent(new AlbumRotateEvent());
    }
  }

  /**
   * For request code 11, shows a denied dialog that carries the same request code. Other codes
   * reach only the base class.
   */
  @Override
  public void onPermissionsDenied(int requestCode, List<String> deniedPermissions) {
    super.onPermissionsDenied(requestCode, deniedPermissions);
    if (requestCode == 11) {
      AlertDialogs.Params builder = DialogFactory.createAlertParams(this);
      builder.message = getString(R.string.permission_bluetooth_connect_ask_again);
      new PermissionDeniedDialog.Builder(this)
          .setDialogParams(builder)
          .setRequestCode(requestCode)
          .build()
          .show();
    }
  }

  /**
   * For request code 11, checks the Bluetooth permissions again and selects the auto-start row
   * only if all are granted. No denied dialog is shown on this path.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 11) {
      if (PermissionUtil.hasPermissions(this, BluetoothPermissions.PERMISSIONS)) {
        onEventReceived(new BluetoothPermissionEvent());
      }
    }
  }

  @Override
  public void onClick(View v) {
    // Bluetooth auto-start is handled before the AppPermissions gate below, so it still responds
    // when that gate blocks every other row. Turning it off never asks for anything.
    if (v.getId() == R.id.preference_bluetooth_auto_start) {
      if (bluetoothAutoStart.isSelected()) {
        bluetoothAutoStart.setSelected(false);
      } else {
        // On Android 12 or higher without the Bluetooth permissions, the row is not selected here.
        // It becomes selected only when onPermissionsGranted or onActivityResult finds every
        // permission and fires BluetoothPermissionEvent.
        if (DeviceUtils.isAndroid12OrHigher()
            && !PermissionUtil.hasPermissions(this, BluetoothPermissions.PERMISSIONS)) {
          AlertDialogs.Params builder = DialogFactory.createAlertParams(this);
          builder.message = getString(R.string.permission_bluetooth_connect_ask);
          PermissionUtil.requestPermissions(
              new PermissionRequests.Builder(this, 11, BluetoothPermissions.PERMISSIONS)
                  .setDialogParams(builder).build());
        } else {
          bluetoothAutoStart.setSelected(true);
        }
      }
      return;
    }
    // Every row handled after this point is ignored while AppPermissions.isAllowed() is false.
    if (!AppPermissions.isAllowed()) {
      return;
    }
    if (v.getId() == R.id.preference_lock_screen) {
      // preferenceValue is the current state and newState the requested one. Permission checks run
      // only when the lock screen is being switched on.
      final boolean preferenceValue = AppSettings.getInstance().isLockScreenEnabled();
      final boolean newState = !preferenceValue;
      if (DebugFlags.DEBUG) {
        Log.e("SettingDebug", "preferenceValue = " + newState);
      }
      if (!preferenceValue) {
        ScreenLockPermission manager = ScreenLockPermission.getInstance();
        final PermissionState state = manager.getPermissionState(this, 4);
        // A status of 0 or a null permission name means there is nothing to ask for, so the
        // setting flips straight away.
        if (state.getStatus() != 0 && state.getPermissionName() != null) {
          if (state.getStatus() == 1) {
            // With status 1 and flag 2 set, the guide opens with request code 25 and returns
            // without enabling. onRestart enables the lock screen later if checkPermissionResult
            // reports every permission granted.
            if (PermissionChecker.hasFlag(state.getFlags(), 2)) {
              PermissionRequester.showPermissionGuide(
                  this, getString(R.string.permission_lock_screen, state.getPermissionName()), 25);
              return;
            }
          }
          // Otherwise the permission dialog may appear, but the lock screen is still enabled below
          // whatever the user chooses in it.
          if (AppSettings.getInstance().shouldShowLockPermissionDialog()
              && AppPermissions.isAllowed()) {
            showLockScreenPermissionDialog(manager, state);
          }
        }
      }
      AppSettings.getInstance().setLockScreenEnabled(newState);
      LockScreenManager.getInstance().refresh();
    } else if (v.getId() == R.id.preference_lock_time_format) {
      List<CharSequence> list = new ArrayList<>(3);
      list.add(getString(R.string.time_format_auto));
      list.add(getString(R.string.time_format_12));
      list.add(getString(R.string.time_format_24));
      ListDialogs.Params builder = DialogFactory.createListParams(this);
      builder.items = list;
      builder.title = getString(R.string.lock_time_format);
      // List order (auto, 12, 24) is the stored format value shifted by one.
      builder.checkedIndex = (AppSettings.getInstance().getLockTimeFormat() + 1) % 3;
      builder.itemClickListener =
          new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
              DialogUtils.dismissDialog();
              // Inverse of the checked-index mapping. Position 0 (auto) stores 2, position 1
              // (12-hour) stores 0 and position 2 (24-hour) stores 1. Feeding a stored 2 back
              // through (2 + 1) % 3 gives position 0 again.
              int index = (position + 2) % 3;
              AppSettings.getInstance().setLockTimeFormat(index);
              updateLockTimeFormatSummary();
            }
          };

      ListDialogs.show(this, builder);
    } else if (v.getId() == R.id.preference_share) {
      ShareUtils.shareApp(this);
    } else if (v.getId() == R.id.preference_playlist_add_position) {
      showPlaylistAddPositionDialog();
    } else if (v.getId() == R.id.preference_library_order) {
      LibraryOrderDialog.newInstance().show(getSupportFragmentManager(), null);
    } else if (v.getId() == R.id.preference_shake_level) {
      ShakeLevelDialog.newInstance().show(getSupportFragmentManager(), null);
    } else if (v.getId() == R.id.preference_playlist_track_limit) {
      TrackLimitDialog.newInstance().show(getSupportFragmentManager(), null);
    } else if (v.getId() == R.id.preference_rate_for_us) {
      RateUtils.showRateDialog(this);
    } else if (v.getId() == R.id.preference_hot_app) {
      HotAppManager.getInstance().open(this);
    } else if (v.getId() == R.id.preference_dark_mode) {
      // Compares the current theme's type with 99 and passes the result as the first argument. The
      // cast expects the theme controller to be a DarkModeTheme.
      DarkModeTheme preference =
          (DarkModeTheme) ThemeManager.getInstance().getThemeController();
      preference.setDarkMode(
          preference.getCurrentTheme().getType() != 99,
          getApplicationContext());
    } else if (v.getId() == R.id.preference_accent_color) {
      new AccentColorDialog().show(getSupportFragmentManager(), null);
    } else if (v.getId() == R.id.preference_lock_background) {
      List<CharSequence> list = new ArrayList<>(2);
      list.add(getString(R.string.lock_screen_theme));
      list.add(getString(R.string.lock_screen_artwork));
      ListDialogs.Params builder = DialogFactory.createListParams(this);
      builder.items = list;
      // The default 1 preselects the artwork item, the same default updateLockBackgroundSummary
      // uses.
      builder.checkedIndex = AppSettings.getInstance().getInt("lock_background", 1);
      builder.itemClickListener =
          new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
              DialogUtils.dismissDialog();
              AppSettings.getInstance().putInt("lock_background", position);
              updateLockBackgroundSummary();
            }
          };
      ListDialogs.show(this, builder);
    } else if (v.getId() == R.id.preference_find_duplicate) {
      ActivityDuplicatedFinder.open(this);
    } else if (v.getId() == R.id.preference_queue_for_searching) {
      showQueueForSearchingDialog();
    } else if (v.getId() == R.id.preference_bluetooth_lyric) {
      // Turning lyrics off takes effect at once; turning them on goes through
      // showBluetoothLyricDialog.
      if (bluetoothLyric.isSelected()) {
        bluetoothLyric.setSelected(false);
        BluetoothLyricManager.getInstance().setEnabled(false);
      } else {
        showBluetoothLyricDialog();
      }
    } else if (v.getId() == R.id.preference_keep_alive_background) {
      // Any click clears the tip dot for good by writing false to show_keep_alive_dot, which
      // initViews reads on later launches.
      AppSettings.getInstance().putBoolean("show_keep_alive_dot", false);
      ViewUtils.setHidden(keepAliveBackground.getTipsView(), true);
      if (PermissionHelper.hasKeepAlivePermission(this)) {
        ToastUtils.show(this, R.string.succeed);
      } else {
        showKeepAliveDialog();
      }
    } else if (v.getId() == R.id.preference_fade_duration) {
      FadeDurationDialog.newInstance().show(getSupportFragmentManager(), null);
    } else if (v.getId() == R.id.preference_hide_update_reminder) {
      // The row's own selected state is the source of the new value. It is flipped and then handed
      // to UpdateManager.
      boolean isSelected = !hideUpdateReminder.isSelected();
      hideUpdateReminder.setSelected(isSelected);
      UpdateManager.getInstance().setReminderHidden(isSelected);
    } else if (v.getId() == R.id.preference_check_update) {
      // Status changes reach onUpdateStatusChanged, which this activity registered for with
      // UpdateManager in initViews.
      UpdateManager.getInstance().checkUpdate(this);
    } else if (v.getId() == R.id.preference_feedback) {
      ActivityFeedback.open(this);
    }
  }

  /**
   * Shows the hot-app count and hides the badge when the count is 0. initViews calls this once so
   * the badge is right before the first change notice arrives.
   */
  @Override
  public void onDataChanged() {
    hotAppCount.setText(String.valueOf(HotAppManager.getInstance().getCount()));
    hotAppCount.setVisibility(HotAppManager.getInstance().getCount() == 0 ? View.GONE : View.VISIBLE);
  }

  /**
   * Removes the hot-app listener added in initViews and passes onDestroy to each observer before
   * the base class tears down.
   */
  @Override
  protected void onDestroy() {
    HotAppManager.getInstance().removeListener(this);
    for (Object observer : observers) {
      ((SettingObserver) observer).onDestroy();
    }
    super.onDestroy();
  }

  /**
   * Request code 25 matches the lock-screen permission guide opened in onClick. When the user
   * comes back and every permission is granted, the lock screen is enabled here, the step onClick
   * skipped when it returned early.
   */
  @Override
  protected void onRestart() {
    super.onRestart();
    PermissionRequester.checkPermissionResult(
        this,
        25,
        new PermissionCallback() {
          @Override
          public void onResult(boolean allGranted) {
            if (allGranted) {
              AppSettings.getInstance().setLockScreenEnabled(true);
              LockScreenManager.getInstance().refresh();
            }
          }
        });
    for (Object observer : observers) {
      ((SettingObserver) observer).onRestart();
    }
  }

  /**
   * Reloads the lock-screen row and the keep-alive check on every resume, because both can change
   * while the user is in system settings.
   */
  @Override
  protected void onResume() {
    super.onResume();
    lockScreen.reloadValue(false);
    for (Object observer : observers) {
      ((SettingObserver) observer).onResume();
    }
    boolean hasPermission = PermissionHelper.hasKeepAlivePermission(this);
    ViewUtils.setSelected(keepAliveBackground, hasPermission);
    if (pendingPermissionCheck) {
      pendingPermissionCheck = false;
      if (!hasPermission) {
        ToastUtils.show(this, R.string.succeed);
      }
    }
  }

  /**
   * Saves how far the bottom of the viewport reaches into the content rather than a pixel offset,
   * so the restore adapts to a new size. Example: scrollY 600, viewport 1000 and content 4000 give
   * (600 + 1000) / 4000 = 0.4. A content height of 0 skips saving, which avoids dividing by zero.
   */
  @Override
  protected void onSaveInstanceState(final Bundle outState) {
    super.onSaveInstanceState(outState);
    if (scrollView != null) {
      int scrollY = scrollView.getScrollY();
      int viewportHeight = scrollView.getHeight();
      int contentHeight = scrollView.getChildAt(0).getHeight();
      if (contentHeight > 0) {
        float percent = (float) (scrollY + viewportHeight) / contentHeight;
        outState.putFloat("scrollPercent", percent);
      }
    }
  }

  /**
   * The dark-mode row is selected exactly when the new theme is a DarkModeSelected. The theme is
   * then forwarded to every observer.
   */
  @Override
  public void onThemeChanged(ThemeItem theme) {
    super.onThemeChanged(theme);
    darkMode.setSelected(theme instanceof DarkModeSelected);
    for (Object observer : observers) {
      ((SettingObserver) observer).onThemeChanged(theme);
    }
  }

  public void updateQueueSummary() {
    String text =
        AppSettings.getInstance().getQueueForSearching() == 0
            ? getString(R.string.queue_all_songs)
            : getString(R.string.queue_search_result);
    queueForSearching.setSummeryOn(text);
  }

  /**
   * Scales the stored level by 15, adds 1 and truncates: 0 shows 1, 0.5 gives 8.5 and shows 8, and
   * 1 shows 16. Called at init and on ShakeLevelDialog.Event.
   */
  public void updateShakeLevelSummary() {
    int value = (int) (AppSettings.getInstance().getShakeLevel() * 15 + 1);
    shakeLevel.setSummeryOn(String.valueOf(value));
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_setting;
  }

  /**
   * Binds the rows in layout order. Because observers are added near the end, events fired earlier
   * here, such as the track-limit one, run only this activity's own handling.
   */
  @Override
  protected void initViews(View rootView, Bundle savedInstanceState) {
    StatusBarUtils.applyStatusBarHeight(findViewById(R.id.status_bar_space));
    Toolbar toolbar = rootView.findViewById(R.id.toolbar);
    toolbar.setNavigationIcon(R.drawable.vector_menu_back);
    toolbar.setTitle(R.string.settings);
    toolbar.setNavigationOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            onBackPressed();
          }
        });
    toolbar.inflateMenu(R.menu.menu_activity_setting);
    ToolbarUtils.applyToolbarStyle(toolbar);
    // The ten-band row is wired only when feature 1 is supported. Otherwise the row and its
    // divider are hidden and never send changes.
    PreferenceItemView itemView = findViewById(R.id.preference_use_ten_bands);
    if (FeatureSupport.isSupported(1)) {
      itemView.setDefaultValue(EqualizerPrefs.getBandCountType() == 1);
      itemView.setOnPreferenceChangedListener(this);
    } else {
      itemView.setVisibility(View.GONE);
      findViewById(R.id.preference_use_ten_bands_divider).setVisibility(View.GONE);
    }
    lockScreen = findViewById(R.id.preference_lock_screen);
    lockScreen.setDefaultValue(!DeviceUtils.isLockScreenDisabledByDefault());
    lockScreen.setOnClickListener(this);

    lockTimeFormat = findViewById(R.id.preference_lock_time_format);
    lockTimeFormat.setOnClickListener(this);
    updateLockTimeFormatSummary();

    lockBackground = rootView.findViewById(R.id.preference_lock_background);
    lockBackground.setOnClickListener(this);
    updateLockBackgroundSummary();

    playlistAddPosition = rootView.findViewById(R.id.preference_playlist_add_position);
    updatePlaylistAddPositionTip();
    playlistAddPosition.setOnClickListener(this);

    playlistTrackLimit = findViewById(R.id.preference_playlist_track_limit);
    playlistTrackLimit.setOnClickListener(this);
    // Fills the track-limit tip through the same event branch that runs when the limit changes
    // later.
    onEventReceived(new TrackLimitManager.Event());

    shakeLevel = rootView.findViewById(R.id.preference_shake_level);
    shakeLevel.setOnClickListener(this);
    updateShakeLevelSummary();

    bluetoothLyric = rootView.findViewById(R.id.preference_bluetooth_lyric);
    bluetoothLyric.setOnClickListener(this);

    darkMode = rootView.findViewById(R.id.preference_dark_mode);
    darkMode.setOnClickListener(this);

    rootView.findViewById(R.id.preference_accent_color).setOnClickListener(this);
    qualityLogo = rootView.findViewById(R.id.preference_quality_logo);
    // The quality-logo row is kept in qualityLogo but hidden together with its divider.
    rootView.findViewById(R.id.preference_quality_logo).setVisibility(View.GONE);
    rootView.findViewById(R.id.preference_quality_logo_divider).setVisibility(View.GONE);
    PreferenceItemView libraryOrder = findViewById(R.id.preference_library_order);
    libraryOrder.setSummeryOn(
        getString(R.string.library_order_custom_tip, LibraryOrderUtils.getCustomOrderName()));
    libraryOrder.setOnClickListener(this);
    queueForSearching = findViewById(R.id.preference_queue_for_searching);
    queueForSearching.setOnClickListener(this);
    updateQueueSummary();

    gaplessPlayback = findViewById(R.id.preference_gapless_playback);
    gaplessPlayback.setOnPreferenceChangedListener(this);

    PreferenceItemView volumeFade = findViewById(R.id.preference_volume_fade);
    volumeFade.setOnPreferenceChangedListener(this);

    PreferenceItemView shakeChangeMusic = findViewById(R.id.preference_shake_change_music);
    shakeChangeMusic.setOnPreferenceChangedListener(this);

    PreferenceItemView useEnglish = findViewById(R.id.preference_use_english);
    useEnglish.setOnPreferenceChangedListener(this);

    PreferenceItemView simultaneousPlay = findViewById(R.id.preference_simultaneous_play);
    simultaneousPlay.setOnPreferenceChangedListener(this);

    PreferenceItemView albumAutoRotate = findViewById(R.id.preference_album_auto_rotate);
    albumAutoRotate.setOnPreferenceChangedListener(this);

    findViewById(R.id.preference_find_duplicate).setOnClickListener(this);

    findViewById(R.id.preference_hot_app).setOnClickListener(this);
    findViewById(R.id.preference_rate_for_us).setOnClickListener(this);
    findViewById(R.id.preference_feedback).setOnClickListener(this);
    findViewById(R.id.preference_share).setOnClickListener(this);

    keepAliveBackground = findViewById(R.id.preference_keep_alive_background);
    Drawable drawable = DrawableLoader.getDrawable(this, R.drawable.vector_dot_tip);
    // Puts the dot drawable on the right of the tips view. The dot's visibility follows
    // show_keep_alive_dot, which defaults to true until the row is first clicked.
    keepAliveBackground.getTipsView().setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    keepAliveBackground.setOnClickListener(this);
    boolean showDot = AppSettings.getInstance().getBoolean("show_keep_alive_dot", true);
    ViewUtils.setHidden(keepAliveBackground.getTipsView(), !showDot);

    fadeDuration = findViewById(R.id.preference_fade_duration);
    fadeDuration.setOnClickListener(this);
    updateFadeDurationTip();

    hideUpdateReminder = findViewById(R.id.preference_hide_update_reminder);
    hideUpdateReminder.setSelected(UpdateManager.getInstance().isReminderHidden());
    hideUpdateReminder.setOnClickListener(this);

    bluetoothAutoStart = findViewById(R.id.preference_bluetooth_auto_start);
    bluetoothAutoStart.setOnClickListener(this);
    // Clears a selected auto-start row on Android 12 or higher when the Bluetooth permissions are
    // missing, so the row never shows as on without them.
    if (bluetoothAutoStart.isSelected()
        && DeviceUtils.isAndroid12OrHigher()
        && !PermissionUtil.hasPermissions(this, BluetoothPermissions.PERMISSIONS)) {
      bluetoothAutoStart.setSelected(false);
    }

    checkUpdate = findViewById(R.id.preference_check_update);
    checkUpdate.setOnClickListener(this);
    // The box starts selected; onUpdateStatusChanged unselects it when a new version is reported.
    checkUpdate.getSelectBox().setTag(null);
    ViewUtils.setSelected(checkUpdate.getSelectBox(), true);
    UpdateManager.getInstance().addListener(this, this);

    hotAppCount = rootView.findViewById(R.id.preference_hot_app_count);
    HotAppManager.getInstance().addListener(this);
    onDataChanged();

    // Cleared first so that running initViews again does not register the observers twice.
    observers.clear();
    observers.add(new PlayerObserver(this));
    observers.add(new ThemeObserver(this));
    observers.add(new TrackObserver(this));
    observers.add(new LockObserver(this));

    scrollView = findViewById(R.id.setting_scroll_view);
    // Restores only when there is saved state. The work is posted so it runs after layout, when
    // the heights are real. Continuing the example, 4000 × 0.4 − 1000 = 600. If content becomes
    // 5000 and the viewport 800, the target is 2000 − 800 = 1200, which keeps the same content at
    // the bottom edge.
    if (savedInstanceState != null) {
      float percent = savedInstanceState.getFloat("scrollPercent", 0f);
      scrollView.post(
          new Runnable() {
            @Override
            public void run() {
              int viewportHeight = scrollView.getHeight();
              int contentHeight = scrollView.getChildAt(0).getHeight();
              int targetY = (int) (contentHeight * percent - viewportHeight);
              scrollView.scrollTo(0, targetY);
            }
          });
    }
  }

  @Override
  public void onUpdateStatusChanged(UpdateStatus status) {
    // The box is selected when no new version is reported and unselected when one is.
    ViewUtils.setSelected(checkUpdate.getSelectBox(), !status.hasNewVersion());
  }

  /**
   * Known event types refresh their row. Every event, handled or not, is then forwarded to all
   * observers.
   */
  @Override
  public void onEventReceived(Object event) {
    super.onEventReceived(event);
    if (event instanceof ShakeLevelDialog.Event) {
      updateShakeLevelSummary();
    } else if (event instanceof LockScreenChangedEvent) {
      lockScreen.reloadValue(true);
    } else if (event instanceof TrackLimitManager.Event) {
      playlistTrackLimit.setTips(TrackLimitManager.getTipsText(this));
    } else if (event instanceof GaplessChangedEvent) {
      updateFadeDurationTip();
      // The fade tip is recomputed first because it reads the gapless setting, then the gapless
      // switch reloads its own value.
      gaplessPlayback.reloadValue(false);
    } else if (event instanceof BluetoothPermissionEvent) {
      bluetoothAutoStart.setSelected(true);
    }
    for (Object observer : observers) {
      ((SettingObserver) observer).onEventReceived(event);
    }
  }
}
