package util;

import java.io.Closeable;
import java.io.IOException;

public final class IoUtils {
    /**
     * Closes a stream in a finally block, where a failure to close has nothing left to undo.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Logger.error("IoUtils", e);
        }
    }
}
