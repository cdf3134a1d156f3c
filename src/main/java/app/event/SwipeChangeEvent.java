package app.event;

/**
 * The "swipe the mini player to change songs" setting was switched.
 */
public class SwipeChangeEvent {
    private final boolean enabled;

    public SwipeChangeEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
