package com.prisario.music.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A list of tracks. Ids: 1 favourites, above 1 user playlists, 0 the divider row of the playlist
 * list, -1 all tracks, -2 recently played, -3 recently added, -4 an artist, -5 an album, -6 a
 * folder (name is its path), -8 a genre, -9 the play queue, -11 most played, -14 hidden folders,
 * -15 removed songs, -16 the music directory.
 */
public class MusicSet implements Parcelable {
    private int id;
    private String name;
    private String path;
    private int musicCount;
    private int albumCount;
    /** For an album (-5): its artist. */
    private String artist;
    private String des;
    private long albumId;
    /** Artwork the user picked for the set. */
    private String albumNetPath;
    /** 1-based position in the playlist list. */
    private int sort;
    /** "disabled" marks a playlist that may not be picked (it holds every selected song). */
    private String status;

    public MusicSet() {
    }

    public MusicSet(int id) {
        this.id = id;
    }

    public MusicSet(int id, String name, int musicCount) {
        this.id = id;
        this.name = name;
        this.musicCount = musicCount;
    }

    public MusicSet(int id, String name, int musicCount, String status) {
        this(id, name, musicCount);
        this.status = status;
    }

    protected MusicSet(Parcel in) {
        id = in.readInt();
        name = in.readString();
        path = in.readString();
        musicCount = in.readInt();
        albumCount = in.readInt();
        artist = in.readString();
        des = in.readString();
        albumId = in.readLong();
        albumNetPath = in.readString();
        sort = in.readInt();
        status = in.readString();
    }

    /**
     * The set of all tracks, used when no other set is given.
     */
    public static MusicSet getDefault() {
        return new MusicSet(-1);
    }

    public void copyFrom(MusicSet source) {
        id = source.id;
        name = source.name;
        path = source.path;
        musicCount = source.musicCount;
        albumCount = source.albumCount;
        artist = source.artist;
        des = source.des;
        albumId = source.albumId;
        albumNetPath = source.albumNetPath;
        sort = source.sort;
        status = source.status;
    }

    /**
     * Besides id and name, what tells two sets apart in a shortcut id: an album's artist.
     */
    public String getExtra() {
        return artist == null ? "" : artist;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getMusicCount() {
        return musicCount;
    }

    public void setMusicCount(int musicCount) {
        this.musicCount = musicCount;
    }

    public int getAlbumCount() {
        return albumCount;
    }

    public void setAlbumCount(int albumCount) {
        this.albumCount = albumCount;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public String getAlbumNetPath() {
        return albumNetPath;
    }

    public void setAlbumNetPath(String albumNetPath) {
        this.albumNetPath = albumNetPath;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Artist, album, folder and genre sets share one id per kind, so their name tells them apart
     * too. Other sets are equal by id alone (new MusicSet(-14) finds the listed hidden-folders
     * set).
     */
    private boolean isNamedKind() {
        return id == -4 || id == -5 || id == -6 || id == -8;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MusicSet)) return false;
        MusicSet other = (MusicSet) o;
        if (id != other.id) return false;
        if (!isNamedKind()) return true;
        return name == null ? other.name == null : name.equals(other.name);
    }

    @Override
    public int hashCode() {
        return isNamedKind() && name != null ? 31 * id + name.hashCode() : id;
    }

    @Override
    public String toString() {
        return "MusicSet{id=" + id + ", name=" + name + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(path);
        dest.writeInt(musicCount);
        dest.writeInt(albumCount);
        dest.writeString(artist);
        dest.writeString(des);
        dest.writeLong(albumId);
        dest.writeString(albumNetPath);
        dest.writeInt(sort);
        dest.writeString(status);
    }

    public static final Creator<MusicSet> CREATOR = new Creator<MusicSet>() {
        @Override
        public MusicSet createFromParcel(Parcel in) {
            return new MusicSet(in);
        }

        @Override
        public MusicSet[] newArray(int size) {
            return new MusicSet[size];
        }
    };
}
