package event;

import com.prisario.music.entity.MusicSet;

/**
 * A music set was changed or deleted. Screens showing that set refresh or close.
 */
public class MusicSetEvent {
    private final MusicSet musicSet;

    public MusicSetEvent(MusicSet musicSet) {
        this.musicSet = musicSet;
    }

    public MusicSet getMusicSet() {
        return musicSet;
    }
}
