/*
 * Starts the shared sleep timer as the sleep screen does, then advances the clock to check when
 * playback stops. It also checks how the timer's state moves between running, waiting and off. The
 * tests set operation 0, under which playback stops when time is up. With timer-after-play on, a
 * timer that runs out mid-song waits for the song's end. The last test uses the sleep screen's
 * menu to change the operation while a timer runs.
 */
package app.core;

import static data.MediaStoreFixture.DURATION;
import static data.MediaStoreFixture.click;
import static data.MediaStoreFixture.idle;
import static data.MediaStoreFixture.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.prisario.music.activity.ActivitySleep;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.settings2.MusicPreferences;
import mp3player.theme.music.player.R;
import sleep.timer.SleepTimerNotifier;

/**
 * The sleep timer as the sleep screen starts it: when it runs out, playback stops.
 */
public class SleepTimerTest extends PlaybackTestBase {
    private final List<Integer> states = new ArrayList<>();

    private void startTimer(int minutes) {
        // Each call registers one more listener, so states collects changes from every listener
        // added in the test, and only its last entry is checked.
        SleepTimerManager.getInstance().addListener((state, remaining) -> states.add(state));
        // Starts the timer in minutes with a fresh notifier, as the sleep screen would.
        SleepTimerManager.getInstance().start(app, minutes, TimeUnit.MINUTES, new SleepTimerNotifier());
    }

    @Test
    public void playbackStopsWhenTheTimeIsUp() {
        MusicPreferences.getInstance().setAfterTimerOperation(0);
        controller.setMusicList(library, 0);
        idle();
        startTimer(1);
        assertEquals(app.getString(R.string.sleep_mode_tips, "1"), ShadowToast.getTextOfLatestToast());
        assertEquals(1, SleepTimerManager.getInstance().getSleepMinutes());
        // At half a minute, playback goes on and at most 30 000 ms remain.
        idleFor(30_000);
        assertTrue(controller.isPlaying());
        assertEquals(SleepTimerManager.STATE_RUNNING, SleepTimerManager.getInstance().getState());
        assertTrue(SleepTimerManager.getInstance().getRemainingTime() <= 30_000);
        // The second half reaches 60 000 ms: playback stops and the timer resets its minutes to 0.
        idleFor(30_000);
        assertFalse(controller.isPlaying());
        assertEquals(SleepTimerManager.STATE_OFF, SleepTimerManager.getInstance().getState());
        assertEquals(0, SleepTimerManager.getInstance().getSleepMinutes());

        // Zero minutes switches a running timer off.
        startTimer(5);
        // Zero minutes on a running timer closes it, shown by the sleep_close toast and an OFF
        // state change.
        startTimer(0);
        assertEquals(app.getString(R.string.sleep_close), ShadowToast.getTextOfLatestToast());
        assertEquals(SleepTimerManager.STATE_OFF, (int) states.get(states.size() - 1));
    }

    @Test
    public void withAfterTheSongItWaitsForTheEndOfTheSong() {
        playUntilTheOneMinuteTimerRunsOut();
        assertTrue(controller.isPlaying());
        // At the minute the song is still playing, so the timer waits instead of stopping.
        assertEquals(SleepTimerManager.STATE_WAITING, SleepTimerManager.getInstance().getState());
        // DURATION - 60 000 more brings the total to DURATION, the end of the first song. Playback
        // stops there without moving on, and the timer goes off.
        idleFor(DURATION - 60_000);
        assertFalse(controller.isPlaying());
        assertEquals(library.get(0), current());
        assertEquals(SleepTimerManager.STATE_OFF, SleepTimerManager.getInstance().getState());
    }

    @Test
    public void switchedOffWhileItWaitsPlaybackGoesOn() {
        playUntilTheOneMinuteTimerRunsOut();
        assertEquals(SleepTimerManager.STATE_WAITING, SleepTimerManager.getInstance().getState());
        SleepTimerManager.getInstance().cancel();
        // One second past the first song's end, the cancelled timer no longer stops anything, so
        // playback has moved on to the second track.
        idleFor(DURATION - 60_000 + 1000);
        assertTrue(controller.isPlaying());
        assertEquals(library.get(1), current());
    }

    /**
     * Plays the first song with a one-minute timer set to wait for the song's end, until the
     * minute is up.
     */
    private void playUntilTheOneMinuteTimerRunsOut() {
        MusicPreferences.getInstance().setAfterTimerOperation(0);
        MusicPreferences.getInstance().setTimerAfterPlay(true);
        controller.setMusicList(library, 0);
        idle();
        startTimer(1);
        idleFor(60_000);
    }

    @Test
    public void choosingWhatHappensAtTheEndKeepsTheRunningTimer() {
        startTimer(30);
        ActivitySleep screen = Robolectric.buildActivity(ActivitySleep.class).setup().get();
        // The first operation item opens a choice dialog, and clicking position 1 picks the second
        // choice.
        click(screen.findViewById(R.id.sleep_item_operation_1));
        ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        items.performItemClick(null, 1, 1);
        // Leaving the screen neither restarts nor cancels the timer: it stays running with its 30
        // minutes.
        screen.onBackPressed();
        assertEquals(1, MusicPreferences.getInstance().getAfterTimerOperation());
        assertEquals(SleepTimerManager.STATE_RUNNING, SleepTimerManager.getInstance().getState());
        assertEquals(30, SleepTimerManager.getInstance().getSleepMinutes());
    }
}
