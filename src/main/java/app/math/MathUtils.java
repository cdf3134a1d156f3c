/*
 * Clamps an int into the closed range from min to max.
 */
package app.math;

public class MathUtils {
    public static int clamp(int value, int min, int max) {
        // Min is tested first, so min wins when min > max; clamp(12, 0, 10) gives 10.
        return value < min ? min : value > max ? max : value;
    }
}
