/*
 * Gathers the floating button's styleable attribute array and each attribute's index in it under
 * short names. Code that reads the button's layout attributes indexes the resulting TypedArray
 * with SHADOW_RADIUS through IMAGE_SRC.
 */
package widget;

import mp3player.theme.music.player.R;

/**
 * The layout attributes of com.prisario.libfloatingbutton.FloatingActionButton (declared in
 * res/values/view_attrs.xml) and their indices in the attribute array.
 */
public class Styleable {
    /**
     * This is the array to pass to obtainStyledAttributes. The index constants below only hold for
     * a TypedArray obtained with this same array.
     */
    public static final int[] FLOATING_ACTION_BUTTON = R.styleable.FloatingButton;
    public static final int SHADOW_RADIUS = R.styleable.FloatingButton_fabShadowRadius;
    public static final int SHADOW_DX = R.styleable.FloatingButton_fabShadowDx;
    public static final int SHADOW_DY = R.styleable.FloatingButton_fabShadowDy;
    public static final int SHADOW_COLOR = R.styleable.FloatingButton_fabShadowColor;
    public static final int NORMAL_COLOR = R.styleable.FloatingButton_fabNormalColor;
    public static final int PRESSED_COLOR = R.styleable.FloatingButton_fabPressedColor;
    public static final int RIPPLE_COLOR = R.styleable.FloatingButton_fabRippleColor;
    public static final int IMAGE_SIZE = R.styleable.FloatingButton_fabImageSize;
    public static final int IMAGE_SRC = R.styleable.FloatingButton_fabImageSrc;
}
