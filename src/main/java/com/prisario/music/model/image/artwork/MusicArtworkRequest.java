/*
 * Makes a single track the subject of an artwork change. The old path is the track's cover path,
 * and the search words are its title and artist joined by a space. Only the track goes into the
 * parcel, and CREATOR reads that one value back to rebuild the request.
 */
package com.prisario.music.model.image.artwork;

import android.os.Parcel;

import com.prisario.music.entity.Music;

public class MusicArtworkRequest extends ArtworkRequest {
    private final Music music;

    MusicArtworkRequest(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }

    @Override
    public String getOldPath() {
        return music.getCoverPath();
    }

    @Override
    public String getKeyword() {
        return music.getTitle() + " " + music.getArtist();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(music, flags);
    }

    public static final Creator<MusicArtworkRequest> CREATOR = new Creator<MusicArtworkRequest>() {
        @Override
        public MusicArtworkRequest createFromParcel(Parcel in) {
            // This must read exactly what writeToParcel wrote, which is one Parcelable Music.
            return new MusicArtworkRequest((Music) in.readParcelable(Music.class.getClassLoader()));
        }

        @Override
        public MusicArtworkRequest[] newArray(int size) {
            return new MusicArtworkRequest[size];
        }
    };
}
