/*
 * Lets the user pick playlists to receive songs handed over through ArgumentStore under
 * "key_select_music". The static starters store the song list and open the activity, and initView
 * moves that list into selectedMusics, builds the PlaylistSelectAdapter and loads data.
 * prepareData fetches the playlists and marks as "disabled" each one that already holds every
 * selected song; onDataLoaded hands them to the adapter. The add button, enabled while any
 * playlist is chosen, runs a PlaylistSelectTask on AsyncRunner. onSaveInstanceState writes the
 * songs and chosen sets back to ArgumentStore so a recreated activity restores them.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.PlaylistSelectAdapter;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.AndroidUtil;

import data.AsyncRunner;
import data.MusicDatabase;

import app.settings2.ToolbarUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import mp3player.theme.music.player.R;

import theme.ThemeColorUtil;
import theme.ThemeColors;

import util.ArgumentStore;
import util.ColorUtil;
import util.DensityUtil;
import util.MainThreadExecutor;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtil;

public class ActivityPlaylistSelect extends BaseActivity implements PlaylistSelectAdapter.SelectListener {

    /**
     * 选中的音乐集合
     */
    final List selectedMusics = new ArrayList();
    /**
     * 列表适配器
     */
    private PlaylistSelectAdapter adapter;
    /**
     * 添加按钮
     */
    private View addButton;

    /**
     * 从多音乐启动
     */
    public static void startForResult(Activity activity, List list, int requestCode) {
        // The list travels through ArgumentStore rather than the intent; initView reads it back
        // under the same key.
        ArgumentStore.put("key_select_music", list);
        Intent intent = new Intent(activity, ActivityPlaylistSelect.class);
        // The request code lets the caller receive the RESULT_OK that PlaylistSelectTask sets
        // after adding.
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 从单个音乐启动
     */
    public static void startWithMusic(Context context, Music data) {
        // Wraps the one song in a single-element list, so initView reads the same shape as with
        // the other starters.
        List list = new ArrayList(1);
        list.add(data);
        ArgumentStore.put("key_select_music", list);
        AndroidUtil.start(context, ActivityPlaylistSelect.class);
    }

    /**
     * 从歌单中启动
     */
    public static void startWithSet(Context context, MusicSet data) {
        // The set's songs are read on AsyncRunner, and the activity is started back on the main
        // thread through MainThreadExecutor.
        AsyncRunner.execute(() -> {
            ArrayList<Music> musics = MusicDatabase.getInstance().getMusicsInSet(data);
            MainThreadExecutor.getInstance().post(() -> ActivityPlaylistSelect.startWithMusics(context, musics));
        });
    }

    /**
     * 从多个音乐中启动
     */
    public static void startWithMusics(Context context, List musics) {
        ArgumentStore.put("key_select_music", musics);
        AndroidUtil.start(context, ActivityPlaylistSelect.class);
    }

    @Override
    protected Object prepareData(Object list) {
        // For example, with songs A and B selected, a playlist holding A, B and C is marked
        // "disabled", while one holding only A is not. An empty selection disables every playlist,
        // because containsAll of an empty list is true.
        List<MusicSet> musicSets = MusicDatabase.getInstance().getPlaylists(true);
        for (MusicSet set : musicSets) {
            List<Music> musics = MusicDatabase.getInstance().getMusicsInSet(set);
            if (musics.containsAll((List<Music>) list)) {
                set.setStatus("disabled");
            }
        }
        return musicSets;
    }

    @Override
    protected void onDataLoaded(Object list, Object callback) {
        // The adapter is null until initView creates it, so a result arriving before then is
        // dropped.
        if (adapter != null) {
            adapter.setData((List<MusicSet>) callback);
        }
    }

    @Override
    public void updateQueueView() {
        // Hands prepareData a copy, so it works on a snapshot of the current selection.
        loadData(new ArrayList(selectedMusics));
    }

    @Override
    public void onSelectionChanged(int selectSize) {
        // Zero chosen playlists disables the add button; any other count enables it.
        ViewUtil.setEnabledState(addButton, selectSize != 0);
    }

    @Override
    public boolean applyThemeToView(ThemeColors colors, Object item, View view) {
        // The confirm button gets a rounded background in the accent color, with a 30 dp radius
        // converted to pixels. Both known keys return true even when nothing was themed, such as a
        // selectBox that is not an ImageView.
        if ("buttonConfirm".equals(item)) {
            int roundRadius = DensityUtil.dp2px(view.getContext(), 30);
            ViewUtil.setBackground(view, ColorUtil.createRoundDrawable(colors.getAccentColor(), 872415231, roundRadius));
            return true;
        } else if ("selectBox".equals(item)) {
            if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ThemeColorUtil.createTintList(colors));
            }
            return true;
        }
        // Other keys fall back to the base theming.
        return super.applyThemeToView(colors, item, view);
    }

    public void selectPlaylist(MusicSet musicSet) {
        // Ignored until initView has created the adapter.
        if (adapter != null) {
            adapter.addSelectedSet(musicSet);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Songs and chosen sets go to ArgumentStore instead of the bundle; initView reads both
        // keys back when the activity is recreated.
        ArgumentStore.put("key_select_music", selectedMusics);
        ArgumentStore.put("key_select_set", adapter.getSelectedSets());
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.add_to_list);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ToolbarUtils.limitTitleToTwoLines(toolbar);

        // selectedMusics is replaced only when a stored list is present, so a missing entry leaves
        // it as it was.
        Object object = ArgumentStore.get("key_select_music", true);
        if (object != null) {
            selectedMusics.clear();
            selectedMusics.addAll((List) object);
        }

        MusicRecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new PlaylistSelectAdapter(getLayoutInflater());
        adapter.setSelectListener(this);
        recyclerView.setAdapter(adapter);

        addButton = rootView.findViewById(R.id.add_to_list);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addSelectedToPlaylist();
            }
        });
        // Restored playlist choices are applied after the adapter exists and before data loads.
        Set selectSet = (Set) ArgumentStore.get("key_select_set", true);
        if (selectSet != null) {
            adapter.setSelectedSets(selectSet);
        }
        // Runs last, so that selectedMusics is filled and the adapter is in place before
        // prepareData and onDataLoaded use them.
        updateQueueView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_to_playlist;
    }

    /**
     * 添加到选中的歌单
     */
    private void addSelectedToPlaylist() {
        // Each guard shows a toast and stops: the first when there are no songs, the second when
        // no playlist is chosen.
        if (selectedMusics == null || selectedMusics.isEmpty()) {
            ToastUtil.show(this, R.string.select_musics_empty);
            return;
        }
        // The task gets a copy of the chosen sets, runs on AsyncRunner and finishes the activity
        // itself.
        List<MusicSet> data = new ArrayList<>(adapter.getSelectedSets());
        if (data.isEmpty()) {
            ToastUtil.show(this, R.string.select_playlist_empty);
            return;
        }

        AsyncRunner.execute(new PlaylistSelectTask(this, data));
    }
}
