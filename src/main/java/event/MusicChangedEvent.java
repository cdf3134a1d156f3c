package event;

/**
 * Tracks in the library changed; set lists reload their counts.
 */
public class MusicChangedEvent {
}
