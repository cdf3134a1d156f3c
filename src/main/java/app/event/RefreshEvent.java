package app.event;

/**
 * Redraw the playlist list from the data already loaded.
 */
public class RefreshEvent {
}
