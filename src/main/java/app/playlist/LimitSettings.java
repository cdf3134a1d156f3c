package app.playlist;

import android.content.Context;

import app.core.AudioController;
import app.settings2.MusicPreferences;
import app.settings2.MusicSetUtil;
import mp3player.theme.music.player.R;

/**
 * How many tracks the generated lists (recently added, recently played, most played) hold. The
 * choice is a row of the limit dialog; row 7 is a count the user typed.
 */
public abstract class LimitSettings {
    /** The counts of rows 0 to 6; 0 means no limit. */
    private static final int[] LIMITS = {25, 50, 100, 200, 300, 500, 0};
    private static final int CUSTOM_INDEX = 7;
    private static final int DEFAULT_INDEX = 4;

    public static int getLimitIndex() {
        int index = MusicPreferences.getInstance().getInt("playlist_track_limit_index", DEFAULT_INDEX);
        return index >= 0 && index <= CUSTOM_INDEX ? index : DEFAULT_INDEX;
    }

    /**
     * The count the user typed last, or -1 when none was saved.
     */
    public static int getCustomLimit() {
        return MusicPreferences.getInstance().getInt("playlist_track_limit_custom", -1);
    }

    /**
     * Saves the chosen row; customLimit is kept only for the custom row. Listeners hear of it
     * through a LimitChangedEvent.
     */
    public static void setLimit(int index, int customLimit) {
        MusicPreferences.getInstance().putInt("playlist_track_limit_index", index);
        if (index == CUSTOM_INDEX && customLimit > 0) {
            MusicPreferences.getInstance().putInt("playlist_track_limit_custom", customLimit);
        }
        AudioController.getInstance().dispatchEvent(new LimitChangedEvent());
    }

    /**
     * The track limit in force, or -1 for none (SQLite reads LIMIT -1 as no limit).
     */
    public static int getLimit() {
        int index = getLimitIndex();
        int limit = index == CUSTOM_INDEX ? getCustomLimit() : LIMITS[index];
        return limit > 0 ? limit : -1;
    }

    public static String getLimitSummary(Context context) {
        int limit = getLimit();
        return limit > 0 ? MusicSetUtil.getSongCountText(limit) : context.getString(R.string.playlist_no_limit);
    }

    /**
     * Sent after the limit changed.
     */
    public static class LimitChangedEvent {
    }
}
