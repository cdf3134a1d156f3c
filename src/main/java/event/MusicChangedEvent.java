package event;

/**
 * Tracks in the library changed; set lists reload their counts, and track lists their songs as
 * after a scan (type 0).
 */
public class MusicChangedEvent extends MusicListChangedEvent {

    public MusicChangedEvent() {
        super(0);
    }
}
