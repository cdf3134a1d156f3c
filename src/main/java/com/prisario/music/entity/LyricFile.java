/*
 * Describes a lyric file by its full path and its file name, and parcels both so the pair can be
 * handed between Android components.
 */
package com.prisario.music.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * A lyric file on disk; name is the file name with its extension, e.g. "song.lrc".
 */
public class LyricFile implements Parcelable {
    private String name;
    private String path;

    public LyricFile(String path) {
        this.path = path;
        // The name is taken from the last path element, so "/music/lrc/song.lrc" gives "song.lrc";
        // setPath afterwards does not change it.
        this.name = new File(path).getName();
    }

    /**
     * Reads name before path, matching the order writeToParcel writes them.
     */
    protected LyricFile(Parcel in) {
        name = in.readString();
        path = in.readString();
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

    public String getParentPath() {
        // Gives null when the path has no parent element, e.g. "song.lrc" on its own.
        return new File(path).getParent();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
    }

    public static final Creator<LyricFile> CREATOR = new Creator<LyricFile>() {
        @Override
        public LyricFile createFromParcel(Parcel in) {
            return new LyricFile(in);
        }

        @Override
        public LyricFile[] newArray(int size) {
            return new LyricFile[size];
        }
    };
}
