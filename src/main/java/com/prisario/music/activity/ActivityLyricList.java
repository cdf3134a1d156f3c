package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.List;

import app.settings2.StoragePaths;
import mp3player.theme.music.player.R;
import n6.LyricPathStore;
import util.FileUtils;

/**
 * Picks the lyric of one track from the .lrc files beside it and in the lyric folder.
 */
public class ActivityLyricList extends ActivityLrcBrowser implements AdapterView.OnItemClickListener {
    private Music music;

    public static void start(Context context, Music music) {
        Intent intent = new Intent(context, ActivityLyricList.class);
        intent.putExtra("music", music);
        context.startActivity(intent);
    }

    @Override
    protected boolean onPreCreate(Bundle savedInstanceState) {
        music = getIntent().getParcelableExtra("music");
        // Without a track there is nothing to pick for.
        return music == null || super.onPreCreate(savedInstanceState);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        ((ListView) view.findViewById(R.id.lyric_file_list)).setOnItemClickListener(this);
    }

    @Override
    protected List<String> getLyricFolders() {
        List<String> folders = new ArrayList<>();
        folders.add(FileUtils.getFolderPath(music.getPath()));
        folders.add(StoragePaths.lyricsDir);
        return folders;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LyricPathStore.setLyricPath(music, lyricFiles.get(position).getPath());
        finish();
    }

    /**
     * A listed file was renamed or deleted (newPath null); the stored paths already follow it
     * (LyricLoader.updateLyricPath), so the list is read again.
     */
    public void onLyricPathChanged(Object oldPath, Object newPath) {
        reloadLyrics();
    }
}
