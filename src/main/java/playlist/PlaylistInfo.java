package playlist;

/**
 * What a summary line of a group of playlists (a backup, say) tells: how many playlists and how
 * many songs they hold together.
 */
public interface PlaylistInfo {
    int getPlaylistCount();

    int getMusicCount();
}
