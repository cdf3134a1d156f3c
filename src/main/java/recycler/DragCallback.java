package recycler;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.drag.DragTouchViewHolder;
import app.drag.ItemMoveListener;

/**
 * Drag-to-reorder for an ItemTouchHelper. A row may be dragged (by long press unless that is
 * switched off, then only through startDrag) when the filter allows its position; it is only
 * moved onto rows the filter allows too. Each step goes to the adapter (an ItemMoveListener) and
 * the row holder (a DragTouchViewHolder) is told when the drag starts and ends. No swiping.
 */
public class DragCallback extends ItemTouchHelper.Callback {

    /**
     * Which adapter positions may be dragged and dropped onto.
     */
    public interface DragFilter {
        boolean canDrag(int position);
    }

    private final DragFilter filter;
    private boolean longPressDragEnabled = true;

    /**
     * A null filter lets every row be dragged.
     */
    public DragCallback(DragFilter filter) {
        this.filter = filter;
    }

    public void setLongPressDragEnabled(boolean enabled) {
        longPressDragEnabled = enabled;
    }

    private boolean canDrag(int position) {
        return position != RecyclerView.NO_POSITION && (filter == null || filter.canDrag(position));
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (!canDrag(viewHolder.getAdapterPosition())) {
            return makeMovementFlags(0, 0);
        }
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            dragFlags |= ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        }
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
        return canDrag(target.getAdapterPosition());
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION || adapter == null) {
            return false;
        }
        if (adapter instanceof ItemMoveListener) {
            ((ItemMoveListener) adapter).onItemMove(from, to);
        }
        adapter.notifyItemMoved(from, to);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder instanceof DragTouchViewHolder) {
            ((DragTouchViewHolder) viewHolder).onItemSelected();
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof DragTouchViewHolder) {
            ((DragTouchViewHolder) viewHolder).onItemClear();
        }
    }
}
