package com.prisario.music.view.index;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The "go to the playing song" button over a list. It shows only while it is allowed, a position
 * is set and that row is scrolled out of sight; a tap scrolls the list to the row.
 */
public class RecyclerLocationView extends AppCompatImageView implements View.OnClickListener {
    private RecyclerView recyclerView;
    private int position = RecyclerView.NO_POSITION;
    private boolean allowShown = true;
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            updateVisibility();
        }
    };

    public RecyclerLocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        setVisibility(GONE);
    }

    public void attach(RecyclerView recyclerView) {
        if (this.recyclerView == recyclerView) {
            return;
        }
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
        }
        this.recyclerView = recyclerView;
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(scrollListener);
        }
        updateVisibility();
    }

    /**
     * Lets go of the list if it is the one attached.
     */
    public void detach(RecyclerView recyclerView) {
        if (this.recyclerView != null && this.recyclerView == recyclerView) {
            recyclerView.removeOnScrollListener(scrollListener);
            this.recyclerView = null;
            updateVisibility();
        }
    }

    /**
     * The adapter position to go to; a negative position hides the button.
     */
    public void setPosition(int position) {
        this.position = position;
        // The rows may not be laid out yet for a new list.
        post(this::updateVisibility);
    }

    public void setAllowShown(boolean allowShown) {
        this.allowShown = allowShown;
        updateVisibility();
    }

    private void updateVisibility() {
        boolean show = allowShown && recyclerView != null && position >= 0
                && recyclerView.getAdapter() != null && position < recyclerView.getAdapter().getItemCount()
                && !isRowVisible();
        setVisibility(show ? VISIBLE : GONE);
    }

    private boolean isRowVisible() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager) || recyclerView.getChildCount() == 0) {
            return false;
        }
        LinearLayoutManager linear = (LinearLayoutManager) layoutManager;
        return position >= linear.findFirstCompletelyVisibleItemPosition()
                && position <= linear.findLastCompletelyVisibleItemPosition();
    }

    @Override
    public void onClick(View v) {
        if (recyclerView == null || position < 0) {
            return;
        }
        recyclerView.stopScroll();
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else if (layoutManager != null) {
            layoutManager.scrollToPosition(position);
        }
        setVisibility(GONE);
    }
}
