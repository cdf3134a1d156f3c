package event;

import app.event.ReloadEvent;

/**
 * Playlists were deleted; the database already reflects it when this is sent, and the Playlists
 * tab loads them again as on a ReloadEvent.
 */
public class PlaylistsChangedEvent extends ReloadEvent {
}
