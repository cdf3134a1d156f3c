package image;

import mp3player.theme.music.player.R;

/**
 * What a cover view shows while its art loads and when there is none: a default image chosen by
 * the kind of set.
 */
public class ImageOptions {
    private final int defaultResId;

    private ImageOptions(int defaultResId) {
        this.defaultResId = defaultResId;
    }

    public int getDefaultResId() {
        return defaultResId;
    }

    /**
     * The default image of a set by its id (1 favourites, above 1 a playlist, -2 recently played,
     * -3 recently added, -11 most played, -4 artist, -5 album, -6 folder, -8 genre, -14 hidden
     * folders); large for headers and grid cells.
     */
    public static ImageOptions getDefaultImage(int setId, boolean large) {
        int resId;
        if (setId == 1) {
            resId = R.drawable.ic_favorite_default;
        } else if (setId > 1 || setId == -11) {
            resId = R.drawable.th_list_night;
        } else if (setId == -2) {
            resId = R.drawable.ic_recent_play_night;
        } else if (setId == -3) {
            resId = R.drawable.ic_recent_add_night;
        } else if (setId == -4) {
            resId = R.drawable.th_artist_night;
        } else if (setId == -5) {
            resId = large ? R.drawable.th_album_large : R.drawable.th_album_night;
        } else if (setId == -6 || setId == -16) {
            resId = R.drawable.th_folder_night;
        } else if (setId == -8) {
            resId = R.drawable.th_genres_night;
        } else if (setId == -14) {
            resId = R.drawable.th_hidden_folder_night;
        } else {
            resId = R.drawable.th_music_night;
        }
        return new ImageOptions(resId);
    }

    /**
     * A folder shows the folder image; the key names the folder.
     */
    public static ImageOptions forFolder(String key) {
        return getDefaultImage(-6, false);
    }
}
