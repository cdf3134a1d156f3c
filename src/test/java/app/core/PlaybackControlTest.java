/*
 * Drives the shared playback controller from PlaybackTestBase through the transport calls a list
 * tap and the buttons make. After each call the main looper is idled, then the current song, the
 * playing flag and the Robolectric player state are read. Song ends are reached by advancing the
 * clock by the fixture's DURATION. A song that cannot be played is shown as a toast, and the
 * controller moves on after a delay.
 */
package app.core;

import static data.MediaStoreFixture.DURATION;
import static data.MediaStoreFixture.idle;
import static data.MediaStoreFixture.idleFor;
import static data.MediaStoreFixture.titlesOf;
import static data.MediaStoreFixture.track;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.prisario.music.entity.Music;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import data.MusicDatabase;

/**
 * A song tapped in a list plays; the transport buttons act on it; the end of a song leads to the
 * next, and a song that cannot be played is passed over.
 */
public class PlaybackControlTest extends PlaybackTestBase {

    @Test
    public void playsTheChosenSongAndFollowsTheTransportButtons() {
        // The song at index 2 starts. idle runs the queued work so the player is prepared and
        // started before the checks.
        controller.setMusicList(library, 2);
        idle();
        assertEquals(library.get(2), current());
        assertTrue(controller.isPlaying());
        assertTrue(sounds(library.get(2)));

        controller.pause();
        idle();
        assertFalse(controller.isPlaying());
        // PAUSED rather than a released player means the same player resumes on the next
        // playOrPause.
        assertEquals(ShadowMediaPlayer.State.PAUSED, playerOf(library.get(2)).getState());

        controller.playOrPause();
        idle();
        assertTrue(sounds(library.get(2)));

        controller.next();
        idle();
        assertEquals(library.get(3), current());
        assertTrue(sounds(library.get(3)));

        // Both calls are made before one idle and still step back two songs, from index 3 to 1.
        controller.previous();
        controller.previous();
        idle();
        assertEquals(library.get(1), current());
        assertTrue(sounds(library.get(1)));

        // The controller reports back exactly the 30000 ms that was sought.
        controller.seekTo(30_000, true);
        idle();
        assertEquals(30_000, controller.getCurrentPosition());

        controller.stop();
        idle();
        assertFalse(controller.isPlaying());
        // Unlike pause, stop ends the song's player. END is the state of a released MediaPlayer.
        assertEquals(ShadowMediaPlayer.State.END, playerOf(library.get(1)).getState());
        // Play after stop starts the same song again.
        controller.play();
        idle();
        assertTrue(sounds(library.get(1)));
    }

    @Test
    public void theEndOfASongLeadsToTheNext() {
        controller.setMusicList(library, 0);
        idle();
        // Advancing the clock by DURATION lets song 0 reach its end, after which song 1 must be
        // current and sounding.
        idleFor(DURATION);
        assertEquals(library.get(1), current());
        assertTrue(controller.isPlaying());
        assertTrue(sounds(library.get(1)));
        // The last song leads round to the first (repeat all is the default mode).
        controller.setMusicList(library, 4);
        idle();
        idleFor(DURATION);
        assertEquals(library.get(0), current());
        assertTrue(sounds(library.get(0)));
    }

    @Test
    public void songsThatCannotBePlayedArePassedOver() throws Exception {
        // Song 6 has no file; song 7's file is not audio.
        MusicDatabase.getInstance().syncLibrary(Arrays.asList(track(1, "Song A", "Artist", true), track(6, "Missing", "Artist", false),
                track(7, "Broken", "Artist", true), track(2, "Song B", "Artist", true)));
        // The shadow player throws IOException when given song 7's path, so opening it fails the
        // way a file that is not audio would.
        ShadowMediaPlayer.addException(DataSource.toDataSource(track(7, "Broken", "Artist", true).getAsString("path")), new IOException("not audio"));
        List<Music> list = new ArrayList<>();
        // The order comes from the database, so the position of "Missing" is found by its title
        // rather than assumed.
        for (Music music : setMusics(-1)) list.add(music);
        int missing = titlesOf(list).indexOf("Missing");

        controller.setMusicList(list, missing);
        idle();
        // Starting the missing song plays nothing and shows the toast naming it.
        assertFalse(controller.isPlaying());
        assertEquals(app.getString(mp3player.theme.music.player.R.string.invalid_music_not_exists, "Missing"), ShadowToast.getTextOfLatestToast());
        // After 2000 ms the following song is tried. The index wraps with % list.size(); for
        // example, "Missing" at index 3 of 4 leads to index 0.
        idleFor(2000);
        Music next = list.get((missing + 1) % list.size());
        assertEquals(next, current());
        assertNotNull(playerOf(next));
        // When the next song is the broken one, its format toast shows, and a further 2000 ms
        // leads to (missing + 2) % size.
        if (next.getTitle().equals("Broken")) {
            assertEquals(app.getString(mp3player.theme.music.player.R.string.invalid_music_format, "Broken"), ShadowToast.getTextOfLatestToast());
            idleFor(2000);
            next = list.get((missing + 2) % list.size());
        }
        assertTrue(sounds(next));
        assertTrue(controller.isPlaying());
    }
}
