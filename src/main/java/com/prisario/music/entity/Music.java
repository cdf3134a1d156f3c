package com.prisario.music.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.atomic.AtomicLong;

/**
 * One track. id is the MediaStore audio _ID (content URIs are built from it). Id -1 is the empty
 * track (no id yet or nothing playing), -2 a file opened from outside that is not in the library.
 * Two tracks are equal when their ids are.
 */
public class Music implements Parcelable {
    /**
     * Source of queue ids. Every instance gets its own, so several entries of one track in the
     * play queue can be told apart.
     */
    private static final AtomicLong QUEUE_IDS = new AtomicLong();

    private int id;
    private String title;
    private String artist;
    private String album;
    private String genre;
    private int year;
    private String path;
    /** In milliseconds. */
    private int duration;
    /** In bytes. */
    private long size;
    /** When the track was added to the library, in milliseconds. */
    private long date;
    /** When the file was last changed, in milliseconds. */
    private long dateModified;
    private int albumId;
    /** Artwork the user picked; null or empty means the track's own embedded art. */
    private String coverPath;
    private boolean favorite;
    private int playCount;
    /** Path of the lyric file; one starting with "NONE" means "no lyric" was chosen. */
    private String lyricPath;
    /** Lyric time shift in milliseconds. */
    private int lyricOffset;
    /** -1 until read from the file. */
    private int bitrate = -1;
    /** -1 until read from the file. */
    private int sampleRate = -1;
    /** 1 in the library, 0 removed from the library (set -15), 2 file deleted. */
    private int status = 1;
    /** When status last changed, in milliseconds. */
    private long statusTime;
    private long queueId = QUEUE_IDS.incrementAndGet();

    public Music() {
        this(-1);
    }

    public Music(int id) {
        this.id = id;
    }

    protected Music(Parcel in) {
        id = in.readInt();
        title = in.readString();
        artist = in.readString();
        album = in.readString();
        genre = in.readString();
        year = in.readInt();
        path = in.readString();
        duration = in.readInt();
        size = in.readLong();
        date = in.readLong();
        dateModified = in.readLong();
        albumId = in.readInt();
        coverPath = in.readString();
        favorite = in.readInt() != 0;
        playCount = in.readInt();
        lyricPath = in.readString();
        lyricOffset = in.readInt();
        bitrate = in.readInt();
        sampleRate = in.readInt();
        status = in.readInt();
        statusTime = in.readLong();
        queueId = in.readLong();
    }

    /**
     * A new empty track (id -1) each time, so a caller changing it changes no one else's.
     */
    public static Music empty() {
        return new Music(-1);
    }

    /**
     * Same track with a queue id of its own (the original's is not kept).
     */
    public Music copy() {
        Music music = new Music(id);
        music.updateFrom(this);
        return music;
    }

    /**
     * Takes every field of source except the queue id, which names this entry.
     */
    public void updateFrom(Music source) {
        id = source.id;
        title = source.title;
        artist = source.artist;
        album = source.album;
        genre = source.genre;
        year = source.year;
        path = source.path;
        duration = source.duration;
        size = source.size;
        date = source.date;
        dateModified = source.dateModified;
        albumId = source.albumId;
        coverPath = source.coverPath;
        favorite = source.favorite;
        playCount = source.playCount;
        lyricPath = source.lyricPath;
        lyricOffset = source.lyricOffset;
        bitrate = source.bitrate;
        sampleRate = source.sampleRate;
        status = source.status;
        statusTime = source.statusTime;
    }

    /**
     * The item to add to the play queue or to select in it: this track itself.
     */
    public Music getQueueKey() {
        return this;
    }

    /**
     * The item to insert for "play next": a copy, so it is a new entry even when this very object
     * is already queued (the current track, say).
     */
    public Music getNextKey() {
        return copy();
    }

    /**
     * False for the empty track.
     */
    public boolean isValid() {
        return id != -1;
    }

    /**
     * Seeking needs a real track of known length.
     */
    public boolean isSeekable() {
        return isValid() && duration > 0;
    }

    /**
     * Whether the engine can get this track ready ahead: a real track with a file.
     */
    public boolean isPlayable() {
        return isValid() && path != null && !path.isEmpty();
    }

    /**
     * The last part of the path, e.g. "song.mp3".
     */
    public String getFileName() {
        if (path == null) return null;
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getDateModified() {
        return dateModified;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public int getAlbumId() {
        return albumId;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public String getLyricPath() {
        return lyricPath;
    }

    public void setLyricPath(String lyricPath) {
        this.lyricPath = lyricPath;
    }

    public int getLyricOffset() {
        return lyricOffset;
    }

    public void setLyricOffset(int lyricOffset) {
        this.lyricOffset = lyricOffset;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getStatusTime() {
        return statusTime;
    }

    public void setStatusTime(long statusTime) {
        this.statusTime = statusTime;
    }

    public long getQueueId() {
        return queueId;
    }

    public void setQueueId(long queueId) {
        this.queueId = queueId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        return o instanceof Music && id == ((Music) o).id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return "Music{id=" + id + ", title=" + title + ", path=" + path + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(genre);
        dest.writeInt(year);
        dest.writeString(path);
        dest.writeInt(duration);
        dest.writeLong(size);
        dest.writeLong(date);
        dest.writeLong(dateModified);
        dest.writeInt(albumId);
        dest.writeString(coverPath);
        dest.writeInt(favorite ? 1 : 0);
        dest.writeInt(playCount);
        dest.writeString(lyricPath);
        dest.writeInt(lyricOffset);
        dest.writeInt(bitrate);
        dest.writeInt(sampleRate);
        dest.writeInt(status);
        dest.writeLong(statusTime);
        dest.writeLong(queueId);
    }

    public static final Creator<Music> CREATOR = new Creator<Music>() {
        @Override
        public Music createFromParcel(Parcel in) {
            return new Music(in);
        }

        @Override
        public Music[] newArray(int size) {
            return new Music[size];
        }
    };
}
