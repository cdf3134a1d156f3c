/*
 * Wraps one track as a list row and stores lowercase copies of its title and artist when it is
 * built. Later matches calls then only run substring checks on those copies. Equality and hash
 * follow the wrapped track, so two rows for equal tracks count as the same row.
 */
package app.musiclist;

import com.prisario.music.entity.Music;

public class MusicItem implements ListItem {
    private final Music music;

    private final String lowerName;
    private final String lowerDescription;

    /**
     * Title and artist must be non-null here, or toLowerCase throws.
     */
    public MusicItem(Music music) {
        this.music = music;
        this.lowerName = music.getTitle().toLowerCase();
        this.lowerDescription = music.getArtist().toLowerCase();
    }

    @Override
    public boolean matches(String text) {
        // The text is used as given, so matching ignores case only when the caller passes
        // lowercase text; "Beat" never matches the stored title "beat it".
        return this.lowerName.contains(text) || this.lowerDescription.contains(text);
    }

    @Override
    public boolean isMusic() {
        return true;
    }

    public Music getMusic() {
        return music;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        MusicItem musicItem = (MusicItem) obj;
        return this.music != null ? this.music.equals(musicItem.music)
                : musicItem.music == null;
    }

    @Override
    public String getDescription() {
        return this.music.getArtist();
    }

    @Override
    public String getName() {
        return this.music.getTitle();
    }

    @Override
    public int hashCode() {
        return this.music != null ? this.music.hashCode() : 0;
    }
}
