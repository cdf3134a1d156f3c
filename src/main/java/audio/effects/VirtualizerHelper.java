/*
 * Keeps one shared Virtualizer matched to static values for enabled, strength and session id. Each
 * setter stores its value and calls applyEffect, which creates and enables the effect only when
 * enabled, a session is set and strength is above 0, and releases it otherwise. setStrength then
 * sends the strength to any live effect. A failed construction is printed and leaves the field
 * null, so the next setter call tries again.
 */
package audio.effects;

import android.media.audiofx.Virtualizer;

/**
 * 虚拟环绕声
 */
public abstract class VirtualizerHelper {

    private static Virtualizer virtualizer;

    private static int sessionId = -1;
    private static int strength;
    private static boolean enabled;

    private static void applyEffect() {
        if (enabled && sessionId != -1 && strength > 0) {
            try {
                if (virtualizer == null) {
                    virtualizer = new Virtualizer(13, sessionId);
                }
                virtualizer.setEnabled(true);
            } catch (Exception e) {
                e.printStackTrace();
                virtualizer = null;
            }
        } else {
            if (virtualizer != null) {
                try {
                    virtualizer.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                virtualizer = null;
            }
        }
    }

    public static void setEnabled(boolean enabled) {
        if (VirtualizerHelper.enabled != enabled) {
            VirtualizerHelper.enabled = enabled;
            // Replaying the stored strength is what creates or releases the effect after the flag
            // flips.
            setStrength(strength);
        }
    }

    public static void setStrength(int strength) {
        VirtualizerHelper.strength = strength;
        applyEffect();
        if (virtualizer != null) {
            try {
                virtualizer.setStrength((short) strength);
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
        setStrength(strength);
    }
}
