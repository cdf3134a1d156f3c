/*
 * Static wrapper that constructs a DynamicsProcessing effect, passing priority, audio session and
 * config straight through.
 */
package app.audio.dynamics;

import android.media.audiofx.DynamicsProcessing;

public abstract class DynamicsProcessingFactory {
    public static DynamicsProcessing newDynamicsProcessing(int priority, int audioSession, DynamicsProcessing.Config config) {
        return new DynamicsProcessing(priority, audioSession, config);
    }
}
