package event;

import com.prisario.music.entity.Music;

/**
 * Stored data of tracks changed. Either one track (e.g. its duration was filled in on play) or,
 * with a type code and no track, a change to a list of tracks (0: their sort order was saved).
 */
public class MusicChangeEvent {
    private final Music music;
    private final int type;

    public MusicChangeEvent(Music music) {
        this.music = music;
        this.type = -1;
    }

    public MusicChangeEvent(int type) {
        this.music = null;
        this.type = type;
    }

    /**
     * Null when the event is about a list rather than one track.
     */
    public Music getMusic() {
        return music;
    }
}
