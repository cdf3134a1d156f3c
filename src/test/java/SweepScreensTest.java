/*
 * Opens screens one by one from a plain host activity, mostly through each screen's own start
 * helper. The test takes the intent the host recorded, builds the screen with it under Robolectric
 * and checks that one view holds the expected content. The host field is shared between the test
 * and open, so every open with a null intent must follow exactly one start call on that host. The
 * song library and the database come from PlaybackTestBase.
 */
import static data.MediaStoreFixture.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lb.library.AndroidUtil;
import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.activity.ActivityEffectGroup;
import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.activity.ActivityPlaylistEdit;
import com.prisario.music.activity.ActivityPlaylistMusic;
import com.prisario.music.activity.ActivitySleep;
import com.prisario.music.activity.ActivityVisualizerFull;
import com.prisario.music.activity.JYEffectActivity;
import com.prisario.music.entity.MusicSet;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.List;

import app.core.PlaybackTestBase;
import data.MusicDatabase;
import mp3player.theme.music.player.R;

/**
 * Screens that no other test opens: each is started as its caller starts it (or, for the three
 * that nothing in the code starts, with the extras they read) and shows its main view.
 */
public class SweepScreensTest extends PlaybackTestBase {
    /**
     * The activity every start helper launches from. Its queue of started intents is what open
     * reads, so it is set before any open call.
     */
    private Activity host;

    /**
     * With a null intent, open takes the host's next started intent, consuming starts in the order
     * they were made. It fails if that intent names another class. It then runs setup, lets 100 ms
     * of queued work run, and fails if the screen has already finished itself.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        if (intent == null) intent = shadowOf(host).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        idleFor(100);
        assertFalse(screen.isFinishing());
        return screen;
    }

    /**
     * Row count of the RecyclerView with that id. The test fails with an exception when the view
     * or its adapter is missing.
     */
    private static int items(Activity screen, int id) {
        RecyclerView list = screen.findViewById(id);
        return list.getAdapter().getItemCount();
    }

    @Test
    public void screensOpenWithTheirContent() throws Exception {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // The playlist "Road" is reused by the playlist edit screen and, as an extra, by the
        // playlist music screen. The sets loaded with -5 are passed to the set edit screen under
        // the same -5.
        MusicSet playlist = MusicDatabase.getInstance().insertPlaylist("Road");
        List<MusicSet> albums = MusicDatabase.getInstance().getMusicSets(-5);

        ActivityEditTags.start(host, library.get(1));
        // The first EditText found in the tag editor's window must hold the chosen song's title.
        EditText title = data.MediaStoreFixture.findEditText(open(ActivityEditTags.class, null).getWindow().getDecorView());
        assertEquals(library.get(1).getTitle(), title.getText().toString());

        ActivityMusicSetEdit.start(host, -5, albums, null, 0);
        // The check asks for at least one row per set passed in, so extra rows do not fail it.
        assertTrue(items(open(ActivityMusicSetEdit.class, null), R.id.recyclerview) >= albums.size());

        ActivityPlaylistEdit.start(host, Collections.singletonList(playlist));
        assertTrue(items(open(ActivityPlaylistEdit.class, null), R.id.recyclerview) >= 1);

        AndroidUtil.start(host, ActivitySleep.class);
        assertEquals(View.VISIBLE, open(ActivitySleep.class, null).findViewById(R.id.sleep_item_30).getVisibility());

        ActivityVisualizerFull.start(host);
        // isShown is true only when the view and all of its ancestors are visible and attached to
        // a window.
        assertTrue(open(ActivityVisualizerFull.class, null).findViewById(R.id.glvisualizer).isShown());

        // No caller in the code starts these three.
        assertEquals(7, items(open(ActivityEffectGroup.class, new Intent(host, ActivityEffectGroup.class)),
                R.id.effect_group_recycle_view));
        // This screen gets the playlist under the extra key "KEY_MUSIC_SET" and must title its
        // toolbar with the playlist's name.
        Intent setIntent = new Intent(host, ActivityPlaylistMusic.class).putExtra("KEY_MUSIC_SET", playlist);
        assertEquals("Road", ((Toolbar) open(ActivityPlaylistMusic.class, setIntent).findViewById(R.id.toolbar)).getTitle());
        ViewPager pager = open(JYEffectActivity.class, new Intent(host, JYEffectActivity.class)).findViewById(R.id.viewpager);
        assertEquals(7, pager.getAdapter().getCount());
    }
}
