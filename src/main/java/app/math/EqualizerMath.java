package app.math;

/**
 * Maps a 0..1 fraction onto a range and back (seek bar positions to dB, pixels, ratios).
 */
public class EqualizerMath {

    public static int lerp(int from, int to, float fraction) {
        return Math.round(from + (to - from) * fraction);
    }

    public static float lerp(float from, float to, float fraction) {
        return from + (to - from) * fraction;
    }

    /**
     * Where value lies between from and to, as a fraction (0 at from, 1 at to).
     */
    public static float normalize(float from, float to, float value) {
        return from == to ? 0f : (value - from) / (to - from);
    }
}
