package adapter;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the app's list adapters. A subclass that knows the height of its rows (getItemHeight)
 * lets MusicRecyclerView work out the exact scroll position and range, so the scroll bar and
 * fast scrolling match the list even with headers and grids.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The height in pixels of a row of this view type, spacing included; 0 when unknown.
     */
    protected int getItemHeight(int viewType) {
        return 0;
    }

    /**
     * The distance in pixels from the top of the list to the top of the row that holds the item
     * at position, for a list or grid laid out by layoutManager; -1 when a row height is unknown.
     * position may be getItemCount(), which gives the height of the whole list.
     */
    public int getItemTop(int position, LinearLayoutManager layoutManager) {
        int spanCount = 1;
        GridLayoutManager.SpanSizeLookup lookup = null;
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
            lookup = ((GridLayoutManager) layoutManager).getSpanSizeLookup();
        }
        int top = 0;
        int row = -1;
        int rowHeight = 0;
        for (int i = 0; i < position; i++) {
            int itemRow = lookup != null ? lookup.getSpanGroupIndex(i, spanCount) : i;
            if (itemRow != row) {
                top += rowHeight;
                row = itemRow;
                rowHeight = 0;
            }
            int height = getItemHeight(getItemViewType(i));
            if (height <= 0) {
                return -1;
            }
            rowHeight = Math.max(rowHeight, height);
        }
        // The row of position itself is not counted unless position starts a new row.
        if (position < getItemCount() && lookup != null && lookup.getSpanGroupIndex(position, spanCount) == row) {
            return top;
        }
        return top + rowHeight;
    }
}
