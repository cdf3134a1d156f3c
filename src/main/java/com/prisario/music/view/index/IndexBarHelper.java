package com.prisario.music.view.index;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.settings2.MusicPreferences;

/**
 * The letter index of a list of sets (albums, artists, folders, genres, playlists), or of songs
 * through updateIndex: the letters follow the sort style saved for that kind of set.
 */
public class IndexBarHelper extends IndexController {

    public IndexBarHelper(RecyclerView recyclerView, RecyclerIndexBar indexBar) {
        super(recyclerView, indexBar);
    }

    /**
     * The sets of one kind (setId -5 albums, -4 artists, -6 folders, -8 genres, others playlists)
     * as the list shows them.
     */
    public void setData(int setId, List sets) {
        setIndex(sets, getSetSortStyle(setId), true);
    }

    private static String getSetSortStyle(int setId) {
        MusicPreferences preferences = MusicPreferences.getInstance();
        switch (setId) {
            case -5:
                return preferences.getAlbumSortStyle();
            case -4:
                return preferences.getArtistSortStyle();
            case -6:
                return preferences.getFolderSortStyle(false);
            case -8:
                return preferences.getString("genre_sort", "genres");
            default:
                return preferences.getString("playlist_sort", "default");
        }
    }
}
