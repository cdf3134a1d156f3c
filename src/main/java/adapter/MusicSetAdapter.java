/*
 * Playlist list with multi-select and drag reordering. Entries are MusicSets sorted into kinds by
 * id: id 0 is a divider inserted before the first user playlist, other ids up to 1 are fixed
 * entries (view type 0), and ids above 1 are user playlists (type 100) that can be dragged.
 * Selection lives in the insertion-ordered selected set, and each refresh, item change and removal
 * reports its size to the SelectionListener. A drag swaps entries in dataList at once and
 * schedules a delayed background write of the new user-playlist order, followed by a
 * MusicSetSortEvent. Drag starting and deferred refreshes need attachRecyclerView.
 */
package adapter;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.AudioController;
import app.settings2.MusicSetUtil;

import com.prisario.music.entity.MusicSet;

import data.AsyncRunner;
import data.MusicDatabase;

import app.drag.DragTouchViewHolder;
import app.drag.ItemMoveListener;

import event.MusicSetSortEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import mp3player.theme.music.player.R;

import task.TaskScheduler;

import theme.ThemeColors;
import theme.ThemeListener;
import app.theme.ThemeManager;

import util.ListUtils;
import util.ViewUtil;

public abstract class MusicSetAdapter extends BaseMusicAdapter implements ItemMoveListener, ThemeListener {
    /**
     * Header row showing the playlists title and a count of user playlists; it has no check state,
     * so updateCheckState does nothing.
     */
    public static class HeaderHolder extends BaseMusicAdapter.BaseMusicHolder {
        public final TextView countView;

        public HeaderHolder(MusicSetAdapter adapter, View itemView) {
            super(adapter, itemView);
            this.countView = itemView.findViewById(R.id.item_count);
            TextView titleView = itemView.findViewById(R.id.item_name);
            titleView.setText(R.string.my_playlists);
            ThemeManager.getInstance().applyThemeTags(itemView, adapter);
        }

        @Override
        public void updateCheckState() {
        }

        @Override
        public void bind(Object musicSet) {
            bindCount((MusicSet) musicSet);
        }

        public void bindCount(MusicSet musicSet) {
            MusicSetAdapter adapter = (MusicSetAdapter) getAdapter();
            countView.setText(adapter.getCountLabel());
        }
    }

    /**
     * A LinkedHashSet, so iteration follows the order in which entries were selected.
     */
    protected final Set selected = new LinkedHashSet();
    private SelectionListener selectionListener;
    /**
     * Number of rows that isAllSelected compares against. setItems sets it from the list size
     * before any divider is inserted, and removeItems recomputes it.
     */
    private int listSize;
    private RecyclerView recyclerView;
    private androidx.recyclerview.widget.ItemTouchHelper itemTouchHelper;

    public MusicSetAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    public void addToSelection(List list) {
        selected.addAll(list);
    }

    public void clearSelection() {
        selected.clear();
        refresh();
    }

    protected String getCountLabel() {
        // Counts only ids above 1: the list [1, divider 0, 5, 7] gives "(2)".
        int count = 0;
        if (dataList != null) {
            for (MusicSet item : (List<MusicSet>) dataList) {
                if (item.getId() > 1) {
                    count++;
                }
            }
        }
        return "(" + count + ")";
    }

    public Set getSelected() {
        return selected;
    }

    public boolean isSelectableAt(int position) {
        // Only user playlists at a valid position are selectable; fixed entries and the divider
        // are not.
        return position >= 0 && position < dataList.size()
                && getItemViewType(position) == 100;
    }

    public boolean isAllSelected() {
        // An empty list is never all selected; with listSize 5, exactly 5 selected entries return
        // true.
        return listSize > 0 && selected.size() == listSize;
    }

    public boolean areAllSelectable() {
        // True for an empty selection; false as soon as a fixed entry or the divider is selected.
        for (Object item : selected) {
            if (((MusicSet) item).getId() <= 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * If no user playlist remains, the divider is dropped too and every remaining row counts
     * toward listSize. Otherwise a divider that is present stays and is subtracted. For example, 6 rows
     * including the divider give a listSize of 5.
     */
    public void removeItems(List items) {
        // The removed entries leave the selection first. The listener is told the new count even
        // when dataList is null.
        selected.removeAll(items);
        if (dataList != null) {
            dataList.removeAll(items);
            if (ListUtils.indexOf(dataList, musicSet -> ((MusicSet) musicSet).getId() > 1) == -1) {
                ListUtils.removeIf(dataList, musicSet -> ((MusicSet) musicSet).getId() == 0);
                listSize = ListUtils.size(dataList);
            } else {
                listSize = ListUtils.size(dataList)
                        - (ListUtils.indexOf(dataList, musicSet -> ((MusicSet) musicSet).getId() == 0) == -1 ? 0 : 1);
            }
            notifyDataSetChanged();
        }
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selected.size());
        }
    }

    public void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
    }

    public void setAllSelected(boolean selectAll) {
        // Selects every entry except the divider, fixed entries included, so areAllSelectable then
        // returns false if any fixed entry exists.
        selected.clear();
        if (selectAll) {
            for (Object item : dataList) {
                if (((MusicSet) item).getId() != 0) {
                    selected.add(item);
                }
            }
        }
        refresh();
    }

    public void attachRecyclerView(RecyclerView recyclerView, androidx.recyclerview.widget.ItemTouchHelper itemTouchHelper) {
        this.recyclerView = recyclerView;
        this.itemTouchHelper = itemTouchHelper;
    }

    public void updateCounts(SparseIntArray counts) {
        if (dataList != null) {
            for (MusicSet item : (List<MusicSet>) dataList) {
                // Counts are keyed by playlist id; SparseIntArray.get returns 0 for an id that is
                // missing.
                item.setMusicCount(counts.get(item.getId()));
            }
            notifyItemRangeChanged(0, getItemCount());
        }
    }

    public void replaceItem(MusicSet updatedItem) {
        if (dataList == null || updatedItem == null) {
            return;
        }
        // indexOf uses equals, so the new object replaces the entry equal to it; if no entry
        // matches, nothing changes.
        int index = dataList.indexOf(updatedItem);
        if (index >= 0) {
            dataList.set(index, updatedItem);
            notifyItemChanged(index);
        }
    }

    @Override
    public void onItemMove(final int fromPosition, final int toPosition) {
        // Positions outside the list are ignored, so a drag over the list's edge changes nothing.
        if (ListUtils.isOutOfRange(this.dataList, fromPosition) || ListUtils.isOutOfRange(dataList, toPosition)) {
            return;
        }
        Collections.swap(this.dataList, fromPosition, toPosition);
        MusicSetAdapter self = this;
        // Persist the new playlist order after a delay
        TaskScheduler.schedule("updateListSort", () -> {
            if (self.dataList != null) {
                final List sortedItems = new ArrayList();
                for (Object item : self.dataList) {
                    if (item != null && ((MusicSet) item).getId() > 1) {
                        sortedItems.add(item);
                        ((MusicSet) item).setSort(sortedItems.size());
                    }
                }
                AsyncRunner.execute(() -> {
                    MusicDatabase.getInstance().updatePlaylistSort(sortedItems);
                    AudioController.getInstance().dispatchEvent(new MusicSetSortEvent());
                });
            }
        }, 1500L);
    }

    @Override
    public boolean applyTheme(ThemeColors colors, Object tag, View view) {
        return false;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // View types: 1 for the divider, 0 for other ids up to 1, 100 for user playlists.
        MusicSet item = (MusicSet) dataList.get(position);
        if (item.getId() == 0) {
            return 1;
        }
        return item.getId() <= 1 ? 0 : 100;
    }

    @Override
    public void refresh() {
        super.refresh();
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selected.size());
        }
    }

    @Override
    public void onItemChanged(int position) {
        super.onItemChanged(position);
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selected.size());
        }
    }

    @Override
    public void setItems(List items) {
        // Taken before a divider is inserted, so an inserted divider is not counted.
        listSize = ListUtils.size(items);
        // Insert the divider entry before the first user playlist when it is missing
        if (ListUtils.indexOf(items, musicSet -> ((MusicSet) musicSet).getId() == 0) == -1) {
            int num = ListUtils.indexOf(items, musicSet -> ((MusicSet) musicSet).getId() > 1);
            if (num > 0) {
                items.add(num, new MusicSet(0, "disable list", 0, "disable list"));
            }
        }
        super.setItems(items);
    }

    public static abstract class MusicSetHolder extends BaseMusicHolder implements DragTouchViewHolder, View.OnTouchListener {
        public final ImageView checkBox, dragHandle, albumArt;
        public final TextView titleView, extraView;

        /**
         * Runs a full refresh. While RecyclerView is computing layout, it reposts itself every 100
         * ms instead, and removeCallbacks keeps at most one post pending. Without an attached
         * RecyclerView it does nothing.
         */
        public Runnable refreshTask = new Runnable() {
            @Override
            public void run() {
                MusicSetAdapter adapter = (MusicSetAdapter) getAdapter();
                if (adapter.recyclerView != null) {
                    if (!adapter.recyclerView.isComputingLayout()) {
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.recyclerView.removeCallbacks(this);
                        adapter.recyclerView.postDelayed(this, 100L);
                    }
                }
            }
        };

        public MusicSetHolder(MusicSetAdapter adapter, View itemView) {
            super(adapter, itemView);
            checkBox = itemView.findViewById(R.id.music_item_checkbox);
            checkBox.setClickable(false);
            dragHandle = itemView.findViewById(R.id.music_item_drag);
            albumArt = itemView.findViewById(R.id.music_item_album);
            titleView = itemView.findViewById(R.id.music_item_title);
            extraView = itemView.findViewById(R.id.music_item_extra);
            itemView.setOnClickListener(this);
            dragHandle.setOnTouchListener(this);
            ThemeManager.getInstance().applyThemeTags(itemView, adapter);
        }

        @Override
        public void onItemClear() {
            // The drag has ended: full opacity is restored and every row is refreshed after the
            // swaps made during the drag.
            itemView.setAlpha(1.0f);
            refreshTask.run();
        }

        @Override
        public void onItemSelected() {
            // The dragged row is dimmed to 80% opacity until onItemClear.
            itemView.setAlpha(0.8f);
        }

        @Override
        public void updateCheckState() {
            boolean selected = ((MusicSetAdapter) getAdapter()).selected.contains(item);
            checkBox.setSelected(selected);
        }

        public void bindMusicSet(MusicSet musicSet) {
            titleView.setText(musicSet.getName());
            extraView.setText(MusicSetUtil.getTrackCountText(musicSet.getMusicCount()));
            // Fixed entries and the divider get no drag handle, so only user playlists can start a
            // drag.
            ViewUtil.setGone(dragHandle, musicSet.getId() <= 1);
        }

        @Override
        public void onClick(View v) {
            MusicSetAdapter adapter = (MusicSetAdapter) getAdapter();
            // Selection is toggled from the checkbox's current look. onItemChanged then rebinds
            // the row and reports the new count to the listener.
            if (!checkBox.isSelected()) {
                adapter.selected.add((MusicSet) item);
            } else {
                adapter.selected.remove(item);
            }
            adapter.onItemChanged(getAdapterPosition());
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // On an ACTION_DOWN on the drag handle, a drag starts only when no
            // item animation is running. The down event is always consumed so the row click does
            // not fire.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                MusicSetAdapter adapter = (MusicSetAdapter) getAdapter();
                if (adapter.recyclerView != null && adapter.itemTouchHelper != null) {
                    RecyclerView.ItemAnimator animator = adapter.recyclerView.getItemAnimator();
                    if (animator != null && !animator.isRunning()) {
                        adapter.itemTouchHelper.startDrag(this);
                    }
                }
                return true;
            }
            return false;
        }
    }
}
