/*
 * Edits the queue through the controller's append, play-next, remove, swap and clear calls. It
 * checks the order by track id, what is current and playing, and the saved copy in set -9. Ids 1
 * to 5 belong to tracks a to e. The favourite test toggles the heart twice and follows set 1.
 */
package app.core;

import static data.MediaStoreFixture.idle;
import static data.MediaStoreFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prisario.music.entity.Music;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The queue as the menus and the queue screen edit it, and the favourite heart.
 */
public class QueueEditTest extends PlaybackTestBase {

    private List<Integer> queueIds() {
        List<Integer> ids = new ArrayList<>();
        // Reduces the live queue to ids so that a whole order can be compared in one assert.
        for (Music music : (List<Music>) controller.getMusicList(false)) ids.add(music.getId());
        return ids;
    }

    private List<Integer> savedQueueIds() {
        List<Integer> ids = new ArrayList<>();
        for (Music music : setMusics(-9)) ids.add(music.getId());
        return ids;
    }

    @Test
    public void addPlayNextRemoveMoveAndClear() throws Exception {
        Music a = library.get(0), b = library.get(1), c = library.get(2), d = library.get(3), e = library.get(4);
        controller.setMusicList(new ArrayList<>(Arrays.asList(a, b, c)), 0);
        idle();

        controller.appendMusic(d);
        // The toast reports how many songs were added, here 1.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("1"));
        controller.appendMusicToNext(e);
        idle();
        // Play-next puts e (5) right after the current a, ahead of b, c and the appended d.
        assertEquals(Arrays.asList(1, 5, 2, 3, 4), queueIds());
        assertEquals(a, current());
        controller.next();
        idle();
        assertEquals(e, current());
        assertTrue(sounds(e));

        // Index 3 holds c (id 3) in [1, 5, 2, 3, 4], so the queue becomes [1, 5, 2, 4].
        controller.removeMusicAt(3);
        idle();
        assertEquals(Arrays.asList(1, 5, 2, 4), queueIds());
        assertEquals(e, current());

        // Dragging the playing song to the end: it keeps playing at its new place.
        controller.swapMusic(1, 3);
        idle();
        // Swapping positions 1 and 3 of [1, 5, 2, 4] gives [1, 4, 2, 5]. The current index follows
        // e to 3 instead of staying at 1.
        assertEquals(Arrays.asList(1, 4, 2, 5), queueIds());
        assertEquals(3, controller.getCurrentIndex());
        assertTrue(sounds(e));
        // The saved queue is written asynchronously, so it is polled until it matches.
        waitFor(() -> savedQueueIds().equals(Arrays.asList(1, 4, 2, 5)));

        // Removing the playing song goes on with the one after it.
        controller.removeMusic(e);
        idle();
        // e was last, so "the one after it" wraps around to a at the start.
        assertEquals(a, current());
        assertTrue(sounds(a));

        controller.clearPlaylist();
        idle();
        assertEquals(0, controller.getMusicList(false).size());
        assertFalse(controller.isPlaying());
        // Clearing also empties the saved queue.
        waitFor(() -> savedQueueIds().isEmpty());
    }

    @Test
    public void theHeartAddsToFavouritesAndTakesAway() throws Exception {
        controller.setMusicList(library, 1);
        idle();
        Music music = current();
        // toggleFavorite returns true for both the adding and the removing call. The flag on the
        // Music object flips at once, while set 1 follows asynchronously.
        assertTrue(controller.toggleFavorite(music));
        assertTrue(music.isFavorite());
        waitFor(() -> setMusics(1).contains(music));

        assertTrue(controller.toggleFavorite(music));
        assertFalse(music.isFavorite());
        waitFor(() -> !setMusics(1).contains(music));
    }
}
