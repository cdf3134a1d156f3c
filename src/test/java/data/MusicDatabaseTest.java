package data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.scan.MusicScanner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.MusicSupport;
import app.settings2.MusicPreferences;
import app.settings2.MusicSetUtil;

/** Favourites, playlists, the recycle bin and the saved queue, written and read as the app's callers do. */
@RunWith(RobolectricTestRunner.class)
public class MusicDatabaseTest {
    private Application app;
    private MusicDatabase db;
    private Music alpha, beta, gamma;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MediaStoreFixture.install();
        MediaStoreFixture.addTrack(1, "Music/a.wav", "Alpha", "Ann", "First", "Rock", 1200, 1700000000L);
        MediaStoreFixture.addTrack(2, "Music/b.wav", "Beta", "Ann", "First", "Rock", 1500, 1700000100L);
        MediaStoreFixture.addTrack(3, "Music/c.wav", "Gamma", "Bob", "Second", "Jazz", 1000, 1700000200L);
        new MusicScanner(app).scan(null);
        db = MusicDatabase.getInstance();
        List<Music> all = db.getMusicsInSet(MusicSetUtil.createTracksSet(app));
        alpha = all.get(0);
        beta = all.get(1);
        gamma = all.get(2);
    }

    private static List<String> titles(List<Music> musics) {
        List<String> titles = new ArrayList<>();
        for (Music m : musics) titles.add(m.getTitle());
        return titles;
    }

    @Test
    public void favourites() {
        // AudioController.toggleFavorite
        db.addFavorite(beta.getId(), 1);
        MusicSet favorites = MusicSetUtil.createFavoriteSet(app);
        assertEquals(Arrays.asList("Beta"), titles(db.getMusicsInSet(favorites)));
        assertTrue(db.getMusicsInSet(MusicSet.getDefault()).get(1).isFavorite());
        // MusicEditMenu "add to favourites": false when all were there already.
        assertTrue(db.addMusicsToSet(Arrays.asList(alpha, beta), 1));
        assertFalse(db.addMusicsToSet(Arrays.asList(alpha, beta), 1));
        assertEquals(2, db.getPlaylists(true).get(0).getMusicCount());
        db.removeFavorite(beta.getId(), 1);
        assertEquals(Arrays.asList("Alpha"), titles(db.getMusicsInSet(favorites)));
    }

    @Test
    public void playlistAddRemoveReorder() {
        // NewPlaylistDialog
        assertFalse(db.containsPlaylist("Road"));
        MusicSet road = db.insertPlaylist("Road");
        assertTrue(db.containsPlaylist("Road"));
        db.addMusicsToSet(Arrays.asList(alpha, beta, gamma), road.getId());
        // A dragged playlist shows its stored order (MusicListFragment.saveOrder).
        MusicPreferences.getInstance().setSortStyle(road.getId(), "custom");
        db.updateSetMusicOrder(Arrays.asList(gamma, alpha, beta), road.getId());
        assertEquals(Arrays.asList("Gamma", "Alpha", "Beta"), titles(db.getMusicsInSet(road)));
        // RemoveFromListAction
        db.removeFromSet(Arrays.asList(alpha), road.getId());
        assertEquals(Arrays.asList("Gamma", "Beta"), titles(db.getMusicsInSet(road)));
        // Adding at the end when the setting says so.
        MusicPreferences.getInstance().setPlaylistAddPosition(1);
        db.addMusicsToSet(Arrays.asList(alpha), road.getId());
        assertEquals(Arrays.asList("Gamma", "Beta", "Alpha"), titles(db.getMusicsInSet(road)));

        MusicSet older = db.insertPlaylist("Attic");
        List<MusicSet> lists = db.getPlaylists(true);
        assertEquals(1, lists.get(0).getId());
        assertEquals("Road", lists.get(1).getName());
        assertEquals(3, lists.get(1).getMusicCount());
        // The playlist sort setting orders them (PlaylistSorter).
        MusicPreferences.getInstance().putString("playlist_sort", "name");
        assertEquals("Attic", db.getPlaylists(false).get(0).getName());
        db.deleteMusicSets(Arrays.asList(road, older));
        assertTrue(db.getPlaylists(false).isEmpty());
        assertEquals(3, MusicSupport.process(Arrays.asList(MusicSet.getDefault(), MusicSet.getDefault()), true).size());
    }

    @Test
    public void recycleAndRestore() {
        // DeleteAction.removeFromLibrary
        beta.setStatus(0);
        db.updateMusicList(Arrays.asList(beta));
        assertEquals(Arrays.asList("Alpha", "Gamma"), titles(db.getMusicsInSet(MusicSet.getDefault())));
        List<Music> removed = db.getMusicsInSet(new MusicSet(-15));
        assertEquals(Arrays.asList("Beta"), titles(removed));
        assertTrue(removed.get(0).getStatusTime() > 0);
        // A new scan leaves it in the recycle bin.
        new MusicScanner(app).scan(null);
        assertEquals(1, db.getSetCount(-15));
        // ActivityDeletedMusic.restoreMusics
        removed.get(0).setStatus(1);
        db.updateMusicList(removed);
        assertEquals(3, db.getSetCount(-1));
        assertEquals(0, db.getSetCount(-15));
    }

    @Test
    public void queueRoundTrip() {
        // AudioController.saveQueue, then at the next start PlayStartTask reads set -9 and
        // LastPlayRestoreTask finds the track ServiceStateHandler saved with its position.
        db.saveQueue(Arrays.asList(beta, alpha, beta.copy(), gamma));
        MusicPreferences.getInstance().setMusicProgress(alpha.getId(), 4200);

        List<Music> queue = db.getMusicsInSet(new MusicSet(-9));
        assertEquals(Arrays.asList("Beta", "Alpha", "Beta", "Gamma"), titles(queue));
        int[] playData = MusicPreferences.getInstance().getMusicProgress();
        assertArrayEquals(new int[]{alpha.getId(), 4200}, playData);
        assertEquals(1, queue.indexOf(new Music(playData[0])));

        // A track gone from the library is not restored.
        gamma.setStatus(0);
        db.updateMusic(gamma);
        assertEquals(3, db.getMusicsInSet(new MusicSet(-9)).size());
    }
}
