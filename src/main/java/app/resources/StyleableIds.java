package app.resources;

import mp3player.theme.music.player.R;

/**
 * The layout attributes of the app's own views (declared in res/values/view_attrs.xml). The views
 * read them by index, in the order they are declared there.
 */
public class StyleableIds {
    /** 0 top, 1 centre, 2 left, 3 right, 4 bottom drawable. */
    public static final int[] CIRCLE_MENU_LAYOUT = R.styleable.CircleMenuLayout;
    /** 0 background colour, 1 max, 2 progress, 3 progress colour, 4 progress width. */
    public static final int[] CIRCLE_PROGRESS_VIEW = R.styleable.CircleProgressView;
    /** 0 centre vertically, 1 image, 2 thumb. */
    public static final int[] customImageMenu = R.styleable.CustomImageMenu;
    /** 0 bottom-left, 1 bottom-right, 2 all corners, 3 top-left, 4 top-right radius. */
    public static final int[] RoundAngleFrameLayout = R.styleable.RoundAngleFrameLayout;
}
