package com.prisario.music.activity.model;

import android.view.View;
import android.view.ViewGroup;

/**
 * Flips between the pages of a container: each child is one page, and only the page at the
 * current position is shown. The main screen uses page 0 for the player and page 1 for the
 * full-screen lyrics.
 */
public class ViewFlipHelper {
    private ViewGroup container;
    private int position;

    public void attach(ViewGroup container) {
        this.container = container;
        setPosition(position);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
        if (container == null) {
            return;
        }
        for (int i = 0; i < container.getChildCount(); i++) {
            container.getChildAt(i).setVisibility(i == position ? View.VISIBLE : View.GONE);
        }
    }
}
