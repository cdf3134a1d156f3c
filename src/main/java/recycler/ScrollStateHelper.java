package recycler;

import android.graphics.Point;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Keeps a list's scroll position across a change of layout manager: the first visible item
 * (x) and how far its top is from the list's top (y).
 */
public class ScrollStateHelper {

    public static Point getScrollPosition(RecyclerView recyclerView) {
        Point point = new Point(RecyclerView.NO_POSITION, 0);
        if (recyclerView != null && recyclerView.getChildCount() > 0) {
            View first = recyclerView.getChildAt(0);
            point.x = recyclerView.getChildAdapterPosition(first);
            point.y = first.getTop() - recyclerView.getPaddingTop();
        }
        return point;
    }

    public static void restoreScrollPosition(RecyclerView recyclerView, Point point) {
        if (recyclerView == null || point == null || point.x == RecyclerView.NO_POSITION) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(point.x, point.y);
        } else if (layoutManager != null) {
            layoutManager.scrollToPosition(point.x);
        }
    }
}
