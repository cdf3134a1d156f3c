package com.prisario.libfloatingbutton;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Watches a list's scrolling: scrolling down (towards later rows) by more than the threshold asks
 * to hide something, scrolling up by more than it asks to show it again.
 */
public abstract class ScrollDirectionListener extends RecyclerView.OnScrollListener {
    private int scrollThreshold;

    public abstract void onShowRequested();

    public abstract void onHideRequested();

    public void setScrollThreshold(int scrollThreshold) {
        this.scrollThreshold = scrollThreshold;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (Math.abs(dy) > scrollThreshold) {
            if (dy > 0) {
                onHideRequested();
            } else {
                onShowRequested();
            }
        }
    }
}
