package util;

import android.util.Log;

/**
 * Debug logging switch. Callers test enabled before building a message.
 */
public final class Logger {
    public static boolean enabled = false;

    public static void log(String tag, String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }

    /**
     * Failures are logged whether or not debug logging is on.
     */
    public static void error(String tag, Throwable throwable) {
        Log.e(tag, String.valueOf(throwable), throwable);
    }
}
