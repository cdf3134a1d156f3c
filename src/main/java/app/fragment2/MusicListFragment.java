/*
 * Lists the tracks of one MusicSet in a RecyclerView, where extra rows (a header, a native ad
 * header for set -4, ad slots) sit around the tracks and AdPositionMapper converts between adapter
 * positions and list indices. initViews resolves the set, picks a layout manager, sets up the
 * empty state, drag reordering and the index bar, then reloads; loadData builds a ListData that
 * onDataLoaded pushes into the adapter. The playing track is tracked as an adapter position and
 * redrawn through payload rebinds. Drag moves swap the list in memory, and saveOrder persists them
 * off the UI thread and dispatches an event that reloads the list.
 */
package app.fragment2;

import app.core.AudioController;
import app.core.MusicSupport;

import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.ActivityMusicSelect;
import com.prisario.music.activity.MainTestActivity;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.MusicSetBindable;
import com.prisario.music.view.NativeAdController;
import com.prisario.music.view.PlayStateView;
import com.prisario.music.view.index.IndexController;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.AndroidUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mp3player.theme.music.player.R;

import app.dialog.MusicMenuDialog;
import app.dialog.MusicSetSortDialog;

import app.music.popup.MusicSetMenuPopup;

import adapter.BaseMusicAdapter;

import event.ModeChangedEvent;
import event.MusicListChangedEvent;

import recycler.DragCallback;
import app.drag.DragTouchViewHolder;
import app.drag.ItemMoveListener;
import recycler.ScrollStateHelper;

import image.AlbumArtLoader;

import base.MainFragment;

import theme.ThemeColors;
import theme.ThemeListener;
import app.theme.ThemeManager;

import playlist.CustomModeSwitcher;

import config.AppFlags;

import data.MusicDatabase;

import ui.equalizer.EmptyViewHelper;

import executor.BackgroundExecutor;

import util.FeatureCheck;
import util.Logger;
import util.ListUtils;
import util.ResourceUtil;
import util.ToastUtil;
import util.ColorUtil;
import util.DensityUtil;
import util.ViewUtil;

import app.settings2.AdPositionMapper;
import app.settings2.AppUtils;
import app.settings2.MusicPreferences;
import app.settings2.MusicSetUtil;
import app.settings2.TextAlignUtils;

public class MusicListFragment extends MainFragment {

	private MusicSet musicSet;
	private MusicAdapter adapter;
	private RecyclerLocationView locationView;
	private MusicRecyclerView recyclerView;
	private EmptyViewHelper stateView;
	/**
	 * Set when the track changes while the fragment is not resumed, so onResume reapplies the
	 * playing highlight.
	 */
	private boolean pendingRefresh;
	private IndexController indexController;
	private NativeAdController nativeAd;
	/**
	 * True for set ids -1 and -6 or when AppUtils.hasHeader says so; a header adds one leading
	 * row.
	 */
	private boolean hasHeader;
	/**
	 * Translates adapter positions, which include header and ad rows, to indices in the music list
	 * and back.
	 */
	private AdPositionMapper layoutHelper;

	/**
	 * Only set -1 switches between a two-column grid and a vertical list; any other set gets a
	 * vertical list once, the first time no manager is attached.
	 */
	private void updateLayoutManager(boolean isGrid) {
		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		boolean isManual = layoutManager != null;
		boolean needChange = musicSet.getId() == -1;
		if (needChange) {
			if (isGrid) {
				GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 2);
				gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
					@Override
					public int getSpanSize(int position) {
						// In the grid, leading rows span both columns while each track takes one.
						return layoutHelper.isLeadingAd(position) ? 2 : 1;
					}
				});
				layoutManager = gridLayoutManager;
			} else {
				layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
			}
			recyclerView.setLayoutManager(layoutManager);
		} else {
			if (!isManual) {
				layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
				recyclerView.setLayoutManager(layoutManager);
			}
		}
		// The index bar is refreshed only when set -1 replaced an existing manager; on the first
		// call from initViews indexController has not been created yet, so returning early avoids
		// touching it.
		if (!isManual || !needChange) return;
		indexController.refresh();
	}

	public static MusicListFragment newInstance(MusicSet musicSet) {
		MusicListFragment musicListFragment = new MusicListFragment();
		Bundle bundle = new Bundle();
		// resolveMusicSet reads the set back under the same "set" key.
		bundle.putParcelable("set", musicSet);
		musicListFragment.setArguments(bundle);
		return musicListFragment;
	}

	private MusicSet resolveMusicSet() {
		Bundle bundle = getArguments();
		MusicSet musicSet = bundle != null ? bundle.getParcelable("set") : null;
		// With no arguments or no stored set, the set from MusicSetUtil.createTracksSet is used.
		return musicSet == null ? MusicSetUtil.createTracksSet(activity) : musicSet;
	}

	@Override
	public void onMusicChanged(final Music music) {
		if (isResumed()) {
			adapter.setPlayingMusic(music);
		} else {
			pendingRefresh = true;
		}
		// Sets -2 and -11 reload the whole list 500 ms after each track change instead of only
		// moving the highlight; the null check covers calls before initViews.
		if (musicSet.getId() == -2 || musicSet.getId() == -11) {
			if (recyclerView != null) {
				recyclerView.postDelayed(new Runnable() {
					@Override
					public void run() {
						reload();
					}
				}, 500);
			}
		}
	}

	@Override
	public void reload() {
		reloadData();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.layout_recyclerview;
	}

	@Override
	protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
		musicSet = resolveMusicSet();
		hasHeader = musicSet.getId() == -1 || musicSet.getId() == -6 || AppUtils.hasHeader(musicSet);
		// The second argument is false only for set -1.
		layoutHelper = new AdPositionMapper(activity, musicSet.getId() != -1);
		recyclerView = view.findViewById(R.id.recyclerview);
		updateLayoutManager(landscape);
		// Set -4 reserves one leading row for the native ad header, and a header then adds
		// another; for example, set -4 with a header has a leading count of 2, so tracks start at
		// adapter position 2.
		if (musicSet.getId() == -4) {
			layoutHelper.setLeadingCount(1);
			nativeAd = new NativeAdController((BaseActivity) activity);
		}
		if (hasHeader) {
			layoutHelper.setLeadingCount(layoutHelper.getLeadingCount() + 1);
		}
		recyclerView.setHasFixedSize(true);
		adapter = new MusicAdapter(inflater);
		// Stable ids only for negative set ids, where getItemId returns the position.
		adapter.setHasStableIds(musicSet.getId() < 0);
		recyclerView.setAdapter(adapter);

		stateView = new EmptyViewHelper(recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
		stateView.setProgressVisible(true);
		// Sets -1 and -3 offer a library rescan when empty; positive-id sets instead offer picking
		// tracks through ActivityMusicSelect.
		if (musicSet.getId() == -1 || musicSet.getId() == -3) {
			stateView.setShowExtraText(true);
			stateView.setButtonText(((BaseActivity) activity).getString(R.string.rescan_library));
			stateView.setShowButton(true);
			stateView.setButtonClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ScanMusicActivity.start(activity, true);
				}
			});
		} else if (musicSet.getId() > 0) {
			stateView.setShowButton(true);
			stateView.setButtonClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ActivityMusicSelect.start(activity, musicSet);
				}
			});
		}
		// Playlist wording for sets -3, -2, -11 and positive ids, generic wording otherwise.
		stateView.setEmptyText(((BaseActivity) activity).getString(musicSet.getId() == -3
			|| musicSet.getId() == -2
			|| musicSet.getId() == -11
			|| musicSet.getId() > 0
				? R.string.music_empty_playlist : R.string.music_empty));
		layoutHelper.setEnabled(false);
		if (musicSet.getId() > 0) {
			// Drag reordering exists only for positive ids, and rows before the leading count
			// cannot be picked up, so header and ad rows stay in place.
			new ItemTouchHelper(new DragCallback(new DragCallback.DragFilter() {
				@Override
				public boolean canDrag(int position) {
					return position >= layoutHelper.getLeadingCount();
				}
			})).attachToRecyclerView(recyclerView);
		}
		RecyclerIndexBar recyclerIndexBar = view.findViewById(R.id.recyclerview_index);
		indexController = new IndexController(recyclerView, recyclerIndexBar);
		indexController.setPositionMapper(layoutHelper);
		// Looked up in the activity's layout rather than the fragment's view, so it can be null;
		// every use checks for that.
		locationView = (RecyclerLocationView) ((BaseActivity) activity).findViewById(R.id.recyclerview_location);
		updateLocationView();
		reload();
	}

	@Override
	protected void onDataLoaded(Object param, Object data) {
		// Replacing the list resets the highlight, so it is recomputed for the player's current
		// track before the set's count is updated.
		stateView.setProgressVisible(false);
		ListData listData = (ListData) data;
		adapter.setMusicList(listData.songList);
		adapter.setPlayingMusic(AudioController.getInstance().getCurrentMusic());
		musicSet.setMusicCount(ListUtils.size(adapter.musicList));
		// The adapter count comes from layoutHelper.toTotalCount applied to the list size, not
		// from the list alone.
		if (adapter.getItemCount() == 0) {
			stateView.showEmpty();
		} else {
			stateView.showRecycler();
		}
		indexController.updateIndex(musicSet, adapter.musicList);
		if (nativeAd != null) nativeAd.bindData(listData.adList);
	}

	@Override
	protected void onLandscapeChanged(boolean grid) {
		super.onLandscapeChanged(grid);
		// The scroll position is saved before the manager is swapped and restored after, so
		// switching between grid and list keeps the user's place.
		Point point = ScrollStateHelper.getScrollPosition(recyclerView);
		updateLayoutManager(grid);
		ScrollStateHelper.restoreScrollPosition(recyclerView, point);
	}

	@Override
	public void onIndexChanged(MusicSetBindable musicSetBindable, RecyclerLocationView locationView) {
		super.onIndexChanged(musicSetBindable, locationView);
		if (Logger.enabled) Log.e("FragmentMusic", "resetFloatingViewState");
		if (locationView != null) {
			updateLocationView();
			locationView.setAllowShown(true);
		}
		if (musicSetBindable != null) {
			// Set -1 clears the bindable with nulls; other sets bind this list and set.
			if (musicSet.getId() == -1) {
				musicSetBindable.bind(null, null);
			} else {
				musicSetBindable.bind(recyclerView, musicSet);
			}
		}
	}

	@Override
	public void showMenu(View anchor) {
		new MusicSetMenuPopup((BaseActivity) activity, musicSet).show(anchor);
	}

	@Override
	public void onThemeChanged(ThemeColors themeColors) {
		super.onThemeChanged(themeColors);
		stateView.applyTheme(themeColors);
		if (adapter != null) {
			// Rows read these cached colours in updateState, so every row is rebound after they
			// change.
			adapter.playingColor = themeColors.getAccentColor();
			adapter.titleColor = themeColors.getTextColor();
			adapter.artistColor = themeColors.getSecondaryTextColor();
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroyView() {
		// Ads, the index controller and the location view are released before the base class tears
		// down the view.
		layoutHelper.destroyAds();
		indexController.release();
		detachLocationView();
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (pendingRefresh) {
			adapter.setPlayingMusic(AudioController.getInstance().getCurrentMusic());
		}
	}

	@Override
	public void onEvent(Object event) {
		if (event instanceof ModeChangedEvent) {
			// Sort change events carry a set id; only the matching set takes the new sort style
			// and rebuilds its index.
			int mode = ((ModeChangedEvent) event).getSetId();
			if (mode == musicSet.getId()) {
				adapter.sortMode = MusicPreferences.getInstance().getSortStyle(mode);
				indexController.updateIndex(musicSet, adapter.musicList);
			}
		} else if (event instanceof MusicListChangedEvent) {
			// Any list change reloads, including the event saveOrder dispatches after persisting a
			// drag.
			reload();
		}
	}

	public void updateLocationView() {
		if (locationView != null) {
			locationView.attach(recyclerView);
			// Restores the adapter's selectedPosition, an adapter position or -1.
			locationView.setPosition(adapter.selectedPosition);
		}
	}

	public void detachLocationView() {
		if (locationView != null) {
			locationView.detach(recyclerView);
		}
	}

	@Override
	protected ListData loadData(Object param) {
		ListData listData = new ListData();
		listData.songList = MusicDatabase.getInstance().getMusicsInSet(musicSet);
		if (musicSet.getId() == -4) {
			// Only set -4 also queries the extra list by the set's name; onDataLoaded hands it to
			// nativeAd.
			listData.adList = MusicDatabase.getInstance().queryByName(musicSet.getName());
		}
		return listData;
	}

	/**
	 * One track row; it keeps its Music for the click handlers and, as a DragTouchViewHolder, dims
	 * while dragged and saves the order on release.
	 */
	private class MusicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DragTouchViewHolder, View.OnLongClickListener {

		ImageView albumView, menuButton;
		TextView titleView, artistView, durationView;
		PlayStateView stateIndicator;
		Music music;

		public MusicViewHolder(final View itemView) {
			super(itemView);
			albumView = itemView.findViewById(R.id.music_item_album);
			menuButton = itemView.findViewById(R.id.music_item_menu);
			titleView = itemView.findViewById(R.id.music_item_title);
			artistView = itemView.findViewById(R.id.music_item_artist);
			durationView = itemView.findViewById(R.id.music_item_duration);
			stateIndicator = itemView.findViewById(R.id.music_item_state);
			TextAlignUtils.alignRtl(titleView, artistView);
			itemView.setOnClickListener(this);
			menuButton.setOnClickListener(this);
			// Long-click editing is registered only for negative ids, and onLongClick also
			// declines positive ids.
			if (musicSet.getId() < 0) {
				itemView.setOnLongClickListener(this);
			}
		}

		@Override
		public void onItemClear() {
			itemView.setAlpha(1);
			// Reaching here after a drag calls saveOrder, which writes only if a move actually
			// happened.
			adapter.saveOrder();
		}

		@Override
		public void onItemSelected() {
			itemView.setAlpha(0.6F);
		}

		public void bind(Music music, boolean isPlaying) {
			this.music = music;
			AlbumArtLoader.loadMusicArt(albumView, music);
			titleView.setText(music.getTitle());
			artistView.setText(music.getArtist());
			// The third column shows size or date when the list is sorted that way, otherwise
			// duration.
			if ("size".equals(adapter.sortMode)) {
				durationView.setText(MusicSupport.formatSize(activity, music.getSize()));
			} else if ("date".equals(adapter.sortMode)) {
				durationView.setText(MusicSupport.formatDate(music.getDate()));
			} else {
				durationView.setText(MusicSupport.formatTime(music.getDuration()));
			}
			updateState(isPlaying);
		}

		public void updateState(boolean isPlaying) {
			titleView.setTextColor(isPlaying ? adapter.playingColor : adapter.titleColor);
			artistView.setTextColor(isPlaying ? adapter.playingColor : adapter.artistColor);
			stateIndicator.setVisibility(isPlaying);
			// The playing row shows the state indicator in place of the third column.
			durationView.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}

		@Override
		public void onClick(View v) {
			if (v == menuButton) {
				// The menu opens only when FeatureCheck.isAvailable(); a menu tap never starts
				// playback.
				if (FeatureCheck.isAvailable()) {
					MusicMenuDialog.newInstance(music, musicSet).show(getActivityFragmentManager(), null);
				}
				return;
			}
			// The queue gets its own copy, so later changes to the adapter's list do not reach it.
			ArrayList<Music> newList = new ArrayList<Music>(adapter.musicList);
			// With the track-click preference on, mode 1 is used and MainTestActivity is opened;
			// otherwise mode 2 is used and the screen stays.
			if (MusicPreferences.getInstance().isTrackClickOperation()) {
				AudioController.getInstance().setMusicSet(musicSet, newList, music, 1);
				AndroidUtil.start(activity, MainTestActivity.class);
			} else {
				AudioController.getInstance().setMusicSet(musicSet, newList, music, 2);
			}
		}

		@Override
		public boolean onLongClick(View v) {
			if (musicSet.getId() > 0) return false;
			// Passes the row's top offset along with the set and track.
			ActivityEdit.open(activity, musicSet, music, v.getTop());
			return true;
		}
	}

	/**
	 * Wraps the native ad header view for view type 1; it needs no binding.
	 */
	private class EmptyViewHolder extends RecyclerView.ViewHolder {

		public EmptyViewHolder(View itemView) {
			super(itemView);
		}
	}

	/**
	 * Header row with song count, edit, sort, add, shuffle and play controls whose visibility
	 * depends on the set id.
	 */
	private class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ThemeListener {

		private TextView songCountView;
		private ImageView icon1View, icon2View, addView;

		HeaderViewHolder(View itemView) {
			super(itemView);
			songCountView = itemView.findViewById(R.id.music_item_song_count);
			if (musicSet.getId() == -1) {
				songCountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F);
			} else {
				songCountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F);
			}
			TextAlignUtils.alignRtl(songCountView);
			icon1View = itemView.findViewById(R.id.image_icon1);
			icon1View.setOnClickListener(this);
			icon2View = itemView.findViewById(R.id.image_icon2);
			addView = itemView.findViewById(R.id.image_add);
			// The add button appears only for ids of 1 or more.
			if (musicSet.getId() >= 1) {
				addView.setVisibility(View.VISIBLE);
				addView.setOnClickListener(this);
			} else {
				addView.setVisibility(View.GONE);
			}
			// Sort is hidden for sets -3, -2 and -11.
			if (musicSet.getId() == -3 || musicSet.getId() == -2
				|| musicSet.getId() == -11) {
				icon2View.setVisibility(View.GONE);
			} else {
				icon2View.setVisibility(View.VISIBLE);
				icon2View.setOnClickListener(this);
			}
			itemView.findViewById(R.id.shuffle_layout).setOnClickListener(this);
			itemView.findViewById(R.id.play_layout).setOnClickListener(this);
		}

		public void setSongCount(int songCount) {
			songCountView.setText(MusicSetUtil.getSongCountText(songCount));
		}

		@Override
		public boolean applyTheme(ThemeColors themeColors, Object object, View view) {
			// Only the view tagged "headerContainer" is themed here: a rounded background with a
			// 30 dp radius, translucent black on light themes and translucent white on dark, with
			// the accent as the second colour; other tags return false.
			if ("headerContainer".equals(object)) {
				ViewUtil.setBackground(view, ColorUtil.createRoundDrawable(themeColors.isLightTheme() ? 0x0D000000 : 0x1AFFFFFF, themeColors.getAccentColor(), DensityUtil.dp2px(activity, 30F)));
			} else {
				return false;
			}
			return true;
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.image_icon1) {
				ActivityEdit.open(activity, musicSet, null, 0);
			} else if (v.getId() == R.id.image_icon2) {
				MusicSetSortDialog.newInstance(musicSet).show(((BaseActivity) activity).getSupportFragmentManager(), null);
			} else if (v.getId() == R.id.image_add) {
				ActivityMusicSelect.start(activity, musicSet);
			} else if (v.getId() == R.id.shuffle_layout) {
				// Shuffle and play both copy the list, show a toast and stop when it is empty, and
				// otherwise call playMusicSet or playMusicSetOrdered.
				ArrayList<Music> newList = new ArrayList<Music>(adapter.musicList);
				if (newList.isEmpty()) {
					ToastUtil.show(activity, R.string.list_is_empty);
					return;
				}
				AudioController.getInstance().playMusicSet(musicSet, newList);
			} else if (v.getId() == R.id.play_layout) {
				ArrayList<Music> newList = new ArrayList<Music>(adapter.musicList);
				if (newList.isEmpty()) {
					ToastUtil.show(activity, R.string.list_is_empty);
					return;
				}
				AudioController.getInstance().playMusicSetOrdered(musicSet, newList);
			}
		}
	}

	/**
	 * Holds the loaded tracks, sort mode, cached colours and the playing row; positions it
	 * receives are adapter positions and go through layoutHelper before indexing musicList.
	 */
	private class MusicAdapter extends BaseMusicAdapter implements ItemMoveListener {

		private List<Music> musicList;
		private String sortMode;
		/**
		 * Adapter position of the playing row, or -1 for none.
		 */
		private int selectedPosition = -1;
		private int playingColor, titleColor, artistColor;
		private LayoutInflater inflater;
		/**
		 * Set by onItemMove and cleared by saveOrder, so a drop without any move writes nothing.
		 */
		private boolean orderChanged;

		public MusicAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
			ThemeColors colors = ThemeManager.getInstance().getCurrentTheme();
			playingColor = colors.getAccentColor();
			titleColor = colors.getTextColor();
			artistColor = colors.getSecondaryTextColor();
		}

		@Override
		public void onItemMove(int fromPosition, int toPosition) {
			// Adapter positions are converted to list indices, and a move whose index falls
			// outside the list is ignored.
			int fromIndex = layoutHelper.toDataPosition(fromPosition);
			int toIndex = layoutHelper.toDataPosition(toPosition);
			if (ListUtils.isOutOfRange(musicList, fromIndex) || ListUtils.isOutOfRange(musicList, toIndex)) return;
			// The highlight follows the playing row through the swap.
			if (selectedPosition == fromPosition) {
				selectedPosition = toPosition;
			} else if (selectedPosition == toPosition) {
				selectedPosition = fromPosition;
			}
			Collections.swap(musicList, fromIndex, toIndex);
			orderChanged = true;
		}

		@Override
		protected int getItemHeight(int viewType) {
			// Type 1 (native ad header) uses album_recycler_height; every other type uses the list
			// item height.
			return viewType == 1 ? ResourceUtil.getDimensionPixelSize(activity, R.dimen.album_recycler_height) : AppFlags.getListItemHeight(MusicListFragment.this.getContext());
		}

		@Override
		public int getItemCount() {
			return layoutHelper.toTotalCount(ListUtils.size(musicList));
		}

		@Override
		public long getItemId(int position) {
			return musicSet.getId() < 0 ? position : super.getItemId(position);
		}

		@Override
		public int getItemViewType(int position) {
			// Position 0 is the native ad header (type 1) when nativeAd exists, other leading rows
			// are the header (type 3), ad slots are 5000 and tracks are 2; for example, set -4
			// with a header gives 1, 3, then tracks.
			if (layoutHelper.isLeadingAd(position)) {
				return position == 0 && nativeAd != null ? 1 : 3;
			}
			if (layoutHelper.isAdPosition(position)) {
				return 5000;
			}
			return 2;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			int viewType = holder.getItemViewType();
			if (viewType == 1) {
			} else if (holder.getItemViewType() == 5000) {
				((AdPositionMapper.AdViewHolder) holder).bindStyle(ThemeManager.getInstance().getCurrentTheme());
			} else if (holder.getItemViewType() == 3) {
				ThemeManager.getInstance().applyThemeTags(holder.itemView, ((HeaderViewHolder) holder));
				((HeaderViewHolder) holder).setSongCount(musicList.size());
			} else {
				// Track rows map their adapter position to a list index and are highlighted when
				// the position equals selectedPosition.
				Music music = musicList.get(layoutHelper.toDataPosition(position));
				ThemeManager.getInstance().applyTheme(holder.itemView);
				((MusicViewHolder) holder).bind(music, position == selectedPosition);
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			if (viewType == 1) {
				return new EmptyViewHolder(nativeAd.getHeaderView());
			} else if (viewType == 3) {
				return new HeaderViewHolder(inflater.inflate(R.layout.fragment_music_item_random, parent, false));
			} else if (viewType == 5000) {
				return new AdPositionMapper.AdViewHolder(layoutHelper.createAdContainer(R.layout.layout_native_banner_item));
			}
			return new MusicViewHolder(inflater.inflate(R.layout.fragment_music_list_item, parent, false));
		}

		public void saveOrder() {
			if (orderChanged) {
				orderChanged = false;
				// The order and set id are captured on the UI thread so the background write
				// stores the order at drop time; the finished write dispatches the event that
				// reloads the list.
				final List<Music> snapshot = new ArrayList<Music>(musicList);
				final int playlistId = musicSet.getId();
				// CustomModeSwitcher.switchToCustom is called for the set before the new order is
				// written.
				CustomModeSwitcher.switchToCustom(playlistId);
				BackgroundExecutor.getExecutor().execute(new Runnable() {
					@Override
					public void run() {
						MusicDatabase.getInstance().updateSetMusicOrder(snapshot, playlistId);
						AudioController.getInstance().dispatchEvent(new MusicListChangedEvent(1));
					}
				});
			}
		}

		public void setMusicList(List<Music> musicList) {
			this.musicList = musicList;
			// A new list clears the highlight and rereads the sort style for this set.
			this.selectedPosition = -1;
			sortMode = MusicPreferences.getInstance().getSortStyle(musicSet.getId());
			notifyDataSetChanged();
		}

		void setSelectedPosition(int position) {
			if (selectedPosition != position) {
				int lastPosition = selectedPosition;
				selectedPosition = position;
				// Old and new rows are rebound with a payload only when they lie inside the
				// current item count, so -1 and stale positions are skipped.
				if (lastPosition >= 0 && lastPosition < getItemCount()) {
					notifyItemChanged(lastPosition, false);
				}
				if (position >= 0 && position < getItemCount()) {
					notifyItemChanged(position, true);
				}
			}
		}

		void setPlayingMusic(Music music) {
			// indexOf relies on Music equality; an empty or null list gives -1 before the position
			// is mapped through toAdapterPosition.
			int index = musicList == null || musicList.isEmpty() ? -1 : musicList.indexOf(music);
			index = layoutHelper.toAdapterPosition(index);
			setSelectedPosition(index);
			if (locationView != null) locationView.setPosition(index);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
			// Payload rebinds of track rows only recolour through updateState; anything else goes
			// to the superclass for a full bind.
			if (payloads != null && !payloads.isEmpty() && holder.getItemViewType() == 2) {
				((MusicViewHolder) holder).updateState(selectedPosition == position);
			} else {
				super.onBindViewHolder(holder, position, payloads);
			}
		}
	}

	/**
	 * Carries loadData's result to onDataLoaded; adList is filled only for set -4.
	 */
	private class ListData {
		List<Music> songList;
		List adList;
	}
}
