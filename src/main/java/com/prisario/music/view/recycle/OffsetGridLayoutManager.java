package com.prisario.music.view.recycle;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A grid that knows how far it is scrolled in pixels (computeVerticalScrollOffset), even with
 * rows of different heights: it remembers the height of every row it has laid out. The state
 * argument may be null.
 */
public class OffsetGridLayoutManager extends GridLayoutManager {
    // Row (span group) index to the row's height, filled as rows are laid out.
    private final SparseIntArray rowHeights = new SparseIntArray();

    public OffsetGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        super.onAdapterChanged(oldAdapter, newAdapter);
        rowHeights.clear();
    }

    @Override
    public void onItemsChanged(RecyclerView recyclerView) {
        super.onItemsChanged(recyclerView);
        rowHeights.clear();
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        recordRowHeights();
    }

    private void recordRowHeights() {
        SparseIntArray current = new SparseIntArray();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = getPosition(child);
            int row = getSpanSizeLookup().getSpanGroupIndex(position, getSpanCount());
            current.put(row, Math.max(current.get(row), getDecoratedMeasuredHeight(child)));
        }
        for (int i = 0; i < current.size(); i++) {
            rowHeights.put(current.keyAt(i), current.valueAt(i));
        }
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        if (getChildCount() == 0) {
            return 0;
        }
        // Rows laid out while scrolling are recorded too.
        recordRowHeights();
        View first = getChildAt(0);
        int firstRow = getSpanSizeLookup().getSpanGroupIndex(getPosition(first), getSpanCount());
        int offset = 0;
        for (int row = 0; row < firstRow; row++) {
            offset += rowHeights.get(row);
        }
        return offset + getPaddingTop() - getDecoratedTop(first);
    }
}
