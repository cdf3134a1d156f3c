package com.prisario.music.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The lists find tracks and sets by these rules: the queue, the edit screen's selection, the set editor. */
@RunWith(RobolectricTestRunner.class)
public class MusicEqualityTest {

    @Test
    public void queueEntriesOfOneTrackStayApart() {
        Music music = new Music(5);
        Music next = music.getNextKey();
        assertEquals(music, next);
        assertNotEquals(music.getQueueId(), next.getQueueId());
        List<Music> selected = new ArrayList<>();
        selected.add(new DuplicateMusic(music));
        assertFalse(selected.contains(new DuplicateMusic(next)));
        assertTrue(selected.contains(new DuplicateMusic(music)));
    }

    @Test
    public void setsOfOneKindDifferByName() {
        MusicSet folder = new MusicSet(-6, "/sdcard/Music", 3);
        assertEquals(folder, new MusicSet(-6, "/sdcard/Music", 0));
        assertNotEquals(folder, new MusicSet(-6, "/sdcard/Other", 3));
        // Fixed sets match by id alone, as ActivityMusicSetEdit's remove(new MusicSet(-14)) needs.
        List<MusicSet> sets = new ArrayList<>();
        sets.add(new MusicSet(-14, "Hidden folders", 0));
        assertTrue(sets.remove(new MusicSet(-14)));
    }
}
