/*
 * Shows the playback queue held by AudioController and lets the user play, favourite, remove,
 * reorder and open menus for its songs. QueueAdapter keeps a reference to the list from
 * getMusicList(false) and a playingPosition that each QueueViewHolder compares with its own
 * adapter position in refreshState to pick colours. Dragging the album image swaps the same two
 * indices in the adapter list and in the controller queue, so row positions keep matching queue
 * indices. onItemClear then refreshes the text, list and notification once the drag ends. initView
 * must run first, because it creates the adapter, toolbar, menu items and text view that the other
 * methods use.
 */
package com.prisario.music.activity;

import app.core.AudioController;
import app.core.MusicSupport;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.mode.PlayAction;

import app.mode.AudioMode;
import playmode.PlayModeFactory;

import recycler.BaseAdapter2;
import recycler.DragCallback;
import app.drag.DragTouchViewHolder;
import app.drag.ItemMoveListener;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;
import com.prisario.music.view.swipemenulib.SwipeMenuLayout;
import com.lb.library.AndroidUtil;

import app.fragment2.MainControlFragment2;

import java.util.Collections;
import java.util.List;

import mp3player.theme.music.player.R;

import app.dialog.CommonDialog;
import app.dialog.MusicMenuDialog2;

import app.music.action.ActionParams;

import theme.ThemeColors;
import app.theme.ThemeManager;

import util.ColorUtil2;
import util.DensityUtil;
import util.ResourceUtil;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtil;

import app.settings2.AccessChecker;
import app.settings2.ToolbarUtils;

import app.anim.ViewAnimUtil;

public class ActivityQueueList extends BaseActivity implements Toolbar.OnMenuItemClickListener {
    /**
     * Adapter over the queue list. The three text colours are read from the current theme once, in
     * the constructor, and the view holders read them directly through the outer adapter field.
     */
    private class QueueAdapter extends BaseAdapter2 implements ItemMoveListener {
        private LayoutInflater inflater;
        private List items;
        /**
         * -1 means no row is highlighted. Any value outside 0..count-1 matches no holder's adapter
         * position.
         */
        private int playingPosition = -1;
        private int playingTextColor;
        private int textColor;
        private int subTextColor;

        public QueueAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            ThemeColors theme = ThemeManager.getInstance().getCurrentTheme();
            this.playingTextColor = theme.getAccentColor();
            this.textColor = theme.getTextColor();
            this.subTextColor = theme.getSecondaryTextColor();
        }

        private int indexOfMusic(Music music) {
            return MusicSupport.indexOf(this.items, music);
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // Ignores the move while no list is set, or when either index falls outside
            // 0..count-1.
            if (!(this.items == null || fromPosition <= -1 || fromPosition >= getItemCount() || toPosition <= -1 || toPosition >= getItemCount())) {
                // Keeps the highlight on the playing song across the swap. For example, with the
                // playing song at 3, a move from 3 to 4 sets playingPosition to 4. With the
                // playing song at 4, a move from 3 to 4 sets it to 3.
                int current = this.playingPosition;
                if (current == fromPosition) {
                    this.playingPosition = toPosition;
                } else if (current == toPosition) {
                    this.playingPosition = fromPosition;
                }
                // Both lists are swapped with the same indices, so adapter position n and queue
                // index n keep referring to the same song.
                Collections.swap(this.items, fromPosition, toPosition);
                AudioController.getInstance().swapMusic(fromPosition, toPosition);
                // The title shows the current song's position in the adapter list plus one over
                // the row count, for example "(5/12)" when the current song sits at index 4 of 12.
                ActivityQueueList.this.toolbar.setTitle(ActivityQueueList.this.getString(R.string.playing_queue) + "(" + (indexOfMusic(AudioController.getInstance().getCurrentMusic()) + 1) + "/" + ActivityQueueList.this.adapter.getItemCount() + ")");
                // Lets onItemClear tell a drag that moved rows from one that only picked a row up
                // and dropped it.
                ActivityQueueList.this.orderChanged = true;
            }
        }

        @Override
        public int getItemCount2() {
            // Returns 0 before setItems has been called, so the range checks in onItemMove and
            // setPlayingPosition reject every index until a list exists.
            List list = this.items;
            if (list != null) {
                return list.size();
            }
            return 0;
        }

        @Override
        public void onBindViewHolder2(BaseViewHolder baseViewHolder, int position) {
            // The theme is applied on every bind, so recycled rows pick up the current colours.
            ThemeManager.getInstance().applyTheme(baseViewHolder.itemView);
            QueueViewHolder queueViewHolder = (QueueViewHolder) baseViewHolder;
            Music music = (Music) this.items.get(position);
            queueViewHolder.favouriteButton.setSelected(music.isFavorite());
            queueViewHolder.titleText.setText(music.getTitle());
            queueViewHolder.artistText.setText(music.getArtist());
            queueViewHolder.timeText.setText(MusicSupport.formatTime(music.getDuration()));
            // Applies the playing highlight for this row's position; it does not read the music
            // field assigned next.
            queueViewHolder.refreshState();
            // The click handlers in QueueViewHolder act on this stored song, not on a lookup by
            // position.
            queueViewHolder.music = music;
        }

        @Override
        public void onBindViewHolder(BaseViewHolder baseViewHolder, int position, List<Object> list) {
            // The "updateState" payload sent by setPlayingPosition only recolours the row and
            // skips rebinding its texts. Any other payload list falls through to the full bind.
            if (list.contains("updateState")) {
                ((QueueViewHolder) baseViewHolder).refreshState();
                return;
            }
            super.onBindViewHolder(baseViewHolder, position, list);
        }

        @Override
        public QueueViewHolder onCreateItemHolder(ViewGroup viewGroup, int viewType) {
            return new QueueViewHolder(this.inflater.inflate(R.layout.activity_queue_list_item, viewGroup, false));
        }

        public void setItems(List list) {
            // Keeps the caller's list reference and rebinds every row. onItemMove later swaps
            // entries in this same list.
            this.items = list;
            notifyDataSetChanged();
        }

        public void setPlayingPosition(int position) {
            // Only the old and the new rows are rebound, using the light payload. For example,
            // moving from 2 to 5 refreshes rows 2 and 5. An old value of -1, or any value out of
            // range, is skipped.
            int oldPosition = this.playingPosition;
            this.playingPosition = position;
            if (oldPosition >= 0 && oldPosition < getItemCount()) {
                notifyItemChanged(oldPosition, "updateState");
            }
            if (position >= 0 && position < getItemCount()) {
                notifyItemChanged(position, "updateState");
            }
        }
    }

    /**
     * One queue row. Tapping the content plays the row, the swipe-revealed delete button removes
     * it, the menu button opens a song dialog, and pressing the album image starts a drag.
     */
    public class QueueViewHolder extends BaseAdapter2.BaseViewHolder implements DragTouchViewHolder, View.OnClickListener, View.OnTouchListener {
        View contentView;
        View deleteButton;
        ImageView albumImage;
        ImageView menuButton;
        Music music;
        ImageView favouriteButton;
        SwipeMenuLayout swipeLayout;
        TextView titleText;
        TextView artistText;
        TextView timeText;

        public QueueViewHolder(View view) {
            super(view);
            this.swipeLayout = view.findViewById(R.id.swipe_layout);
            this.contentView = view.findViewById(R.id.item_view);
            this.deleteButton = view.findViewById(R.id.btnDelete);
            this.albumImage = view.findViewById(R.id.musicplay_list_item_album);
            this.menuButton = view.findViewById(R.id.musicplay_list_item_menu);
            this.favouriteButton = view.findViewById(R.id.musicplay_list_item_favourite);
            this.titleText = view.findViewById(R.id.musicplay_list_item_title);
            this.artistText = view.findViewById(R.id.musicplay_list_item_artist);
            this.timeText = view.findViewById(R.id.musicplay_list_item_time);
            this.contentView.setOnClickListener(this);
            this.deleteButton.setOnClickListener(this);
            this.albumImage.setOnTouchListener(this);
            this.menuButton.setOnClickListener(this);
            this.favouriteButton.setOnClickListener(this);
            // Both drawables are put into a selector built by ColorUtil2, and the setSelected call
            // in onBindViewHolder2 switches to the "select" icon for favourites. The light theme
            // uses the black unselected icon.
            if (ThemeManager.getInstance().getCurrentTheme().isLightTheme()) {
                this.favouriteButton.setImageDrawable(ColorUtil2.createSelectorDrawable(ActivityQueueList.this, new int[]{R.drawable.vector_favorite_black, R.drawable.vector_favorite_select}));
            } else {
                this.favouriteButton.setImageDrawable(ColorUtil2.createSelectorDrawable(ActivityQueueList.this, new int[]{R.drawable.vector_favorite, R.drawable.vector_favorite_select}));
            }
        }

        @Override
        public void onItemClear() {
            // Runs when a dragged row is released. It does nothing unless onItemMove actually
            // swapped rows during this drag.
            if (ActivityQueueList.this.orderChanged) {
                this.itemView.setAlpha(1.0f);
                AudioController.getInstance().clearCache();
                ActivityQueueList.this.updateInfoText();
                // In shuffle mode the list is not reloaded from the controller, and only the
                // rebind below runs.
                if (!AudioController.getInstance().getAudioMode().isShuffle()) {
                    ActivityQueueList.this.updateQueueView();
                }
                // Rebinds through updateRunnable, which retries while the RecyclerView is still
                // computing its layout instead of notifying it mid-layout.
                ActivityQueueList.this.updateRunnable.run();
                AudioController.getInstance().refreshNotification();
                AudioController.getInstance().dispatchEvent(new PlayAction(0));
            }
        }

        @Override
        public void onItemSelected() {
            // Dims the picked-up row and clears orderChanged, so each drag starts out as "not
            // moved".
            this.itemView.setAlpha(0.8f);
            ActivityQueueList.this.orderChanged = false;
        }

        public void refreshState() {
            // Only the row whose adapter position equals playingPosition gets the accent colour
            // and a visible favourite button. Every other row uses the normal colours and hides
            // the button.
            if (getAdapterPosition() == ActivityQueueList.this.adapter.playingPosition) {
                this.titleText.setTextColor(ActivityQueueList.this.adapter.playingTextColor);
                this.artistText.setTextColor(ActivityQueueList.this.adapter.playingTextColor);
                this.favouriteButton.setVisibility(View.VISIBLE);
                this.favouriteButton.setVisibility(View.VISIBLE);
                return;
            }
            this.titleText.setTextColor(ActivityQueueList.this.adapter.textColor);
            this.artistText.setTextColor(ActivityQueueList.this.adapter.subTextColor);
            this.favouriteButton.setVisibility(View.GONE);
            this.favouriteButton.setVisibility(View.GONE);
        }

        public void removeItem() {
            // Closes the swipe menu first, so the recycled view is not reused while still open.
            // The removal itself is left to AudioController, and the adapter list is not changed
            // here.
            this.swipeLayout.close();
            AudioController.getInstance().removeMusic(this.music);
        }

        @Override
        public void onClick(View view) {
            if (view == this.menuButton) {
                if (MusicSupport.isUnsupported(this.music)) {
                    ToastUtil.show(ActivityQueueList.this, R.string.music_unsupported);
                } else {
                    MusicMenuDialog2.newInstance(this.music).show(ActivityQueueList.this.getSupportFragmentManager(), null);
                }
            } else if (this.favouriteButton == view) {
                AudioController.getInstance().toggleFavorite(this.music);
            } else if (view == this.contentView) {
                // Uses the adapter position as the queue index to play. Drags keep the two orders
                // in step, so the index matches.
                AudioController.getInstance().setMusicList(null, getAdapterPosition());
            } else if (view == this.deleteButton) {
                removeItem();
            }
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // A drag starts only on ACTION_DOWN (0), and only when no layout pass or item
            // animation is running. Other events return false, so they are not consumed.
            if (ActivityQueueList.this.recyclerView.isComputingLayout() || ActivityQueueList.this.recyclerView.getItemAnimator().isRunning() || motionEvent.getAction() != 0) {
                return false;
            }
            if (!ActivityQueueList.this.recyclerView.getItemAnimator().isRunning()) {
                // Starts the drag by hand, because initView turns off long-press dragging in the
                // DragCallback.
                ActivityQueueList.this.itemTouchHelper.startDrag(this);
            }
            return true;
        }
    }

    private WrapContentLinearLayoutManager layoutManager;
    private ItemTouchHelper itemTouchHelper;
    private QueueAdapter adapter;
    /**
     * Set by onItemMove, cleared by onItemSelected and read by onItemClear.
     */
    private boolean orderChanged;
    private CoordinatorLayout coordinatorLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private TextView infoText;
    private View bannerLayout;
    private MenuItem randomModeItem;
    private MenuItem loopModeItem;
    /**
     * The last shuffle state seen. refreshIcons compares it with the controller's mode to notice
     * when shuffle is switched on or off.
     */
    private boolean randomMode;
    private Toolbar toolbar;
    private MusicRecyclerView recyclerView;
    // Refreshes the list, retrying later while the RecyclerView is computing its layout
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            if (!ActivityQueueList.this.recyclerView.isComputingLayout()) {
                ActivityQueueList.this.adapter.notifyDataSetChanged();
                return;
            }
            // Removes any pending copy before posting, so at most one retry is queued, 100 ms
            // later.
            ActivityQueueList.this.recyclerView.removeCallbacks(this);
            ActivityQueueList.this.recyclerView.postDelayed(this, 100);
        }
    };


    /**
     * Maps the repeat mode to the loop icon: 0 gives single, 1 gives circle, and any other value,
     * such as 2, gives order.
     */
    private int getModeIconRes(AudioMode audioMode) {
        int loopMode = audioMode.getRepeatMode();
        if (loopMode == 0) {
            return R.drawable.vector_queue_mode_single;
        }
        if (loopMode != 1) {
            return R.drawable.vector_queue_mode_order;
        }
        return R.drawable.vector_queue_mode_circle;
    }

    public static void launch(Context context) {
        // Refuses to open with a toast when the current song is unsupported. Otherwise it starts
        // the activity through AndroidUtil.
        if (MusicSupport.isUnsupported(AudioController.getInstance().getCurrentMusic())) {
            ToastUtil.show(context, R.string.music_unsupported);
        } else {
            AndroidUtil.start(context, ActivityQueueList.class);
        }
    }

    private void scrollToPlayingPosition() {
        // Puts the current queue index at the top of the list.
        this.layoutManager.scrollToPositionWithOffset(AudioController.getInstance().getCurrentIndex(), 0);
        this.layoutManager.setStackFromEnd(false);
    }

    /**
     * Shows "position/total", using getQueueCount() as the total and clamping the position to it.
     * For example, index 4 of 10 gives "5/10", index 12 of 10 gives "10/10", and index -1 gives
     * "0/10".
     */
    private void updateInfoText() {
        int queueCount = AudioController.getInstance().getQueueCount();
        String str = Math.min(AudioController.getInstance().getCurrentIndex() + 1, queueCount) + "/" + queueCount;
        this.infoText.setText(str);
    }

    @Override
    public void onPlayingMusicChanged(Music music) {
        if (music != null) {
            this.adapter.setPlayingPosition(AudioController.getInstance().getCurrentIndex());
            updateInfoText();
        }
    }

    @Override
    public void updateQueueView() {
        // Reloads the list from the controller, then reapplies the highlight, because setItems
        // does not change playingPosition.
        this.adapter.setItems(AudioController.getInstance().getMusicList(false));
        this.adapter.setPlayingPosition(AudioController.getInstance().getCurrentIndex());
        updateInfoText();
        boolean empty = this.adapter.getItemCount() == 0;
        // A clear empties the queue: the title drops the count that a drag put in it.
        if (empty) this.toolbar.setTitle(R.string.playing_queue_2);
        // The collapsing toolbar is the title height alone when the queue is empty, and the title
        // height plus 72dp otherwise, which leaves room for the banner.
        int height = ResourceUtil.getDimensionPixelSize(this, R.dimen.common_title_height);
        if (!empty) {
            height += DensityUtil.dp2px(this, 72.0f);
        }
        ViewGroup.LayoutParams layoutParams = this.collapsingToolbar.getLayoutParams();
        // Sets the layout params only when the height actually changes, so repeated refreshes do
        // not request a new layout.
        if (layoutParams.height != height) {
            layoutParams.height = height;
            this.collapsingToolbar.setLayoutParams(layoutParams);
        }
        // An empty queue also hides the banner and turns off the expanded title and coordinator
        // scrolling.
        this.collapsingToolbar.setTitleEnabled(!empty);
        ViewUtil.setGone(this.bannerLayout, empty);
        ViewAnimUtil.setScrollEnabled(this.coordinatorLayout, !empty);
    }

    @Override
    public boolean isSwipeEnabled() {
        return true;
    }

    @Override
    public void onThemeChanged(ThemeColors themeColors) {
        // The adapter is null until initView creates it, hence the check. Only rows are rebound
        // here; the colours kept in the adapter are not reread.
        super.onThemeChanged(themeColors);
        RecyclerView.Adapter recyclerAdapter = this.adapter;
        if (recyclerAdapter != null) {
            recyclerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Reloads the list whatever the request or result code, without updating playingPosition
        // or the info text.
        this.adapter.setItems(AudioController.getInstance().getMusicList(false));
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.add_song_to:
                if (AccessChecker.isAllowed()) {
                    if (this.adapter.getItemCount() == 0) {
                        ToastUtil.show(this, R.string.list_is_empty);
                        break;
                    } else {
                        // Passes the controller's whole queue to the playlist picker.
                        ActivityPlaylistSelect.startWithMusics(this, AudioController.getInstance().getMusicList(false));
                        break;
                    }
                }
                break;
            case R.id.clear_playing_queue:
                if (AccessChecker.isAllowed()) {
                    if (this.adapter.getItemCount() == 0) {
                        ToastUtil.show(this, R.string.list_is_empty);
                        break;
                    } else {
                        CommonDialog.newInstance(4, new ActionParams().setMusicSet(new MusicSet(-9))).show(getSupportFragmentManager(), null);
                        break;
                    }
                }
                break;
        }
        return true;
    }

    public void locatePlaying() {
        // When getQueueCount() returns 0, a toast is shown and nothing scrolls.
        if (AudioController.getInstance().getQueueCount() == 0) {
            ToastUtil.show(this, R.string.no_music_enqueue);
            return;
        }
        MusicRecyclerView musicRecyclerView = this.recyclerView;
        if (musicRecyclerView != null) {
            // Stops any fling first, so the jump to the current song is not overridden by the
            // ongoing scroll.
            musicRecyclerView.stopScroll();
            RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
            // Scrolling and the success toast happen only with a LinearLayoutManager. With any
            // other layout manager nothing is shown.
            if (layoutManager instanceof LinearLayoutManager) {
                int currentIndex = AudioController.getInstance().getCurrentIndex();
                ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(currentIndex, 0);
                ToastUtil.show(this, R.string.local_succeed);
            }
        }
    }

    @Override
    protected void initView(View view, Bundle bundle) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        this.coordinatorLayout = findViewById(R.id.coordinator_layout);
        this.collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        ThemeColors theme = ThemeManager.getInstance().getCurrentTheme();
        this.collapsingToolbar.setExpandedTitleColor(theme.getTitleColor());
        this.collapsingToolbar.setCollapsedTitleTextColor(theme.getTitleColor());
        this.toolbar = findViewById(R.id.toolbar);
        Drawable drawable = getResources().getDrawable(R.drawable.vector_menu_back);
        // Mutates the drawable before tinting, so the tint does not spread to other users of the
        // same drawable resource. The tint is MEASURED_STATE_MASK (opaque black) on light themes
        // and -1 (opaque white) on dark ones.
        drawable.mutate();
        DrawableCompat.setTintList(drawable, ColorStateList.valueOf(theme.isLightTheme() ? ViewCompat.MEASURED_STATE_MASK : -1));
        this.toolbar.setNavigationIcon(drawable);
        this.toolbar.setTitle(R.string.playing_queue_2);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityQueueList.this.onBackPressed();
            }
        });
        ToolbarUtils.limitTitleToTwoLines(this.toolbar);
        this.toolbar.inflateMenu(R.menu.menu_fragment_queue);
        this.loopModeItem = this.toolbar.getMenu().findItem(R.id.menu_loop_mode);
        this.randomModeItem = this.toolbar.getMenu().findItem(R.id.menu_random_mode);
        // This listener replaces the activity's own onMenuItemClick for the toolbar. The loop item
        // moves to PlayModeFactory.nextRightMode(), the random item to nextLeftMode(), and other
        // items are consumed without action.
        this.toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.menu_loop_mode) {
                    AudioController.getInstance().setAudioMode(PlayModeFactory.nextRightMode());
                    return true;
                } else if (menuItem.getItemId() != R.id.menu_random_mode) {
                    return true;
                } else {
                    AudioController.getInstance().setAudioMode(PlayModeFactory.nextLeftMode());
                    return true;
                }
            }
        });
        findViewById(R.id.queue_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AccessChecker.isAllowed()) {
                    if (ActivityQueueList.this.adapter.getItemCount() == 0) {
                        ToastUtil.show(ActivityQueueList.this, R.string.list_is_empty);
                        return;
                    }
                    ActivityPlaylistSelect.startWithMusics(ActivityQueueList.this, AudioController.getInstance().getMusicList(false));
                }
            }
        });
        findViewById(R.id.queue_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AccessChecker.isAllowed()) {
                    if (ActivityQueueList.this.adapter.getItemCount() == 0) {
                        ToastUtil.show(ActivityQueueList.this, R.string.list_is_empty);
                        return;
                    }
                    CommonDialog.newInstance(4, new ActionParams().setMusicSet(new MusicSet(-9))).show(ActivityQueueList.this.getSupportFragmentManager(), null);
                }
            }
        });
        this.infoText = findViewById(R.id.queue_info);
        this.bannerLayout = findViewById(R.id.queue_banner_layout);
        this.recyclerView = findViewById(R.id.recyclerview);
        this.recyclerView.setEmptyView(findViewById(R.id.layout_list_empty));
        // Orientation 1 is LinearLayoutManager.VERTICAL, not reversed.
        this.layoutManager = new WrapContentLinearLayoutManager(this, 1, false);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setHasFixedSize(true);
        this.adapter = new QueueAdapter(getLayoutInflater());
        this.recyclerView.setAdapter(this.adapter);
        // Long-press dragging is turned off, so a drag starts only from the album-image touch in
        // QueueViewHolder.onTouch.
        DragCallback dragCallback = new DragCallback(null);
        dragCallback.setLongPressDragEnabled(false);
        this.itemTouchHelper = new ItemTouchHelper(dragCallback);
        this.itemTouchHelper.attachToRecyclerView(this.recyclerView);
        // The banner fragment is added only on a fresh start; after recreation the fragment
        // manager restores it.
        if (bundle == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_banner, MainControlFragment2.newInstance(), MainControlFragment2.class.getSimpleName()).commitAllowingStateLoss();
        }
        // Records the shuffle state first, so the comparison at the end of refreshIcons does not
        // fire during this setup.
        this.randomMode = AudioController.getInstance().getAudioMode().isShuffle();
        refreshIcons();
        updateQueueView();
        scrollToPlayingPosition();
        onPlayingMusicChanged(AudioController.getInstance().getCurrentMusic());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_queue_list;
    }

    @Override
    public void refreshIcons() {
        updateInfoText();
        ThemeColors theme = ThemeManager.getInstance().getCurrentTheme();
        AudioMode audioMode = AudioController.getInstance().getAudioMode();
        Drawable drawable = getResources().getDrawable(getModeIconRes(audioMode));
        drawable.mutate();
        DrawableCompat.setTintList(drawable, ColorStateList.valueOf(theme.isLightTheme() ? ViewCompat.MEASURED_STATE_MASK : -1));
        this.loopModeItem.setIcon(drawable);
        Drawable icon = this.randomModeItem.getIcon();
        icon.mutate();
        if (audioMode.isShuffle()) {
            DrawableCompat.setTintList(icon, ColorStateList.valueOf(theme.isLightTheme() ? ViewCompat.MEASURED_STATE_MASK : -1));
        } else {
            DrawableCompat.setTintList(icon, ColorStateList.valueOf(theme.isLightTheme() ? Integer.MIN_VALUE : -2130706433));
        }
        this.randomModeItem.setIcon(icon);
        boolean shuffle = audioMode.isShuffle();
        // When shuffle has flipped since the last call, the highlight and info text are recomputed
        // from the controller's current index.
        if (this.randomMode != shuffle) {
            this.randomMode = shuffle;
            onPlayingMusicChanged(AudioController.getInstance().getCurrentMusic());
        }
    }
}
