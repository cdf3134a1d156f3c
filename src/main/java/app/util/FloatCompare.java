package app.util;

public final class FloatCompare {
    // Values that come from a division, e.g. 15 / 20f, are off by a few ulps
    private static final float EPSILON = 0.0001f;

    public static boolean isEqual(float a, float b) {
        return Math.abs(a - b) < EPSILON;
    }
}
