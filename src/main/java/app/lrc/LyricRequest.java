package app.lrc;

import com.prisario.music.entity.Music;

import util.StringUtils;

/**
 * Asks for the lyric of one track. Two requests are equal for the same track id and file, so a
 * result can be matched against the track a listener shows now.
 */
public class LyricRequest {
    private final Music music;

    public LyricRequest(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }

    public String getTitle() {
        return music == null ? "" : music.getTitle();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LyricRequest)) {
            return false;
        }
        Music other = ((LyricRequest) o).music;
        if (music == null || other == null) {
            return music == other;
        }
        return music.getId() == other.getId() && StringUtils.isEqual(music.getPath(), other.getPath());
    }

    @Override
    public int hashCode() {
        return music == null ? 0 : music.getId();
    }
}
