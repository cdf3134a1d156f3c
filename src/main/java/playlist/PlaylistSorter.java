/*
 * Base for comparators that order playlists. createSorter reads a single playlist sort key and
 * reverse flag from preferences and picks the matching subclass, so every positive mode gets the
 * same sorter type. Modes of zero or below get null.
 */
package playlist;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import n7.AmountSorter;
import n7.DateSorter;
import n7.DefaultSorter;
import n7.NameSorter;

import app.settings2.MusicPreferences;

public abstract class PlaylistSorter implements Comparator {
    protected boolean reverse;

    public static PlaylistSorter createSorter(int mode) {
        return createSorter(mode, false);
    }

    public static PlaylistSorter createSorter(int mode, boolean force) {
        if (mode > 0) {
            String sort = MusicPreferences.getInstance().getString("playlist_sort", "default");
            boolean reverse = MusicPreferences.getInstance().getBoolean("playlist_sort_reverse", false);
            PlaylistSorter sorter;
            if ("name".equals(sort)) {
                sorter = new NameSorter();
            } else if ("amount".equals(sort)) {
                sorter = new AmountSorter();
            } else if ("date".equals(sort)) {
                sorter = new DateSorter();
            } else {
                sorter = new DefaultSorter();
            }
            sorter.setReverse(reverse);
            return sorter;
        }
        return null;
    }

    /**
     * Uses relational tests instead of subtraction, which could overflow for values far apart.
     */
    protected int compareLongs(long lhs, long rhs) {
        if (lhs > rhs) {
            return 1;
        }
        if (lhs < rhs) {
            return -1;
        }
        return 0;
    }

    public void sortList(List list) {
        // Sorts the given list in place through this object's compare.
        Collections.sort(list, this);
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }
}
