package app.event;

/**
 * The "show hidden folders" entry of the folder list was switched on or off.
 */
public class HiddenFoldersEvent {
    private final boolean shown;

    public HiddenFoldersEvent(boolean shown) {
        this.shown = shown;
    }
}
