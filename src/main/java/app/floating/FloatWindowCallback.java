package app.floating;

import com.prisario.music.entity.Music;

/**
 * What the play engine reports back to its owner. All calls come on the main thread.
 */
public interface FloatWindowCallback {
    /**
     * A track has started playing for the first time since it was loaded.
     */
    void onMusicChanged(Music music);

    void onPlayStateChanged(boolean playing);

    /**
     * The progress tick while playing, and after a seek: position and duration in ms.
     */
    void onAudioSettingChanged(int position, int duration);

    /**
     * A track came to its end, or could not be played.
     */
    void onPlaybackEvent(FloatWindowEvent event);
}
