/*
 * Sets item offsets so the outer edges of a list or grid get padding and each inner gap gets
 * spacing, half on either side. Each item's column and row are worked out from its adapter
 * position and the span count alone. Edge items are found by comparing that column and row with
 * the first and last ones.
 */
package decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps for grids and lists: padding at the outer edges, spacing between items (half on each
 * side of a gap). Span sizes other than 1 are not taken into account.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int padding;
    private final int spacing;

    public GridSpacingDecoration(int spacing) {
        this(spacing, spacing);
    }

    public GridSpacingDecoration(int padding, int spacing) {
        this.padding = padding;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int spanCount = 1;
        boolean vertical = true;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        }
        // GridLayoutManager is a LinearLayoutManager, so this also reads a grid's orientation. Any
        // other manager is treated as a vertical single column.
        if (layoutManager instanceof LinearLayoutManager) {
            vertical = ((LinearLayoutManager) layoutManager).getOrientation() == RecyclerView.VERTICAL;
        }
        int column = position % spanCount;
        int row = position / spanCount;
        // Take 3 spans, 7 items, padding 16 and spacing 8. Position 6 is column 0 of row 2, which
        // is the last row (6 / 3), so it gets start 16, end 4, top 4 and bottom 16. An odd spacing
        // loses a pixel: 7 gives 3 on each side.
        int lastRow = (state.getItemCount() - 1) / spanCount;
        int start = column == 0 ? padding : spacing / 2;
        int end = column == spanCount - 1 ? padding : spacing / 2;
        int top = row == 0 ? padding : spacing / 2;
        int bottom = row == lastRow ? padding : spacing / 2;
        if (vertical) {
            if (parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                outRect.set(end, top, start, bottom);
            } else {
                outRect.set(start, top, end, bottom);
            }
        } else {
            // In a horizontal list the span runs down the screen, so column edges map to top and
            // bottom and row edges to left and right.
            outRect.set(top, start, bottom, end);
        }
    }
}
