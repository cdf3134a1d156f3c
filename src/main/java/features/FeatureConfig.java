package features;

import android.os.Build;

/**
 * Features that depend on the device. 1: the ten-band equalizer, which runs on
 * android.media.audiofx.DynamicsProcessing (Android 9, API 28).
 */
public class FeatureConfig {

    public static boolean isEnabled(int feature) {
        return feature == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }
}
