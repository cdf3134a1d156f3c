package model;

import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Tracks that are copies of one file (the duplicate finder), shown as a group that folds open.
 */
public class MusicGroup {
    private List<Music> musics = new ArrayList<>();
    private Object key;
    private boolean expanded = true;

    public MusicGroup(Music first) {
        musics.add(first);
    }

    public void add(Music music) {
        musics.add(music);
    }

    /**
     * Called once the scan is complete: the oldest copy goes first, as the one that
     * "select all but first" keeps.
     */
    public void finish() {
        Collections.sort(musics, (a, b) -> Long.compare(a.getDate(), b.getDate()));
    }

    public Music get(int index) {
        return musics.get(index);
    }

    public int size() {
        return musics.size();
    }

    public Music getFirst() {
        return musics.get(0);
    }

    public Object getKey() {
        return key;
    }

    public void setKey(Object key) {
        this.key = key;
    }

    public void setMusics(List<Music> musics) {
        this.musics = musics;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
