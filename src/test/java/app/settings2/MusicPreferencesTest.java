package app.settings2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import util.AppContext;

/** The settings store: values go to the "music_preference" file and come back through the getters. */
@RunWith(RobolectricTestRunner.class)
public class MusicPreferencesTest {
    private SharedPreferences file;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        // A fresh singleton for this application, so its construction (and the legacy purge) runs here.
        Field instance = MusicPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        file = app.getSharedPreferences("music_preference", Context.MODE_PRIVATE);
    }

    @Test
    public void constructionPurgesLegacyKeysAndStampsInstallVersion() {
        file.edit().putInt("preference_music_id", 42).putString("preference_last_tab", "x")
                .putInt("preference_tab_id", 4).commit();

        MusicPreferences prefs = MusicPreferences.getInstance();

        assertFalse(file.contains("preference_music_id"));
        assertFalse(file.contains("preference_last_tab"));
        assertEquals(4, prefs.getTabId());
        assertEquals(299, prefs.getInstallVersion());
        // The stamped 299 selects the newer defaults.
        assertEquals(1, prefs.getLockStyle());
        assertEquals(1, prefs.getQueueForSearchingMode());
    }

    @Test
    public void gettersGiveDefaultsWhenAbsent() {
        MusicPreferences prefs = MusicPreferences.getInstance();
        assertEquals(1, prefs.getTabId());
        assertArrayEquals(new int[]{-1, 0}, prefs.getMusicProgress());
        assertNull(prefs.getTab());
        assertEquals(1f, prefs.getPlaySpeed(), 0f);
        assertEquals(0L, prefs.getMaxPlaylistTime());
        assertEquals(0xFFFFDB65, prefs.getLyricColor());
        assertEquals("track", prefs.getSortStyle(-5));
        assertEquals("date", prefs.getSortStyle(-3));
        assertTrue(prefs.isSortReverse(-3, false));
        assertTrue(prefs.isFirstStart());
    }

    @Test
    public void settersAreReadBackAndStoredInTheFile() {
        MusicPreferences prefs = MusicPreferences.getInstance();
        prefs.setTabId(3);
        prefs.setMusicProgress(12000, 240000);
        prefs.setTab("1&2&3");
        prefs.setPlaySpeed(1.5f);
        prefs.setMaxPlaylistTime(123456789012L);
        prefs.setFirstStart(false);
        prefs.setSortStyle(-5, "album");
        prefs.setSortReverse(-3, false, false);
        prefs.setFolderSortStyle("date", true);

        assertEquals(3, prefs.getTabId());
        assertArrayEquals(new int[]{12000, 240000}, prefs.getMusicProgress());
        assertEquals("1&2&3", prefs.getTab());
        assertEquals(1.5f, prefs.getPlaySpeed(), 0f);
        assertEquals(123456789012L, prefs.getMaxPlaylistTime());
        assertFalse(prefs.isFirstStart());
        assertEquals("album", prefs.getSortStyle(-5));
        assertFalse(prefs.isSortReverse(-3, false));
        assertEquals("date", prefs.getFolderSortStyle(true));
        assertEquals("name", prefs.getFolderSortStyle(false));
        assertEquals("12000&240000", file.getString("preference_music_progress", null));
        assertEquals(3, file.getInt("preference_tab_id", 0));

        // Reset removes the per-flag keys, so the defaults come back.
        prefs.resetSortStyle(-5);
        assertEquals("track", prefs.getSortStyle(-5));
        assertFalse(file.contains("pref_sort_style-5"));
    }
}
