/*
 * Keeps one shared BassBoost in step with static settings for enabled, strength and session id.
 * Each setter stores its value and then calls applyEffect, which creates the effect only when all
 * three allow it and releases it otherwise. The stored strength is then pushed to whatever effect
 * exists.
 */
package audio.effects;

import android.media.audiofx.BassBoost;

/**
 * 低音增强器配置
 */
public abstract class BassBoostHelper {
    private static BassBoost bassBoost;
    private static int sessionId = -1;

    private static int strength;
    private static boolean enabled;

    private static void applyEffect() {
        // Strength 0 counts as off, so the effect is released instead of being kept at zero, and a
        // later positive strength builds a new one.
        if (enabled && sessionId != -1 && strength > 0) {
            try {
                if (bassBoost == null) {
                    bassBoost = new BassBoost(13, sessionId);
                }
                bassBoost.setEnabled(true);
            } catch (Exception e) {
                e.printStackTrace();
                bassBoost = null;
            }
        } else {
            if (bassBoost != null) {
                try {
                    bassBoost.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bassBoost = null;
            }
        }
    }

    public static void setStrength(int strength) {
        BassBoostHelper.strength = strength;
        applyEffect();
        if (bassBoost != null) {
            try {
                bassBoost.setStrength((short) strength);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setEnabled(boolean enabled) {
        if (BassBoostHelper.enabled != enabled) {
            BassBoostHelper.enabled = enabled;
            setStrength(strength);
        }
    }

    // Effects live on one player session (set by AudioEffects); the stored values follow it.
    public static void setSessionId(int id) {
        // Setting -1 first makes applyEffect release the effect bound to the old session before
        // one is built for the new id.
        sessionId = -1;
        applyEffect();
        sessionId = id;
        setStrength(strength);
    }
}
