/*
 * Wraps the DynamicsProcessing.Config.Builder constructor in a static method, passing the variant,
 * channel count and each stage's in-use flag and band count through unchanged.
 */
package app.audio.dynamics;

import android.media.audiofx.DynamicsProcessing;

public abstract class ConfigBuilderFactory {
    public static DynamicsProcessing.Config.Builder newConfigBuilder(int variant, int channelCount, boolean preEqInUse, int preEqBandCount, boolean mbcInUse, int mbcBandCount, boolean postEqInUse, int postEqBandCount, boolean limiterInUse) {
        return new DynamicsProcessing.Config.Builder(variant, channelCount, preEqInUse, preEqBandCount, mbcInUse, mbcBandCount, postEqInUse, postEqBandCount, limiterInUse);
    }
}
