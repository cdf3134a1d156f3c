/*
 * Checks database rules against a Robolectric media store holding three fixture tracks, which each
 * test scans fresh before it drives playlists, status updates or a saved queue and reads the sets
 * back by title. Each preference must be set before the database call whose result it shapes.
 */
package data;

import static data.MediaStoreFixture.titlesOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.scan.MusicScanner;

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

/** The database rules under the playlist, recycle-bin and queue jobs that their screen tests do not reach. */
@RunWith(RobolectricTestRunner.class)
public class MusicDatabaseTest {
    private Application app;
    private MusicDatabase db;
    private Music alpha, beta, gamma;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The fixture is installed and scanned before the tracks set is read; if the set were
        // empty, the get calls below would throw IndexOutOfBoundsException.
        MediaStoreFixture.installThreeTracks();
        new MusicScanner(app).scan(null);
        db = MusicDatabase.getInstance();
        List<Music> all = db.getMusicsInSet(MusicSetUtil.createTracksSet(app));
        // The three fields take the list order of the tracks set, and the assertions treat them as
        // the tracks titled Alpha, Beta and Gamma.
        alpha = all.get(0);
        beta = all.get(1);
        gamma = all.get(2);
    }

    @Test
    public void playlistsFollowTheAddPositionAndSortSettings() {
        MusicSet road = db.insertPlaylist("Road");
        MusicPreferences.getInstance().setSortStyle(road.getId(), "custom");
        // Because the custom sort style is set first, the playlist keeps the songs in the order
        // they were added: Gamma, then Beta.
        db.addMusicsToSet(Arrays.asList(gamma, beta), road.getId());
        // Adding at the end when the setting says so.
        MusicPreferences.getInstance().setPlaylistAddPosition(1);
        db.addMusicsToSet(Arrays.asList(alpha), road.getId());
        assertEquals(Arrays.asList("Gamma", "Beta", "Alpha"), titlesOf(db.getMusicsInSet(road)));

        MusicSet older = db.insertPlaylist("Attic");
        // With true, the list starts with an entry whose id is 1, so Road sits at index 1 and
        // counts all three songs.
        List<MusicSet> lists = db.getPlaylists(true);
        assertEquals(1, lists.get(0).getId());
        assertEquals("Road", lists.get(1).getName());
        assertEquals(3, lists.get(1).getMusicCount());
        // The playlist sort setting orders them (PlaylistSorter).
        MusicPreferences.getInstance().putString("playlist_sort", "name");
        assertEquals("Attic", db.getPlaylists(false).get(0).getName());
        db.deleteMusicSets(Arrays.asList(road, older));
        assertTrue(db.getPlaylists(false).isEmpty());
        // Two default sets go in with true and three come out, so in that mode process yields one
        // more entry than it is given.
        assertEquals(3, MusicSupport.process(Arrays.asList(MusicSet.getDefault(), MusicSet.getDefault()), true).size());
    }

    @Test
    public void aRemovedSongStaysInTheRecycleBinAfterAScan() {
        // DeleteAction.removeFromLibrary
        beta.setStatus(0);
        // Saving Beta with status 0 through updateMusicList makes it the only title in set -15.
        db.updateMusicList(Arrays.asList(beta));
        assertEquals(Arrays.asList("Beta"), titlesOf(db.getMusicsInSet(new MusicSet(-15))));
        // A second scan must not restore Beta: set -15 still counts one, and the default set keeps
        // only Alpha and Gamma.
        new MusicScanner(app).scan(null);
        assertEquals(1, db.getSetCount(-15));
        assertEquals(Arrays.asList("Alpha", "Gamma"), titlesOf(db.getMusicsInSet(MusicSet.getDefault())));
    }

    @Test
    public void theSavedQueueKeepsRepeatsAndDropsTracksGoneFromTheLibrary() {
        // beta.copy() puts a second Beta object in the queue, so the repeat is saved as its own
        // entry.
        db.saveQueue(Arrays.asList(beta, alpha, beta.copy(), gamma));
        gamma.setStatus(0);
        db.updateMusic(gamma);
        // Gamma is given status 0 after the save and drops out when set -9 is read, while both
        // Betas keep their saved order.
        assertEquals(Arrays.asList("Beta", "Alpha", "Beta"), titlesOf(db.getMusicsInSet(new MusicSet(-9))));
    }
}
