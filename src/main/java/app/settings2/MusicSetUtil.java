/*
 * Formats counts and titles for music sets, builds the built-in sets with their fixed ids, and
 * converts a set to and from JSON. Count text goes through a lazily cached Resources object: in
 * right-to-left layouts the plural word comes before the number, otherwise after it. Set kinds are
 * told apart only by numeric id, so the creators and the checks here must agree on those ids.
 */
package app.settings2;

import android.content.Context;
import android.content.res.Resources;

import com.prisario.music.entity.MusicSet;

import java.io.File;

import mp3player.theme.music.player.R;

import org.json.JSONObject;

import folder.FolderInfo;
import util.AppContext;
import util.Logger;
import util.StringUtils;
import playlist.PlaylistInfo;

public abstract class MusicSetUtil {
    /**
     * Shared by all the static methods; Resources are fetched from the application on first use,
     * so AppContext must already hold the application by then.
     */
    private static final ResourceHelper resourceHelper = new ResourceHelper();

    public static String getTrackCountText(int trackCount) {
        return formatTrackCount(trackCount);
    }

    /**
     * Id -4 gets an album-count prefix; id -5 with a non-null artist puts the artist beside the
     * track count; any other set gets the track count alone. Example, left to right: id -5, artist
     * "X" gives "X | " followed by the track text.
     */
    public static String getSetTitle(MusicSet set) {
        String songCountText = getTrackCountText(set.getMusicCount());
        if (set.getId() == -4) {
            return getAlbumCountText(set.getAlbumCount()) + " | " + songCountText;
        }
        if (set.getId() == -5 && set.getArtist() != null) {
            if (resourceHelper.isRtl()) {
                return songCountText + " | " + set.getArtist();
            }
            return set.getArtist() + " | " + songCountText;
        }
        return songCountText;
    }

    /**
     * For id -6 the name holds a path and only its last segment is shown, e.g.
     * "/storage/Music/Rock" gives "Rock".
     */
    public static String getTitle(MusicSet set) {
        if (set.getId() == -6) {
            return new File(set.getName()).getName();
        }
        return set.getName();
    }

    public static String getAlbumCountText(int albumCount) {
        if (resourceHelper.isRtl()) {
            return resourceHelper.getQuantityString2(R.plurals.plurals_album, albumCount) + " " + albumCount;
        }
        return albumCount + " " + resourceHelper.getQuantityString2(R.plurals.plurals_album, albumCount);
    }

    /**
     * Each creator fixes the id that other methods test: isSelectableSet rejects -2 and -11, and
     * isArtistOrAlbumSet accepts -4, -5 and -8.
     */
    public static MusicSet createRecentAddSet(Context context) {
        return new MusicSet(-3, context.getString(R.string.recent_add), 0);
    }

    public static MusicSet createRecentPlaySet(Context context) {
        return new MusicSet(-2, context.getString(R.string.recent_play), 0);
    }

    public static MusicSet createTracksSet(Context context) {
        return new MusicSet(-1, context.getString(R.string.tracks), 0);
    }

    public static MusicSet createHiddenFoldersSet(Context context) {
        return new MusicSet(-14, context.getString(R.string.hidden_folders), 0);
    }

    public static MusicSet createMusicDirectorySet(Context context) {
        return new MusicSet(-16, context.getString(R.string.music_directory), 0);
    }

    /**
     * The favorites set gets the positive id 1, unlike the other built-in sets here.
     */
    public static MusicSet createFavoriteSet(Context context) {
        return new MusicSet(1, context.getString(R.string.my_favorite), 0);
    }

    public static MusicSet createMostPlayedSet(Context context) {
        return new MusicSet(-11, context.getString(R.string.most_play), 0);
    }

    public static String getSongCountText(int songCount) {
        if (resourceHelper.isRtl()) {
            return resourceHelper.getQuantityString2(R.plurals.plurals_song, songCount) + " " + songCount;
        }
        return songCount + " " + resourceHelper.getQuantityString2(R.plurals.plurals_song, songCount);
    }

    public static String formatTrackCount(int trackCount) {
        if (resourceHelper.isRtl()) {
            return resourceHelper.getQuantityString2(R.plurals.plurals_track, trackCount) + " " + trackCount;
        }
        return trackCount + " " + resourceHelper.getQuantityString2(R.plurals.plurals_track, trackCount);
    }

    /**
     * False exactly for the recent-play (-2) and most-played (-11) ids given by the creators
     * above.
     */
    public static boolean isSelectableSet(MusicSet set) {
        return set.getId() != -2 && set.getId() != -11;
    }

    public static boolean isArtistOrAlbumSet(MusicSet musicSet) {
        return musicSet.getId() == -5
                || musicSet.getId() == -4
                || musicSet.getId() == -8;
    }

    /**
     * If StringUtils.length gives 0 for path1, the result is whether path2 has a nonzero length,
     * so two empty paths count as the same; otherwise equals decides. Example: ("a", "a") gives
     * false, ("", "b") gives true.
     */
    public static boolean isDifferentPath(String path1, String path2) {
        int l1 = StringUtils.length(path1);
        int l2 = StringUtils.length(path2);
        if (l1 == 0) {
            return l2 != 0;
        }
        return !path1.equals(path2);
    }

    private static class ResourceHelper {
        private Resources resources;

        private Resources getResources2() {
            if (resources == null) {
                resources = AppContext.getInstance().getApplication().getResources();
            }
            return resources;
        }

        public String getQuantityString2(int id, int quantity) {
            return getResources2().getQuantityString(id, quantity);
        }

        public boolean isRtl() {
            // The result picks the word order in each count formatter here except
            // getPlaylistSummary.
            return getResources2().getConfiguration().getLayoutDirection() == 1;
        }
    }

    /**
     * Missing fields get defaults: an empty name, a null artist, description and net path, and 0
     * for the id, album id and counts. Malformed JSON is logged and gives null. The keys must
     * match those in toJson for a round trip.
     */
    public static MusicSet parseMusicSet(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            MusicSet set = new MusicSet(jsonObject.optInt("id"));
            set.setName(jsonObject.optString("name", ""));
            set.setArtist(jsonObject.optString("artist", null));
            set.setDes(jsonObject.optString("des", null));
            set.setAlbumId(jsonObject.optLong("album_id", 0));
            set.setAlbumNetPath(jsonObject.optString("album_net_path", null));
            set.setMusicCount(jsonObject.optInt("music_count", 0));
            set.setAlbumCount(jsonObject.optInt("album_count", 0));
            return set;
        } catch (Exception e) {
            Logger.error("MusicSetUtil", e);
        }
        return null;
    }

    /**
     * A null field passed to JSONObject.put removes that mapping, so parseMusicSet restores it as
     * null. If building the object throws, the error is logged and null is returned.
     */
    public static String toJson(MusicSet set) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", set.getId());
            jsonObject.put("name", set.getName());
            jsonObject.put("artist", set.getArtist());
            jsonObject.put("des", set.getDes());
            jsonObject.put("album_id", set.getAlbumId());
            jsonObject.put("album_net_path", set.getAlbumNetPath());
            jsonObject.put("music_count", set.getMusicCount());
            jsonObject.put("album_count", set.getAlbumCount());
            return jsonObject.toString();
        } catch (Exception e) {
            Logger.error("MusicSetUtil", e);
        }
        return null;
    }

    /**
     * Always puts the number first, with no right-to-left check; the plural words are chosen
     * separately for the playlist count and the song count.
     */
    public static String getPlaylistSummary(PlaylistInfo playlistInfo) {
        return playlistInfo.getPlaylistCount() + " "
                + resourceHelper.getQuantityString2(R.plurals.plurals_playlist, playlistInfo.getPlaylistCount())
                + ", " + playlistInfo.getMusicCount() + " "
                + resourceHelper.getQuantityString2(R.plurals.plurals_song, playlistInfo.getMusicCount());
    }

    /**
     * Songs take priority: a positive music count gives the song text, while zero or less falls
     * back to the folder-item count. Example: 0 songs and 3 items gives the item text for 3.
     */
    public static String getFolderSummary(FolderInfo folderInfo) {
        int songCount = folderInfo.getMusicCount();
        if (songCount > 0) {
            return getSongCountText(songCount);
        }
        int folderCount = folderInfo.getFolderItemCount();
        if (resourceHelper.isRtl()) {
            return resourceHelper.getQuantityString2(R.plurals.plurals_folder_item, folderCount) + " " + folderCount;
        }
        return folderCount + " " + resourceHelper.getQuantityString2(R.plurals.plurals_folder_item, folderCount);
    }
}
