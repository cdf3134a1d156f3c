package base;

import com.prisario.music.entity.Music;

import theme.ThemeColors;

/**
 * Told by app.core.AudioController (always on the main thread) of what the player does, and by
 * app.theme.ThemeManager of a skin change. The screens, fragments and dialogs register through
 * AudioController.addListener while they are shown.
 */
public interface PlaybackListener {

    void onMusicChanged(Music music);

    void onPlayStateChanged(boolean playing);

    /**
     * The play mode (order and repeat) changed.
     */
    void onPlayModeChanged();

    void onPositionChanged(int position);

    /**
     * The queue or the library behind it changed.
     */
    void onQueueChanged();

    /**
     * An event sent through AudioController.dispatchEvent.
     */
    void onEvent(Object event);

    void onThemeChanged(ThemeColors colors);
}
