/*
 * Makes a music set the subject of an artwork change, with an optional flag for giving the artwork
 * to the set's tracks. The flag is stored for any set, but isApplyAll reports it only for the set
 * kinds that canApplyAll accepts. The parcel holds the set followed by the flag as an int, and
 * CREATOR reads them back in that same order.
 */
package com.prisario.music.model.image.artwork;

import android.os.Parcel;

import com.prisario.music.entity.MusicSet;

public class MusicSetArtworkRequest extends ArtworkRequest {
    private final MusicSet musicSet;
    /**
     * The flag is kept and parcelled even for sets that cannot apply to all.
     */
    private boolean applyAll;

    MusicSetArtworkRequest(MusicSet musicSet) {
        this.musicSet = musicSet;
    }

    public MusicSet getMusicSet() {
        return musicSet;
    }

    /**
     * Albums (-5), artists (-4) and genres (-8) may give their artwork to each of their tracks.
     */
    public boolean canApplyAll() {
        int id = musicSet.getId();
        return id == -5 || id == -4 || id == -8;
    }

    public boolean isApplyAll() {
        // For example, a set with id -4 and the flag on gives true. A set with any id other than
        // -5, -4 or -8 gives false, whatever the flag holds.
        return applyAll && canApplyAll();
    }

    public void setApplyAll(boolean applyAll) {
        this.applyAll = applyAll;
    }

    @Override
    public String getOldPath() {
        // The set's album net path counts as its current artwork.
        return musicSet.getAlbumNetPath();
    }

    @Override
    public String getKeyword() {
        // An album is searched with its artist, so that same-named albums are told apart.
        if (musicSet.getId() == -5 && musicSet.getArtist() != null) {
            return musicSet.getName() + " " + musicSet.getArtist();
        }
        return musicSet.getName();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(musicSet, flags);
        // The flag is written after the set as 1 or 0. CREATOR relies on this order.
        dest.writeInt(applyAll ? 1 : 0);
    }

    public static final Creator<MusicSetArtworkRequest> CREATOR = new Creator<MusicSetArtworkRequest>() {
        @Override
        public MusicSetArtworkRequest createFromParcel(Parcel in) {
            MusicSetArtworkRequest request = new MusicSetArtworkRequest((MusicSet) in.readParcelable(MusicSet.class.getClassLoader()));
            // The field is assigned directly, with the same effect as calling setApplyAll.
            request.applyAll = in.readInt() == 1;
            return request;
        }

        @Override
        public MusicSetArtworkRequest[] newArray(int size) {
            return new MusicSetArtworkRequest[size];
        }
    };
}
