/*
 * Shows a list of music sets as a multi-select edit screen and runs play, enqueue,
 * add-to-playlist, share or delete on the songs of the chosen sets. start copies the caller's list
 * into ArgumentStore and passes the set id, the tapped set and a scroll offset as intent extras.
 * initView reads these back, pre-selects the tapped set and scrolls to it. setList and
 * selectedList are handed to MusicSetGridAdapter, and changes to them are followed by
 * notifyDataSetChanged and a title refresh. Button actions copy the selection, turn it into songs
 * on a background executor, then return to the UI thread to act.
 */
package com.prisario.music.activity;

import app.core.AudioController;
import app.core.MusicSupport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import decoration.GridSpacingDecoration;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.index.IndexBarHelper;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.recycle.MusicRecyclerView;

import java.util.ArrayList;
import java.util.List;

import adapter.MusicSetGridAdapter;

import app.dialog.CommonDialog;
import app.music.action.ActionParams;

import mp3player.theme.music.player.R;

import theme.ThemeColors;

import util.ArgumentStore;
import util.ColorUtil;
import app.settings2.ColorBrightness;
import util.DensityUtil;
import util.FeatureCheck;
import util.ListUtils;
import util.ColorUtil2;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtil;

import config.AppFlags;

import ui.equalizer.EmptyViewHelper;

import app.settings2.AppUtils;
import app.settings2.MusicPreferences;

import executor.BackgroundExecutor;

public class ActivityMusicSetEdit extends BaseActivity implements View.OnClickListener {

    private MusicRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private RecyclerView.ItemDecoration itemDecoration;
    /**
     * Defaults to -5, the same fallback initView uses for the intent extra. A value of -6 changes
     * behaviour in start, which filters two sets out, and in updateLayoutManager, which forces
     * list mode.
     */
    private int setId = -5;
    private IndexBarHelper indexBar;
    private EmptyViewHelper emptyView;
    /**
     * Pixel offset from the intent, used once for the first scrollToPositionWithOffset to the
     * tapped set.
     */
    private int topOffset;
    private MusicSetGridAdapter adapter;

    /**
     * Raw list of the displayed MusicSet objects, filled from ArgumentStore in initView and
     * written back in onSaveInstanceState.
     */
    private final ArrayList setList = new ArrayList<>();
    /**
     * Holds sets equal to members of setList; contains, removeAll and indexOf all rely on MusicSet
     * equality.
     */
    private final ArrayList selectedList = new ArrayList<>();
    private Toolbar toolbar;
    private ImageView selectAllIcon;
    private View selectAllLayout;


    /**
     * 设置间距
     */
    private void setupItemDecoration() {
        // Landscape uses 16dp of side padding and 8dp of spacing, portrait uses 2dp for both. The
        // same values go to the RecyclerView padding and to GridSpacingDecoration.
        int padding = isLandscape ? DensityUtil.dp2px(this, 16f) : DensityUtil.dp2px(this, 2f);
        int spacing = isLandscape ? DensityUtil.dp2px(this, 8f) : DensityUtil.dp2px(this, 2f);
        itemDecoration = new GridSpacingDecoration(padding, spacing);
        recyclerView.setPadding(padding, spacing, padding, spacing);
        // Both callers remove the previous itemDecoration first, because adding another would
        // stack the spacing.
        recyclerView.addItemDecoration(itemDecoration);
    }

    /**
     * Validates the list, stores a copy in ArgumentStore and launches the screen; an empty list
     * only shows a toast.
     */
    public static void start(Context context, int setId, List<MusicSet> musicSetList, MusicSet info, int offset) {
        int size = ListUtils.size(musicSetList);
        if (size == 0) {
            ToastUtil.show(context, R.string.playlist_is_empty);
            return;
        }
        List<MusicSet> sets = new ArrayList<>(musicSetList);
        // For set id -6, the entries equal to MusicSet(-14) and MusicSet(-16) are dropped. If
        // those two were the whole list, size becomes 0 and the same empty toast is shown instead
        // of opening.
        if (setId == -6) {
            sets.remove(new MusicSet(-14));
            sets.remove(new MusicSet(-16));
            size = ListUtils.size(sets);
            if (size == 0) {
                ToastUtil.show(context, R.string.playlist_is_empty);
                return;
            }
        }
        // drop any selection left from an earlier screen
        ArgumentStore.get("ActivityMusicSetEdit_SetList_Selected", true);
        // The list travels through ArgumentStore rather than the intent, and initView reads it
        // back under the same key.
        ArgumentStore.put("ActivityMusicSetEdit_SetList", sets);
        Intent intent = new Intent(context, ActivityMusicSetEdit.class);
        intent.putExtra("ActivityMusicSetEdit_SetId", setId);
        // initView removes this extra after first use, so a recreated activity does not add it to
        // the selection again.
        intent.putExtra("ActivityMusicSetEdit_Set", info);
        intent.putExtra("ActivityMusicSetEdit_TopOffset", offset);
        context.startActivity(intent);
    }

    /**
     * Hides select-all when nothing is listed and hands the current setList to the index bar.
     * emptyView and indexBar must already exist, so initView calls this only after creating both.
     */
    private void updateEmptyState() {
        if (adapter.getItemCount() == 0) {
            selectAllLayout.setVisibility(View.GONE);
            emptyView.showEmpty();
        } else {
            selectAllLayout.setVisibility(View.VISIBLE);
            emptyView.showRecycler();
        }
        indexBar.setData(setId, setList);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_set_edit;
    }

    @Override
    protected void onDisplayModeChanged(boolean night) {
        super.onDisplayModeChanged(night);
        // Only grid mode is rebuilt, because list mode has no item decoration. The span count
        // matches updateLayoutManager: 3 in landscape, 2 in portrait.
        if (adapter != null && adapter.gridMode) {
            if (itemDecoration != null) {
                recyclerView.removeItemDecoration(itemDecoration);
            }
            // 更新间距
            setupItemDecoration();
            if (layoutManager instanceof GridLayoutManager) {
                ((GridLayoutManager) layoutManager).setSpanCount(isLandscape ? 3 : 2);
            }
            adapter.setCheckable(isLandscape);
            if (this.indexBar != null) {
                indexBar.refresh();
            }
        }
    }


    @Override
    protected int getStatusBarColor(ThemeColors t) {
        return AppFlags.getStatusBarColor(this, t);
    }

    @Override
    protected boolean isLightStatusBar(ThemeColors t) {
        int color = getStatusBarColor(t);
        // An alpha below 204 (80% of 255) means the bar is mostly see-through, so the theme
        // decides the icon style. Otherwise the brightness of the color itself decides.
        if (Color.alpha(color) < 204) {
            return t.isLightTheme();
        } else {
            return ColorBrightness.isLightColor(color);
        }
    }

    @Override
    public boolean applyThemeToView(ThemeColors t, Object key, View view) {
        // Each of the four keys handled here returns true; any other key falls through to the base
        // class.
        if ("selectAll".equals(key)) {
            ColorStateList tintColor;
            // When primary and accent are the same color, the selected state is tinted with the
            // text color instead of the accent.
            if (t.getPrimaryColor() == t.getAccentColor()) {
                tintColor = ColorUtil2.createSelectedColorList(t.getSecondaryTextColor(), t.getTextColor());
            } else {
                tintColor = ColorUtil2.createSelectedColorList(t.getTextColor(), t.getAccentColor());
            }
            ImageViewCompat.setImageTintList(((ImageView) view), tintColor);
            return true;
        } else if ("bottomDivider".equals(key)) {
            if (t.isLightTheme()) {
                // Recolored only on light themes; on dark themes the divider keeps its layout
                // color.
                view.setBackgroundColor(436207616);
            }
            return true;
        } else if ("bottomMenuItem".equals(key)) {
            ViewUtil.setBackgroundTint(view, ColorUtil.withAlpha(0, t.getPressedColor()));
            return true;
        } else if ("bottomMenuText".equals(key)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(ColorUtil2.createColorStateList(t.getTextColor(), t.getTextColor(), t.getSecondaryTextColor()));
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList(((ImageView) view), ColorUtil2.createColorStateList(t.getTextColor(), t.getTextColor(), t.getSecondaryTextColor()));
            }
            return true;
        }
        return super.applyThemeToView(t, key, view);
    }

    // 将歌曲集从列表移除
    public void removeSelected() {
        // Removes by equality from the in-memory list only, then clears the selection and
        // refreshes the empty state and index bar.
        setList.removeAll(selectedList);
        clearSelection();
        updateEmptyState();
    }

    public void updateSelectionTitle() {
        int selectedCount = selectedList.size();
        // On only when something is selected and every item is. For example, 3 of 3 turns it on,
        // while 0 of 0 leaves it off.
        selectAllIcon.setSelected(!selectedList.isEmpty() && selectedCount == adapter.getItemCount());
        // Exactly one uses the singular string; any other count, including 0, uses the plural.
        if (selectedCount == 1) {
            toolbar.setTitle(getString(R.string.item_selected, selectedCount));
        } else {
            toolbar.setTitle(getString(R.string.items_selected, selectedCount));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the startForResult call in handleMenuAction, so a successful add
        // clears the selection.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            clearSelection();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_select_all:
                // The layout takes the opposite of the icon's state. selectedList is then rebuilt
                // as either all of setList or empty, and updateSelectionTitle syncs the icon.
                view.setSelected(!selectAllIcon.isSelected());
                selectedList.clear();
                if (view.isSelected()) {
                    selectedList.addAll(setList);
                }
                adapter.notifyDataSetChanged();
                updateSelectionTitle();
                break;
            case R.id.main_info_play:
            case R.id.main_info_enqueue:
                // Play and enqueue pass persist false; add, share and delete pass true. The flag
                // goes straight to MusicSupport.process.
                processSelected(view, false);
                break;
            case R.id.main_info_add:
            case R.id.main_info_share:
            case R.id.main_info_delete:
                processSelected(view, true);
                break;
        }
    }

    private void processSelected(View view, boolean persist) {
        if (!FeatureCheck.isAvailable()) {
            return;
        }
        // A snapshot, so the background job is unaffected if selectedList changes on the UI thread
        // while it runs.
        List<Object> selected = new ArrayList<>(selectedList);
        if (selected.isEmpty()) {
            ToastUtil.show(ActivityMusicSetEdit.this, R.string.select_musics_empty);
            return;
        }
        // Cleared on the UI thread when the job ends, or in onDestroy if the screen closes first.
        setLoading(true);

        BackgroundExecutor.getExecutor().execute(() -> {
            List<Music> musics = MusicSupport.process(selected, persist);
            runOnUiThread(() -> {
                // The activity may have been destroyed while the job ran, so nothing is touched
                // then.
                if (isDestroyed()) return;
                setLoading(false);
                if (musics.isEmpty()) {
                    ToastUtil.show(ActivityMusicSetEdit.this, R.string.select_musics_empty);
                    return;
                }
                handleMenuAction(view.getId(), musics);
            });
        });
    }

    private void handleMenuAction(int id, List<Music> musics) {
        if (id == R.id.main_info_play) {
            ToastUtil.showText(this, getString(R.string.edit_play_tips, musics.size()));
            // Starts playback of the resolved songs from index 0.
            AudioController.getInstance().setMusicListAt(musics, 0, 5);
        } else if (id == R.id.main_info_add) {
            // 到歌曲集 选择页面
            ActivityPlaylistSelect.startForResult(this, musics, 1);
        } else if (id == R.id.main_info_enqueue) {
            ToastUtil.showText(ActivityMusicSetEdit.this, getString(R.string.enqueue_msg_count, musics.size()));
            // 添加到队列尾
            AudioController.getInstance().appendMusics(musics);
        } else if (id == R.id.main_info_share) {
            // 分享歌曲
            if (musics.size() > 1) {
                // More than one song uses shareMusics; a single song uses shareMusic.
                AppUtils.shareMusics(this, musics);
            } else {
                AppUtils.shareMusic(this, musics.get(0));
            }
        } else if (id == R.id.main_info_delete) {
            // Hands the resolved songs to CommonDialog type 1 rather than deleting them here.
            CommonDialog.newInstance(1, new ActionParams().setMusicList(musics)).show(getSupportFragmentManager(), null);
        }
    }

    @Override
    protected void onDestroy() {
        // Clears any loading state left by an unfinished job and releases the index bar.
        setLoading(false);
        if (indexBar != null) {
            indexBar.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both lists go back to ArgumentStore under the keys initView reads. setId still comes
        // from the intent.
        ArgumentStore.put("ActivityMusicSetEdit_SetList", setList);
        ArgumentStore.put("ActivityMusicSetEdit_SetList_Selected", selectedList);
    }


    public void clearSelection() {
        selectAllIcon.setSelected(false);
        selectedList.clear();
        updateSelectionTitle();
        adapter.notifyDataSetChanged();
    }

    public void updateLayoutManager() {
        if (recyclerView == null) return;
        // Set id -6 is always shown as a list (mode 0); otherwise the stored flag for setId
        // decides, and 1 means grid.
        int layoutMode = setId == -6 ? 0 : MusicPreferences.getInstance().trackSortFlag(setId);

        if (itemDecoration != null) {
            // Nulled so list mode keeps no decoration and later code does not remove a stale one.
            recyclerView.removeItemDecoration(itemDecoration);
            itemDecoration = null;
        }
        if (layoutMode == 1) {
            // 网格模式
            setupItemDecoration();
            layoutManager = new GridLayoutManager(this, isLandscape ? 3 : 2);
            adapter.setGridMode(true);
        } else {
            // Undoes the padding that setupItemDecoration applies in grid mode.
            recyclerView.setPadding(0, 0, 0, 0);
            layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            adapter.setGridMode(false);
        }
        adapter.setCheckable(isLandscape);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void initView(View contentView, Bundle savedInstanceState) {
        // Both fields are cleared before refilling, so a repeated initView does not duplicate
        // entries.
        setList.clear();
        selectedList.clear();
        List<Object> setList = (List<Object>) ArgumentStore.get("ActivityMusicSetEdit_SetList", true);
        if (setList != null) {
            this.setList.addAll(setList);
        }
        List<Object> selectedList = (List<Object>) ArgumentStore.get("ActivityMusicSetEdit_SetList_Selected", true);
        if (selectedList != null) {
            this.selectedList.addAll(selectedList);
        }
        int currentMusicSetPos = -1;
        Intent intent = getIntent();
        if (intent != null) {
            MusicSet set = intent.getParcelableExtra("ActivityMusicSetEdit_Set");
            if (set != null) {
                // The tapped set is added to the selection once. Its position is kept for
                // scrolling and stays -1 if it is not in setList.
                if (!this.selectedList.contains(set)) {
                    this.selectedList.add(set);
                }
                currentMusicSetPos = this.setList.indexOf(set);
                topOffset = intent.getIntExtra("ActivityMusicSetEdit_TopOffset", 0);
                intent.removeExtra("ActivityMusicSetEdit_Set");
            }
            // Read whether or not the set extra was present; it falls back to -5.
            setId = intent.getIntExtra("ActivityMusicSetEdit_SetId", -5);
        }
        StatusBarUtil.applyStatusBarHeight(contentView.findViewById(R.id.status_bar_space));
        toolbar = contentView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        selectAllIcon = findViewById(R.id.main_info_selectall);
        selectAllLayout = findViewById(R.id.layout_select_all);
        selectAllLayout.setOnClickListener(this);
        recyclerView = contentView.findViewById(R.id.recyclerview);
        // Gets the fields, not the same-named locals above. It must exist before
        // updateLayoutManager, which calls setGridMode and setCheckable on it.
        adapter = new MusicSetGridAdapter(this, recyclerView, this.setList, this.selectedList);

        // 更新布局管理器
        updateLayoutManager();

        recyclerView.setAdapter(adapter);

        if (currentMusicSetPos != -1) {
            // Places the tapped set at topOffset from the top before the first layout.
            layoutManager.scrollToPositionWithOffset(currentMusicSetPos, topOffset);
            // scroll once more after the list has been laid out
            final int newPos = currentMusicSetPos;
            recyclerView.post(() -> layoutManager.scrollToPosition(newPos));
        }

        RecyclerIndexBar indexBarView = contentView.findViewById(R.id.recyclerview_index);
        indexBar = new IndexBarHelper(recyclerView, indexBarView);
        emptyView = new EmptyViewHelper(recyclerView, (ViewStub) contentView.findViewById(R.id.layout_list_empty));
        emptyView.setEmptyText(getString(R.string.music_empty));
        // Runs only after indexBar and emptyView exist, since it uses both.
        updateEmptyState();
        findViewById(R.id.main_info_play).setOnClickListener(this);
        findViewById(R.id.main_info_add).setOnClickListener(this);
        findViewById(R.id.main_info_enqueue).setOnClickListener(this);
        findViewById(R.id.main_info_share).setOnClickListener(this);
        findViewById(R.id.main_info_delete).setOnClickListener(this);
        // Sets the title and select-all icon from any restored or pre-selected sets.
        updateSelectionTitle();
    }
}
