package fileop;

import java.util.List;

/**
 * File work (delete, rename) done in the background and reported on the main thread.
 */
public final class FileOperation {

    /**
     * Told once at the end: the items that succeeded and how many they are (0 when none did).
     */
    public abstract static class DeleteCallback {
        public abstract void onResult(List succeed, int count);
    }
}
