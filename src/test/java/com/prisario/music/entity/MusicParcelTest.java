package com.prisario.music.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Tracks and sets travel between screens in intents and bundles, so every field must come back. */
@RunWith(RobolectricTestRunner.class)
public class MusicParcelTest {

    private static <T> T roundTrip(android.os.Parcelable value) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("v", value);
        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle read = parcel.readBundle(value.getClass().getClassLoader());
        parcel.recycle();
        return read.getParcelable("v");
    }

    @Test
    public void musicKeepsEveryField() {
        Music music = new Music(42);
        music.setTitle("Song");
        music.setArtist("Artist");
        music.setAlbum("Album");
        music.setGenre("Rock");
        music.setYear(1999);
        music.setPath("/sdcard/Music/song.mp3");
        music.setDuration(200000);
        music.setSize(1234567L);
        music.setDate(1000L);
        music.setDateModified(2000L);
        music.setAlbumId(7);
        music.setCoverPath("/art.jpg");
        music.setFavorite(true);
        music.setPlayCount(3);
        music.setLyricPath("/song.lrc");
        music.setLyricOffset(-300);
        music.setBitrate(320);
        music.setSampleRate(44100);
        music.setStatus(2);
        music.setStatusTime(3000L);

        Music read = roundTrip(music);
        assertEquals(42, read.getId());
        assertEquals("Song", read.getTitle());
        assertEquals("Artist", read.getArtist());
        assertEquals("Album", read.getAlbum());
        assertEquals("Rock", read.getGenre());
        assertEquals(1999, read.getYear());
        assertEquals("/sdcard/Music/song.mp3", read.getPath());
        assertEquals("song.mp3", read.getFileName());
        assertEquals(200000, read.getDuration());
        assertEquals(1234567L, read.getSize());
        assertEquals(1000L, read.getDate());
        assertEquals(2000L, read.getDateModified());
        assertEquals(7, read.getAlbumId());
        assertEquals("/art.jpg", read.getCoverPath());
        assertTrue(read.isFavorite());
        assertEquals(3, read.getPlayCount());
        assertEquals("/song.lrc", read.getLyricPath());
        assertEquals(-300, read.getLyricOffset());
        assertEquals(320, read.getBitrate());
        assertEquals(44100, read.getSampleRate());
        assertEquals(2, read.getStatus());
        assertEquals(3000L, read.getStatusTime());
        assertEquals(music.getQueueId(), read.getQueueId());
        assertEquals(music, read);
    }

    @Test
    public void emptyTrackIsInvalidAndUnread() {
        Music empty = Music.empty();
        assertFalse(empty.isValid());
        assertFalse(empty.isSeekable());
        assertEquals(-1, empty.getBitrate());
        assertEquals(1, empty.getStatus());
    }

    @Test
    public void queueEntriesOfOneTrackStayApart() {
        Music music = new Music(5);
        Music next = music.getNextKey();
        assertEquals(music, next);
        assertNotEquals(music.getQueueId(), next.getQueueId());
        List<Music> selected = new ArrayList<>();
        selected.add(new DuplicateMusic(music));
        assertFalse(selected.contains(new DuplicateMusic(next)));
        DuplicateMusic read = roundTrip(new DuplicateMusic(music));
        assertTrue(selected.contains(read));
    }

    @Test
    public void setsOfOneKindDifferByName() {
        MusicSet folder = new MusicSet(-6, "/sdcard/Music", 3);
        folder.setPath("/sdcard/Music/");
        folder.setArtist("x");
        folder.setAlbumId(9L);
        folder.setAlbumNetPath("/a.jpg");
        folder.setDes("d");
        folder.setAlbumCount(2);
        folder.setSort(4);
        folder.setStatus("disabled");
        MusicSet read = roundTrip(folder);
        assertEquals(folder, read);
        assertEquals("/sdcard/Music/", read.getPath());
        assertEquals(3, read.getMusicCount());
        assertEquals(2, read.getAlbumCount());
        assertEquals(9L, read.getAlbumId());
        assertEquals("/a.jpg", read.getAlbumNetPath());
        assertEquals("d", read.getDes());
        assertEquals(4, read.getSort());
        assertEquals("disabled", read.getStatus());
        assertNotEquals(folder, new MusicSet(-6, "/sdcard/Other", 3));
        // Fixed sets match by id alone, as ActivityMusicSetEdit's remove(new MusicSet(-14)) needs.
        List<MusicSet> sets = new ArrayList<>();
        sets.add(new MusicSet(-14, "Hidden folders", 0));
        assertTrue(sets.remove(new MusicSet(-14)));
    }

    @Test
    public void lyricFileKnowsItsFolder() {
        LyricFile file = roundTrip(new LyricFile("/sdcard/lrc/song.lrc"));
        assertEquals("song.lrc", file.getName());
        assertEquals("/sdcard/lrc", file.getParentPath());
    }
}
