package n7;

import com.prisario.music.entity.MusicSet;

import playlist.PlaylistSorter;

/**
 * Playlists by how many tracks they hold, fewest first.
 */
public class AmountSorter extends PlaylistSorter {

    @Override
    public int compare(Object lhs, Object rhs) {
        int result = compareLongs(((MusicSet) lhs).getMusicCount(), ((MusicSet) rhs).getMusicCount());
        return reverse ? -result : result;
    }
}
