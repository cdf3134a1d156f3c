/*
 * Drives the shared controller through tempo changes, a save and restart of the queue, and enough
 * listening to count plays. It then checks the results in the controller, the preferences, the
 * events the base listener captured and the database sets. Sets are read by id through setMusics.
 * These tests treat -9 as the saved queue, -2 as the recent history with the newest first, and -11
 * as the counted plays. Database writes land asynchronously, so checks on a set that follow a
 * change go through waitFor rather than a single read.
 */
package app.core;

import static data.MediaStoreFixture.DURATION;
import static data.MediaStoreFixture.idle;
import static data.MediaStoreFixture.idleFor;
import static data.MediaStoreFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prisario.music.entity.Music;
import com.prisario.music.service.MusicPlayService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.settings2.MusicPreferences;

/**
 * What playback leaves behind: the tempo settings, the queue and place to come back to, and the
 * play counts and history of the library.
 */
public class PlaybackStateTest extends PlaybackTestBase {

    /**
     * Scans the captured events from the newest back, so a later tempo change hides earlier ones.
     * Returns null when no tempo event arrived, which makes the caller's first getter throw.
     */
    private BannerHelper.SpeedPitchState lastTempoEvent() {
        for (int i = events.size() - 1; i >= 0; i--) {
            if (events.get(i) instanceof BannerHelper.SpeedPitchState) return (BannerHelper.SpeedPitchState) events.get(i);
        }
        return null;
    }

    @Test
    public void speedAndPitchAreSetSavedAndAnnounced() {
        controller.setMusicList(library, 0);
        idle();
        // The speed bar at three quarters: 1.5x.
        controller.setSpeed(BannerHelper.toSpeed(0.75f), true);
        idle();
        assertEquals(1.5f, controller.getSpeed(), 0.001f);
        assertEquals(1.5f, MusicPreferences.getInstance().getPlaySpeed(), 0.001f);
        BannerHelper.SpeedPitchState state = lastTempoEvent();
        assertTrue(state.isSpeedChanged());
        assertFalse(state.isPitchChanged());
        assertEquals(0.75f, state.getSpeedProgress(), 0.001f);
        // Pitch is untouched, so its bar stays at the middle, 0.5.
        assertEquals(0.5f, state.getPitchProgress(), 0.001f);

        // The pitch bar three steps up from the middle, as the tempo popup sets it.
        controller.setVolume(BannerHelper.toPitch(15 / 24f), true);
        idle();
        // Pitch is read back through getVolume and must equal what the preferences saved, so the
        // one set call both applies and persists it.
        assertEquals(MusicPreferences.getInstance().getPlayPitch(), controller.getVolume(), 0.0001f);
        state = lastTempoEvent();
        assertTrue(state.isPitchChanged());
        assertEquals(15 / 24f, state.getPitchProgress(), 0.001f);
        // Changing pitch keeps the speed bar where the first step put it, 0.75.
        assertEquals(0.75f, state.getSpeedProgress(), 0.001f);
        // The middle is 12/24, so 15/24 is three steps of 1/24 above it, shown with its sign as
        // "+3".
        assertEquals("+3", BannerHelper.formatPitch(state.getPitchProgress()));
    }

    @Test
    public void theLastQueueAndPlaceComeBackAtTheNextStart() throws Exception {
        controller.setMusicList(library, 3);
        idle();
        controller.seekTo(40_000, true);
        idle();
        Robolectric.buildService(MusicPlayService.class).create();
        // The app goes to the background: the place is saved, as the queue was when it changed.
        new ServiceStateHandler().onServiceStateChanged(0);
        List<Integer> ids = new ArrayList<>();
        for (Music music : library) ids.add(music.getId());
        // The queue is written in the background when it changes. The wait ends once the saved set
        // -9 holds the library's ids in the same order.
        waitFor(() -> {
            List<Integer> saved = new ArrayList<>();
            for (Music music : setMusics(-9)) saved.add(music.getId());
            return saved.equals(ids);
        });

        // The next start.
        Field instance = AudioController.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AudioController restored = AudioController.getInstance();
        // Restoring is asynchronous, and ready turns true once it has finished.
        waitFor(() -> restored.ready);
        idle();
        assertEquals(library, restored.getMusicList(false));
        assertEquals(library.get(3), restored.getCurrentMusic());
        // The restored queue comes back paused at the saved place: index 3 and 40 000 ms.
        assertFalse(restored.isPlaying());
        assertEquals(40_000, restored.getCurrentPosition());
        restored.play();
        idle();
        assertTrue(sounds(library.get(3)));
        // Playing starts the new player of track 3 at the restored 40 000 ms rather than at zero.
        assertEquals(40_000, playerOf(library.get(3)).getCurrentPositionRaw());
    }

    @Test
    public void playingCountsAndIsRemembered() throws Exception {
        Music a = library.get(0);
        Music b = library.get(1);
        controller.setMusicList(library, 0);
        idle();
        // Starting a track puts it in the history set -2 at once, but not yet in the counted set
        // -11.
        waitFor(() -> setMusics(-2).contains(a));
        assertFalse(setMusics(-11).contains(a));

        // Counted once three quarters have been heard.
        idleFor(DURATION * 3 / 4 + 1000);
        waitFor(() -> setMusics(-11).contains(a));
        // One crossing of the mark gives exactly one count on the first counted entry.
        assertEquals(1, setMusics(-11).get(0).getPlayCount());

        controller.next();
        idle();
        // The history grows to two entries with b first. b has played only briefly, so the counted
        // set still holds only a.
        waitFor(() -> setMusics(-2).size() == 2);
        assertEquals(b, setMusics(-2).get(0));
        assertEquals(1, setMusics(-11).size());
    }

    @Test
    public void aFileFromOutsideTheLibraryCountsNoPlayForTheTrackBefore() {
        Music a = library.get(0);
        controller.setMusicList(library, 0);
        idleFor(10_000);
        // A file opened from outside plays on its own with id -2, as ShortcutUtil sets it.
        Music outside = new Music(-2);
        outside.setPath(library.get(1).getPath());
        List<Music> single = new ArrayList<>();
        single.add(outside);
        controller.setMusicListAt(single, 0, 5);
        idleFor(DURATION * 3 / 4 + 1000);
        assertTrue(sounds(outside));
        // Even after the outside file plays past three quarters, a's count stays 0.
        assertEquals(0, a.getPlayCount());
    }
}
