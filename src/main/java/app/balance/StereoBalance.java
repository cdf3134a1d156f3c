/*
 * Immutable pair of left and right channel volumes; the constructor stores both as given, with no
 * clamping or range check.
 */
package app.balance;

/**
 * Left and right channel volumes, each 0..1.
 */
public class StereoBalance {
    private final float left;
    private final float right;

    public StereoBalance(float left, float right) {
        this.left = left;
        this.right = right;
    }

    public float getLeft() {
        return left;
    }

    public float getRight() {
        return right;
    }
}
