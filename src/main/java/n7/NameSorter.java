package n7;

import com.prisario.music.entity.MusicSet;

import java.text.Collator;

import playlist.PlaylistSorter;

/**
 * Playlists by name, as the user's language orders words.
 */
public class NameSorter extends PlaylistSorter {
    private final Collator collator = Collator.getInstance();

    @Override
    public int compare(Object lhs, Object rhs) {
        String left = ((MusicSet) lhs).getName();
        String right = ((MusicSet) rhs).getName();
        int result = collator.compare(left == null ? "" : left, right == null ? "" : right);
        return reverse ? -result : result;
    }
}
