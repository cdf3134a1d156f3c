package util;

/**
 * Lets the starter of a background job ask it to stop; the job polls isCancelled.
 */
public class CancelToken {
    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
