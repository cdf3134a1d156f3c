package com.prisario.music.view.square;

/**
 * Makes the shapes for SquareFrameLayout and SquareImageView.
 */
public class SquareColors {

    /**
     * base SquareRatio.BY_WIDTH (0) or BY_HEIGHT (1); see SquareRatio.
     */
    public static SquareRatio of(int base, float ratio) {
        return new SquareRatio(base, ratio);
    }
}
