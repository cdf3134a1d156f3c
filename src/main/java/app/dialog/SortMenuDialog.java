/*
 * Sort menu for lists of music sets: albums, artists, folders, genres, or playlists for any other
 * id. createMenuItems and onMenuItemClick branch on the same musicSetId, so each add method is
 * paired with the apply method that handles its items. Each apply method maps the clicked title id
 * to a style key, and a save method writes the key and reverse flag to MusicPreferences and then
 * calls notifyQueueChanged. Albums and artists use dedicated getters and setters, while genres and
 * playlists use raw keys with defaults. Folder preferences are scoped by inMusicSelect, which is
 * set only when the menu is built.
 */
package app.dialog;

import core.MusicSettings;

import android.os.Bundle;

import base.MenuAdapter.MenuItem2;

import com.prisario.music.activity.ActivityMusicSelect;

import java.util.ArrayList;
import java.util.List;

import mp3player.theme.music.player.R;

import app.settings2.MusicPreferences;

public class SortMenuDialog extends BaseSortDialog {
    /**
     * Set in createMenuItems and read only by the folder methods, so the folder menu and its click
     * use the same scope.
     */
    private boolean inMusicSelect;
    /**
     * Picks which kind of list is sorted. readArguments defaults it to -5.
     */
    private int musicSetId;

    public static SortMenuDialog newInstance(int musicSetId) {
        SortMenuDialog sortMenuDialog = new SortMenuDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("musicSetId", musicSetId);
        sortMenuDialog.setArguments(bundle);
        return sortMenuDialog;
    }

    /**
     * Both title items store the key "album" and are told apart by the album reverse flag.
     */
    private void addAlbumSortItems(List list) {
        String sortAlbumStyle = MusicPreferences.getInstance().getAlbumSortStyle();
        boolean sortAlbumReverse = MusicPreferences.getInstance().isAlbumSortReverse();
        list.add(SortItem.create(R.string.sort_title, "album".equals(sortAlbumStyle) && !sortAlbumReverse).withIcon(R.drawable.vector_menu_sort_a_z));
        list.add(SortItem.create(R.string.sort_title_reverse, "album".equals(sortAlbumStyle) && sortAlbumReverse).withIcon(R.drawable.vector_menu_sort_z_a));
        list.add(SortItem.create(R.string.sort_year, "year".equals(sortAlbumStyle)).withIcon(R.drawable.vector_menu_sort_year));
        list.add(SortItem.create(R.string.sort_artist, "artist".equals(sortAlbumStyle)).withIcon(R.drawable.vector_menu_sort_artist));
        // Style values must match exactly what applyAlbumSort saves, for example "music_count" and
        // "max(date)"; otherwise no item shows as checked.
        list.add(SortItem.create(R.string.sort_track_number, "music_count".equals(sortAlbumStyle)).withIcon(R.drawable.vector_menu_sort_track_number));
        list.add(SortItem.create(R.string.sort_add_time, "max(date)".equals(sortAlbumStyle)).withIcon(R.drawable.vector_menu_sort_date));
        // Toggles the album reverse flag without changing the style.
        list.add(SortItem.forIndex(R.string.sort_reverse_all).withIcon(R.drawable.vector_menu_sort_reverse));
    }

    private void addArtistSortItems(List list) {
        String sortArtistStyle = MusicPreferences.getInstance().getArtistSortStyle();
        boolean sortArtistReverse = MusicPreferences.getInstance().isArtistSortReverse();
        // For artists, the title key is "artist", with the reverse flag separating A–Z from Z–A.
        list.add(SortItem.create(R.string.sort_title, "artist".equals(sortArtistStyle) && !sortArtistReverse).withIcon(R.drawable.vector_menu_sort_a_z));
        list.add(SortItem.create(R.string.sort_title_reverse, "artist".equals(sortArtistStyle) && sortArtistReverse).withIcon(R.drawable.vector_menu_sort_z_a));
        list.add(SortItem.create(R.string.sort_track_number, "music_count".equals(sortArtistStyle)).withIcon(R.drawable.vector_menu_sort_track_number));
        list.add(SortItem.create(R.string.sort_album_number, "album_count".equals(sortArtistStyle)).withIcon(R.drawable.vector_menu_sort_album_number));
        list.add(SortItem.forIndex(R.string.sort_reverse_all).withIcon(R.drawable.vector_menu_sort_reverse));
    }

    private void addFolderSortItems(List list) {
        // Reads the folder preferences in the scope chosen by inMusicSelect, which createMenuItems
        // sets before calling this.
        String sortFolderStyle = MusicPreferences.getInstance().getFolderSortStyle(this.inMusicSelect);
        boolean sortFolderReverse = MusicPreferences.getInstance().isFolderSortReverse(this.inMusicSelect);
        list.add(SortItem.create(R.string.sort_title, "name".equals(sortFolderStyle) && !sortFolderReverse).withIcon(R.drawable.vector_menu_sort_a_z));
        list.add(SortItem.create(R.string.sort_title_reverse, "name".equals(sortFolderStyle) && sortFolderReverse).withIcon(R.drawable.vector_menu_sort_z_a));
        list.add(SortItem.create(R.string.sort_track_number, "amount".equals(sortFolderStyle)).withIcon(R.drawable.vector_menu_sort_track_number));
        list.add(SortItem.create(R.string.sort_add_time, "date".equals(sortFolderStyle)).withIcon(R.drawable.vector_menu_sort_date));
        list.add(SortItem.forIndex(R.string.sort_reverse_all).withIcon(R.drawable.vector_menu_sort_reverse));
    }

    private void addGenreSortItems(List list) {
        // Genre preferences use raw keys. The default "genres" makes the A–Z item checked when
        // nothing has been saved yet.
        String sortGenreStyle = MusicPreferences.getInstance().getString("genre_sort", "genres");
        boolean sortGenreReverse = MusicPreferences.getInstance().getBoolean("genre_sort_reverse", false);
        list.add(SortItem.create(R.string.sort_title, "genres".equals(sortGenreStyle) && !sortGenreReverse).withIcon(R.drawable.vector_menu_sort_a_z));
        list.add(SortItem.create(R.string.sort_title_reverse, "genres".equals(sortGenreStyle) && sortGenreReverse).withIcon(R.drawable.vector_menu_sort_z_a));
        list.add(SortItem.create(R.string.sort_track_number, "music_count".equals(sortGenreStyle)).withIcon(R.drawable.vector_menu_sort_track_number));
        list.add(SortItem.forIndex(R.string.sort_reverse_all).withIcon(R.drawable.vector_menu_sort_reverse));
    }

    private void addPlaylistSortItems(List list) {
        // Playlists default to the "default" style, so the first item is checked until the user
        // picks another order.
        String sortPlaylistStyle = MusicPreferences.getInstance().getString("playlist_sort", "default");
        boolean sortPlaylistReverse = MusicPreferences.getInstance().getBoolean("playlist_sort_reverse", false);
        // The default order ignores the reverse flag, so it shows as checked in either direction.
        list.add(SortItem.create(R.string.sort_default, "default".equals(sortPlaylistStyle)).withIcon(R.drawable.vector_menu_sort_playlist_default));
        list.add(SortItem.create(R.string.sort_title, "name".equals(sortPlaylistStyle) && !sortPlaylistReverse).withIcon(R.drawable.vector_menu_sort_a_z));
        list.add(SortItem.create(R.string.sort_title_reverse, "name".equals(sortPlaylistStyle) && sortPlaylistReverse).withIcon(R.drawable.vector_menu_sort_z_a));
        list.add(SortItem.create(R.string.sort_add_time, "date".equals(sortPlaylistStyle)).withIcon(R.drawable.vector_menu_sort_date));
        list.add(SortItem.create(R.string.sort_track_number, "amount".equals(sortPlaylistStyle)).withIcon(R.drawable.vector_menu_sort_track_number));
        list.add(SortItem.forIndex(R.string.sort_reverse_all).withIcon(R.drawable.vector_menu_sort_reverse));
    }

    /**
     * Title ids that are not in the album menu fall through and do nothing.
     */
    private void applyAlbumSort(MenuItem2 menuItem) {
        int id = menuItem.getTitleId();
        if (id == R.string.sort_title) {
            // Choosing a style item saves reverse as false, so only the title-reverse item keeps a
            // reversed order.
            saveAlbumSort("album", false);
        } else if (id == R.string.sort_title_reverse) {
            saveAlbumSort("album", true);
        } else if (id == R.string.sort_year) {
            saveAlbumSort("year", false);
        } else if (id == R.string.sort_artist) {
            saveAlbumSort("artist", false);
        } else if (id == R.string.sort_track_number) {
            saveAlbumSort("music_count", false);
        } else if (id == R.string.sort_add_time) {
            saveAlbumSort("max(date)", false);
        } else if (id == R.string.sort_reverse_all) {
            // A null style keeps the current album style and only flips the reverse flag; a stored
            // true becomes false.
            saveAlbumSort(null, !MusicPreferences.getInstance().isAlbumSortReverse());
        }

    }

    private void applyArtistSort(MenuItem2 menuItem) {
        int id = menuItem.getTitleId();
        if (id == R.string.sort_title) {
            saveArtistSort("artist", false);
        } else if (id == R.string.sort_title_reverse) {
            saveArtistSort("artist", true);
        } else if (id == R.string.sort_track_number) {
            saveArtistSort("music_count", false);
        } else if (id == R.string.sort_album_number) {
            saveArtistSort("album_count", false);
        } else if (id == R.string.sort_reverse_all) {
            // Flips the artist reverse flag and keeps the style.
            saveArtistSort(null, !MusicPreferences.getInstance().isArtistSortReverse());
        }

    }

    private void applyFolderSort(MenuItem2 menuItem) {
        int id = menuItem.getTitleId();
        if (id == R.string.sort_title) {
            saveFolderSort("name", false);
        } else if (id == R.string.sort_title_reverse) {
            saveFolderSort("name", true);
        } else if (id == R.string.sort_track_number) {
            saveFolderSort("amount", false);
        } else if (id == R.string.sort_add_time) {
            saveFolderSort("date", false);
        } else if (id == R.string.sort_reverse_all) {
            // The current flag is read in the same scope it is saved to, so the toggle stays
            // consistent for each host.
            saveFolderSort(null, !MusicPreferences.getInstance().isFolderSortReverse(this.inMusicSelect));
        }

    }

    private void applyGenreSort(MenuItem2 menuItem) {
        int id = menuItem.getTitleId();
        if (id == R.string.sort_title) {
            saveGenreSort("genres", false);
        } else if (id == R.string.sort_title_reverse) {
            saveGenreSort("genres", true);
        } else if (id == R.string.sort_track_number) {
            saveGenreSort("music_count", false);
        } else if (id == R.string.sort_reverse_all) {
            // Uses the same default, false, as addGenreSortItems, so the first toggle from an
            // unset state saves true.
            saveGenreSort(null, !MusicPreferences.getInstance().getBoolean("genre_sort_reverse", false));
        }

    }

    private void applyPlaylistSort(MenuItem2 menuItem) {
        int id = menuItem.getTitleId();
        if (id == R.string.sort_default) {
            savePlaylistSort("default", false);
        } else if (id == R.string.sort_title) {
            savePlaylistSort("name", false);
        } else if (id == R.string.sort_title_reverse) {
            savePlaylistSort("name", true);
        } else if (id == R.string.sort_track_number) {
            savePlaylistSort("amount", false);
        } else if (id == R.string.sort_add_time) {
            savePlaylistSort("date", false);
        } else if (id == R.string.sort_reverse_all) {
            // Flips the playlist reverse flag with the same default as addPlaylistSortItems.
            savePlaylistSort(null, !MusicPreferences.getInstance().getBoolean("playlist_sort_reverse", false));
        }

    }

    /**
     * Writes the style only when it is non-null and always writes the reverse flag. The
     * notification then lets screens reload with the new order.
     */
    private void saveAlbumSort(String sortBy, boolean reverse) {
        if (sortBy != null) {
            MusicPreferences.getInstance().setAlbumSortStyle(sortBy);
        }
        MusicPreferences.getInstance().setAlbumSortReverse(reverse);
        MusicSettings.getInstance().notifyQueueChanged();
    }

    private void saveArtistSort(String sortBy, boolean reverse) {
        if (sortBy != null) {
            MusicPreferences.getInstance().setArtistSortStyle(sortBy);
        }
        MusicPreferences.getInstance().setArtistSortReverse(reverse);
        MusicSettings.getInstance().notifyQueueChanged();
    }

    /**
     * Both writes use the inMusicSelect scope, matching what addFolderSortItems reads.
     */
    private void saveFolderSort(String sortBy, boolean reverse) {
        if (sortBy != null) {
            MusicPreferences.getInstance().setFolderSortStyle(sortBy, this.inMusicSelect);
        }
        MusicPreferences.getInstance().setFolderSortReverse(reverse, this.inMusicSelect);
        MusicSettings.getInstance().notifyQueueChanged();
    }

    /**
     * Writes the same raw keys that addGenreSortItems reads.
     */
    private void saveGenreSort(String sortBy, boolean reverse) {
        if (sortBy != null) {
            MusicPreferences.getInstance().putString("genre_sort", sortBy);
        }
        MusicPreferences.getInstance().putBoolean("genre_sort_reverse", reverse);
        MusicSettings.getInstance().notifyQueueChanged();
    }

    /**
     * Writes the same raw keys that addPlaylistSortItems reads.
     */
    private void savePlaylistSort(String sortBy, boolean reverse) {
        if (sortBy != null) {
            MusicPreferences.getInstance().putString("playlist_sort", sortBy);
        }
        MusicPreferences.getInstance().putBoolean("playlist_sort_reverse", reverse);
        MusicSettings.getInstance().notifyQueueChanged();
    }

    @Override
    protected List createMenuItems() {
        // Must be set before the add methods run, because addFolderSortItems reads it.
        inMusicSelect = (activity instanceof ActivityMusicSelect);
        ArrayList<MenuItem2> arrayList = new ArrayList<>();
        // -5 albums, -4 artists, -6 folders, -8 genres, anything else playlists
        int id = this.musicSetId;
        if (id == -5) {
            addAlbumSortItems(arrayList);
        } else if (id == -4) {
            addArtistSortItems(arrayList);
        } else if (id == -6) {
            addFolderSortItems(arrayList);
        } else if (id == -8) {
            addGenreSortItems(arrayList);
        } else {
            // Any id not matched above, including positive playlist ids, gets the playlist menu.
            addPlaylistSortItems(arrayList);
        }
        return arrayList;
    }

    @Override
    protected void onMenuItemClick(MenuItem2 menuItem) {
        // The dialog closes first, and the sort is saved afterwards.
        dismissAllowingStateLoss();
        // Mirrors the branch in createMenuItems, so each click goes to the apply method for the
        // same list kind whose items were shown.
        int id = this.musicSetId;
        if (id == -5) {
            applyAlbumSort(menuItem);
        } else if (id == -4) {
            applyArtistSort(menuItem);
        } else if (id == -6) {
            applyFolderSort(menuItem);
        } else if (id == -8) {
            applyGenreSort(menuItem);
        } else {
            applyPlaylistSort(menuItem);
        }
    }

    @Override
    public void readArguments(Bundle bundle) {
        // When the key is missing, the dialog falls back to the album sort menu.
        musicSetId = bundle.getInt("musicSetId", -5);
    }
}
