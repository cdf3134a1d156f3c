/*
 * Holds what loadBackups read from one backup file: the file, its stored time in milliseconds, the
 * number of playlists, and the total number of song paths over them.
 */
package app.backup;

import java.io.File;

import playlist.PlaylistInfo;

/**
 * One stored backup of the playlists: its file, when it was made and what it holds.
 */
public class BackupItem implements PlaylistInfo {
    private final File file;
    private final long time;
    private final int playlistCount;
    private final int musicCount;

    BackupItem(File file, long time, int playlistCount, int musicCount) {
        this.file = file;
        this.time = time;
        this.playlistCount = playlistCount;
        this.musicCount = musicCount;
    }

    /**
     * Package-private; restore reads the playlists again from this file.
     */
    File getFile() {
        return file;
    }

    public String getName() {
        return file.getName();
    }

    public long getTime() {
        return time;
    }

    @Override
    public int getPlaylistCount() {
        return playlistCount;
    }

    @Override
    public int getMusicCount() {
        return musicCount;
    }
}
