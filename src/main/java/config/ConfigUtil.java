/*
 * Checks only the night bits of uiMode, so other mode bits never change the answer.
 */
package config;

import android.content.res.Configuration;

/**
 * Reads of the device configuration.
 */
public class ConfigUtil {

    public static boolean isNightMode(Configuration configuration) {
        return (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }
}
