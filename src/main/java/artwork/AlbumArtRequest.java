package artwork;

import com.prisario.music.entity.MusicSet;

/**
 * Asks for the cover of a set (as AlbumArtLoader finds it).
 */
public class AlbumArtRequest {
    private final MusicSet musicSet;

    public AlbumArtRequest(MusicSet musicSet) {
        this.musicSet = musicSet;
    }

    public MusicSet getMusicSet() {
        return musicSet;
    }
}
