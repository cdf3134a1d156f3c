/*
 * Wraps one MediaPlayer per editor, opened by prepare, driven by togglePlay, pause, seekTo, rewind
 * and fastForward, and freed by release. While playing, a Runnable on the main looper polls the
 * position every TICK ms and reports it. Once that position reaches clipEnd, it pauses and seeks
 * back to clipStart. Call prepare first: until it succeeds, the other methods do nothing or return
 * defaults.
 */
package soundedit;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.prisario.music.entity.Music;

import java.io.File;

/**
 * Previews the chosen span of a track: plays from the clip start and stops at the clip end,
 * reporting the position as it goes.
 */
public class SoundEditor {
    /**
     * Milliseconds moved by rewind and fastForward.
     */
    private static final int STEP = 500;
    /**
     * Polling interval of the ticker in milliseconds.
     */
    private static final int TICK = 50;

    public interface Listener {
        void onPlayStateChanged(boolean playing);

        void onProgressChanged(int progress);
    }

    private final Music music;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private Listener listener;
    private int clipStart;
    /**
     * With MAX_VALUE the clip has no end until setClipEnd is called, so playback runs to the end
     * of the track.
     */
    private int clipEnd = Integer.MAX_VALUE;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // Ends the loop once playback is paused or the player is released; the loop is
            // rescheduled only at the bottom of this method.
            if (!isPlaying()) {
                return;
            }
            int position = player.getCurrentPosition();
            // For example, with clipEnd 30000 and a poll reading 30020, playback pauses and jumps
            // back to clipStart, so the next togglePlay replays the span.
            if (position >= clipEnd) {
                pause();
                seekTo(clipStart);
                return;
            }
            if (listener != null) {
                listener.onProgressChanged(position);
            }
            handler.postDelayed(this, TICK);
        }
    };

    public SoundEditor(Music music) {
        this.music = music;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Opens the track; false when it is missing or cannot be played.
     */
    public boolean prepare() {
        // A missing file returns false here instead of reaching MediaPlayer.
        if (music.getPath() == null || !new File(music.getPath()).isFile()) {
            return false;
        }
        try {
            player = new MediaPlayer();
            player.setDataSource(music.getPath());
            player.prepare();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    notifyState(false);
                }
            });
            return true;
        } catch (Exception e) {
            // Frees the half-built player and nulls it, so the other methods behave as if nothing
            // were prepared.
            release();
            return false;
        }
    }

    public int getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public int getCurrentPosition() {
        // -1 signals that there is no player.
        return player != null ? player.getCurrentPosition() : -1;
    }

    public void setClipStart(int clipStart) {
        this.clipStart = clipStart;
    }

    public void setClipEnd(int clipEnd) {
        this.clipEnd = clipEnd;
    }

    public void seekTo(int position) {
        if (player != null) {
            player.seekTo(position);
            if (listener != null) {
                listener.onProgressChanged(position);
            }
        }
    }

    /**
     * Starts from the clip start unless the position is already inside the clip.
     */
    public void togglePlay() {
        if (player == null) {
            return;
        }
        if (player.isPlaying()) {
            pause();
            return;
        }
        int position = player.getCurrentPosition();
        // For example, with a clip of 10000 to 20000: paused at 25000 it restarts at 10000, paused
        // at 15000 it resumes there.
        if (position < clipStart || position >= clipEnd) {
            player.seekTo(clipStart);
        }
        player.start();
        notifyState(true);
        // Posted without delay, so the first progress report comes at once.
        handler.post(ticker);
    }

    public void pause() {
        if (isPlaying()) {
            player.pause();
            notifyState(false);
        }
    }

    public void rewind() {
        // For example, position 10300 with clipStart 10000 gives 9800, which is clamped to 10000.
        seekTo(Math.max(clipStart, getCurrentPosition() - STEP));
    }

    public void fastForward() {
        // Clamped to the smaller of clipEnd and the track length; while clipEnd is still
        // MAX_VALUE, the duration is the limit.
        seekTo(Math.min(Math.min(clipEnd, getDuration()), getCurrentPosition() + STEP));
    }

    public void release() {
        handler.removeCallbacks(ticker);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void notifyState(boolean playing) {
        // Only stopping cancels the ticker; togglePlay posts the ticker itself after reporting the
        // start.
        if (!playing) {
            handler.removeCallbacks(ticker);
        }
        if (listener != null) {
            listener.onPlayStateChanged(playing);
        }
    }
}
