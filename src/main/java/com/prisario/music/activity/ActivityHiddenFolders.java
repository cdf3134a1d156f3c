/*
 * Lists the hidden folders and hidden songs through AlbumAdapter. initView builds the list and
 * starts a background load, prepareData reads both groups from MusicDatabase off the main thread,
 * and onDataLoaded hands them to the adapter together. Each time the queue hook fires, the same
 * load runs again, so rows that were shown again drop out of the list.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.AndroidUtil;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;

import adapter.AlbumAdapter;
import data.MusicDatabase;
import model.MusicData;
import mp3player.theme.music.player.R;

/**
 * The hidden folders and hidden songs; a row's button shows it in the library again.
 */
public class ActivityHiddenFolders extends BaseActivity {
    /**
     * Created in initView and filled in onDataLoaded; the empty text follows its row count.
     */
    private AlbumAdapter adapter;
    private TextView emptyView;

    public static void start(Context context) {
        AndroidUtil.start(context, ActivityHiddenFolders.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_library_list;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.hidden_folders);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        emptyView = view.findViewById(R.id.empty_text);
        emptyView.setText(R.string.music_empty);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AlbumAdapter(this);
        recyclerView.setAdapter(adapter);
        loadData(null);
    }

    @Override
    protected Object prepareData(Object param) {
        MusicDatabase db = MusicDatabase.getInstance();
        // Both groups come from one load, so the adapter gets the folders and songs of the same
        // moment in a single setData call.
        return new MusicData(db.getMusicSets(-14), db.getMusicsInSet(new MusicSet(-14)));
    }

    @Override
    protected void onDataLoaded(Object param, Object data) {
        adapter.setData((MusicData) data);
        // The empty text shows only when the adapter reports no rows at all, folders and songs
        // together.
        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * A folder or song was shown again (the adapter notifies the queue): list what is still hidden.
     */
    @Override
    public void updateQueueView() {
        reloadData();
    }
}
