/*
 * Wraps one track set as a list row. The display name, and the lowercase copy used for filtering,
 * are fixed when the row is built. Sets with id -6 use only the file-name part of their stored
 * name. The description is a set title for id -4 and a track-count text for every other set, and
 * equality and hash follow the wrapped set.
 */
package app.musiclist;

import com.prisario.music.entity.MusicSet;

import util.FileUtils;

import app.settings2.MusicSetUtil;

public class MusicSetItem implements ListItem {

    private final MusicSet musicSet;
    private final String name;
    private final String lowerName;

    public MusicSetItem(MusicSet musicSet) {
        this.musicSet = musicSet;
        if (musicSet.getId() == -6) {
            this.name = FileUtils.getFileName(musicSet.getName());
        } else {
            this.name = musicSet.getName();
        }
        this.lowerName = this.name.toLowerCase();
    }

    @Override
    public boolean matches(String text) {
        // Only the name is searched, never the description, and the text must already be lowercase
        // to match regardless of case.
        return this.lowerName.contains(text);
    }

    @Override
    public boolean isMusic() {
        return false;
    }

    public MusicSet getMusicSet() {
        return musicSet;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        MusicSetItem musicSetItem = (MusicSetItem) obj;
        return musicSet != null ? musicSet.equals(musicSetItem.musicSet) : musicSetItem.musicSet == null;
    }

    @Override
    public String getDescription() {
        if (this.musicSet.getId() == -4) {
            return MusicSetUtil.getSetTitle(this.musicSet);
        }
        return MusicSetUtil.getTrackCountText(this.musicSet.getMusicCount());
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public int hashCode() {
        return this.musicSet != null ? this.musicSet.hashCode() : 0;
    }

}
