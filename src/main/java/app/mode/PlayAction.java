package app.mode;

/**
 * Event: the queue was put in a new order by hand (type 0), so views showing it in play order
 * read it again.
 */
public class PlayAction {
    private final int type;

    public PlayAction(int type) {
        this.type = type;
    }
}
