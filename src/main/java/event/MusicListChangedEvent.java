package event;

/**
 * The stored order of a set's track list changed (1: a manual reorder was saved); the list reloads
 * it from the database.
 */
public class MusicListChangedEvent {
    private final int type;

    public MusicListChangedEvent(int type) {
        this.type = type;
    }
}
