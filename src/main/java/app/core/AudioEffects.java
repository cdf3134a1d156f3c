package app.core;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.settings2.MusicPreferences;
import audio.effects.BassBoostHelper;
import audio.effects.EqualizerHelper;
import audio.effects.PresetReverbHelper;
import audio.effects.SoundEffectManager;
import audio.effects.VirtualizerHelper;
import config.ConfigManager;
import util.AppContext;

/**
 * What the player shares with the rest of the device: the audio session the sound effects work
 * on, audio focus, and the media volume.
 */
public class AudioEffects {
    private static AudioEffects instance;

    private final Context context;
    private final AudioManager audioManager;
    private final List<VolumeListener> volumeListeners = new CopyOnWriteArrayList<>();
    private int sessionId = -1;
    private boolean effectsAttached;
    private boolean observing;
    private boolean focusHeld;
    private boolean pausedByFocus;
    private boolean simultaneousPlay;

    private final ContentObserver volumeObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            notifyVolumeChanged();
        }
    };

    private final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            AudioController controller = AudioController.getInstance();
            if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                focusHeld = true;
                if (pausedByFocus) {
                    pausedByFocus = false;
                    controller.play();
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                // A call or a navigation prompt: pause, and go on when it is over.
                if (controller.isPlaying()) {
                    pausedByFocus = true;
                    controller.pauseWithoutSlide();
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                focusHeld = false;
                pausedByFocus = false;
                controller.pause();
            }
            // A loss that allows ducking is left to the system, which lowers the volume itself.
        }
    };

    private AudioEffects() {
        context = AppContext.getInstance().getApplication();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        simultaneousPlay = MusicPreferences.getInstance().getBoolean("preference_simultaneous_play", false);
    }

    public static AudioEffects getInstance() {
        if (instance == null) {
            synchronized (AudioEffects.class) {
                if (instance == null) instance = new AudioEffects();
            }
        }
        return instance;
    }

    /**
     * One session for every player the engine makes, so the effects stay on across tracks.
     */
    public int getAudioSessionId() {
        if (sessionId <= 0) sessionId = audioManager.generateAudioSessionId();
        return sessionId;
    }

    /**
     * While the app is alive: the effects are put on the session, and volume changes made
     * elsewhere reach the listeners.
     */
    public void attach() {
        attachEffects();
        if (!observing) {
            observing = true;
            context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);
        }
    }

    public void detach() {
        if (observing) {
            observing = false;
            context.getContentResolver().unregisterContentObserver(volumeObserver);
        }
    }

    /**
     * When playback stops: the effects and the audio focus are given back.
     */
    public void release() {
        if (effectsAttached) {
            effectsAttached = false;
            setEffectSession(-1);
        }
        abandonFocus();
    }

    /**
     * Called by the engine as it starts playing.
     */
    public void onPlay() {
        attachEffects();
        pausedByFocus = false;
        if (!simultaneousPlay && !focusHeld) {
            focusHeld = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
    }

    /**
     * Simultaneous play: keep playing along with other apps, so audio focus is not taken.
     */
    public void setSimultaneousPlay(boolean simultaneousPlay) {
        this.simultaneousPlay = simultaneousPlay;
        MusicPreferences.getInstance().putBoolean("preference_simultaneous_play", simultaneousPlay);
        if (simultaneousPlay) abandonFocus();
        else if (AudioController.getInstance().isPlaying()) onPlay();
    }

    /**
     * The media volume, 0..1.
     */
    public float getVolume() {
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return max <= 0 ? 0 : (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / max;
    }

    public void setVolume(float volume) {
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(Math.max(0, Math.min(1, volume)) * max), 0);
        notifyVolumeChanged();
    }

    public void adjustVolume(boolean raise) {
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, raise ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, 0);
        notifyVolumeChanged();
    }

    public void addVolumeListener(VolumeListener listener) {
        if (!volumeListeners.contains(listener)) volumeListeners.add(listener);
    }

    public void removeVolumeListener(VolumeListener listener) {
        volumeListeners.remove(listener);
    }

    private void notifyVolumeChanged() {
        for (VolumeListener listener : volumeListeners) {
            listener.onVolumeChanged();
        }
    }

    private void attachEffects() {
        if (effectsAttached) return;
        effectsAttached = true;
        // Builds the saved effect group the first time; the helpers then hold its values.
        SoundEffectManager.getInstance();
        setEffectSession(getAudioSessionId());
    }

    private void setEffectSession(int id) {
        EqualizerHelper.setSessionId(id);
        BassBoostHelper.setSessionId(id);
        VirtualizerHelper.setSessionId(id);
        PresetReverbHelper.setSessionId(id);
        ConfigManager.getInstance().setSessionId(id);
    }

    private void abandonFocus() {
        if (focusHeld) {
            focusHeld = false;
            audioManager.abandonAudioFocus(focusListener);
        }
    }

    public interface VolumeListener {
        void onVolumeChanged();
    }
}
