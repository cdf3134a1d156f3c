package n7;

import com.prisario.music.entity.MusicSet;

import playlist.PlaylistSorter;

/**
 * Playlists in the order they were made: ids are handed out as playlists are created.
 */
public class DateSorter extends PlaylistSorter {

    @Override
    public int compare(Object lhs, Object rhs) {
        int result = compareLongs(((MusicSet) lhs).getId(), ((MusicSet) rhs).getId());
        return reverse ? -result : result;
    }
}
