/*
 * Static wrapper around the DynamicsProcessing.Eq constructor, passing in-use, enabled and band
 * count unchanged.
 */
package app.audio.dynamics;

import android.media.audiofx.DynamicsProcessing;

public abstract class EqFactory {
    public static DynamicsProcessing.Eq newEq(boolean inUse, boolean enabled, int bandCount) {
        return new DynamicsProcessing.Eq(inUse, enabled, bandCount);
    }
}
