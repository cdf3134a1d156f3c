package app.event;

/**
 * Callbacks about the loading of the current track's lyrics.
 */
public class PlaybackEventHub {

    /**
     * Told the lyric loading state as LyricLoader reports it; LyricPage.statusListener picks the
     * page's view by it.
     */
    public interface PlaybackListener {
        void onStateChanged(int state);
    }
}
