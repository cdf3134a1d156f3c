/*
 * Shows the playback queue as a reorderable list, highlights the playing song and keeps a location
 * marker pointing at it. setQueue fills the list and the highlight from AudioController. Each drag
 * swap runs onItemMove, which swaps the entry in both the adapter list and the controller and
 * marks a refresh pending. onItemClear then saves and redraws when the item is released. The
 * adapter and the row holders share the page's recycler, location view and pendingRefresh flag.
 */
package app.playpage;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.mode.PlayAction;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;
import com.prisario.music.view.viewpager.LoopViewPager;

import java.util.Collections;
import java.util.List;

import app.core.AudioController;
import app.core.MusicSupport;

import recycler.DragCallback;
import app.drag.DragTouchViewHolder;
import app.drag.ItemMoveListener;

import ui.equalizer.EmptyViewHelper;

import app.theme.ThemeManager;

import mp3player.theme.music.player.R;

import app.dialog.MusicMenuDialog2;

import util.DensityUtil;
import util.ToastUtil;

import executor.BackgroundExecutor;

public class QueuePage extends BasePage {
    public BaseActivity activity2;
    public LinearLayoutManager layoutManager;
    public RecyclerLocationView locationView;
    public QueueAdapter queueAdapter;
    public MusicRecyclerView recyclerView;
    private EmptyViewHelper emptyHelper;
    /**
     * Set by any valid swap and cleared when a drag starts or after onItemClear applies it. A drag
     * that moves nothing therefore causes no save or redraw.
     */
    private boolean pendingRefresh;
    private TextView titleView;

    public QueuePage(BaseActivity activity, LoopViewPager parent, TextView titleView) {
        super(activity, parent, R.layout.layout_play_page_queue);
        this.activity2 = activity;
        this.titleView = titleView;
        recyclerView = rootView.findViewById(R.id.recyclerview);
        // Uses a vertical, non-reversed layout. With auto-measure off and fixed size set, adapter
        // changes do not resize the recycler itself.
        layoutManager = new WrapContentLinearLayoutManager(activity, 1, false);
        layoutManager.setAutoMeasureEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        queueAdapter = new QueueAdapter(activity.getLayoutInflater());
        recyclerView.setAdapter(queueAdapter);
        locationView = rootView.findViewById(R.id.recyclerview_location);
        ImageViewCompat.setImageTintList(locationView, ColorStateList.valueOf(queueAdapter.playingColor));
        // playingIndex is still -1 here, so the marker has no song position until setQueue or
        // setPlayingMusic updates it.
        updateLocation();
        emptyHelper =
                new EmptyViewHelper(
                        recyclerView, (ViewStub) rootView.findViewById(R.id.layout_list_empty));
        // The filter returns true for every position, so any row can be dragged.
        new ItemTouchHelper(
                        new DragCallback(
                                new DragCallback.DragFilter() {
                                    @Override
                                    public boolean canDrag(int position) {
                                        return true;
                                    }
                                }))
                .attachToRecyclerView(recyclerView);
    }

    /**
     * Reattaches the marker to the recycler and points it at the adapter's highlighted index.
     * detachLocation undoes the attach.
     */
    public void updateLocation() {
        if (locationView != null) {
            locationView.attach(recyclerView);
            locationView.setPosition(queueAdapter.playingIndex);
        }
    }

    public void detachLocation() {
        if (locationView != null) {
            locationView.detach(recyclerView);
        }
    }

    /**
     * Puts the controller's current song at the top edge with zero offset. Clearing stack-from-end
     * lays the list out from the top.
     */
    public void scrollToPlaying() {
        layoutManager.scrollToPositionWithOffset(
                AudioController.getInstance().getCurrentIndex(), 0);
        layoutManager.setStackFromEnd(false);
    }

    /**
     * The list must be set before setPlayingMusic so the highlight index is looked up in the new
     * queue. An empty queue swaps the list for the empty view.
     */
    public void setQueue(List queue) {
        queueAdapter.setMusics(queue);
        queueAdapter.setPlayingMusic(AudioController.getInstance().getCurrentMusic());
        if (queueAdapter.getItemCount() == 0) emptyHelper.showEmpty();
        else emptyHelper.showRecycler();
        if (locationView != null)
            locationView.setPosition(AudioController.getInstance().getCurrentIndex());
    }

    /**
     * Holds the queue list and the highlighted row (-1 for none). Theme colors are read once at
     * construction, so later theme changes are not picked up by these fields.
     */
    public class QueueAdapter extends RecyclerView.Adapter implements ItemMoveListener {
        List musics;
        LayoutInflater inflater;
        int playingIndex;
        public int playingColor;
        public int titleColor;
        public int artistColor;

        public QueueAdapter(LayoutInflater inflater) {
            playingIndex = -1;
            this.inflater = inflater;
            playingColor = ThemeManager.getInstance().getCurrentTheme().getAccentColor();
            titleColor = ThemeManager.getInstance().getCurrentTheme().getTextColor();
            artistColor = ThemeManager.getInstance().getCurrentTheme().getSecondaryTextColor();
        }

        private int indexOf(Music music) {
            return MusicSupport.indexOf(musics, music);
        }

        private boolean isValidPosition(int index) {
            return index < getItemCount() && index > -1;
        }

        /**
         * The highlight follows the swap. With row 3 playing, moving 3 to 4 sets playingIndex to
         * 4, and moving 4 to 3 also sets it to 4. The title then shows the controller's current
         * index plus one over the count, e.g. "(5/10)" for index 4 of 10. This method sends no
         * adapter notification itself.
         */
        @Override
        public void onItemMove(int from, int to) {
            if (musics != null && isValidPosition(from) && isValidPosition(to)) {
                if (playingIndex == from) playingIndex = to;
                else if (playingIndex == to) playingIndex = from;
                Collections.swap(musics, from, to);
                AudioController.getInstance().swapMusic(from, to);
                int count = queueAdapter.getItemCount();
                int position =
                        count == 0
                                ? 0
                                : (AudioController.getInstance().getCurrentIndex() + 1);
                titleView.setText(
                        activity2.getString(R.string.playing_queue)
                                + "("
                                + position
                                + "/"
                                + count
                                + ")");
                pendingRefresh = true;
            }
        }

        /**
         * Stores the new index at once but posts the row updates to the recycler, so they run
         * after the current pass. The old row refreshes only if it differs and is still in range.
         * Both use the "update" payload.
         */
        private void updateHighlight(int id) {
            int old = playingIndex;
            playingIndex = id;
            recyclerView.post(
                    new Runnable() {
                        public void run() {
                            if (id != old && old >= 0 && old < getItemCount())
                                notifyItemChanged(old, "update");
                            if (id >= 0 && id < getItemCount()) notifyItemChanged(id, "update");
                        }
                    });
        }

        public void bindItem(QueueViewHolder holder, int position) {
            ThemeManager.getInstance().applyTheme(holder.itemView);
            holder.bind((Music) musics.get(position), position);
        }

        public int getItemCount() {
            return musics != null ? musics.size() : 0;
        }

        public QueueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new QueueViewHolder(
                    inflater.inflate(R.layout.layout_play_page_queue_list_item, parent, false));
        }

        public void setMusics(List list) {
            musics = list;
            notifyDataSetChanged();
        }

        /**
         * A song not found in the list, or a null list, gives -1. That clears the highlight and is
         * passed to the marker unchanged.
         */
        public void setPlayingMusic(Music music) {
            int id = musics == null ? -1 : musics.indexOf(music);
            updateHighlight(id);
            locationView.setPosition(id);
        }

        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((QueueViewHolder) holder, position);
        }
    }

    /**
     * One queue row. The row itself, the menu button and the favorite button share one click
     * handler and are told apart by the clicked view.
     */
    private class QueueViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, DragTouchViewHolder {
        TextView titleText, indexText, extraText, timeText;
        ImageView favoriteButton;
        ImageView menuButton;
        Music music;
        /**
         * Redraws the whole list, but if the recycler is in the middle of a layout it retries
         * after 100 ms. Removing callbacks first keeps at most one retry queued.
         */
        private final Runnable relayoutTask =
                new Runnable() {
                    public void run() {
                        if (!recyclerView.isComputingLayout()) {
                            queueAdapter.notifyDataSetChanged();
                        } else {
                            recyclerView.removeCallbacks(this);
                            recyclerView.postDelayed(this, 100);
                        }
                    }
                };

        public QueueViewHolder(View itemView) {
            super(itemView);
            menuButton = itemView.findViewById(R.id.music_item_menu);
            favoriteButton = itemView.findViewById(R.id.music_item_favorite);
            indexText = itemView.findViewById(R.id.music_item_index);
            titleText = itemView.findViewById(R.id.music_item_title);
            extraText = itemView.findViewById(R.id.music_item_extra);
            timeText = itemView.findViewById(R.id.music_item_time);
            itemView.setOnClickListener(this);
            menuButton.setOnClickListener(this);
            favoriteButton.setOnClickListener(this);
        }

        // Applies a reorder made by dragging once the drag has ended.
        @Override
        public void onItemClear() {
            // First the swapped queue is saved. The marker moves to the current song's adapter
            // position, capped at the queue count, and is allowed only for a non-empty list.
            // Outside shuffle a PlayAction(0) is dispatched. Then the list redraws and the
            // notification refreshes. Clearing the flag last makes a second clear with no new move
            // do nothing.
            if (pendingRefresh) {
                itemView.setAlpha(1.0F);
                AudioController.getInstance().saveQueue();
                int queueCount = AudioController.getInstance().getQueueCount();
                int index =
                        Math.min(
                                queueAdapter.indexOf(
                                        AudioController.getInstance().getCurrentMusic()),
                                queueCount);
                locationView.setAllowShown(queueAdapter.getItemCount() > 0);
                locationView.setPosition(index);
                if (!AudioController.getInstance().getAudioMode().isShuffle())
                    AudioController.getInstance().dispatchEvent(new PlayAction(0));
                relayoutTask.run();
                AudioController.getInstance().refreshNotification();
                pendingRefresh = false;
            }
        }

        /**
         * Dims the dragged row and drops any leftover flag, so only moves from this drag count.
         */
        @Override
        public void onItemSelected() {
            pendingRefresh = false;
            itemView.setAlpha(0.8F);
        }

        /**
         * The playing style follows the controller's current index, not playingIndex. That row
         * gets the accent color, a visible favorite button and no time margin. Other rows get
         * theme colors, a hidden favorite button and an 8dp margin. The index shows 1-based, e.g.
         * position 0 reads "1.". Alpha is reset because a recycled holder may still be dimmed from
         * a drag.
         */
        public void bind(Music music, int index) {
            this.music = music;
            indexText.setText((index + 1) + ".");
            titleText.setText(music.getTitle());
            extraText.setText(music.getArtist());
            timeText.setText(MusicSupport.formatTime(music.getDuration()));
            favoriteButton.setSelected(music.isFavorite());
            ViewGroup.MarginLayoutParams timeParams =
                    (ViewGroup.MarginLayoutParams) timeText.getLayoutParams();
            if (index == AudioController.getInstance().getCurrentIndex()) {
                indexText.setTextColor(queueAdapter.playingColor);
                titleText.setTextColor(queueAdapter.playingColor);
                extraText.setTextColor(queueAdapter.playingColor);
                favoriteButton.setVisibility(View.VISIBLE);
                timeParams.leftMargin = 0;
            } else {
                indexText.setTextColor(queueAdapter.titleColor);
                titleText.setTextColor(queueAdapter.titleColor);
                extraText.setTextColor(queueAdapter.artistColor);
                favoriteButton.setVisibility(View.GONE);
                timeParams.leftMargin = DensityUtil.dp2px(activity2, 8);
            }
            timeText.setLayoutParams(timeParams);
            itemView.setAlpha(1.0F);
        }

        /**
         * The menu is refused with a toast for songs MusicSupport reports unsupported. Favorite
         * toggling runs on the background executor. A click on the row itself passes the holder's
         * current adapter position to setMusicList with a null list.
         */
        public void onClick(View v) {
            if (v == menuButton) {
                if (MusicSupport.isUnsupported(music))
                    ToastUtil.show(activity2, R.string.music_unsupported);
                else
                    MusicMenuDialog2.newInstance(music)
                            .show(activity2.getSupportFragmentManager(), null);
            } else if (v == favoriteButton) {
                BackgroundExecutor.getExecutor().execute(
                        new Runnable() {
                            public void run() {
                                AudioController.getInstance().toggleFavorite(music);
                            }
                        });
            } else {
                AudioController.getInstance().setMusicList(null, getAdapterPosition());
            }
        }
    }
}
