/*
 * Drives one shared Equalizer from static state: an enabled flag, a session id and five stored
 * band levels. Every band write first runs applyEffect, which creates and enables the effect when
 * enabled with a session set and releases it otherwise. It then records the level and passes it to
 * any live effect. Enabling or changing the session replays all five stored levels, so levels set
 * while off are kept and applied later.
 */
package audio.effects;

import android.media.audiofx.Equalizer;
import android.util.Log;

import util.Logger;

/**
 * 均衡器
 */
public abstract class EqualizerHelper {

    private static Equalizer equalizer;
    private static int sessionId = -1;
    private static final int[] bandFrequencies = new int[]{60, 230, 910, 3600, 14000};

    private static int[] bandValues = new int[5];

    private static boolean enabled;

    private static void applyEffect() {
        if (enabled && sessionId != -1) {
            try {
                if (equalizer == null) {
                    equalizer = new Equalizer(13, sessionId);
                }
                equalizer.setEnabled(true);
            } catch (Exception e) {
                e.printStackTrace();
                equalizer = null;
            }
        } else {
            if (equalizer != null) {
                try {
                    equalizer.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                equalizer = null;
            }
        }
    }

    /**
     * The index must be 0 to 4: bandValues has five slots and the store sits outside the try, so
     * any other index throws to the caller.
     */
    public static void setBandValue(int i, int level) {
        if (Logger.enabled) {
            Log.i("BEqualizer", "setBandValue");
        }
        applyEffect();
        bandValues[i] = level;
        if (equalizer != null) {
            try {
                if (Logger.enabled) {
                    Log.i("BEqualizer", "setBandValue->index:" + i + " value:" + level);
                }
                equalizer.setBandLevel((short) i, (short) level);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setBandValues(int[] bandValues) {
        // A null array, or one whose length is not 5, changes nothing; the rejection is only
        // logged when Logger.enabled is set.
        if (bandValues == null || bandValues.length != 5) {
            if (Logger.enabled) {
                Log.e("BEqualizer", "setBandValues error");
            }
        } else {
            for (int i = 0; i < bandValues.length; i++)
                setBandValue(i, bandValues[i]);
        }
    }

    public static void setEnabled(boolean enabled) {
        if (EqualizerHelper.enabled != enabled) {
            EqualizerHelper.enabled = enabled;
            setBandValues(bandValues);
        }
    }

    // Effects live on one player session (set by AudioEffects); the stored values follow it.
    public static void setSessionId(int id) {
        sessionId = -1;
        applyEffect();
        sessionId = id;
        setBandValues(bandValues);
    }
}
