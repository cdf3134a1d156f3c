/*
 * Robolectric tests that drive the lock-screen player through the app's own entry points and check
 * its views against AudioController. setUp adds four tracks, turns the lock-screen setting on if
 * it is stored off, and starts playing the track at index 1. Each test then calls screenOn, which
 * broadcasts ACTION_SCREEN_ON and builds LockActivity from the intent the app started in reply.
 * The tests share singleton state: the preferences, the controller and the screen-lock manager all
 * persist between calls, so setUp must run before screenOn. pickFromMenu and text are small
 * helpers for the activity's popup menu and its text views.
 */
package com.prisario.music.activity;

import static data.MediaStoreFixture.click;
import static data.MediaStoreFixture.idle;
import static data.MediaStoreFixture.idleFor;
import static data.MediaStoreFixture.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.TestMusicApplication;
import com.prisario.music.entity.Music;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.core.AudioController;
import app.core.ScreenLockManager;
import app.dialog.LockScreenQueueDialog;
import app.settings2.MusicPreferences;
import app.theme.ThemeManager;
import data.MediaStoreFixture;
import lockscreen.LockScreenClock;
import monitor.PlaybackMonitor;
import mp3player.theme.music.player.R;

/**
 * The lock-screen player as the user meets it: with its setting on and music playing, turning the
 * screen on opens it; its buttons, queue, menu and slide-away work the player and the setting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LockScreenTest {
    /**
     * app receives the broadcasts and records the activities started in reply, controller is the
     * singleton player, and library holds setUp's four tracks in queue order.
     */
    private Application app;
    private AudioController controller;
    private List<Music> library;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        controller = AudioController.getInstance();
        library = MediaStoreFixture.addTracks(4, false);
        // The setting is flipped and ScreenLockManager is re-initialised only when the setting is
        // stored off, so later screen-on broadcasts can start the lock screen.
        if (!MusicPreferences.getInstance().isLockScreen()) {
            // Turned on as the settings screen does it.
            MusicPreferences.getInstance().setLockScreen(true);
            ScreenLockManager.getInstance().init();
        }
        // Queues all four tracks and plays index 1, so both previous and next have a neighbour;
        // idle lets playback start before isPlaying is asserted.
        controller.setMusicList(library, 1);
        idle();
        assertTrue(controller.isPlaying());
    }

    /**
     * The app starting with the setting stored on, as after a restart.
     */
    public static class StartedWithLockScreenOn extends TestMusicApplication {
        @Override
        public void onCreate() {
            // commit writes the flag synchronously before super.onCreate, so the app's own start
            // already sees the setting on.
            getSharedPreferences("music_preference", MODE_PRIVATE).edit().putBoolean("preference_lock_screen", true).commit();
            super.onCreate();
        }
    }

    @Test
    @Config(application = StartedWithLockScreenOn.class)
    public void theAppListensFromItsStartWhenTheSettingIsOn() {
        // The setting is already on here, so setUp skips its init branch; only the listening begun
        // at app start can open this screen.
        assertEquals("Song B", text(screenOn(), R.id.lock_play_title));
    }

    @Test
    public void screenOnOpensTheLockScreenWithTrackTimeAndDate() {
        // With style 0 the time follows the system's is24HourFormat. Style 1 with time format 1
        // later forces HH:mm.
        MusicPreferences.getInstance().setLockStyle(0);
        LockActivity activity = screenOn();
        assertEquals("Song B", text(activity, R.id.lock_play_title));
        assertEquals("Artist", text(activity, R.id.lock_play_artist));
        Date now = new Date();
        String time = new SimpleDateFormat(android.text.format.DateFormat.is24HourFormat(app) ? "HH:mm" : "hh:mm", Locale.getDefault()).format(now);
        assertEquals(time, text(activity, R.id.lock_time));
        assertEquals(new SimpleDateFormat(app.getString(R.string.date_format), Locale.getDefault()).format(now), text(activity, R.id.lock_date));
        // The partial style (the default) shows the same, in the 24-hour format the settings chose.
        MusicPreferences.getInstance().setLockStyle(1);
        MusicPreferences.getInstance().setLockTimeFormat(1);
        activity = screenOn();
        assertEquals("Song B", text(activity, R.id.lock_play_title));
        assertEquals(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(now), text(activity, R.id.lock_time));

        // Nothing playing, nothing opens.
        controller.pause();
        idle();
        // The controller is paused, so this broadcast must start nothing. The null result also
        // relies on the earlier screenOn calls having already taken their intents.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theBackgroundIsTheCoverOrTheThemeAsTheSettingsChose() {
        MusicPreferences.getInstance().setLockStyle(0);
        // lock_background 0 selects the theme background. Only the drawable class is compared,
        // because createBackgroundDrawable builds a new instance on each call.
        MusicPreferences.getInstance().putInt("lock_background", 0);
        ImageView background = screenOn().findViewById(R.id.lock_play_album);
        Drawable theme = ThemeManager.getInstance().getCurrentTheme().createBackgroundDrawable();
        assertEquals(theme.getClass(), background.getDrawable().getClass());

        MusicPreferences.getInstance().putInt("lock_background", 1);
        background = screenOn().findViewById(R.id.lock_play_album);
        // The cover: the track has none here, so the lock picture stands in for it.
        assertEquals(R.drawable.default_lock, shadowOf(background.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theClockTicksOncePerMinute() {
        LockActivity activity = screenOn();
        List<String> times = new ArrayList<>();
        LockScreenClock clock = new LockScreenClock(activity, 1);
        clock.setListener((date, time) -> times.add(time));
        clock.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        // The clock is stopped before counting. Idling three minutes gives the start call plus
        // three minute ticks: 1 + 3 = 4.
        clock.stop();
        // One at start, then one a minute.
        assertEquals(4, times.size());
    }

    @Test
    public void itsButtonsPlayPauseAndSkip() {
        LockActivity activity = screenOn();
        // Playback starts on, so the first click pauses it and clears the button's selected state,
        // and the second click resumes it.
        click(activity.findViewById(R.id.control_play_pause));
        assertFalse(controller.isPlaying());
        assertFalse(activity.findViewById(R.id.control_play_pause).isSelected());
        click(activity.findViewById(R.id.control_play_pause));
        assertTrue(controller.isPlaying());
        assertTrue(activity.findViewById(R.id.control_play_pause).isSelected());

        // From index 1, next reaches index 2. The two previous clicks then go 2 → 1 → 0, and the
        // title view follows each step while playback continues.
        click(activity.findViewById(R.id.control_next));
        assertEquals(library.get(2), controller.getCurrentMusic());
        assertEquals("Song C", text(activity, R.id.lock_play_title));
        click(activity.findViewById(R.id.control_previous));
        click(activity.findViewById(R.id.control_previous));
        assertEquals(library.get(0), controller.getCurrentMusic());
        assertEquals("Song A", text(activity, R.id.lock_play_title));
        assertTrue(controller.isPlaying());
    }

    @Test
    public void theQueueDialogPlaysTheChosenTrack() {
        LockActivity activity = screenOn();
        click(activity.findViewById(R.id.lock_play_queue));
        DialogFragment dialog = null;
        // The queue dialog is found by its type among the activity's fragments.
        for (Object f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof LockScreenQueueDialog) dialog = (DialogFragment) f;
        }
        assertNotNull(dialog);
        TextView count = dialog.getView().findViewById(R.id.dialog_count);
        // (2/4) is the one-based position of the playing track, index 1, out of four.
        assertEquals("(2/4)", count.getText().toString());
        RecyclerView recycler = dialog.getView().findViewById(R.id.dialog_recycler);
        // Measures and lays out the list by hand at 720 × 1200 px, which is the 360 dp width at
        // xhdpi's 2×, so that all four rows exist as children.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 720, 1200);
        assertEquals(4, recycler.getChildCount());
        assertEquals("Song D", ((TextView) recycler.getChildAt(3).findViewById(R.id.music_item_title)).getText().toString());

        // Clicking the row at index 3 plays library index 3. The count then reads (4/4) and the
        // lock title follows.
        recycler.getChildAt(3).performClick();
        idle();
        assertEquals(library.get(3), controller.getCurrentMusic());
        assertTrue(controller.isPlaying());
        assertEquals("(4/4)", count.getText().toString());
        assertEquals("Song D", text(activity, R.id.lock_play_title));
    }

    @Test
    public void slidingItAwayClosesItButSeekingDoesNot() {
        LockActivity activity = screenOn();
        View seekBar = activity.findViewById(R.id.lock_progress);
        int[] at = new int[2];
        seekBar.getLocationInWindow(at);
        // The drag runs along the bar's vertical centre in window coordinates, from 10 px inside
        // its left edge to its middle.
        float y = at[1] + seekBar.getHeight() / 2f;
        // Dragging along the progress bar seeks and leaves the screen in place.
        swipe(activity.getWindow().getDecorView(), at[0] + 10, at[0] + seekBar.getWidth() / 2f, y);
        // After the gesture settles, the screen is still open and the position has moved off 0, so
        // the drag was taken as a seek.
        idleFor(300);
        assertFalse(activity.isFinishing());
        assertNotEquals(0, controller.getCurrentPosition());

        View pull = activity.findViewById(R.id.pull);
        // This drag starts at x = 100 and moves half the pull view's width, at half its height.
        // This slide finishes the activity.
        swipe(activity.getWindow().getDecorView(), 100, 100 + pull.getWidth() / 2f, pull.getHeight() / 2f);
        idleFor(300);
        assertTrue(activity.isFinishing());
        // The music goes on behind it.
        assertTrue(controller.isPlaying());
    }

    @Test
    public void turningItOffFromItsMenuStopsItOpening() {
        LockActivity activity = screenOn();
        // Menu row 0 asks for confirmation to turn the lock screen off. The positive button
        // finishes the activity and clears the setting.
        pickFromMenu(activity, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.lock_dialog_msg), ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        dialog.findViewById(R.id.dialog_button_positive).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertFalse(MusicPreferences.getInstance().isLockScreen());

        assertTrue(controller.isPlaying());
        // Music is still playing, yet screen-on now starts no activity because the setting is off.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void quitFromItsMenuStopsTheMusic() {
        LockActivity activity = screenOn();
        // Menu row 1 quits: the music stops and the lock screen finishes.
        pickFromMenu(activity, 1);
        assertFalse(controller.isPlaying());
        assertTrue(activity.isFinishing());
    }

    /**
     * Not the lock screen, but started with it by the app while alive: a phone call pauses the
     * music and its end plays it again.
     */
    @Test
    public void aCallPausesTheMusicUntilItEnds() {
        // The monitor is started before the call state changes, so it sees RINGING, which pauses
        // playback, and then IDLE, which resumes it. It is stopped at the end.
        PlaybackMonitor.getInstance().start();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle();
        assertFalse(controller.isPlaying());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle();
        assertTrue(controller.isPlaying());
        PlaybackMonitor.getInstance().stop();
    }

    // ---- helpers ----

    private LockActivity screenOn() {
        // Each call sends screen-on and takes the next started intent, which must name
        // LockActivity. visible() attaches the window so that the views have sizes for the swipes
        // and location reads.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("the lock screen was not started", intent);
        assertEquals(LockActivity.class.getName(), intent.getComponent().getClassName());
        LockActivity activity = Robolectric.buildActivity(LockActivity.class, intent).setup().visible().get();
        idle();
        return activity;
    }

    private void pickFromMenu(LockActivity activity, int position) {
        click(activity.findViewById(R.id.lock_more));
        // The more button opens a PopupWindow whose content is a ListView. performItemClick on a
        // view made by the adapter acts as a tap on that row, and idle then runs its effect.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private String text(LockActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
