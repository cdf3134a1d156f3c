package app.event;

/**
 * The "show music directory" entry of the folder list was switched on or off.
 */
public class DirectoryEvent {
    private final boolean shown;

    public DirectoryEvent(boolean shown) {
        this.shown = shown;
    }
}
