package com.prisario.music.view.panel;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The sliding player panel of screens whose panel holds only the player banners; it slides and
 * collapses as SlidingUpPanelLayout does.
 */
public class SlidingBannerLayout extends SlidingUpPanelLayout {

    public SlidingBannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
