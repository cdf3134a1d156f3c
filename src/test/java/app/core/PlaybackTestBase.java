/*
 * Starts each test from the app Robolectric builds, with five tracks in the database and a hook
 * that records every MediaPlayer shadow created. A proxy listener on the shared controller appends
 * each onEvent argument to events, so tests can read what the controller announced, in order. The
 * helpers find a track's player by its path and read sets straight from the database.
 */
package app.core;

import android.app.Application;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import base.PlaybackListener;
import data.MediaStoreFixture;
import data.MusicDatabase;

/**
 * The app as Android starts it (MusicApplication from the manifest), a library of short tracks in
 * the database, and Robolectric's MediaPlayer standing for the device's player.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PlaybackTestBase {
    protected Application app;
    protected AudioController controller;
    protected List<Music> library;
    protected final List<ShadowMediaPlayer> players = new ArrayList<>();
    protected final List<Object> events = new ArrayList<>();

    @Before
    public void startApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Players are kept in creation order, which playerOf relies on to find the newest.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        controller = AudioController.getInstance();
        library = MediaStoreFixture.addTracks(5, false);
        // A dynamic proxy stands in for the listener so that only onEvent needs handling. Equality
        // by identity and a fixed hashCode let the controller keep it in a collection. Other
        // methods get null back, so they must return void or an object type.
        controller.addListener((PlaybackListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{PlaybackListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onEvent")) events.add(args[0]);
                    if (method.getName().equals("equals")) return proxy == args[0];
                    if (method.getName().equals("hashCode")) return 0;
                    return null;
                }));
    }

    /**
     * The last player made for this track.
     */
    protected ShadowMediaPlayer playerOf(Music music) {
        // Matches on the data source built from the path and scans from the newest, since a
        // replayed or prepared-ahead track can have several players. Returns null when none was
        // made.
        DataSource source = DataSource.toDataSource(music.getPath());
        for (int i = players.size() - 1; i >= 0; i--) {
            if (source.equals(players.get(i).getDataSource())) return players.get(i);
        }
        return null;
    }

    protected boolean sounds(Music music) {
        ShadowMediaPlayer player = playerOf(music);
        // A track counts as sounding only while its shadow is STARTED. Paused, prepared or
        // released players do not count.
        return player != null && player.getState() == ShadowMediaPlayer.State.STARTED;
    }

    protected Music current() {
        return controller.getCurrentMusic();
    }

    protected List<Music> setMusics(int setId) {
        // Reads the set fresh from the database on each call, so a value seen once can be stale
        // after an asynchronous write.
        return MusicDatabase.getInstance().getMusicsInSet(new MusicSet(setId));
    }
}
