package app.core;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.os.Looper;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.service.MusicPlayService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import base.PlaybackListener;
import data.MusicDatabase;

/**
 * The app as Android starts it (MusicApplication from the manifest), a library of short tracks in
 * the database, and Robolectric's MediaPlayer standing for the device's player.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PlaybackTestBase {
    static final int DURATION = 200_000;

    protected Application app;
    protected AudioController controller;
    protected List<Music> library;
    protected final List<ShadowMediaPlayer> players = new ArrayList<>();
    protected final List<Object> events = new ArrayList<>();

    @Before
    public void startApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        controller = AudioController.getInstance();
        waitUntil(() -> controller.ready);
        library = addTracks(5);
        controller.addListener((PlaybackListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{PlaybackListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onEvent")) events.add(args[0]);
                    if (method.getName().equals("equals")) return proxy == args[0];
                    if (method.getName().equals("hashCode")) return 0;
                    return null;
                }));
    }

    /**
     * The singletons live as long as the test JVM; the next test's app builds its own.
     */
    @After
    public void resetSingletons() throws Exception {
        for (Class c : new Class[]{AudioController.class, app.settings2.MusicPreferences.class, AudioEffects.class,
                SleepTimerManager.class, LoudnessManager.class, app.effect.MediaSessionManager.class,
                com.prisario.music.model.player.module.HeadsetPlugController.class, audio.effects.SoundEffectManager.class,
                ScreenLockManager.class}) {
            Field field = c.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        Field running = MusicPlayService.class.getDeclaredField("running");
        running.setAccessible(true);
        running.set(null, false);
    }

    /**
     * Track files the player knows (count of them), entered in the library as a scan would.
     */
    protected List<Music> addTracks(int count) throws Exception {
        List<ContentValues> rows = new ArrayList<>();
        for (int i = 1; i <= count; i++) rows.add(track(i, "Song " + (char) ('A' + i - 1), true));
        MusicDatabase.getInstance().syncLibrary(rows);
        return MusicDatabase.getInstance().getMusicsInSet(new MusicSet(-1));
    }

    protected ContentValues track(int id, String title, boolean playable) throws Exception {
        File file = new File(app.getFilesDir(), "music/" + id + ".mp3");
        if (playable) {
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[64]);
            }
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        }
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("title", title);
        values.put("artist", "Artist");
        values.put("album", "Album");
        values.put("path", file.getPath());
        values.put("folder", file.getParent());
        values.put("duration", DURATION);
        values.put("size", 64);
        return values;
    }

    /**
     * The last player made for this track.
     */
    protected ShadowMediaPlayer playerOf(Music music) {
        DataSource source = DataSource.toDataSource(music.getPath());
        for (int i = players.size() - 1; i >= 0; i--) {
            if (source.equals(players.get(i).getDataSource())) return players.get(i);
        }
        return null;
    }

    protected boolean sounds(Music music) {
        ShadowMediaPlayer player = playerOf(music);
        return player != null && player.getState() == ShadowMediaPlayer.State.STARTED;
    }

    protected Music current() {
        return controller.getCurrentMusic();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main thread until condition holds, for work that goes through worker threads.
     */
    protected void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) fail("condition not met in time");
            Thread.sleep(5);
        }
    }

    protected List<Music> setMusics(int setId) {
        return MusicDatabase.getInstance().getMusicsInSet(new MusicSet(setId));
    }
}
