/*
 * Lists the .lrc files that lie directly inside the folders a subclass names, and opens
 * LyricFileDialog on a long press. reloadLyrics runs prepareData off the main thread to scan the
 * folders. onDataLoaded then copies the result into lyricFiles and the row titles in the same
 * order, so a subclass can use a row position as an index into lyricFiles.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.LyricFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.dialog.LyricFileDialog;
import mp3player.theme.music.player.R;
import util.StatusBarUtil;
import util.ViewUtil;

/**
 * A list of the .lrc files in some folders. A long press offers renaming or deleting the file.
 */
public abstract class ActivityLrcBrowser extends BaseActivity implements AdapterView.OnItemLongClickListener {
    /**
     * Row i of the list is lyricFiles.get(i); onDataLoaded keeps the two in step, and subclasses
     * read it by click position.
     */
    protected final List<LyricFile> lyricFiles = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private View emptyView;

    /**
     * The folders whose .lrc files are listed; read off the main thread.
     */
    protected abstract List<String> getLyricFolders();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lyric_list;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        ListView listView = view.findViewById(R.id.lyric_file_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(this);
        emptyView = view.findViewById(R.id.lyric_file_empty);
    }

    @Override
    protected void initData() {
        reloadLyrics();
    }

    public void reloadLyrics() {
        loadData(null);
    }

    @Override
    protected Object prepareData(Object param) {
        List<LyricFile> files = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        for (String folder : getLyricFolders()) {
            // A null folder, or one already scanned, yields no listing; for example, folders /sd/a
            // and /sd/a scan /sd/a once. listFiles also gives null for a path that is not a
            // readable directory, and the check below skips it.
            File[] children = folder == null || seen.contains(folder) ? null : new File(folder).listFiles();
            seen.add(folder);
            if (children == null) {
                continue;
            }
            for (File child : children) {
                // Only files directly inside the folder count, since subfolders are not entered.
                // The suffix test ignores case, so SONG.LRC is listed.
                if (child.isFile() && child.getName().toLowerCase().endsWith(".lrc")) {
                    files.add(new LyricFile(child.getAbsolutePath()));
                }
            }
        }
        return files;
    }

    @Override
    protected void onDataLoaded(Object param, Object data) {
        // The list is cleared before it is refilled, so a reload replaces the rows instead of
        // appending to them.
        lyricFiles.clear();
        lyricFiles.addAll((List<LyricFile>) data);
        adapter.clear();
        for (LyricFile file : lyricFiles) {
            adapter.add(file.getName());
        }
        // The empty view is hidden as soon as one file is found.
        ViewUtil.setGone(emptyView, !lyricFiles.isEmpty());
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        LyricFileDialog.newInstance(lyricFiles.get(position)).show(getSupportFragmentManager(), null);
        // Returning true marks the long press as handled, so the row's plain click does not fire
        // as well.
        return true;
    }
}
