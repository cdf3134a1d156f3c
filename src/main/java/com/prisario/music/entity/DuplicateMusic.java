package com.prisario.music.entity;

import android.os.Parcel;

/**
 * A play-queue entry shown for editing. The same track may stand in the queue more than once, so
 * entries are told apart by queue id instead of track id.
 */
public class DuplicateMusic extends Music {

    public DuplicateMusic(Music music) {
        super(music.getId());
        updateFrom(music);
        setQueueId(music.getQueueId());
    }

    protected DuplicateMusic(Parcel in) {
        super(in);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        return o instanceof DuplicateMusic && getQueueId() == ((DuplicateMusic) o).getQueueId();
    }

    @Override
    public int hashCode() {
        return (int) (getQueueId() ^ (getQueueId() >>> 32));
    }

    public static final Creator<DuplicateMusic> CREATOR = new Creator<DuplicateMusic>() {
        @Override
        public DuplicateMusic createFromParcel(Parcel in) {
            return new DuplicateMusic(in);
        }

        @Override
        public DuplicateMusic[] newArray(int size) {
            return new DuplicateMusic[size];
        }
    };
}
