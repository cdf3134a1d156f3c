package event;

import app.event.ReloadEvent;

/**
 * The user reordered the playlists and the new order has been saved; the Playlists tab loads them
 * again as on a ReloadEvent.
 */
public class MusicSetSortEvent extends ReloadEvent {
}
