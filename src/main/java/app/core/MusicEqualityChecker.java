/*
 * Treats two Music objects as equal when both are non-null and share id and size; isEqual casts
 * its arguments to Music first.
 */
package app.core;

import com.prisario.music.entity.Music;

public class MusicEqualityChecker implements EqualityChecker {
    @Override
    public boolean isEqual(Object obj1, Object obj2) {
        return isSameMusic((Music) obj1, (Music) obj2);
    }

    public boolean isSameMusic(Music first, Music second) {
        return first != null && second != null && first.getId() == second.getId() && first.getSize() == second.getSize();
    }
}
