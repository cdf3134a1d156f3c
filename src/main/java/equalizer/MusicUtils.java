package equalizer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Locale;

import features.FeatureConfig;
import util.AppContext;

/**
 * Equalizer band helpers: the band count, band names, and the mapping between a band's 0..1 bar
 * position and its level in millibels (-1500..1500, that is -15..15 dB).
 */
public class MusicUtils {
    private static final int[] FREQUENCIES_5 = {60, 230, 910, 3600, 14000};
    private static final int[] FREQUENCIES_10 = {31, 62, 125, 250, 500, 1000, 2000, 4000, 8000, 16000};
    private static final int MAX_LEVEL = 1500;

    /**
     * Where the equalizer settings are kept (ConfigManager, EqualizerManager).
     */
    public static SharedPreferences getPreferences() {
        return AppContext.getInstance().getApplication().getSharedPreferences("equalizer_config", Context.MODE_PRIVATE);
    }

    /**
     * 5, or 10 where the user chose it and the device has FeatureConfig 1.
     */
    public static int getBands() {
        return FeatureConfig.isEnabled(1) && getPreferences().getInt("band_count", 5) == 10 ? 10 : 5;
    }

    /**
     * Centre frequencies in Hz of a 5- or 10-band equalizer.
     */
    public static int[] getFrequencies(int bandCount) {
        return bandCount == 10 ? FREQUENCIES_10 : FREQUENCIES_5;
    }

    public static String getBandName(int index) {
        int frequency = getFrequencies(getBands())[index];
        if (frequency < 1000) {
            return frequency + "Hz";
        }
        // 3600 gives "3.6kHz", 14000 gives "14kHz".
        return (frequency % 1000 == 0 ? String.valueOf(frequency / 1000) : String.valueOf(frequency / 1000f)) + "kHz";
    }

    public static int toBandLevel(float progress) {
        return Math.round((progress * 2f - 1f) * MAX_LEVEL);
    }

    public static float toProgress(int bandLevel) {
        return (bandLevel + MAX_LEVEL) / (2f * MAX_LEVEL);
    }

    /**
     * Whether the device comes from one of these makers or runs one of these systems.
     */
    public static boolean isManufacturer(String... names) {
        String device = (Build.MANUFACTURER + " " + Build.BRAND + " " + Build.DISPLAY).toLowerCase(Locale.ENGLISH);
        for (String name : names) {
            if (device.contains(name)) {
                return true;
            }
        }
        return false;
    }
}
