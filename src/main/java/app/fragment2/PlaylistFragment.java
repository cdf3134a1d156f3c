/*
 * Shows the playlist screen as a RecyclerView: a header row, four built-in sets, a title row, then
 * the user's playlists. loadData builds the list from MusicDatabase, and onDataLoaded passes that
 * list to PlaylistAdapter. The adapter maps adapter positions onto list indices with offsets that
 * step over the header, title and spacer rows. Dragging a playlist row swaps two entries,
 * renumbers every set's sort value and writes the new order on a background runner. The scroll
 * position is stored in ArgumentStore before an album screen opens and is read back after each
 * load.
 */
package app.fragment2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import recycler.BaseAdapter2;
import recycler.DragCallback;
import app.drag.DragTouchViewHolder;
import app.drag.ItemMoveListener;
import base.MainFragment;
import image.AlbumArtLoader;
import image.ImageOptions;
import app.dialog.MusicSetOperationDialog;
import app.dialog.NewPlaylistDialog;
import app.dialog.SortMenuDialog;
import app.event.RefreshEvent;
import app.event.ReloadEvent;
import app.music.popup.PlaylistMenuPopup;
import app.settings2.MusicSetUtil;
import data.AsyncRunner;
import data.MusicDatabase;
import theme.ThemeColors;
import app.theme.ThemeManager;
import util.ArgumentStore;
import util.FeatureCheck;
import util.ListUtils;
import util.MainThreadExecutor;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.MusicSetBindable;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mp3player.theme.music.player.R;

import ui.equalizer.EmptyViewHelper;

public class PlaylistFragment extends MainFragment {
    private MusicRecyclerView recyclerView;
    private PlaylistAdapter adapter;
    /**
     * Kept as a field because saveScrollPosition reads the first attached child through it and
     * restoreScrollPosition scrolls with it.
     */
    private LinearLayoutManager layoutManager;
    private EmptyViewHelper emptyHelper;

    public static PlaylistFragment newInstance() {
        return new PlaylistFragment();
    }

    /**
     * Records the first attached row's adapter position and its top edge, which is negative when
     * that row is partly scrolled off. Nothing is written at the very top (position 0, offset 0)
     * or when no row is attached. restoreScrollPosition reads the same two keys.
     */
    private void saveScrollPosition() {
        View view = layoutManager.getChildAt(0);
        if (view != null) {
            int top = view.getTop();
            int firstVisiblePosition = layoutManager.getPosition(view);
            if (!(top == 0 && firstVisiblePosition == 0)) {
                ArgumentStore.put("FragmentPlaylist_lastOffset", top);
                ArgumentStore.put("FragmentPlaylist_lastPosition", firstVisiblePosition);
            }
        }
    }

    @Override
    public void onMusicChanged(Music music) {
        super.onMusicChanged(music);
        MainThreadExecutor.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A count above 4 means the header and all four built-in rows exist, so list
                // indices 2 and 3 (recently played and most played) can be read. Their rows sit at
                // adapter positions 3 and 4, one past the list index because of the header row.
                if (adapter.getItemCount() > 4) {
                    MusicDatabase.getInstance().refreshMusicSet((MusicSet) adapter.items.get(2));
                    MusicDatabase.getInstance().refreshMusicSet((MusicSet) adapter.items.get(3));
                    adapter.notifyItemChanged(3);
                    adapter.notifyItemChanged(4);
                }
            }
        }, 500);

    }

    /**
     * initViews and RefreshEvent both come here, so both lead to a full reloadData.
     */
    @Override
    public void reload() {
        reloadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_playlist;
    }

    @Override
    public void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.recyclerview);
        adapter = new PlaylistAdapter(inflater);
        layoutManager = new WrapContentLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        emptyHelper = new EmptyViewHelper(recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        // The progress indicator stays visible until onDataLoaded hides it after the load
        // finishes.
        emptyHelper.setProgressVisible(true);
        // Only the user playlists below the custom title row can be dragged
        new ItemTouchHelper(new DragCallback(new DragCallback.DragFilter() {
            @Override
            public boolean canDrag(int position) {
                // Positions 0 to 5 hold the header, the four built-in sets and the title row, so
                // none of them can be picked up.
                return position > 5;
            }
        })).attachToRecyclerView(recyclerView);
        reload();

        // Posted so onContentReady runs on a later pass of the main thread's queue, after
        // initViews has returned.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                ((BaseActivity) activity).onContentReady();
            }
        });
    }

    @Override
    protected void onDataLoaded(Object tag, Object loadData) {
        emptyHelper.setProgressVisible(false);
        if (adapter != null) {
            // The list from loadData holds the four built-in sets first and the user playlists
            // after them.
            adapter.setData((List) loadData);
        }
        // Restoring after setData means the saved position refers to rows that now exist.
        restoreScrollPosition();
    }

    @Override
    public void onIndexChanged(MusicSetBindable bindable, RecyclerLocationView locationView) {
        super.onIndexChanged(bindable, locationView);
        if (bindable != null) {
            bindable.bind(null, null);
        }
    }

    @Override
    public void showMenu(View anchorView) {
        // The popup receives the adapter's own list, built-in sets included; that list is null
        // until the first load completes.
        new PlaylistMenuPopup((BaseActivity) activity, adapter.items).show(anchorView);
    }

    /**
     * The order of adds here is what the adapter and onMusicChanged rely on: indices 0 to 3 are
     * favourites, recently added, recently played and most played, and user playlists start at
     * index 4. The favourites set takes its count from getSetCount(1), while the other three are
     * filled in by refreshMusicSet.
     */
    @Override
    protected List loadData(Object tag) {
        MusicSet myFavorite = MusicSetUtil.createFavoriteSet(activity);
        myFavorite.setMusicCount(MusicDatabase.getInstance().getSetCount(1));

        MusicSet recentAddSet = MusicSetUtil.createRecentAddSet(activity);
        MusicDatabase.getInstance().refreshMusicSet(recentAddSet);

        MusicSet recentPlaySet = MusicSetUtil.createRecentPlaySet(activity);
        MusicDatabase.getInstance().refreshMusicSet(recentPlaySet);

        MusicSet mostPlayedSet = MusicSetUtil.createMostPlayedSet(activity);
        MusicDatabase.getInstance().refreshMusicSet(mostPlayedSet);
        List sets = MusicDatabase.getInstance().getPlaylists(false);

        // The capacity makes room for the four built-in sets on top of the user playlists.
        List list = new ArrayList(sets.size() + 4);
        list.add(myFavorite);
        list.add(recentAddSet);
        list.add(recentPlaySet);
        list.add(mostPlayedSet);
        list.addAll(sets);
        return list;
    }

    /**
     * Both keys must be present, or the scroll stays where the layout put it. Example: position 7
     * with offset -40 places row 7 forty pixels above the top edge.
     */
    protected void restoreScrollPosition() {
        Object firstVisiblePosition = ArgumentStore.get("FragmentPlaylist_lastPosition", true);
        Object lastViewTop = ArgumentStore.get("FragmentPlaylist_lastOffset", true);
        if (firstVisiblePosition != null && lastViewTop != null) {
            int firstVisibleIndex = (Integer) firstVisiblePosition;
            int lastViewTop2 = (Integer) lastViewTop;
            layoutManager.scrollToPositionWithOffset(firstVisibleIndex, lastViewTop2);
        }
    }

    /**
     * Rebinding every row reapplies the theme, because onBindViewHolder calls
     * ThemeManager.applyTheme on every holder except the spacer.
     */
    @Override
    public void onThemeChanged(ThemeColors themeColors) {
        super.onThemeChanged(themeColors);
        emptyHelper.applyTheme(themeColors);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Both events end in reloadData, since reload only forwards to it.
     */
    @Override
    public void onEvent(Object message) {
        if (message instanceof ReloadEvent) {
            reloadData();
        } else if (message instanceof RefreshEvent) {
            reload();
        }
    }

    /**
     * Adapter positions map onto items as follows: 0 is the header, 1 to 4 are list indices 0 to
     * 3, 5 is the title row, and from 6 on the index is the position minus 2. The last row is a
     * spacer once user playlists exist. With six items the count is 9: header, four built-in rows,
     * title, two playlists at positions 6 and 7, and the spacer at 8.
     */
    private class PlaylistAdapter extends RecyclerView.Adapter implements ItemMoveListener {
        private List items;
        private LayoutInflater inflater;

        PlaylistAdapter(LayoutInflater inflater) {
            super();
            this.inflater = inflater;
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // Adapter positions are shifted against the list by the header and title rows
            fromPosition -= 2;
            toPosition -= 2;
            // Example: dragging from position 6 to position 7 swaps list indices 4 and 5.
            if (items != null && fromPosition < items.size() && toPosition < items.size()) {
                Collections.swap(items, fromPosition, toPosition);
                // The background write gets a snapshot copy, so later swaps on the main thread do
                // not reorder the list it iterates. The MusicSet objects themselves are shared
                // between both lists.
                final List list = new ArrayList(items);
                // Every set gets sort i + 1 from its new index, the built-in sets included, so the
                // first user playlist gets 5.
                for (int i = 0, N = list.size(); i < N; i++) {
                    ((MusicSet) list.get(i)).setSort(i + 1);
                }
                AsyncRunner.execute(new Runnable() {
                    @Override
                    public void run() {
                        MusicDatabase.getInstance().updatePlaylistSort(list);
                    }
                });
            }
        }

        /**
         * Keeps the given list itself rather than a copy, and onItemMove later swaps entries in
         * this same list.
         */
        public void setData(List list) {
            this.items = list;
            notifyDataSetChanged();
        }

        /**
         * Example: four items give 5 rows (the header and the built-in sets, with no title or
         * spacer), and six items give 9.
         */
        @Override
        public int getItemCount() {
            // Header row, plus the custom title row and a bottom spacer once user playlists exist
            return items != null ? (items.size() > 4 ? items.size() + 3 : items.size() + 1) : 0;
        }

        /**
         * The type numbers pair with onCreateViewHolder: 5 is the header, 6 the title, 1 a
         * playlist, 2 the spacer and 0 a built-in set. Position 5 exists only when the list has
         * more than four items, so the title row never shows for the built-in sets alone.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 5;
            } else if (position == 5) {
                return 6;
            }

            if (position > 5) {
                if (position == getItemCount() - 1) {
                    return 2;
                }
                return 1;
            }
            return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int itemViewType = holder.getItemViewType();
            // The spacer returns before theming because its holder has no content to fill.
            if (itemViewType == 2) {
                return;
            }
            ThemeManager.getInstance().applyTheme(holder.itemView);
            // Positions 1 to 4 read index position - 1, and later playlist rows read position - 2
            // to step over the header and title. For example, position 4 binds index 3 and
            // position 6 binds index 4.
            if (holder instanceof CustomTitleViewHolder) {
                ((CustomTitleViewHolder) holder).bindTitle(ListUtils.size(items));
            } else if (holder instanceof ShuffleViewHolder) {
                ((ShuffleViewHolder) holder).bindCount(ListUtils.size(items));
            } else {
                ((AlbumViewHolder) holder).bind((MusicSet) items.get(position <= 4 ? position - 1 : position - 2));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 5) {
                return new ShuffleViewHolder(inflater.inflate(R.layout.fragment_playlist_item_random, parent, false));
            } else if (viewType == 6) {
                return new CustomTitleViewHolder(inflater.inflate(R.layout.fragment_playlist_item_custom_title, parent, false));
            } else if (viewType == 2) {
                return new SpaceViewHolder(inflater.inflate(R.layout.fragment_play_list_space_item, parent, false));
            }
            // Types 0 and 1 both fall through to here, so built-in sets and user playlists share
            // AlbumViewHolder.
            return new AlbumViewHolder(inflater.inflate(R.layout.fragment_album_list_item, parent, false));
        }
    }

    /**
     * Row for one MusicSet. The drag callbacks dim it to 0.8 alpha while it is held and restore
     * full alpha when it is released.
     */
    private class AlbumViewHolder extends BaseAdapter2.BaseViewHolder implements DragTouchViewHolder, View.OnClickListener {

        ImageView albumView;
        ImageView menuView;
        TextView titleView;
        TextView artistView;
        MusicSet musicSet;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            albumView = itemView.findViewById(R.id.music_item_album);
            menuView = itemView.findViewById(R.id.music_item_menu);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            menuView.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onItemClear() {
            itemView.setAlpha(1f);
        }

        @Override
        public void onItemSelected() {
            itemView.setAlpha(0.8f);
        }

        void bind(MusicSet data) {
            musicSet = data;
            // Sets with an id above 1 get their art through loadSetArt, with default image 2 as
            // the fallback. Ids of 1 or less show the default image for their own id.
            if (data.getId() > 1) {
                AlbumArtLoader.loadSetArt(albumView, data, ImageOptions.getDefaultImage(2,false), true);
            } else {
                AlbumArtLoader.loadImage(albumView, ImageOptions.getDefaultImage(data.getId(),false));
            }
            artistView.setText(MusicSetUtil.getTrackCountText(data.getMusicCount()));
            titleView.setText(data.getName());
            // Reset because a recycled holder may still carry the 0.8 alpha from a drag.
            itemView.setAlpha(1f);
        }

        @Override
        public void onClick(View v) {
            if (v == menuView) {
                // The set menu opens only when FeatureCheck.isAvailable() is true; otherwise the
                // tap does nothing.
                if (FeatureCheck.isAvailable()) {
                    MusicSetOperationDialog.newInstance(musicSet).show(getActivityFragmentManager(), null);
                }
            } else {
                // Saving first lets the next load restore this scroll position after the album
                // screen closes.
                saveScrollPosition();
                ActivityAlbumMusic.launch(activity, musicSet, false, false);
            }
        }
    }

    private class SpaceViewHolder extends RecyclerView.ViewHolder {
        public SpaceViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Header row, with buttons to add a playlist, open the sort dialog and show the playlist
     * popup.
     */
    private class ShuffleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView addButton, moreButton ;
        private TextView shuffleCountView, shuffleNameView;
        private ImageView sortButton ;


        public ShuffleViewHolder(View itemView) {
            super(itemView);
            shuffleNameView = itemView.findViewById(R.id.music_item_shuffle_name);
            shuffleCountView = itemView.findViewById(R.id.music_item_shuffle_count);
            addButton = itemView.findViewById(R.id.main_playlist_add);
            sortButton = itemView.findViewById(R.id.main_playlist_sort);
            addButton.setImageResource(R.drawable.vector_music_item_add);
            moreButton = itemView.findViewById(R.id.main_playlist_more);
            moreButton.setOnClickListener(this);
            sortButton.setOnClickListener(this);
            shuffleNameView.setText(R.string.playlists);
            addButton.setOnClickListener(this);
        }
        public void bindCount(int count) {
            shuffleCountView.setText(count + " ");
        }
        @Override
        public void onClick(View v) {
            if (v == addButton) {
                // The add and sort dialogs are both given 0 as their argument. The more button
                // opens the same popup as showMenu.
                NewPlaylistDialog.newInstanceForTarget(0).show(getActivityFragmentManager(), null);
            }else if (v == moreButton) {
                new PlaylistMenuPopup((BaseActivity) activity,adapter.items).show(v);
            }else  if (v == sortButton ) {
                SortMenuDialog.newInstance(0).show(getActivityFragmentManager(), null);
            }
        }


    }

    private class CustomTitleViewHolder extends RecyclerView.ViewHolder {
        private TextView customTitleView;

        public CustomTitleViewHolder(View itemView) {
            super(itemView);
            customTitleView = itemView.findViewById(R.id.custom_title);
        }

        public void bindTitle(int count) {
            // Subtracts the four built-in sets from the count it is given, so a count of 6 shows
            // "(2)".
            customTitleView.setText("(" + (count - 4) + ")");
        }
    }
}
