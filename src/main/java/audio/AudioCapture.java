package audio;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.media.audiofx.Visualizer;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.core.AudioEffects;
import util.AppContext;

/**
 * The visualizer's capture of the playing sound, through android.media.audiofx.Visualizer on the
 * player's audio session. It runs only while the microphone permission is held (setEnabled), the
 * player plays, a screen that shows it is up (setEnabled(tag, true)) and someone listens.
 */
public final class AudioCapture {
    private static final String TAG = "AudioCapture";
    private static final int CAPTURE_SIZE = 1024;

    private static boolean playing;
    /**
     * Null until a screen has asked for the permission; till then the permission held decides.
     */
    private static Boolean enabled;
    private static boolean effectEnabled;
    private static final Set<String> clients = new HashSet<>();
    private static final List<AudioListener> listeners = new ArrayList<>();
    private static Visualizer visualizer;

    /**
     * Gets the captured frames: the wave (unsigned 8-bit samples) and the FFT (Visualizer's
     * real/imaginary pairs). onStateChanged tells whether the capture runs.
     */
    public interface AudioListener {
        default void onStateChanged(boolean running) {
        }

        void onWaveData(byte[] data);

        void onFftData(byte[] data);
    }

    private static final Visualizer.OnDataCaptureListener captureListener = new Visualizer.OnDataCaptureListener() {
        @Override
        public void onWaveFormDataCapture(Visualizer v, byte[] waveform, int samplingRate) {
            for (AudioListener listener : new ArrayList<>(listeners)) {
                listener.onWaveData(waveform);
            }
        }

        @Override
        public void onFftDataCapture(Visualizer v, byte[] fft, int samplingRate) {
            for (AudioListener listener : new ArrayList<>(listeners)) {
                listener.onFftData(fft);
            }
        }
    };

    public static void setPlaying(boolean playing) {
        AudioCapture.playing = playing;
        update();
    }

    /**
     * Whether the capture may run at all: the microphone permission is held.
     */
    public static void setEnabled(boolean enabled) {
        AudioCapture.enabled = enabled;
        update();
    }

    /**
     * A screen that shows the capture (tag names it) comes up or goes away.
     */
    public static void setEnabled(String tag, boolean active) {
        if (active) {
            clients.add(tag);
        } else {
            clients.remove(tag);
        }
        update();
    }

    /**
     * Whether the album effect is on, which is what the FFT frames are for.
     */
    public static void setEffectEnabled(boolean enabled) {
        if (effectEnabled != enabled) {
            effectEnabled = enabled;
            // The capture is set up again to add or drop the FFT.
            stop();
            update();
        }
    }

    public static void addListener(AudioListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            update();
        }
    }

    public static void removeListener(AudioListener listener) {
        listeners.remove(listener);
        update();
    }

    private static void update() {
        boolean allowed = enabled != null ? enabled : hasPermission();
        if (allowed && playing && !clients.isEmpty() && !listeners.isEmpty()) {
            start();
        } else {
            stop();
        }
    }

    private static boolean hasPermission() {
        Application app = AppContext.getInstance().getApplication();
        return app != null && ContextCompat.checkSelfPermission(app, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }

    private static void start() {
        if (visualizer != null) {
            return;
        }
        try {
            visualizer = new Visualizer(AudioEffects.getInstance().getAudioSessionId());
            visualizer.setCaptureSize(CAPTURE_SIZE);
            visualizer.setDataCaptureListener(captureListener, Visualizer.getMaxCaptureRate() / 2, true, effectEnabled);
            visualizer.setEnabled(true);
        } catch (RuntimeException e) {
            // No permission or no audio effect engine: nothing is captured.
            Log.w(TAG, "cannot capture: " + e);
            if (visualizer != null) {
                visualizer.release();
                visualizer = null;
            }
            return;
        }
        notifyState(true);
    }

    private static void stop() {
        if (visualizer == null) {
            return;
        }
        visualizer.setEnabled(false);
        visualizer.release();
        visualizer = null;
        notifyState(false);
    }

    private static void notifyState(boolean running) {
        for (AudioListener listener : new ArrayList<>(listeners)) {
            listener.onStateChanged(running);
        }
    }
}
