/*
 * Builds a horizontal RecyclerView to be used as a header and fills it with album rows from a
 * shared list. bindData replaces that list and rebinds every row. The adapter inflates the
 * album-list row layout, narrows it and hides its menu, then themes it. Each row shows the album's
 * art, name and song count, and a click hands the album to ActivityAlbumMusic.launch.
 */
package com.prisario.music.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import app.settings2.MusicSetUtil;
import app.theme.ThemeManager;
import image.AlbumArtLoader;
import image.ImageOptions;
import mp3player.theme.music.player.R;
import util.DensityUtil;

/**
 * The header row of an artist's song list: the artist's albums in a row; an album opens its songs.
 */
public class NativeAdController {
    private final BaseActivity activity;
    private final RecyclerView headerView;
    /**
     * The adapter reads this list and bindData is the only place that writes it.
     */
    private final List<MusicSet> albums = new ArrayList<>();

    public NativeAdController(BaseActivity activity) {
        this.activity = activity;
        headerView = new RecyclerView(activity);
        // Fills the width and is as tall as its rows.
        headerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        headerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        headerView.setAdapter(new AlbumAdapter());
    }

    public View getHeaderView() {
        return headerView;
    }

    /**
     * A null list empties the strip. Elements must be MusicSet objects; anything else fails with a
     * ClassCastException when onBindViewHolder reads it.
     */
    public void bindData(List list) {
        albums.clear();
        if (list != null) albums.addAll(list);
        // A full rebind, since the whole list may have changed.
        headerView.getAdapter().notifyDataSetChanged();
    }

    private class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return albums.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // A list row (cover beside the name) keeps the strip low, so the songs start on screen.
            View view = activity.getLayoutInflater().inflate(R.layout.fragment_album_list_item, parent, false);
            // Inflating with the parent but without attaching gives the view layout params, and
            // their width is then fixed to 180dp.
            view.getLayoutParams().width = DensityUtil.dp2px(activity, 180);
            view.findViewById(R.id.music_item_menu).setVisibility(View.GONE);
            // The captions take the skin's text colours, as the album tab's do.
            ThemeManager.getInstance().applyTheme(view);
            // RecyclerView.ViewHolder is abstract, so an empty subclass wraps the row.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final MusicSet album = albums.get(position);
            AlbumArtLoader.loadSetArt((ImageView) holder.itemView.findViewById(R.id.music_item_album), album,
                    ImageOptions.getDefaultImage(-5, true), false);
            ((TextView) holder.itemView.findViewById(R.id.music_item_title)).setText(album.getName());
            ((TextView) holder.itemView.findViewById(R.id.music_item_artist)).setText(MusicSetUtil.getSongCountText(album.getMusicCount()));
            // The album is captured per row, so each click opens the album shown at the time of
            // binding.
            holder.itemView.setOnClickListener(v -> ActivityAlbumMusic.launch(activity, album, false, true));
        }
    }
}
