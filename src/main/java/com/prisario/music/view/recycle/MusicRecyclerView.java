/*
 * Swaps visibility between the list and an optional empty view by watching the adapter with a data
 * observer that moves to each new adapter. It computes the scroll bar offset and range from row
 * tops supplied by a BaseRecyclerAdapter, but only when the layout manager is a vertical
 * LinearLayoutManager. In every other case both scroll values fall back to RecyclerView's own
 * estimates.
 */
package com.prisario.music.view.recycle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.BaseRecyclerAdapter;

/**
 * The app's list view. It shows an empty view (which may be a ViewStub) instead of itself while
 * the adapter has no rows, and with an adapter that knows its row heights it reports the exact
 * scroll offset and range, so the scroll bar matches the list.
 */
public class MusicRecyclerView extends RecyclerView {
    private View emptyView;
    /**
     * The observer rechecks emptiness after whole-list changes, inserts and removes.
     */
    private final AdapterDataObserver emptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public MusicRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter old = getAdapter();
        if (old != null) {
            // Unregistering keeps a replaced adapter from changing visibility afterwards.
            old.unregisterAdapterDataObserver(emptyObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(emptyObserver);
        }
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (emptyView == null) {
            return;
        }
        Adapter adapter = getAdapter();
        boolean empty = adapter == null || adapter.getItemCount() == 0;
        // On a ViewStub the first VISIBLE inflates it; later calls reach the inflated view.
        emptyView.setVisibility(empty ? VISIBLE : GONE);
        // INVISIBLE rather than GONE keeps the list's place in the layout.
        setVisibility(empty ? INVISIBLE : VISIBLE);
    }

    private int getItemTop(int position) {
        Adapter adapter = getAdapter();
        LayoutManager layoutManager = getLayoutManager();
        // Only a BaseRecyclerAdapter in a vertical LinearLayoutManager supplies row tops. The -1
        // returned otherwise tells callers to fall back to RecyclerView's estimate.
        if (adapter instanceof BaseRecyclerAdapter && layoutManager instanceof LinearLayoutManager
                && ((LinearLayoutManager) layoutManager).getOrientation() == VERTICAL) {
            return ((BaseRecyclerAdapter) adapter).getItemTop(position, (LinearLayoutManager) layoutManager);
        }
        return -1;
    }

    @Override
    public int computeVerticalScrollOffset() {
        if (getChildCount() > 0) {
            View first = getChildAt(0);
            int position = getChildAdapterPosition(first);
            int top = position != NO_POSITION ? getItemTop(position) : -1;
            if (top >= 0) {
                // The offset is the top of the first attached row in the whole list, plus padding,
                // minus where that row sits now. A row starting 300 px down, drawn at -20 with 8
                // px top padding, gives 300 + 8 + 20 = 328.
                return Math.max(0, top + getPaddingTop() - getLayoutManager().getDecoratedTop(first));
            }
        }
        return super.computeVerticalScrollOffset();
    }

    @Override
    public int computeVerticalScrollRange() {
        Adapter adapter = getAdapter();
        // The top of the position one past the last row serves as the content height, and both
        // paddings are added to it.
        int height = adapter != null ? getItemTop(adapter.getItemCount()) : -1;
        if (height >= 0) {
            return height + getPaddingTop() + getPaddingBottom();
        }
        return super.computeVerticalScrollRange();
    }
}
