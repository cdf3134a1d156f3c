package app.floating;

import com.prisario.music.entity.Music;

/**
 * The end of a track as the play engine reports it: either it played to its end, or it failed.
 */
public class FloatWindowEvent {
    public static final int ERROR_NOT_EXISTS = 1;
    public static final int ERROR_FORMAT = 2;
    /**
     * The player broke down on a playable track; it is tried again.
     */
    public static final int ERROR_REPLAY = 3;

    private final Music music;
    private final boolean failed;
    private final int errorType;
    private final boolean cancelled;
    private final boolean delay;

    private FloatWindowEvent(Music music, boolean failed, int errorType, boolean cancelled, boolean delay) {
        this.music = music;
        this.failed = failed;
        this.errorType = errorType;
        this.cancelled = cancelled;
        this.delay = delay;
    }

    /**
     * The track played to its end. cancelled: a pause was asked for while it ended, so the queue
     * stays where it is. delay: it ended right after it started (a broken file often does), so
     * the next one follows after a pause rather than racing through the queue.
     */
    public static FloatWindowEvent completed(Music music, boolean cancelled, boolean delay) {
        return new FloatWindowEvent(music, false, 0, cancelled, delay);
    }

    public static FloatWindowEvent failed(Music music, int errorType) {
        return new FloatWindowEvent(music, true, errorType, false, false);
    }

    /**
     * True for a track that failed: AudioController takes its error branch on true and its
     * completion branch on false.
     */
    public boolean isFailed() {
        return failed;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean needsDelay() {
        return delay;
    }

    /**
     * A failed track is followed by another try (the next track, or the same one for
     * ERROR_REPLAY).
     */
    public boolean needsRetry() {
        return failed;
    }

    public Music getMusic() {
        return music;
    }

    public int getErrorType() {
        return errorType;
    }

    @Override
    public String toString() {
        return "FloatWindowEvent{music=" + music + ", failed=" + failed + ", errorType=" + errorType + "}";
    }
}
