/*
 * Lets the user pick tracks of one music set and, when the adapter is sortable, drag them into a
 * new order. The full list given to setData is narrowed into a shown list by the filter text, and
 * a selection set shared with the row holders records which tracks are picked. Every selection
 * change reports the new count to the SelectionListener, if one is set. A touch on a row's handle
 * starts an ItemTouchHelper drag, and each resulting move swaps both lists, then saves the order
 * to the database after a delay. The sort style read at construction decides what each row's
 * second text shows.
 */
package adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.core.AudioController;
import app.core.MusicSupport;
import app.settings2.MusicPreferences;
import app.settings2.TextAlignUtils;
import config.AppFlags;
import data.AsyncRunner;
import data.MusicDatabase;
import recycler.DragCallback;
import app.drag.DragTouchViewHolder;
import app.drag.ItemMoveListener;
import event.MusicChangeEvent;
import image.AlbumArtLoader;
import mp3player.theme.music.player.R;
import playlist.CustomModeSwitcher;
import task.TaskScheduler;
import app.theme.ThemeManager;
import util.ListUtils;

public class MusicEditAdapter extends BaseRecyclerAdapter implements ItemMoveListener {

    /**
     * Fixed at construction: decides whether an ItemTouchHelper is created and whether rows show a
     * drag handle.
     */
    private final boolean sortable;
    private final List displayMusics;
    /**
     * Insertion ordered; may hold tracks hidden by the current filter, and setData drops any that
     * are no longer in the full list.
     */
    private final Set selectedMusics;
    private final String sortType;
    /**
     * Accent color handed to highlight for marking the filter match in titles and artists.
     */
    private final int textStyle;
    private final RecyclerView recyclerView;
    /**
     * The caller's list itself, not a copy, so drag swaps reorder the list the caller passed in;
     * null until setData.
     */
    private List musics;
    /**
     * Null or empty means no filter: every track is shown and dragging is allowed.
     */
    private String filterText;
    private LayoutInflater inflater;
    private MusicSet musicSet;
    private SelectionListener listener;

    /**
     * Created only when sortable; onTouch is only registered in that case, so startDrag is never
     * reached on a null helper.
     */
    private ItemTouchHelper touchHelper;

    public MusicEditAdapter(RecyclerView recyclerView, LayoutInflater inflater, MusicSet musicSet, boolean sortable) {
        this.recyclerView = recyclerView;
        this.inflater = inflater;
        this.musicSet = musicSet;
        this.sortable = sortable;
        this.selectedMusics = new LinkedHashSet<>();
        this.displayMusics = new ArrayList<>();
        this.textStyle = ThemeManager.getInstance().getCurrentTheme().getAccentColor();
        if (sortable) {
            DragCallback dragCallback = new DragCallback(null);
            // With long press off, a drag can start only from the handle touch in
            // EditHolder.onTouch.
            dragCallback.setLongPressDragEnabled(false);
            touchHelper = new ItemTouchHelper(dragCallback);
            touchHelper.attachToRecyclerView(recyclerView);
        }
        // Read once per set id; later changes to the stored style are not seen by this adapter.
        this.sortType = MusicPreferences.getInstance().getSortStyle(musicSet.getId());
    }

    /**
     * True only when every shown track is selected; selected tracks hidden by the filter are
     * ignored, and an empty shown list gives false. Example: shown [a, b] with selection {a, b, c}
     * gives true, shown [a, b] with selection {a} gives false.
     */
    public boolean isAllSelected() {
        if (!displayMusics.isEmpty()) {
            Iterator iterator = displayMusics.iterator();
            do {
                if (iterator.hasNext()) {
                    Object obj = iterator.next();
                    if (!selectedMusics.contains(obj)) {
                        return false;
                    }
                    continue;
                }
                return true;
            } while (true);
        }
        return false;
    }

    /**
     * Rebuilds the shown list and redraws every row, since highlighting and handle enabling also
     * read filterText.
     */
    public void setFilter(String str) {
        filterText = str;
        filterMusics(str);
        notifyDataSetChanged();
    }

    public void setSelectionListener(SelectionListener SelectionLsn) {
        listener = SelectionLsn;
    }


    /**
     * True adds every shown track. False with no filter empties the selection, while false with a
     * filter removes only the shown tracks and keeps hidden ones selected. Nothing is redrawn or
     * reported when the shown list is empty.
     */
    public void selectAll(boolean flag) {
        if (!displayMusics.isEmpty()) {
            if (flag) {
                selectedMusics.addAll(displayMusics);
            } else if (TextUtils.isEmpty(filterText)) {
                selectedMusics.clear();
            } else {
                Set set = selectedMusics;
                // The HashSet copy turns removeAll's membership checks into hash lookups rather
                // than list scans.
                set.removeAll(new HashSet(displayMusics));
            }
            notifyDataSetChanged();
            if (listener != null)
                listener.onSelectionChanged(selectedMusics.size());
        }
    }

    /**
     * Replaces the full list, prunes selections absent from it, and reapplies the current filter;
     * the listener hears only when pruning removed something.
     */
    public void setData(List librarylist) {
        musics = librarylist;
        int removed = ListUtils.removeIf(selectedMusics, arg -> !musics.contains(arg));
        filterMusics(filterText);
        notifyDataSetChanged();
        if (removed > 0) {
            if (listener != null)
                listener.onSelectionChanged(selectedMusics.size());
        }
    }

    @Override
    public void onItemMove(final int p1, final int p2) {
        // A move with either index outside the full list is ignored.
        if (ListUtils.isOutOfRange(musics, p1) || ListUtils.isOutOfRange(musics, p2))
            return;
        Collections.swap(musics, p1, p2);
        // Dragging needs an empty filter, so the shown list holds the same order and is swapped too.
        Collections.swap(displayMusics, p1, p2);
        // Called on every single move, before the save is scheduled.
        CustomModeSwitcher.switchToCustom(musicSet.getId());
        // Debounced: the new order is saved once dragging has settled
        TaskScheduler.schedule("updateMusicSort" + hashCode(), () -> {
            // Copied when the task fires, so the background write sees the order at that moment
            // and not later swaps.
            final List list = new ArrayList(musics);
            AsyncRunner.execute(() -> {
                MusicDatabase.getInstance().updateSetMusicOrder(list, musicSet.getId());
                // The change event is sent only after the order has been written.
                AudioController.getInstance().dispatchEvent(new MusicChangeEvent(0));
            });
        }, 1500L);
    }


    @Override
    protected int getItemHeight(int i) {
        // Every row gets the same height; the index is not used.
        return AppFlags.getListItemHeight(recyclerView.getContext());
    }


    @Override
    public int getItemCount() {
        // Counts the filtered list, so positions everywhere in the adapter index displayMusics.
        return displayMusics.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Music music = (Music) displayMusics.get(position);
        ((EditHolder) holder).bind(music, selectedMusics.contains(music));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EditHolder(inflater.inflate(R.layout.activity_music_edit_list_item, parent, false));
    }


    /**
     * Adds even a track that is not shown; adding one already selected leaves the count unchanged
     * but still notifies the listener.
     */
    public void selectMusic(Music music) {
        selectedMusics.add(music);
        notifyDataSetChanged();
        if (listener != null) {
            listener.onSelectionChanged(selectedMusics.size());
        }
    }

    /**
     * Does not redraw; setFilter and setData call notifyDataSetChanged afterwards. Titles are
     * lowercased and must contain the filter text, tracks with null titles never match a filter,
     * and a null full list leaves nothing shown.
     */
    public void filterMusics(String str) {
        displayMusics.clear();
        if (this.musics != null) {
            if (TextUtils.isEmpty(str)) {
                displayMusics.addAll(musics);
                return;
            }
            for (Object obj : musics) {
                if (((Music) obj).getTitle() != null && ((Music) obj).getTitle().toLowerCase().contains(str))
                    displayMusics.add(((Music) obj));
            }

        }
    }

    public void clearSelection() {
        selectedMusics.clear();
        notifyDataSetChanged();
        if (listener != null) {
            listener.onSelectionChanged(selectedMusics.size());
        }
    }

    /**
     * Returns the live list, so changes made by callers bypass notifyDataSetChanged.
     */
    public List getDisplayMusics() {
        return displayMusics;
    }

    /**
     * Returns the live set, shared with the row holders.
     */
    public Set getSelectedMusics() {
        return selectedMusics;
    }

    /**
     * One track row: a tap toggles its selection and a press on the handle starts a drag.
     */
    private class EditHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DragTouchViewHolder, View.OnTouchListener {
        /**
         * Set in bind and read by onClick to know which track to add or remove.
         */
        Music music;
        ImageView dragHandle;
        ImageView albumImage;
        ImageView menuButton;
        TextView titleView;
        TextView durationView;
        TextView artistView;
        TextView sizeView;

        EditHolder(View view) {
            super(view);
            this.dragHandle = view.findViewById(R.id.music_item_drag);
            this.albumImage = view.findViewById(R.id.music_item_album);
            this.menuButton = view.findViewById(R.id.music_item_menu);
            this.titleView = view.findViewById(R.id.music_item_title);
            this.durationView = view.findViewById(R.id.music_item_duration);
            this.artistView = view.findViewById(R.id.music_item_artist);
            this.sizeView = view.findViewById(R.id.music_item_size);
            TextAlignUtils.alignRtl(this.titleView, this.artistView);
            this.itemView.setOnClickListener(this);
            ThemeManager.getInstance().applyTheme(view);
            // Only sortable adapters show the handle and listen for touches on it.
            if (sortable) {
                this.dragHandle.setVisibility(View.VISIBLE);
                this.dragHandle.setOnTouchListener(this);
            } else {
                this.dragHandle.setVisibility(View.GONE);
            }
        }


        @Override
        public void onItemClear() {
            itemView.setAlpha(1.0F);
        }

        /**
         * Dims the row to 0.8 alpha while it is dragged; onItemClear restores full opacity when
         * the drag ends.
         */
        @Override
        public void onItemSelected() {
            itemView.setAlpha(0.8F);
        }

        /**
         * The flag is the row's selection state and is shown through the menu button's selected
         * state.
         */
        public void bind(Music music, boolean flags) {
            this.music = music;
            AlbumArtLoader.loadMusicArt(this.albumImage, music);
            this.titleView.setText(MusicSupport.highlight(music.getTitle(), filterText, textStyle));
            this.artistView.setText(MusicSupport.highlight(music.getArtist(), filterText, textStyle));
            if (sortable)
                this.dragHandle.setEnabled(TextUtils.isEmpty(filterText));
            menuButton.setSelected(flags);
            // Resets alpha, since a recycled view may still be dimmed from a drag.
            itemView.setAlpha(1.0F);

            TextView textView = this.durationView;
            // findViewById returns null when the inflated layout lacks the view, so the text is
            // skipped then.
            if (textView != null) {
                // "size" shows the file size and "date" the date; "duration" and any other style
                // show the duration.
                if ("size".equals(sortType)) {
                    textView.setText(MusicSupport.formatSize(textView.getContext(), music.getSize()));
                    textView.setVisibility(View.VISIBLE);
                } else if ("date".equals(sortType)) {
                    textView.setText(MusicSupport.formatDate(music.getDate()));
                    textView.setVisibility(View.VISIBLE);
                } else if ("duration".equals(sortType)) {
                    textView.setText(MusicSupport.formatTime(music.getDuration()));
                    textView.setVisibility(View.VISIBLE);
                } else {
                    textView.setText(MusicSupport.formatTime(music.getDuration()));
                    textView.setVisibility(View.VISIBLE);
                }
            }

        }

        @Override
        public void onClick(View v) {
            // The button's selected state is toggled first, and the selection set follows it, so
            // no redraw is needed for this row.
            menuButton.setSelected(!menuButton.isSelected());
            if (menuButton.isSelected()) {
                selectedMusics.add(music);
            } else {
                selectedMusics.remove(music);
            }
            if (listener != null) {
                listener.onSelectionChanged(selectedMusics.size());
            }

        }

        @Override
        public boolean onTouch(View p1, MotionEvent p2) {
            // Only a press with no active filter can start a drag; all other events return false
            // and are left to the view.
            if (p2.getAction() == MotionEvent.ACTION_DOWN && TextUtils.isEmpty(filterText)) {
                RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
                // While items are still animating the press is consumed but no drag begins.
                if (itemAnimator != null && itemAnimator.isRunning())
                    return true;
                touchHelper.startDrag(this);
                return true;
            }
            return false;
        }

    }
}
