/*
 * Shows the user's playlists as a multi-select edit screen. start places a copy of the list in
 * ArgumentStore, and initView loads it into PlaylistEditAdapter together with any saved selection,
 * then attaches a drag helper and wires the bottom buttons. The adapter reports selection changes
 * through onSelectionChanged, which updates the title, select-all icon and delete button.
 * prepareData builds a map from set id to song count, and onDataLoaded passes it to the adapter.
 * Play, enqueue and add turn the selected sets into songs in the background, while delete asks for
 * confirmation and removes the sets from MusicDatabase.
 */
package com.prisario.music.activity;

import app.core.AudioController;
import app.core.MusicSupport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;

import event.MusicSetEvent;
import event.PlaylistsChangedEvent;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ui.equalizer.EmptyViewHelper;

import mp3player.theme.music.player.R;

import adapter.PlaylistEditAdapter;
import adapter.SelectionListener;

import recycler.DragCallback;

import theme.ThemeColors;

import util.ArgumentStore;
import util.ColorUtil;
import util.Logger;
import util.ListUtils;
import util.MainThreadExecutor;
import util.ColorUtil2;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtil;

import config.AppFlags;

import data.AsyncRunner;
import data.MusicDatabase;

import app.settings2.DialogFactory;

import dialog.AlertDialog;
import dialog.AppDialog;

import app.music.popup.MusicSetSharePopup;

import progress.ProgressDialogs;

import executor.BackgroundExecutor;

public class ActivityPlaylistEdit extends BaseActivity implements View.OnClickListener, SelectionListener {

    private PlaylistEditAdapter adapter;
    private Toolbar toolbar;
    private ImageView selectAllIcon;
    private EmptyViewHelper emptyView;
    /**
     * Enabled only while the adapter reports a non-empty selection.
     */
    private View deleteView;

    private void deleteSelected() {
        // With nothing selected, only a toast is shown.
        if (adapter.getSelectedSets().isEmpty()) {
            ToastUtil.show(this, R.string.playlist_is_empty);
            return;
        }
        final List<MusicSet> selectedSets = new ArrayList<>();
        for (MusicSet set : (Set<MusicSet>) adapter.getSelectedSets()) {
            // Only sets with an id above 1 are deleted, so the dialog can name fewer sets than are
            // selected. For example, selecting ids 1, 5 and 9 deletes 5 and 9, and the message is
            // the one for 2 playlists.
            if (set.getId() > 1) {
                selectedSets.add(set);
            }
        }
        AlertDialog.Builder builder = DialogFactory.buildMaterialDialog(this);
        builder.title = getString(R.string.delete_playlist);
        // A single set is named in the message; otherwise the count is shown.
        if (selectedSets.size() == 1) {
            builder.message = getString(R.string.delete_playlist_x, selectedSets.get(0).getName());
        } else {
            builder.message = getString(R.string.delete_x_playlists, selectedSets.size());
        }
        builder.positiveText = getString(R.string.ok);
        builder.negativeText = getString(R.string.cancel);
        builder.positiveListener = (dialog, which) -> {
            dialog.dismiss();
            showLoading();
            // The database delete runs off the main thread. The adapter is updated only after it
            // finishes, back on the main thread, and then PlaylistsChangedEvent is dispatched so
            // other screens can refresh.
            AsyncRunner.execute(() -> {
                MusicDatabase.getInstance().deleteMusicSets(selectedSets);
                MainThreadExecutor.getInstance().post(() -> {
                    dismissLoading();
                    adapter.removeItems(selectedSets);
                    updateEmptyState();
                    AudioController.getInstance().dispatchEvent(new PlaylistsChangedEvent());
                });
            });
        };
        AlertDialog.show(this, builder);
    }


    private void handleMenuAction(int id, List<Music> musics) {
        // Play and enqueue clear the selection at once. Add leaves it until onActivityResult
        // reports success for request code 1.
        if (id == R.id.main_info_play) {
            ToastUtil.showText(this, getString(R.string.edit_play_tips, musics.size()));
            AudioController.getInstance().setMusicListAt(musics, 0, 5);
            clearSelection();
        } else if (id == R.id.main_info_add) {
            // 到歌曲集 选择页面
            ActivityPlaylistSelect.startForResult(this, musics, 1);
        } else if (id == R.id.main_info_enqueue) {
            ToastUtil.showText(ActivityPlaylistEdit.this, getString(R.string.enqueue_msg_count, musics.size()));
            AudioController.getInstance().appendMusics(musics);
            clearSelection();
        }
    }

    private void processSelected(View view, boolean persist) {
        // Copies the selection so the background job works on a fixed snapshot.
        List<Object> selected = new ArrayList<>(adapter.getSelectedSets());
        BackgroundExecutor.getExecutor().execute(() -> {
            List<Music> musics = MusicSupport.process(selected, persist);
            if (musics.isEmpty()) {
                ToastUtil.show(ActivityPlaylistEdit.this, R.string.select_musics_empty);
                return;
            }
            // handleMenuAction touches views and starts activities, so it runs on the UI thread.
            runOnUiThread(() -> handleMenuAction(view.getId(), musics));
        });
    }


    /**
     * An empty list shows a toast and opens nothing.
     */
    public static void start(Context context, List<MusicSet> musicSetList) {
        int size = ListUtils.size(musicSetList);
        if (size == 0) {
            ToastUtil.show(context, R.string.playlist_is_empty);
            return;
        }
        if (Logger.enabled) {
            Log.e("ActivityPlaylistEdit", "open :" + musicSetList);
        }
        ArrayList<MusicSet> sets = new ArrayList<>(musicSetList);
        // Removes any saved selection so a new screen starts with none.
        ArgumentStore.remove("ActivityPlaylistEdit_SetList_Selected");
        ArgumentStore.put("ActivityPlaylistEdit_SetList", sets);
        context.startActivity(new Intent(context, ActivityPlaylistEdit.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_playlist_edit;
    }


    @Override
    protected void onDataLoaded(Object o, Object states) {
        // The states value is the SparseIntArray built by prepareData.
        SparseIntArray sparseCounts = (SparseIntArray) states;
        adapter.updateCounts(sparseCounts);
    }


    private void showLoading() {
        ProgressDialogs.show(this, getString(R.string.common_loading));
    }

    private void dismissLoading() {
        AppDialog.dismiss();
    }

    private void updateEmptyState() {
        if (adapter.getItemCount() == 0) {
            emptyView.showEmpty();
        } else {
            emptyView.showRecycler();
        }
    }

    @Override
    protected int getStatusBarColor(ThemeColors t) {
        return AppFlags.getStatusBarColor(this, t);
    }

    @Override
    public void onSelectionChanged(int selectedCount) {
        // The icon follows adapter.isAllSelected(). Exactly one selected uses the singular title,
        // and any other count uses the plural.
        selectAllIcon.setSelected(adapter.isAllSelected());
        if (selectedCount == 1) {
            toolbar.setTitle(getString(R.string.playlist_selected, selectedCount));
        } else {
            toolbar.setTitle(getString(R.string.playlists_selected, selectedCount));
        }
        // Delete is disabled while nothing is selected; the bottom menu colors below include a
        // disabled state for this.
        ViewUtil.setEnabledState(deleteView, !adapter.getSelected().isEmpty());
    }

    @Override
    public boolean applyThemeToView(ThemeColors t, Object key, View view) {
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
                ((TextView) view).setTextColor(ColorUtil2.createDisabledColorList(t.getTextColor(), t.getSecondaryTextColor()));
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList(((ImageView) view), ColorUtil2.createDisabledColorList(t.getTextColor(), t.getSecondaryTextColor()));
            }
            return true;
        }
        return super.applyThemeToView(t, key, view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the add-to-playlist result. On success it clears the selection and
        // calls reloadData.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            clearSelection();
            reloadData();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_select_all) {
            // Select-all sets every item to the opposite of the icon's current state.
            adapter.setAllSelected(!selectAllIcon.isSelected());
        } else if (id == R.id.main_info_play || id == R.id.main_info_enqueue) {
            processSelected(v, false);
        } else if (id == R.id.main_info_add) {
            // Add passes persist true; play and enqueue pass false.
            processSelected(v, true);
        } else if (id == R.id.main_info_delete) {
            deleteSelected();
        } else if (id == R.id.main_info_more) {
            if (adapter.getSelectedSets().isEmpty()) {
                ToastUtil.show(this, R.string.playlist_is_empty);
                return;
            }
            // Opens the share popup on a copy of the selected sets.
            new MusicSetSharePopup(this, new ArrayList<MusicSet>(adapter.getSelectedSets())).show(v);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved lists are read back under the same keys in initView.
        ArgumentStore.put("ActivityPlaylistEdit_SetList", adapter.getSetList());
        ArgumentStore.put("ActivityPlaylistEdit_SetList_Selected", new ArrayList<MusicSet>(adapter.getSelectedSets()));
    }

    @Override
    protected SparseIntArray prepareData(Object param) {
        SparseIntArray array = new SparseIntArray();
        // Counts for the fixed ids 1, -3, -2 and -11 are queried one at a time. Each playlist from
        // getPlaylists(false) then adds its own count, and a repeated id overwrites the earlier
        // value.
        array.put(1, MusicDatabase.getInstance().getSetCount(1));
        array.put(-3, MusicDatabase.getInstance().getSetCount(-3));
        array.put(-2, MusicDatabase.getInstance().getSetCount(-2));
        array.put(-11, MusicDatabase.getInstance().getSetCount(-11));
        ArrayList<MusicSet> sets = MusicDatabase.getInstance().getPlaylists(false);
        for (MusicSet set : sets) {
            array.put(set.getId(), set.getMusicCount());
        }
        return array;
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(contentView.findViewById(R.id.status_bar_space));
        toolbar = contentView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        findViewById(R.id.layout_select_all).setOnClickListener(this);
        selectAllIcon = findViewById(R.id.main_info_selectall);
        adapter = new PlaylistEditAdapter(getLayoutInflater());
        adapter.setSelectionListener(this);
        // Restores the set list first; the saved selection is added only after the items are in
        // place.
        List<MusicSet> sets = (List<MusicSet>) ArgumentStore.get("ActivityPlaylistEdit_SetList", true);
        if (sets != null) {
            adapter.setItems(sets);
        }
        List<MusicSet> selected = (List<MusicSet>) ArgumentStore.get("ActivityPlaylistEdit_SetList_Selected", true);
        if (selected != null) {
            adapter.addToSelection(selected);
        }
        if (Logger.enabled) {
            Log.e("ActivityPlaylistEdit", "count :" + adapter.getItemCount());
        }
        MusicRecyclerView recyclerView = contentView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Dragging is allowed only at positions the adapter reports as selectable. Long-press
        // dragging is off, so drags start through the touch helper given to attachRecyclerView.
        DragCallback callback = new DragCallback(position -> adapter.isSelectableAt(position));
        callback.setLongPressDragEnabled(false);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);
        adapter.attachRecyclerView(recyclerView, touchHelper);
        recyclerView.setAdapter(adapter);
        emptyView = new EmptyViewHelper(recyclerView, (ViewStub) contentView.findViewById(R.id.layout_list_empty));
        emptyView.setEmptyText(getString(R.string.playlist_is_empty));
        updateEmptyState();
        findViewById(R.id.main_info_play).setOnClickListener(this);
        findViewById(R.id.main_info_add).setOnClickListener(this);
        findViewById(R.id.main_info_enqueue).setOnClickListener(this);
        deleteView = findViewById(R.id.main_info_delete);
        deleteView.setOnClickListener(this);
        findViewById(R.id.main_info_more).setOnClickListener(this);

        // Syncs the title, select-all icon and delete button with any restored selection.
        onSelectionChanged(adapter.getSelectedSets().size());
    }

    public void clearSelection() {
        selectAllIcon.setSelected(false);
        // The icon is reset here, and the title is updated through the adapter's selection
        // callback.
        adapter.clearSelection();
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        if (event instanceof MusicSetEvent) {
            // A changed set replaces its matching row in the adapter.
            MusicSet set = ((MusicSetEvent) event).getMusicSet();
            adapter.replaceItem(set);
        }
    }
}
