package n7;

import com.prisario.music.entity.MusicSet;

import playlist.PlaylistSorter;

/**
 * Playlists in the order the user dragged them into (their sort value).
 */
public class DefaultSorter extends PlaylistSorter {

    @Override
    public int compare(Object lhs, Object rhs) {
        int result = compareLongs(((MusicSet) lhs).getSort(), ((MusicSet) rhs).getSort());
        return reverse ? -result : result;
    }
}
