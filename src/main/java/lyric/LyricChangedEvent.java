package lyric;

import com.prisario.music.entity.Music;

/**
 * Sent through AudioController.dispatchEvent when the lyric offset of a track changed.
 */
public class LyricChangedEvent {
    private final Music music;

    public LyricChangedEvent(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }
}
