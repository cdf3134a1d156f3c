/*
 * Carries the inputs of a music action: one song, one song set, a song list and an extra list.
 * Setters return the same object so a caller can chain them before passing it to
 * MusicAction.create.
 */
package app.music.action;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.List;

public class ActionParams {

    private Music music;
    private MusicSet musicSet;
    private List<Music> musicList;
    /**
     * When non-null, DeleteAction closes its dialog without deleting anything.
     */
    private List extraList;

    public Music getMusic() {
        return music;
    }

    public List<Music> getMusicList() {
        return musicList;
    }

    public MusicSet getMusicSet() {
        return musicSet;
    }

    public List getExtraList() {
        return extraList;
    }

    public ActionParams setMusic(Music music) {
        this.music = music;
        return this;
    }

    public ActionParams setMusicList(List<Music> musicList) {
        this.musicList = musicList;
        return this;
    }


    public ActionParams setMusicSet(MusicSet set) {
        this.musicSet = set;
        return this;
    }
}
