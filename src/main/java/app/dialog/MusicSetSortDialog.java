/*
 * Sort menu for the tracks inside one MusicSet. createMenuItems reads the saved style and reverse
 * flag for the set, in a separate preference scope when the host is ActivityMusicSelect, and marks
 * the matching item. It also hides items that make no sense for album, artist or folder sets.
 * onMenuItemClick maps each item to a style key and calls applySort, which saves the choice and
 * then reorders or notifies. inMusicSelect is set only while the menu is built, and applySort
 * reads it later.
 */
package app.dialog;

import core.MusicSettings;

import android.os.Bundle;

import base.MenuAdapter.MenuItem2;

import com.prisario.music.activity.ActivityMusicSelect;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import data.AsyncRunner;
import data.MusicDatabase;

import java.util.ArrayList;
import java.util.List;

import mp3player.theme.music.player.R;

import util.AppContext;
import util.ToastUtil;

import app.settings2.MusicPreferences;

public class MusicSetSortDialog extends BaseSortDialog {
    /**
     * Read from the "set" argument.
     */
    private MusicSet musicSet;
    /**
     * Chooses which preference scope the get and set calls use. It is captured in createMenuItems.
     */
    private boolean inMusicSelect;

    public static MusicSetSortDialog newInstance(MusicSet musicSet) {
        MusicSetSortDialog dialog = new MusicSetSortDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("set", musicSet);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * A null sortBy keeps the stored style and changes only the reverse flag; the reverse item
     * uses this.
     */
    private void applySort(String sortBy, boolean reverse, MusicSet musicSet) {
        if (sortBy != null) {
            MusicPreferences.getInstance().setSortStyle(musicSet.getId(), sortBy, inMusicSelect);
        }
        MusicPreferences.getInstance().setSortReverse(musicSet.getId(), reverse, inMusicSelect);
        // The key "sort" stands for random order, so the set's stored order is shuffled in the
        // background instead.
        if ("sort".equals(sortBy)) {
            AsyncRunner.execute(() -> {
                // When the shuffle returns false, an "empty list" toast is shown and no change
                // notification is sent.
                if (!MusicDatabase.getInstance().shuffleSetMusic(musicSet.getId())) {
                    ToastUtil.show(AppContext.getInstance().getApplication(), R.string.list_is_empty);
                    return;
                }
                MusicSettings.getInstance().notifyQueueChanged();
            });
        } else {
            // Sets with a positive id store their own order, so it is rewritten in the background
            if (musicSet.getId() > 0) {
                AsyncRunner.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the set's tracks and writes their order back under this set id
                        // before notifying listeners.
                        ArrayList<Music> musics = MusicDatabase.getInstance().getMusicsInSet(musicSet);
                        MusicDatabase.getInstance().updateSetMusicOrder(musics, musicSet.getId());
                        MusicSettings.getInstance().notifyQueueChanged();
                    }
                });
            } else {
                // Sets with a non-positive id have no stored order to rewrite, so listeners are
                // only told to reload.
                MusicSettings.getInstance().notifyQueueChanged();
            }
        }
    }

    @Override
    protected List createMenuItems() {
        // Must run before any preference read, because it picks the scope for both the menu and
        // the later click.
        inMusicSelect = (activity instanceof ActivityMusicSelect);
        String sortStyle = MusicPreferences.getInstance().getSortStyle(musicSet.getId(), inMusicSelect);
        boolean sortReverse = MusicPreferences.getInstance().isSortReverse(musicSet.getId(), inMusicSelect);
        ArrayList<MenuItem2> items = new ArrayList<>();
        // The "default" item, which stores the "track" key, appears only for the album set id.
        if (this.musicSet.getId() == -5) {
            items.add(SortItem.create(R.string.sort_default,
                    "track".equals(sortStyle)).withIcon(R.drawable.vector_menu_sort_default));
        }
        // Both title items share the "title" key and differ only by the reverse flag. With style
        // "title" and reverse true, only the reverse item is checked.
        items.add(SortItem.create(R.string.sort_title,
                "title".equals(sortStyle) && !sortReverse).withIcon(R.drawable.vector_menu_sort_a_z));
        items.add(SortItem.create(R.string.sort_title_reverse,
                "title".equals(sortStyle) && sortReverse).withIcon(R.drawable.vector_menu_sort_z_a));
        // The other keys ignore the reverse flag, so their item stays checked in either direction.
        items.add(SortItem.create(R.string.sort_year,
                "year".equals(sortStyle)).withIcon(R.drawable.vector_menu_sort_year));
        // Artist sort is hidden for the artist set, album sort for the album set, and folder sort
        // for set id -6.
        if (this.musicSet.getId() != -4) {
            items.add(SortItem.create(R.string.sort_artist,
                    "artist".equals(sortStyle)).withIcon(R.drawable.vector_menu_sort_artist));
        }
        if (this.musicSet.getId() != -5) {
            items.add(SortItem.create(R.string.sort_album,
                    "album".equals(sortStyle)).withIcon(R.drawable.vector_menu_sort_album));
        }
        if (this.musicSet.getId() != -6) {
            items.add(SortItem.create(R.string.sort_folder,
                    "folder_name".equals(sortStyle)).withIcon(R.drawable.vector_menu_sort_folder));
        }
        items.add(SortItem.create(R.string.sort_add_time,
                "date".equals(sortStyle)).withIcon(R.drawable.vector_menu_sort_date));
        items.add(SortItem.create(R.string.sort_size,
                "size".equals(sortStyle)).withIcon(R.drawable.vector_menu_sort_size));
        items.add(SortItem.create(R.string.sort_duration,
                "duration".equals(sortStyle)).withIcon(R.drawable.vector_menu_sort_duration));
        // Random order is stored under the key "sort", which applySort treats as a shuffle.
        items.add(SortItem.create(R.string.sort_random,
                "sort".equals(sortStyle)).withIcon(R.drawable.vector_menu_sort_radom));
        // Built with forIndex instead of create, so no checked state is passed for the reverse
        // toggle.
        items.add(SortItem.forIndex(R.string.sort_reverse)
                .withIcon(R.drawable.vector_menu_sort_reverse));
        return items;
    }

    @Override
    protected void onMenuItemClick(final MenuItem2 menuItem) {
        // Allows the dialog to close even after the host's state has been saved.
        dismissAllowingStateLoss();
        int id = menuItem.getTitleId();
        if (id == R.string.sort_default) {
            // A second check, so the "track" style is saved only for the album set.
            if (this.musicSet.getId() == -5) {
                applySort("track", false, this.musicSet);
            }
        } else if (id == R.string.sort_title) {
            applySort("title", false, this.musicSet);
        } else if (id == R.string.sort_title_reverse) {
            // The same key as the plain title item, with reverse forced to true.
            applySort("title", true, this.musicSet);
        } else if (id == R.string.sort_year) {
            applySort("year", false, this.musicSet);
        } else if (id == R.string.sort_artist) {
            applySort("artist", false, this.musicSet);
        } else if (id == R.string.sort_album) {
            applySort("album", false, this.musicSet);
        } else if (id == R.string.sort_folder) {
            applySort("folder_name", false, this.musicSet);
        } else if (id == R.string.sort_add_time) {
            applySort("date", false, this.musicSet);
        } else if (id == R.string.sort_size) {
            applySort("size", false, this.musicSet);
        } else if (id == R.string.sort_duration) {
            applySort("duration", false, this.musicSet);
        } else if (id == R.string.sort_random) {
            // Triggers the shuffle path in applySort.
            applySort("sort", false, this.musicSet);
        } else if (id == R.string.sort_reverse) {
            // Flips the stored reverse flag in the current scope and keeps the style. For example,
            // a stored false becomes true.
            applySort(null, !MusicPreferences.getInstance().isSortReverse(this.musicSet.getId(), this.inMusicSelect), this.musicSet);
        }
    }

    @Override
    public void readArguments(Bundle bundle) {
        // Reads the key that newInstance writes.
        musicSet = bundle.getParcelable("set");
    }
}
