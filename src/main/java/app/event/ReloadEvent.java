package app.event;

/**
 * Load the playlist list again from the database.
 */
public class ReloadEvent {
}
