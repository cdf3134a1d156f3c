package deletion;

import com.prisario.music.entity.Music;

/**
 * The track an item of a delete batch stands for.
 */
public class MusicItemData {
    private final Music music;

    public MusicItemData(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }
}
