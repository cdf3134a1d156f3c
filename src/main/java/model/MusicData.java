package model;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.List;

/**
 * What a two-section list shows: sets first, then songs.
 */
public class MusicData {
    private final List<MusicSet> sets;
    private final List<Music> musics;

    public MusicData(List<MusicSet> sets, List<Music> musics) {
        this.sets = sets;
        this.musics = musics;
    }

    public List<MusicSet> getSets() {
        return sets;
    }

    public List<Music> getMusics() {
        return musics;
    }
}
