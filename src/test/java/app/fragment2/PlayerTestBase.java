package app.fragment2;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.core.AudioController;
import app.settings2.MusicPreferences;
import data.MusicDatabase;

/**
 * The app as Android starts it, with a library of five short tracks and Robolectric's MediaPlayer
 * standing for the device's player; helpers to touch views as a finger would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class PlayerTestBase {
    static final int DURATION = 200_000;

    protected Application app;
    protected AudioController controller;
    protected List<Music> library;

    @Before
    public void startApp() throws Exception {
        // An earlier test class may have left a player behind whose main-thread work is gone.
        resetSingletons();
        app = RuntimeEnvironment.getApplication();
        MusicPreferences.getInstance().getSharedPreferences().edit().clear().commit();
        MusicPreferences.getInstance().setGide(false);
        controller = AudioController.getInstance();
        waitUntil(() -> (Boolean) ReflectionHelpers.getField(controller, "ready"));
        List<ContentValues> rows = new ArrayList<>();
        for (int i = 1; i <= 5; i++) rows.add(track(i, "Song " + (char) ('A' + i - 1)));
        MusicDatabase.getInstance().syncLibrary(rows);
        library = MusicDatabase.getInstance().getMusicsInSet(new MusicSet(-1));
    }

    /**
     * The singletons live as long as the test JVM; the next test's app builds its own.
     */
    @After
    public void resetSingletons() {
        for (String name : new String[]{"app.core.AudioController", "app.core.AudioEffects",
                "app.core.SleepTimerManager", "app.core.LoudnessManager", "app.effect.MediaSessionManager",
                "com.prisario.music.model.player.module.HeadsetPlugController", "audio.effects.SoundEffectManager",
                "app.core.ScreenLockManager"}) {
            try {
                ReflectionHelpers.setStaticField(Class.forName(name), "instance", null);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        ReflectionHelpers.setStaticField(com.prisario.music.service.MusicPlayService.class, "running", false);
        // The capture keeps its screens and listeners in statics: forget this test's.
        ReflectionHelpers.setStaticField(audio.AudioCapture.class, "visualizer", null);
        ReflectionHelpers.setStaticField(audio.AudioCapture.class, "enabled", null);
        ReflectionHelpers.setStaticField(audio.AudioCapture.class, "playing", false);
        ((java.util.Collection) ReflectionHelpers.getStaticField(audio.AudioCapture.class, "listeners")).clear();
        ((java.util.Collection) ReflectionHelpers.getStaticField(audio.AudioCapture.class, "clients")).clear();
        ReflectionHelpers.setStaticField(com.prisario.music.activity.MainTestActivity.class, "launchCount", 0);
    }

    private ContentValues track(int id, String title) throws Exception {
        File file = new File(app.getFilesDir(), "music/" + id + ".mp3");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[64]);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("title", title);
        values.put("artist", "Artist " + id);
        values.put("album", "Album");
        values.put("path", file.getPath());
        values.put("folder", file.getParent());
        values.put("duration", DURATION);
        values.put("size", 64);
        return values;
    }

    protected Music current() {
        return controller.getCurrentMusic();
    }

    /**
     * Runs what is due on the main thread, with a frame's time for layout passes.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) fail("condition not met in time");
            Thread.sleep(5);
        }
    }

    /**
     * The row at position, scrolled into view.
     */
    protected static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idleFor(300);
        return list.findViewHolderForAdapterPosition(position);
    }

    /**
     * A finger put down and lifted at (x, y) of the view.
     */
    protected static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        idle();
    }

    /**
     * A finger drawn along a horizontal bar from its start to the share of its width given.
     */
    protected static void drag(View bar, float share) {
        long now = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        float x = bar.getWidth() * share;
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, y, 0);
        MotionEvent move = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0);
        bar.dispatchTouchEvent(down);
        bar.dispatchTouchEvent(move);
        bar.dispatchTouchEvent(up);
        down.recycle();
        move.recycle();
        up.recycle();
        idle();
    }
}
