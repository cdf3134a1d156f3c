package util;

import android.os.SystemClock;

/**
 * Guards a click handler against a second tap in quick succession, which would open a dialog or
 * a screen twice.
 */
public final class FeatureCheck {
    private static final long MIN_INTERVAL_MS = 500;

    private static long lastAccepted = -MIN_INTERVAL_MS;

    /**
     * True for a tap at least MIN_INTERVAL_MS after the last one let through; records it.
     */
    public static synchronized boolean isAvailable() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastAccepted < MIN_INTERVAL_MS) {
            return false;
        }
        lastAccepted = now;
        return true;
    }
}
