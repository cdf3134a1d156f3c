package app.event;

import com.prisario.music.entity.MusicSet;

/**
 * A music set was renamed. Carries a copy of the set as it was and the set as it is now, so a
 * screen showing either one can take the new name.
 */
public class MusicSetChangedEvent {
    private final MusicSet oldSet;
    private final MusicSet newSet;

    public MusicSetChangedEvent(MusicSet oldSet, MusicSet newSet) {
        this.oldSet = oldSet;
        this.newSet = newSet;
    }

    public MusicSet getOld() {
        return oldSet;
    }

    public MusicSet getNew() {
        return newSet;
    }
}
