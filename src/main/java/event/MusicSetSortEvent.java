package event;

/**
 * The user reordered the playlists and the new order has been saved.
 */
public class MusicSetSortEvent {
}
