/*
 * Checks how MusicScanner reads the device's media store into MusicDatabase. Each test starts from
 * MediaStoreFixture's three tracks plus a tiny fourth one under Ringtones. It runs scan(null),
 * whose return value the asserts treat as the number of tracks taken in, and then reads tracks and
 * sets back from the database. The second test changes MusicPreferences and the scanner's folders
 * between scans and checks which tracks remain and what survives a rescan.
 */
package data;

import static data.MediaStoreFixture.titlesOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.scan.MusicScanner;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.settings2.MusicPreferences;

/** The library scan reads the device's media store into the library, with the scan settings' filters. */
@RunWith(RobolectricTestRunner.class)
public class LibraryScanTest {
    private Application app;
    private String music;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MediaStoreFixture.installThreeTracks();
        // The absolute path of the Music folder on external storage, the prefix of every scanned
        // track's path and folder set.
        music = new File(Environment.getExternalStorageDirectory(), "Music").getAbsolutePath();
        // 0.1 s is about 9 KB, below the default 50 KB minimum.
        MediaStoreFixture.addTrack(14, "Ringtones/tiny.wav", "Tiny", "Bob", "Second", "Jazz", 100, 1700000300L);
    }

    private static String summary(List<MusicSet> sets) {
        StringBuilder text = new StringBuilder();
        // Each set becomes "lastPathPart=count", so a folder set whose name is a path reads
        // "Rock=2", and entries are joined by spaces.
        for (MusicSet set : sets) text.append(new File(set.getName()).getName()).append('=').append(set.getMusicCount()).append(' ');
        return text.toString().trim();
    }

    @Test
    public void scanListsTracksAndFillsTheSets() {
        // The store holds four rows, but only three are taken, because the Ringtones track is
        // below the minimum size.
        assertEquals(3, new MusicScanner(app).scan(null));
        MusicDatabase db = MusicDatabase.getInstance();

        List<Music> tracks = db.getMusicsInSet(MusicSet.getDefault());
        assertEquals(java.util.Arrays.asList("Alpha", "Beta", "Gamma"), titlesOf(tracks));
        // Media store seconds become milliseconds.
        assertEquals(1700000100000L, tracks.get(0).getDate());
        assertEquals(music + "/Rock/a.wav", tracks.get(0).getPath());

        // The sets by id: -5 lists albums and gives their artist, -4 artists, -6 folders with a
        // path, and -8 holds the Jazz and Rock names again.
        assertEquals("First=2 Second=1", summary(db.getMusicSets(-5)));
        assertEquals("Ann", db.getMusicSets(-5).get(0).getArtist());
        assertEquals("Ann=2 Bob=1", summary(db.getMusicSets(-4)));
        assertEquals("Jazz=1 Rock=2", summary(db.getMusicSets(-6)));
        assertEquals("Jazz=1 Rock=2", summary(db.getMusicSets(-8)));

        // Sets come back sorted by name, so index 1 of "Jazz Rock" is Rock.
        MusicSet rock = db.getMusicSets(-6).get(1);
        assertEquals(music + "/Rock", rock.getPath());
        assertEquals(java.util.Arrays.asList("Alpha", "Beta"), titlesOf(db.getMusicsInSet(rock)));
        assertEquals(java.util.Arrays.asList("Gamma"), titlesOf(db.getMusicsInSet(db.findMusicSet(-4, "Bob"))));
    }

    @Test
    public void scanSettingsChosenFoldersAndHiddenFoldersLimitTheLibrary() {
        MusicPreferences.getInstance().setIgnore60secondsMusic(true);
        MusicPreferences.getInstance().setExcludeMusicDuration(1300);
        // With both duration filters on, one of the three tracks is left.
        assertEquals(1, new MusicScanner(app).scan(null));
        MusicDatabase db = MusicDatabase.getInstance();
        assertEquals(java.util.Arrays.asList("Beta"), titlesOf(db.getMusicsInSet(MusicSet.getDefault())));

        // A new scan keeps what the user did with a track that stays.
        db.addFavorite(11, 1);
        MusicPreferences.getInstance().setIgnore60secondsMusic(false);
        MusicScanner scanner = new MusicScanner(app);
        scanner.setFolders(Collections.singletonList(music + "/Rock"));
        // Limiting the scan to the Rock folder takes in its two tracks.
        assertEquals(2, scanner.scan(null));
        assertEquals(1, db.getSetCount(1));

        assertEquals(3, new MusicScanner(app).scan(null));
        MusicSet rock = db.findMusicSet(-6, music + "/Rock");
        // Hiding Rock drops its two songs from the default set and lists the folder under set -14.
        db.setFolderHidden(rock, true);
        assertEquals(java.util.Arrays.asList("Gamma"), titlesOf(db.getMusicsInSet(MusicSet.getDefault())));
        assertEquals("Rock=2", summary(db.getMusicSets(-14)));
        db.setFolderHidden(db.getMusicSets(-14).get(0), false);
        assertEquals(3, db.getSetCount(-1));

        scanner = new MusicScanner(app);
        // A scanner interrupted before it runs returns -1 and leaves the library at 3 tracks.
        scanner.interrupt();
        assertEquals(-1, scanner.scan(null));
        assertTrue(db.getSetCount(-1) == 3);
    }
}
