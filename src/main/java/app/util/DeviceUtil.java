package app.util;

import android.os.Build;

/**
 * Platform checks. Each says what the caller depends on; the release behind it is noted.
 */
public final class DeviceUtil {
    public static boolean isAtLeast(int sdk) {
        return Build.VERSION.SDK_INT >= sdk;
    }

    public static boolean isAtLeastM() {
        return isAtLeast(Build.VERSION_CODES.M);
    }

    /**
     * Android 8: overlays must use TYPE_APPLICATION_OVERLAY, notifications need channels.
     */
    public static boolean isAboveAndroidO() {
        return isAtLeast(Build.VERSION_CODES.O);
    }

    public static boolean isAndroid11() {
        return isAtLeast(Build.VERSION_CODES.R);
    }

    public static boolean isAndroid12OrLater() {
        return isAtLeast(Build.VERSION_CODES.S);
    }

    /**
     * PendingIntent.getForegroundService exists from Android 8.
     */
    public static boolean supportsForegroundService() {
        return isAtLeast(Build.VERSION_CODES.O);
    }

    /**
     * From Android 7 a file:// Uri handed to another app throws, so a FileProvider Uri is needed.
     */
    public static boolean needsContentUri() {
        return isAtLeast(Build.VERSION_CODES.N);
    }

    /**
     * Android 13 asks the user before an app may post notifications.
     */
    public static boolean needsNotificationPermission() {
        return isAtLeast(Build.VERSION_CODES.TIRAMISU);
    }

    /**
     * From Android 10 other apps' audio files are read through MediaStore Uris, not paths.
     */
    public static boolean isScopedStorage() {
        return isAtLeast(Build.VERSION_CODES.Q);
    }

    /**
     * From Android 13 the system media controls draw their extra buttons from the session's
     * custom actions.
     */
    public static boolean isCustomActionSupported() {
        return isAtLeast(Build.VERSION_CODES.TIRAMISU);
    }

    /**
     * The old-style notification option exists from Android 8, as the notification settings
     * offer it.
     */
    public static boolean isOldNotificationSupported() {
        return isAboveAndroidO();
    }

    /**
     * From Android 12 touches pass through another app's overlay only when it is at most 0.8
     * opaque, so the locked lyric window is made see-through there.
     */
    public static boolean isWindowAlphaSupported() {
        return isAndroid12OrLater();
    }

    /**
     * Before Android 11 the lock screen shows the media notification itself, whose progress is
     * stale after the screen was off.
     */
    public static boolean needsNotificationRefresh() {
        return !isAndroid11();
    }

    /**
     * From Android 10 an app may not open a screen from the background without the overlay
     * permission, so the lock-screen player starts switched off there.
     */
    public static boolean isLockScreenUnsupported() {
        return isAtLeast(Build.VERSION_CODES.Q);
    }

    /**
     * Playing alongside other apps works until Android 12, which fades out the app that loses
     * audio focus.
     */
    public static boolean isSupported() {
        return !isAndroid12OrLater();
    }
}
