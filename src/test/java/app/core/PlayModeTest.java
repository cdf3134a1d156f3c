package app.core;

import static data.MediaStoreFixture.DURATION;
import static data.MediaStoreFixture.idle;
import static data.MediaStoreFixture.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prisario.music.entity.Music;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import app.mode.AudioMode;
import app.settings2.MusicPreferences;
import mp3player.theme.music.player.R;
import playmode.PlayModeFactory;

/**
 * The play modes, as the mode buttons set them: what follows the end of a song, and shuffle.
 */
public class PlayModeTest extends PlaybackTestBase {

    @Test
    public void repeatModesDecideWhatFollowsTheEndOfASong() {
        // The right mode button steps from "repeat all" to "repeat one"; the choice is saved.
        controller.setAudioMode(PlayModeFactory.nextRightMode());
        assertEquals(app.getString(R.string.play_mode_repeat_one), ShadowToast.getTextOfLatestToast());
        assertEquals(AudioMode.REPEAT_ONE, MusicPreferences.getInstance().getLoopMode());
        controller.setMusicList(library, 1);
        idle();
        int made = players.size();
        idleFor(DURATION);
        assertEquals(library.get(1), current());
        assertTrue(sounds(library.get(1)));
        assertEquals(made + 1, players.size());

        // List once: the last song ends on the first, which waits.
        controller.setAudioMode(PlayModeFactory.nextRightMode());
        controller.setMusicList(library, 4);
        idle();
        idleFor(DURATION);
        assertEquals(library.get(0), current());
        assertFalse(controller.isPlaying());

        // Song once: the song ends and stays.
        controller.setAudioMode(PlayModeFactory.nextRightMode());
        controller.setMusicList(library, 2);
        idle();
        idleFor(DURATION);
        assertEquals(library.get(2), current());
        assertFalse(controller.isPlaying());
        // The next step is "repeat all" again.
        assertEquals(AudioMode.REPEAT_ALL, PlayModeFactory.nextRightMode().getRepeatMode());
    }

    @Test
    public void shufflePlaysEverySongOnceARound() {
        controller.playMusicSet(null, library);
        idle();
        assertTrue(controller.getAudioMode().isShuffle());
        assertEquals(AudioMode.ORDER_SHUFFLE, MusicPreferences.getInstance().getRandomMode());
        assertTrue(controller.isPlaying());
        Set<Music> heard = new HashSet<>();
        heard.add(current());
        for (int i = 0; i < library.size() - 1; i++) {
            idleFor(DURATION);
            heard.add(current());
        }
        assertEquals(new HashSet<>(library), heard);

        // The left mode button turns shuffle off; "play in order" starts the list at its top.
        controller.setAudioMode(PlayModeFactory.nextLeftMode());
        assertEquals(app.getString(R.string.play_mode_order), ShadowToast.getTextOfLatestToast());
        assertFalse(controller.getAudioMode().isShuffle());
        controller.playMusicSetOrdered(null, library);
        idle();
        assertEquals(library.get(0), current());
        controller.next();
        idle();
        assertEquals(library.get(1), current());
        assertEquals(AudioMode.ORDER_LIST, PlayModeFactory.getDefaultMode().getOrderMode());
    }
}
