package util;

import android.app.PendingIntent;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands objects too large or not parcelable for a Bundle from one screen or dialog to the next
 * within the process; and the PendingIntent flags the platform asks for.
 */
public final class ArgumentStore {
    private static final Map<String, Object> VALUES = new HashMap<>();

    public static synchronized void put(String key, Object value) {
        VALUES.put(key, value);
    }

    /**
     * The stored value or null; remove drops it so it is handed over only once.
     */
    public static synchronized Object get(String key, boolean remove) {
        return remove ? VALUES.remove(key) : VALUES.get(key);
    }

    public static synchronized void remove(String key) {
        VALUES.remove(key);
    }

    /**
     * Android 12 requires every PendingIntent to state its mutability; none of the app's are
     * filled in by others.
     */
    public static int defaultFlags() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
    }

    public static int withFlags(int flags) {
        return flags | defaultFlags();
    }
}
