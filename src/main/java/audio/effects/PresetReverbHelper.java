/*
 * Holds one shared PresetReverb whose preset follows a stored index into presetValues, alongside
 * an enabled flag and a session id. setPreset stores the index and lets applyEffect create the
 * effect when enabled with a session set, or release it otherwise. It then applies the mapped
 * preset, and both setEnabled and setSessionId replay the stored index through it.
 */
package audio.effects;

import android.media.audiofx.PresetReverb;

public abstract class PresetReverbHelper {
    /**
     * Array position is the index callers pass: 0 maps to no reverb, 1 to a small room, 5 to a
     * large hall and 6 to a plate.
     */
    private static final short[] presetValues = new short[]{
            PresetReverb.PRESET_NONE,
            PresetReverb.PRESET_SMALLROOM,
            PresetReverb.PRESET_MEDIUMROOM,
            PresetReverb.PRESET_LARGEROOM,
            PresetReverb.PRESET_MEDIUMHALL,
            PresetReverb.PRESET_LARGEHALL,
            PresetReverb.PRESET_PLATE
    };
    private static PresetReverb presetReverb;

    private static int sessionId = -1;
    private static int preset;
    private static boolean enabled;

    private static void applyEffect() {
        if (enabled && sessionId != -1) {
            try {
                if (presetReverb == null) {
                    presetReverb = new PresetReverb(13, sessionId);
                }
                presetReverb.setEnabled(true);
            } catch (Exception e) {
                e.printStackTrace();
                presetReverb = null;
            }
        } else {
            if (presetReverb != null) {
                try {
                    presetReverb.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                presetReverb = null;
            }
        }
    }


    public static void setEnabled(boolean enabled) {
        if (PresetReverbHelper.enabled != enabled) {
            PresetReverbHelper.enabled = enabled;
            setPreset(preset);
        }
    }

    public static void setPreset(int preset) {
        PresetReverbHelper.preset = preset;
        applyEffect();
        if (presetReverb != null) {
            try {
                // An index outside 0 to 6 throws here and is only printed, which leaves the effect
                // on its previous preset; with no live effect the array is never read.
                presetReverb.setPreset(presetValues[preset]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Effects live on one player session (set by AudioEffects); the stored values follow it.
    public static void setSessionId(int id) {
        sessionId = -1;
        applyEffect();
        sessionId = id;
        setPreset(preset);
    }
}
