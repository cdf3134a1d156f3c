package app.settings2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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

/** The settings store over the "music_preference" file, as it is first built on an installed app. */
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
}
