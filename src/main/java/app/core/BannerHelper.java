package app.core;

import java.util.Locale;

/**
 * Maps speed and pitch to the 0..1 bar positions of the tempo popup and back. The bar middle is
 * normal play: speed runs 0.5x..1x on the left half and 1x..2x on the right (so the presets 0,
 * 0.5, 0.75 and 1 give 0.5x, 1x, 1.5x and 2x); pitch runs -12..+12 semitones.
 */
public final class BannerHelper {
    private static final int SEMITONES = 12;

    public static float toSpeed(float progress) {
        return progress <= 0.5f ? 0.5f + progress : 1f + (progress - 0.5f) * 2f;
    }

    /**
     * The speed's bar position.
     */
    public static float encodeFirst(float speed) {
        float progress = speed <= 1f ? speed - 0.5f : 0.5f + (speed - 1f) / 2f;
        return Math.max(0f, Math.min(1f, progress));
    }

    public static float toPitch(float progress) {
        return (float) Math.pow(2, (progress * 2 * SEMITONES - SEMITONES) / SEMITONES);
    }

    /**
     * The pitch's bar position.
     */
    public static float encodeSecond(float pitch) {
        float semitones = (float) (Math.log(pitch) / Math.log(2) * SEMITONES);
        return Math.max(0f, Math.min(1f, (semitones + SEMITONES) / (2 * SEMITONES)));
    }

    /**
     * e.g. "1.50"
     */
    public static String formatSpeed(float progress) {
        return String.format(Locale.US, "%.2f", toSpeed(progress));
    }

    /**
     * In semitones, e.g. "+3", "0", "-5".
     */
    public static String formatPitch(float progress) {
        int semitones = Math.round(progress * 2 * SEMITONES - SEMITONES);
        return semitones > 0 ? "+" + semitones : String.valueOf(semitones);
    }

    /**
     * The current speed and pitch, both marked changed, for a view that shows them first.
     */
    public static SpeedPitchState getSpeedPitchState() {
        AudioController controller = AudioController.getInstance();
        return new SpeedPitchState(encodeFirst(controller.getSpeed()), encodeSecond(controller.getVolume()), 0);
    }

    /**
     * Sent through AudioController.dispatchEvent when speed or pitch changes.
     */
    public static class SpeedPitchState {
        public static final int KIND_PITCH = 1;
        public static final int KIND_SPEED = 2;

        private final float speedProgress;
        private final float pitchProgress;
        private final int kind;

        public SpeedPitchState(float speedProgress, float pitchProgress, int kind) {
            this.speedProgress = speedProgress;
            this.pitchProgress = pitchProgress;
            this.kind = kind;
        }

        public boolean isSpeedChanged() {
            return kind != KIND_PITCH;
        }

        public boolean isPitchChanged() {
            return kind != KIND_SPEED;
        }

        /**
         * Bar position, 0.5 for normal speed.
         */
        public float getSpeedProgress() {
            return speedProgress;
        }

        public float getPitchProgress() {
            return pitchProgress;
        }
    }
}
