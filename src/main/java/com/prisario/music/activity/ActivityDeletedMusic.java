/*
 * Lists the songs in one music set and lets the user select them, restore them or delete their
 * source files. prepareData reads the set from MusicDatabase, and onDataLoaded fills the adapter
 * and switches between the list and an empty view; updateQueueView reloads the data, and initView
 * calls it once at the end. Restoring sets status 1 on the selected songs, writes them on a
 * background runner, then returns to the UI thread. Deleting asks for confirmation first; then
 * MusicDeleteHelper deletes the files and each successfully deleted song whose status is 0 is
 * marked 2 with a timestamp. Both paths show a waiting dialog, dismiss it when done, and ask
 * AudioController to notify a queue change.
 */
package com.prisario.music.activity;

import app.core.AudioController;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import deletion.MusicDeleteHelper;
import deletion.MusicItemData;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;

import java.util.ArrayList;
import java.util.List;

import ui.equalizer.EmptyViewHelper;

import mp3player.theme.music.player.R;

import adapter.MusicEditAdapter;
import adapter.SelectionListener;

import callback.ItemOperationCallback;

import fileop.FileOperation;
import operation.ListItemView;

import util.Logger;
import util.ToastUtil;
import util.ColorUtil;
import util.ColorUtil2;
import util.StatusBarUtil;
import util.ViewUtil;

import progress.ProgressDialogs;
import data.MusicDatabase;
import data.AsyncRunner;

import dialog.AppDialog;
import dialog.AlertDialog;

import app.settings2.DialogFactory;
import app.theme.ThemeViewStyler;

import theme.ThemeColors;
import app.theme.ThemeManager;
import theme.ThemeColorUtil;

/**
 * Receives selection counts from the adapter and handles clicks on restore, delete and select-all.
 */
public class ActivityDeletedMusic extends BaseActivity implements SelectionListener, View.OnClickListener {
    private MusicEditAdapter adapter;
    private EmptyViewHelper emptyState;
    private MusicRecyclerView recyclerView;
    private MusicSet musicSet;
    private Toolbar toolbar;
    private View selectAllLayout;
    private ImageView selectAllIcon;

    /**
     * Per item, a successful result turns status 0 into status 2, records the current time and
     * saves the song. Songs with any other status are left unchanged even when their file was
     * deleted. The final callback always hides the waiting dialog but notifies the queue only when
     * the count is above zero.
     */
    static void deleteSourceFiles(ActivityDeletedMusic activity, List<Music> musics) {
        activity.showWaiting();
        MusicDeleteHelper.delete(musics, new ItemOperationCallback() {
            @Override
            public void onItemResult(Context context, ListItemView itemContainer, boolean deleteResult) {
                // Calls the base callback first so its own handling of each result still runs.
                super.onItemResult(context, itemContainer, deleteResult);
                if (deleteResult) {
                    Music music = ((MusicItemData) itemContainer.getData()).getMusic();
                    if (Logger.enabled) {
                        Log.e("ActivityDeletedMusic", "doOperationOnEnd:" + music.getPath());
                    }
                    if (music.getStatus() == 0) {
                        music.setStatus(2);
                        music.setStatusTime(System.currentTimeMillis());
                        MusicDatabase.getInstance().updateMusic(music);
                    }
                }
            }
        }, new FileOperation.DeleteCallback() {
            @Override
            public void onResult(List deletedMusics, int count) {
                activity.hideWaiting();
                if (count > 0) {
                    if (Logger.enabled) {
                        Log.e("ActivityDeletedMusic", "onResult:" + count);
                    }
                    AudioController.getInstance().notifyQueueChanged();
                }
            }
        });
    }

    /**
     * Dismisses every AppDialog, not only the waiting one; the confirm dialog and onDestroy rely
     * on this as well.
     */
    private void hideWaiting() {
        AppDialog.dismissAll();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ActivityDeletedMusic.class);
        context.startActivity(intent);
    }

    /**
     * Sets the statuses on the calling thread before the background write, so the same Music
     * objects are what updateMusicList saves. The toast, the notification and resetSelection run
     * through runOnUiThread because they touch views.
     */
    static void restoreMusics(ActivityDeletedMusic activity, List<Music> restoredMusics) {
        activity.showWaiting();
        for (Music music : restoredMusics) {
            music.setStatus(1);
        }
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                MusicDatabase.getInstance().updateMusicList(restoredMusics);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.hideWaiting();
                        ToastUtil.show(activity, R.string.succeed);
                        AudioController.getInstance().notifyQueueChanged();
                        activity.resetSelection();
                    }
                });
            }
        });
    }

    /**
     * Only the positive button has a listener; cancel just closes the dialog. The positive action
     * dismisses open dialogs first, so the confirm dialog is gone before deleteSourceFiles shows
     * its progress dialog.
     */
    static void showDeleteConfirm(ActivityDeletedMusic activity, final ArrayList<Music> deletedMusics) {
        AlertDialog.Builder builder = DialogFactory.buildMaterialDialog(activity);
        builder.title = activity.getString(R.string.delete);
        builder.message = activity.getString(R.string.delete_musics);
        builder.positiveText = activity.getString(R.string.delete);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppDialog.dismissAll();
                deleteSourceFiles(activity, deletedMusics);
            }
        };
        AlertDialog.show(activity, builder);
    }

    private void showWaiting() {
        ProgressDialogs.show(this, getString(R.string.common_waiting));
    }

    @Override
    protected boolean onPreCreate(Bundle savedInstanceState) {
        // Built before super.onPreCreate so the set exists when initView passes it to the adapter
        // and when prepareData queries it.
        musicSet = new MusicSet(-15);
        return super.onPreCreate(savedInstanceState);
    }

    @Override
    protected Object prepareData(Object param) {
        return MusicDatabase.getInstance().getMusicsInSet(musicSet);
    }

    /**
     * An empty result hides the select-all row as well as showing the empty view, so select-all is
     * not offered for zero items.
     */
    @Override
    protected void onDataLoaded(Object param, Object result) {
        List<Music> musics = (List<Music>) result;
        adapter.setData(musics);
        if (adapter.getItemCount() == 0) {
            emptyState.showEmpty();
            selectAllLayout.setVisibility(View.GONE);
        } else {
            emptyState.showRecycler();
            selectAllLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void updateQueueView() {
        reloadData();
    }

    @Override
    public void onSelectionChanged(int selectCount) {
        // The icon is lit only when every item is selected and there is at least one: 3 of 3
        // lights it, 2 of 3 does not, and 0 of 0 does not.
        selectAllIcon.setSelected(selectCount > 0 && selectCount == adapter.getItemCount());
        // Exactly one uses the singular string; any other count, including 0, uses the plural one.
        if (selectCount == 1) {
            toolbar.setTitle(getString(R.string.select_music, selectCount));
        } else {
            toolbar.setTitle(getString(R.string.select_musics, selectCount));
        }
    }

    @Override
    public boolean applyThemeToView(ThemeColors colorConfig, Object tag, View view) {
        if ("selectAll".equals(tag)) {
            // When the primary and accent colors are equal, the selected state uses the text color
            // over the secondary text color instead of the accent color.
            ColorStateList color = colorConfig.getPrimaryColor() == colorConfig.getAccentColor()
                    ? ColorUtil2.createSelectedColorList(colorConfig.getSecondaryTextColor(), colorConfig.getTextColor())
                    : ColorUtil2.createSelectedColorList(colorConfig.getTextColor(), colorConfig.getAccentColor());
            ImageViewCompat.setImageTintList((ImageView) view, color);
            return true;
        }
        // Text and fill colors for the delete button are fixed constants chosen only by whether
        // the theme is light; the pressed color also follows that flag.
        if ("deleteButton".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(colorConfig.isLightTheme() ? -570425344 : -855638017);
                ViewUtil.setBackground(view, ColorUtil.createRoundDrawable(colorConfig.isLightTheme() ? 218103808 : 234881023, ThemeColorUtil.getPressedColor(colorConfig.isLightTheme()), 1000.0f));
            }
            return true;
        }
        if ("restoreButton".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(-1);
                ViewUtil.setBackground(view, ColorUtil.createRoundDrawable(colorConfig.getAccentColor(), ThemeColorUtil.getPressedColor(false), 1000.0f));
            }
            return true;
        }
        return super.applyThemeToView(colorConfig, tag, view);
    }

    public void resetSelection() {
        selectAllIcon.setSelected(false);
        adapter.clearSelection();
    }

    @Override
    public void onThemeChanged(ThemeColors currentColor) {
        super.onThemeChanged(currentColor);
        // Reapplies the recycler's divider styling after the base class has handled the new theme.
        ThemeManager.getInstance().applyTheme(recyclerView, ThemeViewStyler.instance, "TAG_RECYCLER_DIVIDER");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.restore_deleted_music) {
            // Copied into a new list so the restore or delete call keeps its own list, unaffected
            // when resetSelection later clears the adapter's selection.
            ArrayList<Music> selectedMusics = new ArrayList(adapter.getSelectedMusics());
            if (selectedMusics.isEmpty()) {
                ToastUtil.show(this, R.string.select_musics_empty);
            } else {
                restoreMusics(this, selectedMusics);
            }
        } else if (id == R.id.delete_source_file) {
            ArrayList<Music> selectedMusics = new ArrayList(adapter.getSelectedMusics());
            if (selectedMusics.isEmpty()) {
                ToastUtil.show(this, R.string.select_musics_empty);
            } else {
                showDeleteConfirm(this, selectedMusics);
            }
        } else if (id == R.id.layout_select_all) {
            // Toggles from the icon's current state: if all items are selected it clears them,
            // otherwise it selects all; nothing happens for an empty list.
            if (adapter.getItemCount() != 0) {
                v.setSelected(!selectAllIcon.isSelected());
                adapter.selectAll(v.isSelected());
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Closes any waiting dialog still shown so it does not outlive the activity.
        hideWaiting();
        super.onDestroy();
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.batch_edit);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        selectAllIcon = findViewById(R.id.main_info_selectall);
        selectAllLayout = findViewById(R.id.layout_select_all);
        selectAllLayout.setOnClickListener(this);
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new MusicEditAdapter(recyclerView, getLayoutInflater(), musicSet, false);
        adapter.setSelectionListener(this);
        recyclerView.setAdapter(adapter);
        emptyState = new EmptyViewHelper(recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        emptyState.setEmptyText(getString(R.string.music_empty));
        findViewById(R.id.restore_deleted_music).setOnClickListener(this);
        findViewById(R.id.delete_source_file).setOnClickListener(this);
        // Triggers the first data load once the adapter and empty view exist.
        updateQueueView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_deleted_music;
    }
}
