package event;

/**
 * The album-rotation setting changed; the player re-reads it.
 */
public class AlbumRotateEvent {
}
