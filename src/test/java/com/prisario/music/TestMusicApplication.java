package com.prisario.music;

import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;

/**
 * The app as the tests start it (robolectric.properties): Robolectric makes a new Application for each
 * test in one JVM, while a device starts a new process. The singletons are dropped first, so each test
 * starts as the app does, then the real MusicApplication.onCreate runs.
 */
public class TestMusicApplication extends MusicApplication {
    private static final String[] SINGLETONS = {"app.core.AudioController", "app.core.AudioEffects",
            "app.core.LoudnessManager", "app.core.ScreenLockManager", "app.core.SleepTimerManager",
            "app.effect.MediaSessionManager", "app.rennovio.RennoVioManager", "app.settings2.MusicPreferences",
            "app.stats.DeskLyricManager", "app.theme.ThemeManager", "app.waveform.WaveformSource",
            "audio.effects.SoundEffectManager", "com.prisario.music.model.glvisualizer.VisualizerManager",
            "com.prisario.music.model.player.module.HeadsetPlugController", "config.ConfigManager",
            "data.MusicDatabase", "jalnetor.EdgeLightingManager", "jalnetor.FloatLightingWindow",
            "monitor.PlaybackMonitor"};

    @Override
    public void onCreate() {
        try {
            for (String name : SINGLETONS) {
                Class<?> c = Class.forName(name);
                for (Field field : c.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                            && field.getType() == c) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
            Field running = Class.forName("com.prisario.music.service.MusicPlayService").getDeclaredField("running");
            running.setAccessible(true);
            running.set(null, false);
            // The capture keeps its screens and listeners in statics, the player its last page: a new process has none.
            Class<?> capture = Class.forName("audio.AudioCapture");
            ReflectionHelpers.setStaticField(capture, "visualizer", null);
            ReflectionHelpers.setStaticField(capture, "enabled", null);
            ReflectionHelpers.setStaticField(capture, "playing", false);
            ((Collection) ReflectionHelpers.getStaticField(capture, "listeners")).clear();
            ((Collection) ReflectionHelpers.getStaticField(capture, "clients")).clear();
            ReflectionHelpers.setStaticField(Class.forName("com.prisario.music.activity.MainTestActivity"), "launchCount", 0);
            // The clock starts again with each test: the last accepted tap of an earlier test is dropped.
            Field lastTap = Class.forName("util.FeatureCheck").getDeclaredField("lastAccepted");
            lastTap.setAccessible(true);
            lastTap.set(null, -500L);
            // Glide's memory cache would carry one test's covers into the next.
            com.bumptech.glide.Glide.get(this).clearMemory();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
        // The restore of the last queue runs on a worker thread and ends on the main thread. It is
        // awaited here, so that it can't end in the next test, after this app is gone.
        try {
            Object controller = Class.forName("app.core.AudioController").getMethod("getInstance").invoke(null);
            Field ready = controller.getClass().getDeclaredField("ready");
            ready.setAccessible(true);
            long end = System.currentTimeMillis() + 10000;
            while (!ready.getBoolean(controller) && System.currentTimeMillis() < end) {
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
