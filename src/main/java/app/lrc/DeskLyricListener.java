package app.lrc;

import android.content.Context;

import app.lyric.LyricText;

/**
 * Told the lyric that LyricLoader found for a request, on the main thread.
 */
public interface DeskLyricListener {

    /**
     * The result, also when no lyric was found (state 4) or it could not be read (state 3).
     */
    void onLyricLoaded(LyricRequest request, LyricText lyricText);

    /**
     * True when the listener lives in the screen context. LyricLoader holds listeners weakly, so
     * a screen's listener goes with its screen.
     */
    boolean isHostedIn(Context context);

    /**
     * A load for request has begun.
     */
    void onLoadStart(LyricRequest request);

    /**
     * False when the listener no longer shows request, so a late result is not delivered.
     */
    boolean isRequestActive(LyricRequest request);
}
