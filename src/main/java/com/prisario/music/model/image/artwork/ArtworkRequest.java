package com.prisario.music.model.image.artwork;

import android.os.Parcelable;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

/**
 * What ArtworkManageDialog changes the artwork of: a track or a set. Parcelable so that it can
 * ride in the dialog's arguments.
 */
public abstract class ArtworkRequest implements Parcelable {

    public static ArtworkRequest create(Music music) {
        return new MusicArtworkRequest(music);
    }

    public static ArtworkRequest create(MusicSet musicSet) {
        return new MusicSetArtworkRequest(musicSet);
    }

    /**
     * Requests made by create (the track and set menus) are written to the library at once.
     */
    public boolean isImmediate() {
        return true;
    }

    /**
     * The artwork file in use before this change, or null.
     */
    public abstract String getOldPath();

    /**
     * The words of the web image search.
     */
    public abstract String getKeyword();

    public boolean isMusic() {
        return this instanceof MusicArtworkRequest;
    }

    public boolean isMusicSet() {
        return this instanceof MusicSetArtworkRequest;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
