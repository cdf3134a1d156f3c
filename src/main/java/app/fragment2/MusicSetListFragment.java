/*
 * Lists the music sets of one category (setId) in a RecyclerView, as a list or a grid, with a
 * header row, ad rows and, for the folder category, a footer row. initViews builds an
 * AdPositionMapper that converts between adapter positions and data indices, then the adapter,
 * layout manager, empty-state helper and index bar, and finally starts reloadData. loadData reads
 * the sets from MusicDatabase; onDataLoaded hands them to the adapter, toggles the empty view and
 * restores the last saved scroll position. The mapper, the adapter's gridMode flag and the layout
 * manager must agree, so view-mode and orientation changes go through updateLayoutManager or
 * onConfigurationChanged. Music, set, directory and hidden-folder events trigger a reload.
 */
package app.fragment2;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import recycler.BaseAdapter2;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityHiddenFolders;
import com.prisario.music.activity.ActivityMusicDirectory;
import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.MusicSetBindable;
import app.effect.SpacingItemDecoration;
import com.prisario.music.view.index.IndexBarHelper;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.recycle.MusicRecyclerView;

import java.io.File;
import java.util.List;

import mp3player.theme.music.player.R;

import app.dialog.MusicSetOperationDialog;
import app.dialog.SortMenuDialog;

import app.music.popup.MusicSetEditPopup;

import adapter.BaseRecyclerAdapter;

import ui.equalizer.EmptyViewHelper;
import ui.equalizer.FolderFooterHolder;

import util.FeatureCheck;
import app.util.ScreenUtil;
import util.DensityUtil;
import util.FileUtils;
import util.ArgumentStore;
import util.ViewUtil;
import util.ListUtils;

import app.settings2.AdPositionMapper;
import app.settings2.MusicPreferences;
import app.settings2.MusicSetUtil;
import app.settings2.TextAlignUtils;
import app.settings2.AdManager;

import config.AppFlags;
import data.MusicDatabase;
import event.MusicChangedEvent;
import app.event.DirectoryEvent;
import app.event.HiddenFoldersEvent;
import app.event.MusicSetChangedEvent;
import base.MainFragment;
import image.AlbumArtLoader;
import image.ImageOptions;
import theme.ThemeColors;
import app.theme.ThemeManager;

public class MusicSetListFragment extends MainFragment {
    /**
     * The category of sets shown, -5 when no argument is given. bindCount labels -5, -6, -4 and -8
     * with the album, folder, artist and genre plurals. Category -6 also gets synthetic directory
     * and hidden-folder entries plus a footer row.
     */
    private int setId;
    /**
     * Kept so the current spacing can be removed before a new one is added; without that,
     * decorations would stack on every layout or orientation change.
     */
    private RecyclerView.ItemDecoration itemDecoration;
    private RecyclerView.LayoutManager layoutManager;
    private SetListAdapter adapter;
    private EmptyViewHelper emptyStateHelper;
    private MusicRecyclerView recyclerView;
    private IndexBarHelper indexHelper;
    /**
     * Always set to true in initViews, which gives the mapper one leading header slot.
     */
    private boolean useHeaders;
    private AdPositionMapper sectionHelper;

    /**
     * Spacing is 16dp by 8dp in landscape and 2dp by 2dp in portrait. getItemHeight uses the same
     * values when it sizes grid cells.
     */
    private void addSpacingDecoration() {
        int horizontalSpace;
        int verticalSpace;
        if (landscape) {
            horizontalSpace = DensityUtil.dp2px(activity, 16.0F);
            verticalSpace = DensityUtil.dp2px(activity, 8.0F);
        } else {
            horizontalSpace = DensityUtil.dp2px(activity, 2.0F);
            verticalSpace = DensityUtil.dp2px(activity, 2.0F);
        }
        itemDecoration = new SpacingItemDecoration(horizontalSpace, verticalSpace, false);
        recyclerView.addItemDecoration(itemDecoration);
    }

    public static MusicSetListFragment newInstance(int setId) {
        MusicSetListFragment fragment = new MusicSetListFragment();
        final Bundle args = new Bundle();
        args.putInt("setId", setId);
        fragment.setArguments(args);
        return fragment;
    }

    private int getSectionMode() {
        return useHeaders ? 1 : 0;
    }

    /**
     * Reads the position and offset saved by saveScrollPosition. The keys are shared by every
     * instance, so returning from any opened set restores that spot. Both values must be present,
     * or the list stays where it is. Called after each data load and on resume.
     */
    private void restoreScrollPosition() {
        Object position = ArgumentStore.get("FragmentAlbum_lastPosition", true);
        Object offset = ArgumentStore.get("FragmentAlbum_lastOffset", true);
        if (position != null && offset != null) {
            int scrollPosition = (int) position;
            int scrollOffset = (int) offset;
            if (layoutManager instanceof LinearLayoutManager) {
                ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(scrollPosition, scrollOffset);
            } else {
                ((GridLayoutManager) layoutManager).scrollToPositionWithOffset(scrollPosition, scrollOffset);
            }
        }
    }

    /**
     * Records the adapter position and pixel top of the first attached child. A list at its very
     * top (position 0, offset 0) saves nothing, so any earlier saved values stay in the store.
     */
    private void saveScrollPosition() {
        View firstChild = layoutManager.getChildAt(0);
        if (firstChild != null) {
            int offset = firstChild.getTop();
            int position = layoutManager.getPosition(firstChild);
            if (offset != 0 || position != 0) {
                ArgumentStore.put("FragmentAlbum_lastOffset", offset);
                ArgumentStore.put("FragmentAlbum_lastPosition", position);
            }
        }
    }

    /**
     * For the folder category (-6) the directory entry goes first and the hidden-folders entry
     * last, each only when its preference (default true) is on. HeaderViewHolder.bindCount
     * subtracts them again using the same preferences.
     */
    @Override
    protected ListData loadData(Object o) {
        ListData data = new ListData();
        data.musicSets = MusicDatabase.getInstance().getMusicSets(setId);
        if (setId == -6) {
            if (MusicPreferences.getInstance().getBoolean("show_directory", true)) {
                data.musicSets.add(0, MusicSetUtil.createMusicDirectorySet(activity));
            }
            if (MusicPreferences.getInstance().getBoolean("show_hidden_folders", true)) {
                data.musicSets.add(MusicSetUtil.createHiddenFoldersSet(activity));
            }
        }
        data.hiddenSets = MusicDatabase.getInstance().getSetCount(-1);
        return data;
    }

    public void reload() {
        reloadData();
    }

    /**
     * Rebuilds the layout for the stored view mode. The old decoration is always removed first,
     * and only the grid adds new spacing. The adapter must already exist, which is why initViews
     * creates it before calling this. indexHelper is still null on that first call and is skipped.
     */
    public void updateLayoutManager() {
        if (recyclerView != null) {
            // The view mode chosen for this set (ViewModePopup): 1 is a grid, else a list
            boolean grid = MusicPreferences.getInstance().trackSortFlag(setId) == 1;
            if (itemDecoration != null) recyclerView.removeItemDecoration(itemDecoration);
            if (grid) {
                addSpacingDecoration();
                GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, landscape ? 3 : 2);
                // Header and ad rows span the whole width, and each set takes one cell. Example:
                // in portrait with 2 spans, the header at position 0 gets span 2.
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int i) {
                        return sectionHelper.isLeadingAd(i) || sectionHelper.isAdPosition(i) ? gridLayoutManager.getSpanCount() : 1;
                    }
                });
                layoutManager = gridLayoutManager;
                adapter.setGridMode(true);
            } else {
                recyclerView.setPadding(0, 0, 0, 0);
                layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
                adapter.setGridMode(false);
            }
            recyclerView.setLayoutManager(layoutManager);
            if (indexHelper != null) indexHelper.refresh();
        }
    }

    /**
     * Stores the chosen mode for this set id, then rebuilds the layout.
     */
    public void setSortMode(int mode) {
        MusicPreferences.getInstance().setViewAs(setId, mode);
        updateLayoutManager();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_recyclerview;
    }

    @Override
    public void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        Bundle args = getArguments();
        useHeaders = true;
        if (args != null) {
            setId = args.getInt("setId", -5);
        } else {
            setId = -5;
        }
        sectionHelper = new AdPositionMapper(activity, true);
        sectionHelper.setLeadingCount(getSectionMode());
        // The folder category gets one trailing slot, filled by the folder footer row.
        if (setId == -6) sectionHelper.setTrailingCount(1);
        recyclerView = view.findViewById(R.id.recyclerview);
        adapter = new SetListAdapter(inflater);
        adapter.setHasStableIds(true);
        updateLayoutManager();
        recyclerView.setAdapter(adapter);
        emptyStateHelper = new EmptyViewHelper(recyclerView, view.findViewById(R.id.layout_list_empty));
        emptyStateHelper.setShowExtraText(true);
        emptyStateHelper.setShowButton(true);
        emptyStateHelper.setButtonText(((BaseActivity) activity).getString(R.string.rescan_library));
        emptyStateHelper.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScanMusicActivity.start(activity, true);
            }
        });
        RecyclerIndexBar recyclerIndexBar = view.findViewById(R.id.recyclerview_index);
        indexHelper = new IndexBarHelper(recyclerView, recyclerIndexBar);
        indexHelper.setPositionMapper(sectionHelper);
        // The progress indicator stays visible until onDataLoaded hides it.
        emptyStateHelper.setProgressVisible(true);
        reload();
    }

    @Override
    protected void onDataLoaded(Object loadingParam, Object result) {
        emptyStateHelper.setProgressVisible(false);
        ListData listData = (ListData) result;
        if (adapter != null) {
            adapter.setData(listData.musicSets);
            if (adapter.getItemCount() == 0) {
                emptyStateHelper.showEmpty();
            } else {
                emptyStateHelper.showRecycler();
            }
            indexHelper.setData(setId, listData.musicSets);
        }

        restoreScrollPosition();
    }

    @Override
    public void onIndexChanged(MusicSetBindable bindable, RecyclerLocationView view) {
        // After the base handling, the bindable is bound to null values.
        super.onIndexChanged(bindable, view);
        if (bindable != null) {
            bindable.bind(null, null);
        }
    }

    @Override
    public void showMenu(View anchor) {
        new MusicSetEditPopup((BaseActivity) activity, setId, adapter.items).show(anchor);
    }

    @Override
    public void onThemeChanged(ThemeColors themeColors) {
        super.onThemeChanged(themeColors);
        emptyStateHelper.applyTheme(themeColors);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (adapter != null && adapter.gridMode) {
            if (itemDecoration != null) recyclerView.removeItemDecoration(itemDecoration);
            addSpacingDecoration();
            if (layoutManager instanceof GridLayoutManager) {
                ((GridLayoutManager) layoutManager).setSpanCount(landscape ? 3 : 2);
            }
        }
    }

    @Override
    public void onDestroyView() {
        sectionHelper.destroyAds();
        indexHelper.release();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        restoreScrollPosition();
    }

    @Override
    public void onEvent(Object message) {
        if (!(message instanceof MusicChangedEvent || message instanceof MusicSetChangedEvent || message instanceof DirectoryEvent || message instanceof HiddenFoldersEvent)) return;
        reloadData();
    }

    /**
     * Adapter positions include the header, ad and footer slots from sectionHelper, while items
     * holds only data, so every data access goes through toDataPosition.
     */
    private class SetListAdapter extends BaseRecyclerAdapter {
        private boolean gridMode;
        private List items;
        private LayoutInflater inflater;

        SetListAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        protected int getItemHeight(int type) {
            if (type == 2) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof GridLayoutManager) {
                    // Grid items take their height from the column width
                    int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
                    int horizontalSpace;
                    int verticalSpace;
                    if (landscape) {
                        horizontalSpace = DensityUtil.dp2px(activity, 16.0F);
                        verticalSpace = DensityUtil.dp2px(activity, 8.0F);
                    } else {
                        horizontalSpace = DensityUtil.dp2px(activity, 2.0F);
                        verticalSpace = DensityUtil.dp2px(activity, 2.0F);
                    }
                    return ScreenUtil.getScreenWidth(activity) / spanCount - horizontalSpace * 2 + verticalSpace * 2 + DensityUtil.dp2px(activity, 64.0F);
                }
            }
            return AppFlags.getListItemHeight(activity);
        }

        @Override
        public int getItemCount() {
            return sectionHelper.toTotalCount(ListUtils.size(items));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            if (sectionHelper.isLeadingAd(position)) return 10;
            if (sectionHelper.isAdPosition(position)) return 5000;
            if (sectionHelper.isTrailingAd(position, ListUtils.size(items))) return 12;
            return gridMode ? 2 : super.getItemViewType(position);
        }

        public void setData(List items) {
            this.items = items;
            notifyDataSetChanged();
        }

        /**
         * Does not notify the adapter; updateLayoutManager follows it by setting a new layout
         * manager.
         */
        void setGridMode(boolean isGrid) {
            this.gridMode = isGrid;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder.getItemViewType() != 5000 && holder.getItemViewType() != 12) {
                if (holder.getItemViewType() == 10) {
                    ((HeaderViewHolder) holder).bindCount(ListUtils.size(items));
                } else {
                    SetViewHolder setHolder = (SetViewHolder) holder;
                    setHolder.bind((MusicSet) items.get(sectionHelper.toDataPosition(position)));
                }

                ThemeManager.getInstance().applyTheme(holder.itemView);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 5000) {
                AdPositionMapper.AdViewHolder adHolder = new AdPositionMapper.AdViewHolder(sectionHelper.createAdContainer(R.layout.layout_native_banner_item));
                adHolder.bindStyle(ThemeManager.getInstance().getCurrentTheme());
                return adHolder;
            }
            if (viewType == 12) {
                FolderFooterHolder footerHolder = new FolderFooterHolder(inflater.inflate(R.layout.fragment_folder_footer, parent, false));
                footerHolder.bind(ThemeManager.getInstance().getCurrentTheme());
                return footerHolder;
            }
            if (viewType == 10) {
                return new HeaderViewHolder(inflater.inflate(R.layout.fragment_album_header, parent, false));
            }
            int layout;
            if (gridMode) {
                layout = R.layout.fragment_album_grid_item;
            } else {
                layout = MusicSetListFragment.this.setId == -6 ? R.layout.fragment_folder_list_item : R.layout.fragment_album_list_item;
            }
            return new SetViewHolder(inflater.inflate(layout, parent, false));
        }
    }

    /**
     * The result of loadData passed to onDataLoaded; musicSets may include the synthetic folder
     * entries.
     */
    private class ListData {
        List musicSets;
        int hiddenSets;
    }

    private class HeaderViewHolder extends BaseAdapter2.BaseViewHolder implements View.OnClickListener {
        TextView countView;
        ImageView sortButton;
        ImageView selectAllButton;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            countView = itemView.findViewById(R.id.count_tv);
            sortButton = itemView.findViewById(R.id.image_sort_by);
            sortButton.setOnClickListener(this);
            selectAllButton = itemView.findViewById(R.id.image_select_all);
            selectAllButton.setOnClickListener(this);
            TextAlignUtils.alignRtl(countView);
        }

        /**
         * For category -6 the entries added by loadData are taken off again. Example: 12 items
         * with both preferences on shows 10 with the folder plural. Categories other than -5, -6,
         * -4 and -8 show only the number.
         */
        public void bindCount(int count) {
            if (setId == -6) {
                if (MusicPreferences.getInstance().getBoolean("show_directory", true)) {
                    count--;
                }
                if (MusicPreferences.getInstance().getBoolean("show_hidden_folders", true)) {
                    count--;
                }
            }
            String s = String.valueOf(count);
            if (setId == -5) {
                s += " " + ((BaseActivity) activity).getResources().getQuantityString(R.plurals.plurals_album, count);
            } else if (setId == -6) {
                s += " " + ((BaseActivity) activity).getResources().getQuantityString(R.plurals.plurals_folder, count);
            } else if (setId == -4) {
                s += " " + ((BaseActivity) activity).getResources().getQuantityString(R.plurals.plurals_artist, count);
            } else if (setId == -8) {
                s += " " + ((BaseActivity) activity).getResources().getQuantityString(R.plurals.plurals_genre, count);
            }
            countView.setText(s);
        }

        @Override
        public void onClick(View v) {
            if (v == selectAllButton) {
                ActivityMusicSetEdit.start(activity, setId, adapter.items, null, 0);
            } else if (v == sortButton) {
                SortMenuDialog.newInstance(setId).show(((BaseActivity) activity).getSupportFragmentManager(), null);
            }
        }
    }

    private class SetViewHolder extends BaseAdapter2.BaseViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView albumImage;
        ImageView menuButton;
        TextView titleView;
        TextView artistView;
        TextView descView;
        MusicSet musicSet;

        public SetViewHolder(View itemView) {
            super(itemView);
            albumImage = itemView.findViewById(R.id.music_item_album);
            menuButton = itemView.findViewById(R.id.music_item_menu);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            descView = itemView.findViewById(R.id.music_item_des);
            TextAlignUtils.alignRtl(titleView, artistView);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            menuButton.setOnClickListener(this);
            // Album subtitles are cut in the middle; others are cut at the end.
            if (setId == -5) {
                artistView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            } else {
                artistView.setEllipsize(TextUtils.TruncateAt.END);
            }
        }

        /**
         * A set whose own id is -6 is a folder whose name is a path: the title shows the last path
         * segment and the subtitle the full path, so /music/Rock gives Rock. Its art comes from
         * the path key, and its description shows the song count. Sets with ids -14 and -16, which
         * open the hidden-folders and directory screens on click, hide the subtitle, menu and
         * description and get 12dp of right padding on the title. Padding and visibility are set
         * on every bind, so recycled holders do not keep them.
         */
        void bind(MusicSet sourceMusicSet) {
            musicSet = sourceMusicSet;
            if (sourceMusicSet.getId() == -6) {
                AlbumArtLoader.loadSetArt(albumImage, sourceMusicSet, ImageOptions.forFolder(FileUtils.getPathKey(sourceMusicSet.getName())), !adapter.gridMode);
                titleView.setText(new File(sourceMusicSet.getName()).getName());
            } else {
                AlbumArtLoader.loadSetArt(albumImage, sourceMusicSet, ImageOptions.getDefaultImage(sourceMusicSet.getId(), adapter.gridMode), !adapter.gridMode);
                titleView.setText(sourceMusicSet.getName());
            }
            if (sourceMusicSet.getId() == -6) {
                artistView.setText(sourceMusicSet.getName());
                if (descView != null) descView.setText(MusicSetUtil.getSongCountText(sourceMusicSet.getMusicCount()));
            } else {
                artistView.setText(MusicSetUtil.getSetTitle(sourceMusicSet));
            }
            boolean hidden = sourceMusicSet.getId() == -14 || sourceMusicSet.getId() == -16;
            int leftPadding = hidden ? DensityUtil.dp2px(activity, 12.0F) : 0;
            titleView.setPadding(0, 0, leftPadding, 0);
            ViewUtil.setGone(artistView, hidden);
            ViewUtil.setGone(menuButton, hidden);
            if (descView != null) {
                ViewUtil.setGone(descView, hidden);
            }
        }

        @Override
        public void onClick(View v) {
            if (v == menuButton) {
                if (FeatureCheck.isAvailable()) {
                    MusicSetOperationDialog.newInstance(musicSet).show(getActivityFragmentManager(), null);
                }
            } else {
                saveScrollPosition();
                if (musicSet.getId() == -14) {
                    ActivityHiddenFolders.start(activity);
                } else if (musicSet.getId() == -16) {
                    ActivityMusicDirectory.start(activity);
                } else {
                    boolean showCover = musicSet.getId() == -5 || musicSet.getId() == -4 || musicSet.getId() == -8 || musicSet.getId() == -6;
                    ActivityAlbumMusic.launch(activity, musicSet, false, showCover);
                }
                AdManager.showInterstitial(activity, true);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (musicSet.getId() != -14 && musicSet.getId() != -16) {
                ActivityMusicSetEdit.start(activity, setId, adapter.items, musicSet, v.getTop());
            }
            return true;
        }
    }
}
