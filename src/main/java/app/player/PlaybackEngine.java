/*
 * Plays one Track per MediaPlayer, kept in three slots: current is the track being played or
 * paused, next is loaded ahead, and leaving fades out during a cross fade. playMusic, resume and
 * crossFadeTo choose or build a Track and call startTrack once it is prepared. The MediaPlayer
 * listeners (onPrepared, onCompletion, onError) move that state along and report to the callback.
 * A ticker on the main looper reports the position every 500 ms and, near a track's end, asks
 * AudioController for the following track. Volume is the effect gain times the track's tag gains
 * times a per-track fade factor, which fade animates in steps.
 */
package app.player;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import com.prisario.music.entity.Music;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.audio.AudioEffect;
import app.balance.StereoBalance;
import app.core.AudioController;
import app.core.AudioEffects;
import app.floating.FloatWindowCallback;
import app.floating.FloatWindowEvent;
import app.settings2.MusicPreferences;
import app.status.AudioStatus;
import app.util.FlagUtils;
import app.util.LyricFilter;
import data.AsyncRunner;
import util.AppContext;
import util.Logger;
import util.MainThreadExecutor;

/**
 * Plays one track at a time on android.media.MediaPlayer and reports through the callback. It
 * runs on the main thread, where AudioController calls it and MediaPlayer calls back.
 * <p>
 * playMusic flags: 1 play, 2 play or, on the track already loaded, play/pause, 4 load again even
 * when the track is already loaded, 8 load without playing, 16 the start-up restore.
 */
public class PlaybackEngine {
    private static final String TAG = "PlaybackEngine";
    /**
     * Period of the ticker that reports the position and checks whether the following track is
     * wanted yet.
     */
    private static final int TICK_MILLIS = 500;
    /**
     * One step of a volume fade; a 1000 ms fade takes about 20 steps.
     */
    private static final int FADE_STEP_MILLIS = 50;
    /**
     * A track that ends sooner than this after it started is likely broken; the next one then
     * waits a moment.
     */
    private static final int QUICK_END_MILLIS = 1000;

    /**
     * Main-looper handler; the ticker, the faders and the delayed cross-fade callbacks run on the
     * thread the class runs on, so they need no locking.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Fade, cross-fade and gapless settings, read each time a track starts, fades or ticks.
     */
    private final AudioStatus status = new AudioStatus();
    /**
     * Gain and left/right balance applied by applyVolume; apply() changes it and may save it.
     */
    private final AudioEffect effect = new AudioEffect();
    private FloatWindowCallback callback;

    private Track current;
    /**
     * The next track, loaded ahead for gapless play or a cross fade.
     */
    private Track next;
    /**
     * The track a cross fade leaves, still sounding until its fade ends.
     */
    private Track leaving;
    /**
     * Kept even when current is null or failed, so resume can load the track again and
     * getCurrentMusic still answers.
     */
    private Music currentMusic;
    /**
     * Playback wanted: started, or starting once the track is ready.
     */
    private boolean playing;
    /**
     * Last state sent to onPlayStateChanged; setPlaying compares against it, so the callback hears
     * only changes.
     */
    private boolean reportedPlaying;
    /**
     * Set once per track when the ticker asks for the cross fade. It is cleared on a new track and
     * on a seek, so seeking back lets it ask again.
     */
    private boolean crossFadeAsked;
    /**
     * Keeps prepareNextMusic to one request per track while gapless is on; releaseNext and a new
     * track clear it.
     */
    private boolean nextAsked;
    /**
     * speed and pitch are applied by applyParams only while a prepared track plays.
     */
    private float speed;
    private float pitch;

    /**
     * Reposts itself every TICK_MILLIS. It ends the chain by returning without reposting when
     * there is no prepared current track or playback is not wanted.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (current == null || !current.prepared || !playing) return;
            int position = current.player.getCurrentPosition();
            int duration = current.player.getDuration();
            if (callback != null) callback.onAudioSettingChanged(position, duration);
            prepareNextIfWanted(position, duration);
            handler.postDelayed(this, TICK_MILLIS);
        }
    };

    public PlaybackEngine() {
        speed = MusicPreferences.getInstance().getPlaySpeed();
        pitch = MusicPreferences.getInstance().getPlayPitch();
    }

    public void setCallback(FloatWindowCallback callback) {
        this.callback = callback;
    }

    public void playMusic(Music music, int flags) {
        // Only flags 1 and 2 ask for sound. For example, flags 8 or 16 alone give false, so the
        // track loads but stays paused.
        boolean play = FlagUtils.hasFlag(flags, 1) || FlagUtils.hasFlag(flags, 2);
        if (Logger.enabled) Log.d(TAG, "playMusic flags=" + flags + " " + music);
        // releaseAll drops every player, but currentMusic still records the selection.
        if (music == null || !music.isPlayable()) {
            // Nothing playable selected, e.g. an emptied queue.
            releaseAll();
            currentMusic = music;
            playing = false;
            setPlaying(false);
            return;
        }
        // The same track is already loaded and usable, and flag 4 is not set, so it is not
        // reloaded. Flags 2 while playing pause it, flags 3 keep it playing, and flags 1 while
        // paused resume it.
        if (current != null && !current.failed && !FlagUtils.hasFlag(flags, 4) && music.equals(current.music)) {
            currentMusic = music;
            current.music = music;
            if (FlagUtils.hasFlag(flags, 2) && !FlagUtils.hasFlag(flags, 1) && playing) pauseNow();
            else if (play && !playing) resume();
            return;
        }
        // A track still fading out from an earlier cross fade is dropped before the current one
        // changes.
        cancelLeaving();
        Track track;
        if (next != null && !next.failed && music.equals(next.music)) {
            // Loaded ahead; on a device it may already play as the gapless successor.
            track = next;
            next = null;
            if (current != null) current.release();
            // The gapless link may already have started it; when no play was asked for, it is
            // paused again.
            if (!play && track.prepared && track.player.isPlaying()) track.player.pause();
        } else {
            // Nothing reusable: all players go, and a new Track starts its asynchronous prepare.
            releaseAll();
            track = new Track(music);
        }
        current = track;
        currentMusic = music;
        // Per-track requests start afresh, so the new track may ask for its own successor.
        crossFadeAsked = false;
        nextAsked = false;
        // Full volume to begin with; startTrack lowers it to 0 when volume fade is on.
        track.fade = 1f;
        if (play) {
            playing = true;
            // An unprepared track is started later by onPrepared, because playing is already true.
            if (track.prepared) startTrack(track);
            else if (track.failed) reportFailure(track);
        } else {
            playing = false;
            stopTicker();
        }
        setPlaying(playing);
    }

    public boolean isPaused() {
        // A null or failed current track counts as not paused, even though playback is not wanted.
        return current != null && !current.failed && !playing;
    }

    public boolean isPlaying() {
        return playing;
    }

    public Music getCurrentMusic() {
        return currentMusic;
    }

    public void resume() {
        if (current == null || current.failed) {
            // Flags 5 are 1 (play) plus 4 (load again), so a failed or released track is opened
            // from scratch.
            if (currentMusic != null) playMusic(currentMusic, 5);
            return;
        }
        playing = true;
        // When it is not prepared yet, onPrepared starts it because playing is now true.
        if (current.prepared) startTrack(current);
        setPlaying(true);
    }

    /**
     * Pauses; with volume fade on, the sound fades out first.
     */
    public void pauseNow() {
        // With nothing playing there is nothing to fade; pauseWithoutSlide still pauses the player
        // and reports the state.
        if (current == null || !playing) {
            pauseWithoutSlide();
            return;
        }
        // The paused state is reported before the fade starts, so listeners see it at once.
        playing = false;
        setPlaying(false);
        if (current.prepared && status.isVolumeFadeEnabled()) {
            // The done step pauses only if no resume or track change came during the fade; after a
            // resume, the track keeps playing and startTrack's fade brings it back up.
            final Track track = current;
            fade(track, 0f, status.getFadeDuration(), new Runnable() {
                @Override
                public void run() {
                    if (!playing && track == current) pausePlayer(track);
                }
            });
        } else {
            pausePlayer(current);
        }
    }

    public void pauseWithoutSlide() {
        playing = false;
        if (current != null) pausePlayer(current);
        setPlaying(false);
    }

    /**
     * Gets the track that follows ready ahead (null drops it), for gapless play and cross fade.
     */
    public void prepareNext(Music music) {
        if (music == null || !music.isPlayable()) {
            releaseNext();
            return;
        }
        // The same music is already loaded ahead, so its player and its progress are kept.
        if (next != null && music.equals(next.music)) return;
        releaseNext();
        // The new Track prepares on its own. When gapless is on, onPrepared links it as the
        // current player's successor.
        next = new Track(music);
    }

    /**
     * Runs now when the current track is ready (or there is none), else once it is.
     */
    public void runWhenReady(Runnable runnable) {
        // A failed track also runs the runnable at once, so the caller is not left waiting. Queued
        // runnables run in onPrepared before startTrack, and release drops any that are still
        // waiting.
        if (current == null || current.prepared || current.failed) runnable.run();
        else current.whenReady.add(runnable);
    }

    public void seekTo(int position) {
        if (current == null) return;
        // Before prepare, the position is kept in pendingSeek; onPrepared or startTrack applies
        // it.
        if (current.prepared) {
            current.player.seekTo(position);
            if (callback != null) callback.onAudioSettingChanged(position, current.player.getDuration());
        } else {
            current.pendingSeek = position;
        }
        // Seeking back must be able to trigger the cross fade again.
        crossFadeAsked = false;
    }

    public void seek(int position, boolean fromUser) {
        seekTo(position);
    }

    public int getCurrentPosition() {
        if (current == null) return 0;
        if (current.prepared) return current.player.getCurrentPosition();
        // pendingSeek is -1 when there is none, which gives 0 here.
        return Math.max(0, current.pendingSeek);
    }

    /**
     * The player's duration of the current track, in ms; 0 until it is ready.
     */
    public int getDuration() {
        return current != null && current.prepared ? current.player.getDuration() : 0;
    }

    /**
     * Starts the cross fade into the track the queue moved to; null means there is none, so the
     * current one plays to its end. done runs when the fade is over.
     */
    public void crossFadeTo(Music music, Runnable done) {
        // Without a current track nothing happens, and done is not run either.
        if (music == null || !music.isPlayable() || current == null) return;
        Track old = current;
        // The loaded-ahead track is reused when it matches; otherwise a new one is built, which
        // may not be prepared yet.
        if (next == null || !music.equals(next.music)) prepareNext(music);
        Track track = next;
        next = null;
        current = track;
        currentMusic = music;
        crossFadeAsked = false;
        nextAsked = false;
        cancelLeaving();
        // The old track keeps sounding as leaving; its fade's end or its own completion releases
        // it.
        leaving = old;
        int duration = status.getFadeDuration();
        fade(old, 0f, duration, new Runnable() {
            @Override
            public void run() {
                if (leaving == old) cancelLeaving();
            }
        });
        // Starting at 0, startTrack fades the new track up over the same duration. With a 3000 ms
        // fade, the old track goes from 1 to 0 while the new one goes from 0 to 1.
        track.fade = 0f;
        if (track.prepared) startTrack(track);
        else if (track.failed) reportFailure(track);
        // done is posted after the fade length whether or not the new track has started by then.
        if (done != null) handler.postDelayed(done, duration);
    }

    /**
     * Pitch (the name is its caller's), 1 is normal.
     */
    public void setVolume(float pitch) {
        this.pitch = pitch;
        applyParams(current);
    }

    public float getVolume() {
        return pitch;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        applyParams(current);
    }

    public float getSpeed() {
        return speed;
    }

    /**
     * Hands the effect settings to visitor; when it reports a change, the volume follows.
     */
    public void apply(LyricFilter<AudioEffect> visitor, boolean save) {
        if (visitor.apply(effect)) applyVolume();
        if (save) effect.save();
    }

    public void apply(StereoBalance balance, boolean save) {
        // setBalance's result decides whether the volume is set again.
        if (effect.setBalance(balance.getLeft(), balance.getRight())) applyVolume();
        if (save) effect.save();
    }

    public AudioStatus getStatus() {
        return status;
    }

    /**
     * Stops and lets the players go; without force a playing track fades out first. after runs
     * once it has stopped.
     */
    public void stopPlayback(boolean force, final Runnable after) {
        // Taken before playing is cleared, because only a track that was playing fades out.
        final boolean wasPlaying = playing;
        playing = false;
        setPlaying(false);
        if (!force && wasPlaying && current != null && current.prepared && status.isVolumeFadeEnabled()) {
            final Track track = current;
            fade(track, 0f, status.getFadeDuration(), new Runnable() {
                @Override
                public void run() {
                    // The players are released only if no new track or resume came during the
                    // fade; after runs either way.
                    if (track == current && !playing) releaseAll();
                    if (after != null) after.run();
                }
            });
            return;
        }
        releaseAll();
        if (after != null) after.run();
    }

    private void startTrack(Track track) {
        AudioEffects.getInstance().onPlay();
        // The position goes in before start, so playback begins at the saved point.
        if (track.pendingSeek >= 0) {
            track.player.seekTo(track.pendingSeek);
            track.pendingSeek = -1;
        }
        // A volume fade starts from silence; a cross fade has already set the track silent.
        if (status.isVolumeFadeEnabled() && !track.player.isPlaying()) track.fade = 0f;
        // Set before start, so the first sound already has the fade level.
        applyVolume(track);
        // A gapless successor may already be playing; starting it again is skipped.
        if (!track.player.isPlaying()) track.player.start();
        // Applied after start because applyParams does nothing on a paused player.
        applyParams(track);
        // onCompletion compares against this to tell a track that ended within QUICK_END_MILLIS.
        track.startedAt = SystemClock.elapsedRealtime();
        if (track.fade < 1f) fade(track, 1f, status.getFadeDuration(), null);
        if (track == current) {
            // onMusicChanged fires once per track, not on every resume after a pause.
            if (!track.announced) {
                track.announced = true;
                if (callback != null) callback.onMusicChanged(track.music);
            }
            // startTicker removes any pending tick first, so only one chain runs.
            startTicker();
        }
    }

    private void pausePlayer(Track track) {
        stopTicker();
        // A fade still running would otherwise keep changing the volume after the pause.
        if (track.fader != null) handler.removeCallbacks(track.fader);
        if (track.prepared && track.player.isPlaying()) track.player.pause();
        // Restored to 1, so a later start without volume fade plays at full volume.
        track.fade = 1f;
        applyVolume(track);
    }

    private void onPrepared(Track track) {
        track.prepared = true;
        applyVolume(track);
        // When the track is about to start, startTrack applies the seek instead, so it is not done
        // twice.
        if (track.pendingSeek >= 0 && !(track == current && playing)) {
            track.player.seekTo(track.pendingSeek);
            track.pendingSeek = -1;
        }
        // The list is copied and cleared first, so a runnable that queues more work or releases
        // the track does not disturb the loop.
        List<Runnable> ready = new ArrayList<>(track.whenReady);
        track.whenReady.clear();
        for (Runnable runnable : ready) runnable.run();
        // The current track starts if playback is wanted; otherwise its position and length are
        // reported. A prepared next track is linked for gapless play when the current one is
        // ready.
        if (track == current) {
            if (playing) startTrack(track);
            else if (callback != null) callback.onAudioSettingChanged(getCurrentPosition(), track.player.getDuration());
        } else if (track == next && current != null && current.prepared && status.isGaplessEnabled()) {
            // The system then starts it the moment the current one ends.
            current.player.setNextMediaPlayer(track.player);
        }
    }

    private void onCompletion(Track track) {
        // The fading-out track ended before its fade did, so it is released now.
        if (track == leaving) {
            cancelLeaving();
            return;
        }
        if (track != current) return;
        stopTicker();
        // True when playback was no longer wanted as the track ended.
        boolean cancelled = !playing;
        // For example, a track started 400 ms ago gives quick = true.
        boolean quick = SystemClock.elapsedRealtime() - track.startedAt < QUICK_END_MILLIS;
        // Cleared before the callback, so a playMusic from it can set it to true again.
        playing = false;
        if (callback != null) callback.onPlaybackEvent(FloatWindowEvent.completed(track.music, cancelled, quick));
        // Unless the callback went on to another track, playback has ended here.
        setPlaying(playing);
    }

    private void onError(Track track, int what) {
        Log.w(TAG, "player error " + what + " on " + track.music);
        // release sets failed and frees the player once; the listeners then ignore further events
        // from it.
        track.release();
        track.failed = true;
        // A server-died error is marked for replay; any other error is classified from the file's
        // path.
        track.errorType = what == MediaPlayer.MEDIA_ERROR_SERVER_DIED ? FloatWindowEvent.ERROR_REPLAY : errorTypeOf(track.music);
        // Failures of a leaving or loaded-ahead track are dropped silently. A current track that
        // fails while paused is not reported; resume then loads it again.
        if (track == leaving) {
            leaving = null;
        } else if (track == next) {
            next = null;
        } else if (track == current && playing) {
            reportFailure(track);
        }
    }

    private void reportFailure(Track track) {
        stopTicker();
        playing = false;
        if (callback != null) callback.onPlaybackEvent(FloatWindowEvent.failed(track.music, track.errorType));
        setPlaying(playing);
    }

    private static int errorTypeOf(Music music) {
        String path = music.getPath();
        if (path != null && !path.contains("://") && !new File(path).exists()) {
            return FloatWindowEvent.ERROR_NOT_EXISTS;
        }
        return FloatWindowEvent.ERROR_FORMAT;
    }

    /**
     * Near the end of a track: asks the queue for what follows, to load it ahead (gapless) or to
     * fade into it (cross fade).
     */
    private void prepareNextIfWanted(int position, int duration) {
        // An unknown or zero length gives no point to measure from.
        if (duration <= 0) return;
        if (status.isCrossFadeEnabled()) {
            // With a 3000 ms fade and a 200000 ms track, it asks once the position reaches 197000.
            // Tracks of 6000 ms or less never cross fade.
            if (!crossFadeAsked && duration - position <= status.getFadeDuration() && duration > 2 * status.getFadeDuration()) {
                crossFadeAsked = true;
                AudioController.getInstance().crossFadeToNext(null);
            }
        } else if (status.isGaplessEnabled() && next == null && !nextAsked) {
            // Set before the request, so the ticks that follow do not repeat it.
            nextAsked = true;
            AudioController.getInstance().prepareNextMusic();
        }
    }

    private void applyParams(Track track) {
        // setPlaybackParams needs API level M (23).
        if (track == null || !track.prepared || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        // Setting a speed on a paused player would start it, so this waits until it plays.
        if (!track.player.isPlaying()) return;
        try {
            track.player.setPlaybackParams(new PlaybackParams().setSpeed(speed).setPitch(pitch));
        } catch (Exception e) {
            // Values the player rejects are logged, and the track keeps playing at its previous
            // rate.
            Logger.error(TAG, e);
        }
    }

    private void applyVolume() {
        // A leaving track is left out; only its own fade sets its volume.
        applyVolume(current);
        applyVolume(next);
    }

    private void applyVolume(Track track) {
        // A failed track's player is already released and must not be touched.
        if (track == null || track.failed) return;
        // For example, gain 0.8, fade 0.5 and balance left 1, right 0.6 give volumes 0.4 and 0.24.
        float gain = effect.getGain(track.tagGains) * track.fade;
        track.player.setVolume(gain * effect.getLeft(), gain * effect.getRight());
    }

    /**
     * Moves the track's fade factor to target in steps over duration ms, then runs done.
     */
    private void fade(final Track track, final float target, int duration, final Runnable done) {
        // Each track has one fader; a new fade replaces the running one and starts from the
        // present level, so the volume does not jump.
        if (track.fader != null) handler.removeCallbacks(track.fader);
        final float start = track.fade;
        final long begin = SystemClock.uptimeMillis();
        // At least 1 to avoid dividing by zero; a duration of 0 reaches the target in the first
        // step.
        final int length = Math.max(1, duration);
        track.fader = new Runnable() {
            @Override
            public void run() {
                // For example, start 1, target 0, length 1000 and 250 ms elapsed give fade 0.75.
                float part = Math.min(1f, (SystemClock.uptimeMillis() - begin) / (float) length);
                track.fade = start + (target - start) * part;
                applyVolume(track);
                if (part < 1f) handler.postDelayed(this, FADE_STEP_MILLIS);
                else if (done != null) done.run();
            }
        };
        // The first step runs at once, so the level changes without waiting for the handler.
        track.fader.run();
    }

    private void setPlaying(boolean playing) {
        if (reportedPlaying == playing) return;
        reportedPlaying = playing;
        if (callback != null) callback.onPlayStateChanged(playing);
    }

    private void startTicker() {
        handler.removeCallbacks(ticker);
        handler.post(ticker);
    }

    private void stopTicker() {
        handler.removeCallbacks(ticker);
    }

    private void cancelLeaving() {
        if (leaving != null) {
            leaving.release();
            leaving = null;
        }
    }

    private void releaseNext() {
        nextAsked = false;
        if (next != null) {
            // The gapless link is removed before the successor's player is released.
            if (current != null && current.prepared) current.player.setNextMediaPlayer(null);
            next.release();
            next = null;
        }
    }

    private void releaseAll() {
        // The ticker stops first, so no tick reads a player that is being released.
        stopTicker();
        cancelLeaving();
        releaseNext();
        if (current != null) {
            current.release();
            current = null;
        }
    }

    /**
     * One track on its own player.
     */
    private final class Track implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
        /**
         * Not final: playMusic puts the newer equal Music object in its place.
         */
        Music music;
        final MediaPlayer player = new MediaPlayer();
        final List<Runnable> whenReady = new ArrayList<>();
        boolean prepared;
        boolean failed;
        boolean announced;
        int errorType;
        /**
         * -1 means no seek is waiting.
         */
        int pendingSeek = -1;
        long startedAt;
        /**
         * Volume factor from 0 to 1, animated by fade and multiplied in by applyVolume.
         */
        float fade = 1f;
        /**
         * Null until readTagGains returns; getGain receives it either way.
         */
        float[] tagGains;
        Runnable fader;

        Track(Music music) {
            this.music = music;
            Context context = AppContext.getInstance().getApplication();
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
            player.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
            int sessionId = AudioEffects.getInstance().getAudioSessionId();
            // Joins the shared session when there is one, so the app's audio effects act on this
            // player.
            if (sessionId > 0) player.setAudioSessionId(sessionId);
            String path = music.getPath();
            try {
                // Content URIs need the context for the resolver; anything else is passed as a
                // path.
                if (path.startsWith("content://")) player.setDataSource(context, android.net.Uri.parse(path));
                else player.setDataSource(path);
                player.prepareAsync();
            } catch (Exception e) {
                Log.w(TAG, "cannot open " + path + ": " + e);
                failed = true;
                errorType = errorTypeOf(music);
                player.release();
                // The player is freed here and failed is set, so release later does nothing more
                // for it.
                return;
            }
            readTagGains();
        }

        /**
         * Reads the tag gains off the main thread and posts the result back. Before prepare,
         * onPrepared's applyVolume picks them up; after prepare they are applied here.
         */
        private void readTagGains() {
            final Music source = music;
            AsyncRunner.execute(new Runnable() {
                @Override
                public void run() {
                    final float[] gains = AudioEffect.readTagGains(source);
                    MainThreadExecutor.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            tagGains = gains;
                            if (prepared && !failed) applyVolume(Track.this);
                        }
                    });
                }
            });
        }

        void release() {
            if (fader != null) handler.removeCallbacks(fader);
            whenReady.clear();
            // The failed flag makes release idempotent, so the player is released only once.
            if (!failed) {
                failed = true;
                prepared = false;
                player.release();
            }
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            // Events from a released or failed player are ignored.
            if (!failed) PlaybackEngine.this.onPrepared(this);
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            if (!failed) PlaybackEngine.this.onCompletion(this);
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            if (!failed) PlaybackEngine.this.onError(this, what);
            // Returning true marks the error as handled, so MediaPlayer does not call onCompletion
            // for it.
            return true;
        }
    }
}
