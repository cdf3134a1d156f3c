package config;

import android.os.Build;

/**
 * Audio features that depend on the device.
 */
public class AudioFeatures {
    /**
     * The volume boost drives android.media.audiofx.LoudnessEnhancer, which exists from Android
     * 4.4 (API 19).
     */
    public static final boolean boostSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
}
