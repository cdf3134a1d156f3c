/*
 * Browses the library's songs by folder. onDataLoaded takes the songs of one library set and finds
 * the deepest folder that holds them all, which becomes root. showFolder splits the songs below
 * the current folder into its direct songs and a count for each immediate subfolder.
 * DirectoryAdapter shows the subfolders first, sorted by path, then the songs, and RowHolder
 * either opens a folder in place or plays the folder's songs. current, folders, folderCounts and
 * songs are shared state that showFolder rebuilds and every bind reads.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.AndroidUtil;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import app.core.AudioController;
import app.core.MusicSupport;
import app.settings2.MusicSetUtil;
import data.MusicDatabase;
import image.AlbumArtLoader;
import image.ImageOptions;
import mp3player.theme.music.player.R;

/**
 * The library's songs by the folders they lie in: a folder lists its subfolders that hold songs,
 * then its own songs. A folder opens in place and back goes up; a song plays the folder's songs.
 */
public class ActivityMusicDirectory extends BaseActivity {
    /**
     * Holds the whole loaded song list; showFolder filters it again on each folder change, so
     * moving between folders needs no reload.
     */
    private List<Music> musics = new ArrayList<>();
    private String root;
    /**
     * The folder on screen; it is kept across reloads as long as it still lies under root.
     */
    private String current;
    private Toolbar toolbar;
    private TextView emptyView;
    private final List<String> folders = new ArrayList<>();
    /**
     * Maps each immediate subfolder to the number of songs anywhere below it. It is a TreeMap, so
     * the folders come out sorted by path.
     */
    private final Map<String, Integer> folderCounts = new TreeMap<>();
    private final List<Music> songs = new ArrayList<>();
    private final DirectoryAdapter adapter = new DirectoryAdapter();

    public static void start(Context context) {
        AndroidUtil.start(context, ActivityMusicDirectory.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_library_list;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.music_directory);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        emptyView = view.findViewById(R.id.empty_text);
        emptyView.setText(R.string.music_empty);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        loadData(null);
    }

    @Override
    protected Object prepareData(Object param) {
        return MusicDatabase.getInstance().getMusicsInSet(new MusicSet(-16));
    }

    @Override
    protected void onDataLoaded(Object param, Object data) {
        musics = (List<Music>) data;
        // The root is the deepest folder that holds every song.
        root = null;
        for (Music music : musics) {
            String folder = new File(music.getPath()).getParent();
            // Climbs root one level at a time until it contains this song's folder. Example: songs
            // in /sd/a/x and then /sd/b give root /sd/a/x, then /sd/a, then /sd.
            while (root != null && !isUnder(folder, root)) {
                root = new File(root).getParent();
            }
            // The first song seeds root with its own folder; with no songs, root stays null.
            if (root == null) root = folder;
        }
        // After a reload, the user stays in the folder they were browsing. The view goes back to
        // root only when that folder no longer lies under the new root.
        if (current == null || root == null || !isUnder(current, root)) current = root;
        showFolder(current);
    }

    private static boolean isUnder(String path, String folder) {
        // Appending "/" to both paths stops a prefix match across a name boundary. For example,
        // /sd/ab is not under /sd/a, but /sd/a/b is, and a folder counts as under itself. The root
        // "/" contains every path.
        return folder.equals("/") || (path + "/").startsWith(folder + "/");
    }

    private void showFolder(String folder) {
        current = folder;
        folders.clear();
        folderCounts.clear();
        songs.clear();
        for (Music music : musics) {
            String parent = new File(music.getPath()).getParent();
            // Songs directly in this folder are listed as songs; deeper ones only add to the count
            // of the subfolder they lie in.
            if (parent.equals(folder)) {
                songs.add(music);
            } else if (folder != null && isUnder(parent, folder)) {
                // Takes the path segment that comes right after folder. Example: folder /music and
                // parent /music/rock/80s give start 7, end 11 and child /music/rock. For folder /
                // the start is 1, so /music/rock gives /music. When no further slash follows, the
                // parent itself is the child.
                int start = folder.endsWith("/") ? folder.length() : folder.length() + 1;
                int end = parent.indexOf('/', start);
                String child = end < 0 ? parent : parent.substring(0, end);
                Integer count = folderCounts.get(child);
                folderCounts.put(child, count == null ? 1 : count + 1);
            }
        }
        // The keys come out in path order, and the adapter shows these rows before the songs.
        folders.addAll(folderCounts.keySet());
        toolbar.setSubtitle(folder);
        emptyView.setVisibility(folders.isEmpty() && songs.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Back climbs one folder at a time until it reaches root; only then does the screen close.
        if (current != null && !current.equals(root)) {
            showFolder(new File(current).getParent());
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void updateQueueView() {
        // Reruns the library load; onDataLoaded keeps current when it still fits under the new
        // root.
        reloadData();
    }

    private class DirectoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            // Folder rows take positions 0 to folders.size()-1 and the songs follow them;
            // getItemViewType, bind and onClick all use the same split.
            return folders.size() + songs.size();
        }

        @Override
        public int getItemViewType(int position) {
            return position < folders.size() ? 0 : 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(viewType == 0
                    ? R.layout.fragment_folder_list_item : R.layout.fragment_music_list_item, parent, false);
            // Both row layouts hide their menu button here, since rows on this screen have no
            // menu.
            view.findViewById(R.id.music_item_menu).setVisibility(View.GONE);
            return new RowHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((RowHolder) holder).bind(position);
        }
    }

    private class RowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView albumView;
        final TextView titleView;
        final TextView artistView;
        final TextView extraView;
        /**
         * Set by each bind, so a recycled holder acts on the row it currently shows.
         */
        int position;

        RowHolder(View itemView) {
            super(itemView);
            albumView = itemView.findViewById(R.id.music_item_album);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            View extra = itemView.findViewById(R.id.music_item_des);
            // Uses music_item_des when the row layout has one, otherwise music_item_duration; bind
            // writes the song count or the duration into it.
            extraView = (TextView) (extra != null ? extra : itemView.findViewById(R.id.music_item_duration));
            View state = itemView.findViewById(R.id.music_item_state);
            if (state != null) state.setVisibility(View.GONE);
            itemView.setOnClickListener(this);
        }

        void bind(int position) {
            this.position = position;
            if (position < folders.size()) {
                String folder = folders.get(position);
                titleView.setText(new File(folder).getName());
                artistView.setText(folder);
                // The count covers every song below the folder, not only its direct songs.
                extraView.setText(MusicSetUtil.getSongCountText(folderCounts.get(folder)));
                AlbumArtLoader.loadImage(albumView, ImageOptions.forFolder(folder));
            } else {
                Music music = songs.get(position - folders.size());
                titleView.setText(music.getTitle());
                artistView.setText(music.getArtist());
                extraView.setText(MusicSupport.formatTime(music.getDuration()));
                AlbumArtLoader.loadMusicArt(albumView, music);
            }
        }

        @Override
        public void onClick(View v) {
            if (position < folders.size()) {
                showFolder(folders.get(position));
            } else {
                // Plays a copy of the current folder's direct songs, starting at the tapped one.
                // Because it is a copy, the handed-over list is unaffected when showFolder later
                // clears and refills songs.
                AudioController.getInstance().setMusicAt(new ArrayList<>(songs), songs.get(position - folders.size()), 2);
            }
        }
    }
}
