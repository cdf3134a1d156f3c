package util;

/**
 * Result callbacks handed to code that answers later.
 */
public final class Callbacks {
    public interface Callback {
        void onResult(Object result);
    }
}
