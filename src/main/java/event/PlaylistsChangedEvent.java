package event;

/**
 * Playlists were deleted; the database already reflects it when this is sent.
 */
public class PlaylistsChangedEvent {
}
