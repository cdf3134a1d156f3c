/*
 * Robolectric tests that drive the settings screen the way a user reaches it. The launcher intent
 * builds the welcome screen, that screen's next started intent builds the main screen, and the
 * drawer's Settings entry gives the intent that builds ActivityPreference. Each test clicks rows
 * and dialogs and advances the main looper. It then reads back a stored preference, a singleton's
 * state, a shadowed system service or a started intent. Preferences are cleared before each test.
 * Whether a theme is kept is checked by nulling the ThemeManager singleton through reflection, so
 * the next getInstance builds it again from storage.
 */
package com.prisario.music.activity;

import static data.MediaStoreFixture.dialog;
import static data.MediaStoreFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.PowerManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.prisario.music.entity.Music;
import com.prisario.music.service.MusicPlayService;
import com.prisario.music.view.PreferenceItemView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;

import app.audio.AudioEffect;
import app.core.AudioController;
import app.core.AudioEffects;
import app.core.LoudnessManager;
import app.dialog.PlaylistLimitDialog;
import app.dialog.ShakeLevelDialog;
import app.dialog.SimultaneousTipDialog;
import app.playlist.LimitSettings;
import app.stats.DeskLyricManager;
import app.status.AudioStatus;
import app.core.ScreenLockManager;
import app.dialog.AccentColorDialog;
import app.dialog.TabManagerDialog;
import app.dialog.ThemeDialog;
import app.fragment2.PlayerFragment;
import app.settings.PlaybackPreferenceHandler;
import app.settings2.MusicPreferences;
import app.theme.DarkTheme;
import app.theme.Theme;
import app.theme.ThemeManager;
import config.ConfigManager;
import data.MusicDatabase;
import equalizer.MusicUtils;
import theme.ThemeColors;
import mp3player.theme.music.player.R;
import startup.StartupCheckTask;

/**
 * The settings screen as the drawer opens it: rows show what is stored, a change is stored where
 * its reader reads it, and theme picks re-colour the open screen and are kept after a restart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsScreenTest {

    @Before
    public void setUp() {
        // commit is synchronous, so the clear has landed before any screen opens. Without it,
        // values stored by an earlier test would leak into the rows' initial state.
        MusicPreferences.getInstance().getSharedPreferences().edit().clear().commit();
        // Written after the clear, so this is the one value stored when each test begins.
        MusicPreferences.getInstance().setGide(false);
    }

    private static void idle() {
        // Advances the paused main looper's clock by 600 ms, running every task posted or due in
        // that window. Tests call it after clicks whose effects are posted rather than run inline.
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
    }

    /** The main screen as the launcher opens it. */
    private static MainTestActivity openMain() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the launch, so every permission check during startup finds them held.
        shadowOf(app).grantPermissions(StartupCheckTask.PERMISSIONS);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
        // The main screen is built from whatever intent the welcome activity started, not from a
        // hand-made one.
        Intent next = shadowOf(welcome).getNextStartedActivity();
        MainTestActivity main = Robolectric.buildActivity(MainTestActivity.class, next).setup().get();
        idle();
        return main;
    }

    private ActivityPreference openSettings() {
        // Drops the controller; tests that later pause, stop or restart the screen use
        // settingsController instead.
        return settingsController().get();
    }

    /** Launcher, main screen, then the drawer's Settings entry. */
    private ActivityController<ActivityPreference> settingsController() {
        return settingsController(openMain());
    }

    /**
     * Takes an already open main screen, so a test can keep that screen alive behind the settings
     * and watch it change.
     */
    private ActivityController<ActivityPreference> settingsController(MainTestActivity main) {
        main.findViewById(R.id.slidingmenu_setting).performClick();
        // The drawer starts the settings for a result, so the intent comes from the for-result
        // queue. The assertion fails at once if the entry opens some other screen.
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ActivityPreference.class.getName(), settings.getComponent().getClassName());
        ActivityController<ActivityPreference> controller =
                Robolectric.buildActivity(ActivityPreference.class, settings).setup();
        idle();
        return controller;
    }

    private static void layOut(View view) {
        // Exactly 1000 px wide and at most 2000 px tall. Laying out at the measured height lets a
        // RecyclerView bind and attach its rows, so getChildAt can reach them.
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1000, view.getMeasuredHeight());
    }

    /** A restart builds ThemeManager again from what it stored. */
    private static ThemeColors themeAfterRestart() throws Exception {
        // Nulls the private static instance field so getInstance constructs a fresh manager, whose
        // current theme can only come from what was stored.
        Field instance = ThemeManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return ThemeManager.getInstance().getCurrentTheme();
    }

    private static boolean screenOnHeard() {
        // True while any receiver registered on the application listens for ACTION_SCREEN_ON. The
        // lock-screen test uses it to see whether a listener is in place.
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.getIntentFilter().hasAction(Intent.ACTION_SCREEN_ON)) return true;
        }
        return false;
    }

    /**
     * Depth-first search over the view tree. A TextView matches only if its own visibility is
     * VISIBLE; ancestors' visibility is not checked. contentEquals compares characters, so styled
     * text still matches plain text. A group with no children yields false.
     */
    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.getVisibility() == View.VISIBLE;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void playbackRowsShowTheStoredValueAndStoreAChange() {
        MusicPreferences prefs = MusicPreferences.getInstance();
        // Stored before the screen opens, so each row's first state must come from storage.
        prefs.putBoolean("swipe_change_songs", false);
        prefs.putInt("time_forward_backward", 30);
        ActivityPreference activity = openSettings();

        PreferenceItemView swipe = activity.findViewById(R.id.preference_swipe_change_songs);
        // Unselected because false was stored just above.
        assertFalse(swipe.isSelected());
        swipe.performClick();
        // Read where the mini player reads it.
        assertTrue(prefs.getBoolean("swipe_change_songs", false));

        PreferenceItemView folders = activity.findViewById(R.id.preference_show_hidden_folders);
        // Nothing was stored for this key after the clear, so the row shows the default and the
        // click stores false.
        assertTrue(folders.isSelected());
        folders.performClick();
        // Read by the folder list.
        assertFalse(prefs.getBoolean("show_hidden_folders", true));

        // The step list marks the stored 30 s; picking 10 s stores it and the row shows it.
        View step = activity.findViewById(R.id.preference_time_forward_backward);
        // The row's summary renders the stored 30 as "30s".
        assertTrue(showsText(step, "30s"));
        step.performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        // The stored 30 s is checked at position 4 and position 1 stores 10. The list offers the
        // step values in that order.
        assertEquals(4, list.getCheckedItemPosition());
        // The row view is built by the adapter itself, and position and id are both 1, as a real
        // tap would pass them.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        idle();
        // The fallback 15 is returned only if nothing is stored, so 10 proves the pick was
        // written.
        assertEquals(10, prefs.getInt("time_forward_backward", 15));
        assertTrue(showsText(step, "10s"));

        // Bluetooth autoplay asks for the connect permission and turns on with the grant.
        PreferenceItemView bluetooth = activity.findViewById(R.id.preference_bluetooth_auto_start);
        bluetooth.performClick();
        // The click alone does not turn the row on; it only asks for the permission, with request
        // code 11.
        assertFalse(bluetooth.isSelected());
        assertEquals(11, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] connect = PlaybackPreferenceHandler.BLUETOOTH_PERMISSIONS;
        // Granted before the callback is delivered, so any check inside the callback sees the
        // permission as held.
        shadowOf(activity.getApplication()).grantPermissions(connect);
        // Robolectric does not answer the request on its own, so the result is delivered by hand
        // with the same code 11.
        activity.onRequestPermissionsResult(11, connect, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(bluetooth.isSelected());
    }

    @Test
    public void lockScreenSwitchIsWhatScreenLockManagerListensBy() {
        MusicPreferences prefs = MusicPreferences.getInstance();
        prefs.setLockScreen(true);
        // init runs before the screen opens; screenOnHeard then confirms the manager's receiver is
        // registered.
        ScreenLockManager.getInstance().init();
        ActivityController<ActivityPreference> settings = settingsController();
        ActivityPreference activity = settings.get();
        PreferenceItemView lock = activity.findViewById(R.id.preference_lock_screen);
        assertTrue(lock.isSelected());
        assertTrue(screenOnHeard());

        // Turning the switch off needs no dialog; the idle lets any posted reset run before the
        // checks below.
        lock.performClick();
        idle();
        // Off stays off (the manager's reset event once ticked it again); the screen-on receiver goes.
        assertFalse(prefs.isLockScreen());
        assertFalse(lock.isSelected());
        assertFalse(screenOnHeard());

        // On needs the overlay permission: the tip opens its system screen, and the grant made
        // there turns the lock screen on when the user comes back.
        lock.performClick();
        // The positive button of the tip opens the system overlay screen; nothing is stored yet.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_positive).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(prefs.isLockScreen());
        // The grant is made while the app is away. The lifecycle is then run back to resume, as if
        // returning from the system screen, and the resumed screen turns the lock screen on.
        ShadowSettings.setCanDrawOverlays(true);
        settings.pause().stop().restart().start().resume();
        idle();
        assertTrue(prefs.isLockScreen());
        assertTrue(lock.isSelected());
        assertTrue(screenOnHeard());
    }

    @Test
    public void libraryShowsTheTabsInTheOrderAndWithTheSwitchesChosen() throws Exception {
        // Folders first, as if dragged there earlier.
        MusicPreferences.getInstance().setTab("5,1;1,1;0,1;2,1;3,1;4,1");
        Context app = RuntimeEnvironment.getApplication();
        ActivityPreference activity = openSettings();
        assertTrue(showsText(activity.findViewById(R.id.preference_library_order), app.getString(
                R.string.library_order_custom_tip, "Folders, Tracks, Playlists, Albums, Artists, Genres")));

        activity.findViewById(R.id.preference_library_order).performClick();
        idle();
        // dialog finds the shown TabManagerDialog on the activity.
        View content = dialog(activity, TabManagerDialog.class).getView();
        RecyclerView rows = content.findViewById(R.id.tab_manager_recycler);
        layOut(rows);
        // Row 2 is Playlists, third in the stored order, which the next assertion confirms before
        // toggling it.
        View playlists = rows.getChildAt(2);
        assertEquals("Playlists", ((TextView) playlists.findViewById(R.id.tab_manager_item_text)).getText().toString());
        playlists.findViewById(R.id.tab_manager_item_switch).performClick();
        content.findViewById(R.id.dialog_button_ok).performClick();
        idle();

        // A fresh main screen builds its library tabs from what the dialog stored.
        MainTestActivity main = openMain();
        ((PlayerFragment) main.getCurrentFragment()).onMenuClick(main.findViewById(R.id.control_menu_list));
        idle();
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            shown.add(tabs.getTabAt(i).getText().toString());
        }
        // Playlists is gone and the other five keep the custom order, Folders first.
        assertEquals(Arrays.asList("Folders", "Tracks", "Albums", "Artists", "Genres"), shown);
    }

    @Test
    public void themePickedInTheDrawerRecoloursTheMainScreenAndIsKept() throws Exception {
        MainTestActivity main = openMain();
        main.findViewById(R.id.slidingmenu_theme).performClick();
        idle();
        RecyclerView list = dialog(main, ThemeDialog.class).getView().findViewById(R.id.recycler_view);
        // The theme list fills after the dialog opens, so the test polls until it has rows before
        // laying it out.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        layOut(list);
        // Row 2 starts unselected, so the click below is a real change of theme.
        assertFalse(list.getChildAt(2).isSelected());
        list.getChildAt(2).performClick();
        idle();
        Theme picked = (Theme) ThemeManager.getInstance().getThemeList().get(2);
        assertEquals(picked.getName(), ((Theme) ThemeManager.getInstance().getCurrentTheme()).getName());
        // The main screen's root background is checked against the picked theme's drawable
        // resource id.
        assertEquals(picked.getEqBackgroundRes(),
                shadowOf(main.findViewById(R.id.main_root).getBackground()).getCreatedFromResId());
        assertTrue(list.getChildAt(2).isSelected());
        // The name survives a rebuilt ThemeManager, so the pick was stored and not only held in
        // memory.
        assertEquals(picked.getName(), ((Theme) themeAfterRestart()).getName());
    }

    @Test
    public void darkModeAndAccentPicksRecolourTheSettingsAndAreKept() throws Exception {
        ActivityPreference activity = openSettings();
        PreferenceItemView dark = activity.findViewById(R.id.preference_dark_mode);
        assertFalse(dark.isSelected());
        dark.performClick();
        // The switch to the dark theme completes later; polling waits for it before the row is
        // checked.
        waitFor(() -> ThemeManager.getInstance().getCurrentTheme() instanceof DarkTheme);
        idle();
        assertTrue(dark.isSelected());

        activity.findViewById(R.id.preference_accent_color).performClick();
        idle();
        View content = dialog(activity, AccentColorDialog.class).getView();
        RecyclerView grid = content.findViewById(R.id.accent_color_recycler);
        layOut(grid);
        // Grid child 3 is expected to be preset 3. The assertion below compares against
        // PRESET_COLORS[3].
        grid.getChildAt(3).performClick();
        content.findViewById(R.id.dialog_button_ok).performClick();
        idle();
        int picked = ThemeManager.PRESET_COLORS[3];
        // The section titles of the open screen take the accent.
        TextView section = activity.findViewById(R.id.setting_scroll_view).findViewWithTag("themeColor");
        assertEquals(picked, section.getCurrentTextColor());

        ThemeColors kept = themeAfterRestart();
        // Both picks are kept together: the rebuilt theme is still dark and carries the accent.
        assertTrue(kept instanceof DarkTheme);
        assertEquals(picked, kept.getAccentColor());
    }

    /** Picks a row of the list dialog shown last. */
    private static void pick(int position) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        // Position and id are passed as the same value, as for a plain list adapter.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private static void confirm() {
        // Clicks the positive button of the most recent dialog, then lets its posted work run.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_positive).performClick();
        idle();
    }

    private static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    @Test
    public void shakeOtherAppsSearchQueueAndKeepAliveRowsReachTheirReaders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Without an accelerometer the shake switch could not register a listener and hasListener
        // would be false.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        MusicPreferences prefs = MusicPreferences.getInstance();
        ActivityController<ActivityPreference> settings = settingsController();
        ActivityPreference activity = settings.get();

        activity.findViewById(R.id.preference_shake_change_music).performClick();
        assertTrue(prefs.isShakeChangeMusic());
        // The LoudnessManager singleton is the object registered with the sensor service.
        assertTrue(shadowOf(sensors).hasListener(LoudnessManager.getInstance()));
        // The level dialog: one step up, and the row shows the stored level.
        View level = activity.findViewById(R.id.preference_shake_level);
        // The row shows the level as (int)(level * 15 + 1). For example, 0.5 gives 8.5, shown as
        // 8, the default here.
        assertTrue(showsText(level, "8"));
        level.performClick();
        idle();
        View content = dialog(activity, ShakeLevelDialog.class).getView();
        content.findViewById(R.id.shake_level_plus).performClick();
        content.findViewById(R.id.dialog_button_ok).performClick();
        idle();
        // One step up must lift the stored level above 0.5. By the same formula the row then shows
        // 9 or more.
        assertTrue(prefs.getShakeLevel() > 0.5f);
        assertTrue(showsText(level, String.valueOf((int) (prefs.getShakeLevel() * 15 + 1))));

        // Playing along with other apps: the tip shows and playback no longer takes the audio focus.
        activity.findViewById(R.id.preference_simultaneous_play).performClick();
        idle();
        dialog(activity, SimultaneousTipDialog.class);
        AudioEffects.getInstance().onPlay();
        // With simultaneous play on, playback starts without any audio focus request reaching the
        // shadow AudioManager.
        assertEquals(null, shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest());

        // Bluetooth lyric (its effect needs a car Bluetooth link): off at once, on after the confirm.
        PreferenceItemView lyric = activity.findViewById(R.id.preference_bluetooth_lyric);
        lyric.performClick();
        // Turning the lyric off takes effect at once, without a dialog.
        assertFalse(prefs.getBoolean("bluetooth_lyric", true));
        lyric.performClick();
        // Turning it back on goes through a confirm dialog, and only then are the row and stored
        // value on.
        confirm();
        assertTrue(lyric.isSelected());
        assertTrue(prefs.getBoolean("bluetooth_lyric", false));

        // A search result then plays within the results, as the search screen reads it.
        View queue = activity.findViewById(R.id.preference_queue_for_searching);
        // With nothing stored, the row shows the all-songs queue mode.
        assertTrue(showsText(queue, text(R.string.queue_all_songs)));
        queue.performClick();
        pick(1);
        // List position 1 is stored as mode 1 and shown as the search-result queue.
        assertEquals(1, prefs.getQueueForSearchingMode());
        assertTrue(showsText(queue, text(R.string.queue_search_result)));

        // Keep alive asks the system to leave the app out of battery optimisation.
        PreferenceItemView keepAlive = activity.findViewById(R.id.preference_keep_alive_background);
        assertFalse(keepAlive.isSelected());
        keepAlive.performClick();
        confirm();
        // After the confirm, the system's battery-optimisation request is started for a result.
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // The shadow PowerManager now reports the package as exempt. A pause and resume makes the
        // row re-read that state and show it on.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(app.getPackageName(), true);
        settings.pause().resume();
        assertTrue(keepAlive.isSelected());
    }

    @Test
    public void fadeReplayGainAndTenBandRowsSetWhatThePlayerFollows() {
        // Set before the screen opens, so the ten-band row starts selected.
        ConfigManager.getInstance().getEqualizer().setBandCount(10);
        ActivityPreference activity = openSettings();
        AudioStatus status = AudioController.getInstance().getAudioStatus();
        PreferenceItemView gapless = activity.findViewById(R.id.preference_gapless_playback);
        gapless.performClick();
        assertTrue(status.isGaplessEnabled());
        // Cross fade turns gapless off and hides the fade length, which it does not use.
        activity.findViewById(R.id.preference_cross_fade).performClick();
        assertTrue(status.isCrossFadeEnabled());
        assertFalse(status.isGaplessEnabled());
        assertFalse(gapless.isSelected());
        // The fade-length slider's layout is hidden while cross fade is on.
        assertEquals(View.GONE, activity.findViewById(R.id.preference_fade_seek_layout).getVisibility());
        activity.findViewById(R.id.preference_volume_fade).performClick();
        assertTrue(status.isVolumeFadeEnabled());

        // ReplayGain by track: a track tagged -6 dB plays at half the amplitude.
        View mode = activity.findViewById(R.id.preference_replay_gain_mode);
        mode.performClick();
        pick(1);
        assertTrue(showsText(mode, text(R.string.replay_gain_track)));
        // A one-element array lets the lambda hand its result out.
        float[] gain = new float[1];
        AudioController.getInstance().applyEffect(effect -> {
            // The first entry is a -6 dB track gain and the second is NaN. -6 dB is 10^(-6/20),
            // about 0.501, which is within 0.01 of 0.5.
            gain[0] = ((AudioEffect) effect).getGain(new float[]{-6f, Float.NaN});
            return false;
        }, false);
        assertEquals(0.5f, gain[0], 0.01f);

        // Ten bands off here is five in the equalizer; ten chosen there shows here again.
        PreferenceItemView tenBands = activity.findViewById(R.id.preference_use_ten_bands);
        assertTrue(tenBands.isSelected());
        tenBands.performClick();
        // Turning the row off sets the equalizer to five bands.
        assertEquals(5, MusicUtils.getBands());
        ConfigManager.getInstance().getEqualizer().setBandCount(10);
        // A new settings activity built from the same intent reads the band count afresh. Ten set
        // in the equalizer config shows the row selected again.
        ActivityPreference again = Robolectric.buildActivity(ActivityPreference.class, activity.getIntent()).setup().get();
        assertTrue(again.findViewById(R.id.preference_use_ten_bands).isSelected());
    }

    @Test
    public void desktopLyricNeedsTheOverlayGrantAndTheStatusBarRowOpensItsScreen() {
        ActivityController<ActivityPreference> settings = settingsController();
        ActivityPreference activity = settings.get();
        PreferenceItemView desk = activity.findViewById(R.id.preference_show_desk_lrc);
        desk.performClick();
        // Turning the desktop lyric on needs the overlay grant; the confirm opens the system
        // overlay screen and nothing is stored yet.
        confirm();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(MusicPreferences.getInstance().isDesktopLyrics());
        ShadowSettings.setCanDrawOverlays(true);
        // Returning through restart and resume after the grant stores the setting and selects the
        // row.
        settings.pause().stop().restart().start().resume();
        idle();
        assertTrue(MusicPreferences.getInstance().isDesktopLyrics());
        assertTrue(desk.isSelected());

        View statusBar = activity.findViewById(R.id.preference_status_bar_lyrics);
        // With the DeskLyricManager not shown, the status bar row reads as closed.
        assertTrue(showsText(statusBar, text(R.string.sbar_lyric_closed)));
        statusBar.performClick();
        assertEquals(ActivityStatusBarLyrics.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        DeskLyricManager.getInstance().setShown(true);
        // The summary is refreshed on resume, so the manager's shown state appears after a pause
        // and resume.
        settings.pause().resume();
        assertTrue(showsText(statusBar, text(R.string.sbar_lyric_opened)));
        // Reset because the singleton's state outlives this test; setUp clears only the
        // preferences.
        DeskLyricManager.getInstance().setShown(false);
    }

    @Test
    public void lockClockBackgroundAndNotificationStyleReachTheLockScreenAndTheService() {
        Application app = RuntimeEnvironment.getApplication();
        MusicPreferences prefs = MusicPreferences.getInstance();
        ActivityPreference activity = openSettings();
        // Created but not started, so the style intent can be delivered to it below with
        // startCommand.
        ServiceController<MusicPlayService> service = Robolectric.buildService(MusicPlayService.class).create();
        // The clock list reads auto, 12 h, 24 h; the lock screen's clock takes 1 as 24 h.
        View clock = activity.findViewById(R.id.preference_lock_time_format);
        clock.performClick();
        // Position 2 (24 h) is stored as 1. For example, pick(2) stores 1, the value the lock
        // screen's clock reads as 24 h.
        pick(2);
        assertEquals(1, prefs.getLockTimeFormat());
        assertTrue(showsText(clock, text(R.string.time_format_24)));
        View background = activity.findViewById(R.id.preference_lock_background);
        background.performClick();
        pick(0);
        // Position 0 stores 0; the fallback 1 would show if nothing had been written.
        assertEquals(0, prefs.getInt("lock_background", 1));
        assertTrue(showsText(background, text(R.string.lock_screen_theme)));

        // The old style drops the media template; coloured then colours it.
        PreferenceItemView colour = activity.findViewById(R.id.preference_use_color_notification);
        // The coloured option stays disabled until the old style is on.
        assertFalse(colour.isEnabled());
        activity.findViewById(R.id.preference_use_old_notification).performClick();
        assertTrue(colour.isEnabled());
        colour.performClick();
        Intent style = null;
        // Drains the started-service queue and keeps the last intent, which is the one the colour
        // click sent.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) style = i;
        assertEquals("ACTION_NOTIFICATION_STYLE", style.getAction());
        // startCommand takes flags 0 and start id 1, delivering the style intent as the system
        // would.
        service.withIntent(style).startCommand(0, 1);
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // The old style leaves no template in the notification's extras, and the coloured option
        // marks it colorized.
        assertEquals(null, shown.extras.getString(Notification.EXTRA_TEMPLATE));
        assertTrue(shown.extras.getBoolean(Notification.EXTRA_COLORIZED));
    }

    @Test
    public void theNotificationPermissionRowShowsOnlyWhileThePermissionIsMissing() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications off before the screen opens, so the permission row is shown.
        shadowOf(manager).setNotificationsEnabled(false);
        ActivityController<ActivityPreference> settings = settingsController();
        View row = settings.get().findViewById(R.id.preference_use_notification);
        assertEquals(View.VISIBLE, row.getVisibility());
        shadowOf(manager).setNotificationsEnabled(true);
        // Visibility is re-checked on resume, so enabling notifications and resuming hides the
        // row.
        settings.pause().resume();
        assertEquals(View.GONE, row.getVisibility());
    }

    @Test
    public void folderPlaylistFeedbackAndShareRows() throws Exception {
        MusicPreferences prefs = MusicPreferences.getInstance();
        // One song under a folder path gives the folders tab something to list alongside its music
        // directory entry.
        Music song = new Music(7);
        song.setPath("/sdcard/Music/Rock/a.mp3");
        song.setDuration(60000);
        MusicDatabase.getInstance().insertMusic(song);
        // The folders tab, open behind the settings: its music directory entry goes at once.
        MainTestActivity main = openMain();
        ((PlayerFragment) main.getCurrentFragment()).onMenuClick(main.findViewById(R.id.control_menu_list));
        idle();
        View folders = main.findViewById(R.id.view_pager);
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(5).select();
        waitFor(() -> showsText(folders, text(R.string.music_directory)));
        // Settings opened over the same main screen, so the folders view stays alive and must drop
        // the entry while behind.
        ActivityPreference activity = settingsController(main).get();
        activity.findViewById(R.id.preference_show_directory).performClick();
        waitFor(() -> !showsText(folders, text(R.string.music_directory)));

        View position = activity.findViewById(R.id.preference_playlist_add_position);
        position.performClick();
        // Position 1 stores 1, shown as adding at the end.
        pick(1);
        assertEquals(1, prefs.getPlaylistAddPosition());
        assertTrue(showsText(position, text(R.string.add_music_position_end)));

        // 50 tracks at most in the recent and most-played lists.
        View limit = activity.findViewById(R.id.preference_playlist_track_limit);
        limit.performClick();
        idle();
        View content = dialog(activity, PlaylistLimitDialog.class).getView();
        ((ViewGroup) content.findViewById(R.id.playlist_limit_container)).getChildAt(1).performClick();
        content.findViewById(R.id.dialog_button_ok).performClick();
        idle();
        assertEquals(50, LimitSettings.getLimit());
        // The row's summary matches what LimitSettings builds for the stored limit.
        assertTrue(showsText(limit, LimitSettings.getLimitSummary(activity)));

        activity.findViewById(R.id.preference_feedback).performClick();
        assertEquals(ActivityFeedback.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.preference_share).performClick();
        // Share starts a chooser; the intent it wraps carries text ending with the app's package
        // name.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(activity.getPackageName()));
    }
}
