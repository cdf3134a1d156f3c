/*
 * Keeps one process-wide MediaSessionCompat in step with the player: setMusic pushes metadata,
 * setPosition and setPlaybackMode push playback state, and the session callback passes transport
 * controls and custom actions to AudioController. ensureSession builds the session lazily and
 * tracks it in sessionState (0 not built, 1 ready, 2 creation failed); every push is skipped
 * unless the state is 1, and stop releases the session and returns the state to 0. While a car
 * Bluetooth connection is flagged and the bluetooth_lyric preference is on, lyrics are loaded for
 * the current song, and the current line replaces the metadata title during playback.
 */
package app.effect;

import app.core.AudioController;
import app.lyric.LyricText;
import app.settings2.MusicPreferences;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import com.prisario.music.entity.Music;
import com.prisario.music.service.MediaButtonReceiver;

import java.lang.ref.SoftReference;

import mp3player.theme.music.player.R;

import app.image.ImageConfig;
import app.lrc.DeskLyricListener;
import lyric.LyricLoader;
import app.lrc.LyricRequest;
import util.AppContext;
import util.ArgumentStore;
import app.util.DeviceUtil;
import util.Logger;

/**
 * Implements DeskLyricListener so that LyricLoader.load(request, this) can report results back
 * through onLyricLoaded and isRequestActive.
 */
public class MediaSessionManager implements DeskLyricListener {
    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile MediaSessionManager instance;
    private boolean bluetoothLyric;
    private boolean carBluetoothConnected = false;
    private MediaSessionCompat mediaSession;
    private final MediaSessionCompat.Callback callback = new MediaSessionCompat.Callback() {
        @Override
        public void onCustomAction(String action, Bundle bundle) {
            // FAVORITE and UNFAVORITE both toggle the current song's favorite state, STOP stops
            // playback, and any other action is ignored.
            if (!"com.prisario.music.action.FAVORITE".equals(action) && !"com.prisario.music.action.UNFAVORITE".equals(action)) {
                if ("com.prisario.music.action.STOP".equals(action)) {
                    AudioController.getInstance().stop();
                    return;
                }
                return;
            }
            AudioController.getInstance().toggleFavorite(AudioController.getInstance().getCurrentMusic());
        }

        @Override
        public boolean onMediaButtonEvent(Intent intent) {
            Application app = AppContext.getInstance().getApplication();
            if (app != null) {
                // true is returned whether or not an Application is available, so the session
                // always treats the button event as handled.
                MediaButtonReceiver.handleMediaButton(app, intent);
                return true;
            }
            return true;
        }

        @Override
        public void onPause() {
            AudioController.getInstance().pause();
        }

        @Override
        public void onPlay() {
            if (Logger.enabled) {
                Logger.log("MediaSessionCompat", "onPlay :");
            }

            AudioController.getInstance().play();
        }

        @Override
        public void onSeekTo(long position) {
            // The long position is narrowed to int before seeking.
            AudioController.getInstance().seekTo((int) position, false);
        }

        @Override
        public void onSkipToNext() {
            AudioController.getInstance().next();
        }

        @Override
        public void onSkipToPrevious() {
            AudioController.getInstance().previous();
        }
    };
    private LyricText lyrics;
    private final MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
    /**
     * Both builders allow the same actions and differ only in the custom actions the constructor
     * adds; setMusic chooses between them based on the song's favorite flag.
     */
    private final PlaybackStateCompat.Builder favoritePlaybackState = new PlaybackStateCompat.Builder().setActions(823L);
    private final PlaybackStateCompat.Builder normalPlaybackState = new PlaybackStateCompat.Builder().setActions(823L);
    private PlaybackStateCompat.Builder playbackState;
    /**
     * Set only by setPlaybackMode, to 3 while playing and 2 otherwise, and 0 until its first call;
     * updateLyricLine shows lyric lines only for 3.
     */
    private int playbackMode;
    private long position;
    /**
     * Holds the decoded default album art softly, so memory pressure can drop it and getAlbumArt
     * will decode it again.
     */
    private SoftReference cachedAlbumArt;
    private int sessionState;
    /**
     * elapsedRealtime in milliseconds of the last report that a car was connected, or 0 after a
     * disconnect; used by isPlaybackAllowed.
     */
    private long lastCarBluetoothTime;
    /**
     * Identifies the song whose lyrics are wanted; asynchronous lyric results are accepted only if
     * they match it.
     */
    private LyricRequest currentItem;

    private void ensureSession() {
        Context context;
        if (this.sessionState == 0) {
            // Double-checked under the class lock, the same lock getInstance uses, so only one
            // thread builds the session.
            synchronized (MediaSessionManager.class) {
                if (this.sessionState == 0) {
                    try {
                        context = AppContext.getInstance().getApplication();
                        // Without an Application the state stays 0, so the next call tries again.
                        if (context == null) {
                            return;
                        }
                        ComponentName component = new ComponentName(context, MediaButtonReceiver.class);
                        Intent intent = new Intent("android.intent.action.MEDIA_BUTTON");
                        intent.setComponent(component);
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, ArgumentStore.defaultFlags());
                        this.mediaSession = new MediaSessionCompat(context, context.getPackageName() + ".MUSIC", component, pendingIntent);

                        this.mediaSession.setCallback(this.callback);
                        this.mediaSession.setFlags(3);
                        this.sessionState = 1;
                    } catch (Exception ignored) {

                        // A failure leaves the state at 2, which ensureSession never retries and
                        // stop does not reset.
                        this.sessionState = 2;
                    }
                }
            }
        }
    }

    private MediaSessionManager() {
        // Custom actions are added only when the device reports support for them; otherwise both
        // builders carry only the standard actions.
        if (DeviceUtil.isCustomActionSupported()) {
            this.favoritePlaybackState.addCustomAction("com.prisario.music.action.FAVORITE", "FAVORITE", R.drawable.vector_notify_favorite).addCustomAction("com.prisario.music.action.STOP", "STOP", R.drawable.vector_notify_close);
            this.normalPlaybackState.addCustomAction("com.prisario.music.action.UNFAVORITE", "FAVORITE", R.drawable.vector_notify_unfavorite).addCustomAction("com.prisario.music.action.STOP", "STOP", R.drawable.vector_notify_close);
        }
        this.playbackState = this.normalPlaybackState;
        // The preference is read only here; later changes come in through setBluetoothLyric.
        this.bluetoothLyric = MusicPreferences.getInstance().getBoolean("bluetooth_lyric", true);
    }

    public static MediaSessionManager getInstance() {
        if (instance == null) {
            synchronized (MediaSessionManager.class) {
                if (instance == null) {
                    instance = new MediaSessionManager();
                }
            }
        }
        return instance;
    }

    private Bitmap getAlbumArt() {
        Bitmap bitmap = null;
        // The cached bitmap is reused unless the reference was never set, has been cleared or the
        // bitmap is recycled; in those cases the resource is decoded and cached again.
        if (this.cachedAlbumArt == null || (bitmap = (Bitmap) this.cachedAlbumArt.get()) == null || bitmap.isRecycled()) {
            Bitmap bitmap2 = BitmapFactory.decodeResource(AppContext.getInstance().getApplication().getResources(), R.drawable.notify_default_album);
            this.cachedAlbumArt = new SoftReference(bitmap2);
            return bitmap2;
        }
        return bitmap;
    }

    private boolean updateLyricLine(int position, int state, boolean force) {
        // Lyrics are only considered when the preference is on, a car is connected and the session
        // is ready.
        if (this.bluetoothLyric && this.carBluetoothConnected && this.sessionState == 1) {
            LyricText lyricText = this.lyrics;
            if (lyricText != null && this.currentItem != null) {
                int lineIndex = lyricText.getIndexAt(position);
                // Without force the title changes only when the line does: if the position still
                // maps to the selected line, nothing is sent and false is returned.
                if (force || this.lyrics.getSelectedIndex() != lineIndex) {
                    this.lyrics.setSelectedIndex(lineIndex);
                    // The lyric line is shown only while the state is 3 and a line matches; when
                    // paused, or before the first line (index -1), the song title is restored.
                    updateTitle(this.bluetoothLyric && this.carBluetoothConnected && lineIndex != -1 && state == 3
                            ? this.lyrics.getLine(lineIndex).getText() : this.currentItem.getTitle());
                    // true tells the caller that the title push has already carried the playback
                    // state, so no separate position update is needed.
                    return true;
                }
            }
        }
        return false;
    }

    private void updateTitle(String title) {
        try {
            if (this.sessionState == 1) {
                this.metadataBuilder.putString("android.media.metadata.TITLE", title);
                this.mediaSession.setMetadata(this.metadataBuilder.build());
                // The playback state is re-sent with the title, using speed 0 and the wall-clock
                // time as its update time.
                this.playbackState.setState(this.playbackMode, this.position, 0.0f, System.currentTimeMillis());
                this.mediaSession.setPlaybackState(this.playbackState.build());
            }
        } catch (Exception e) {
            Logger.error(getClass().getSimpleName(), e);
        }
    }

    private void updatePlaybackPosition() {
        try {
            if (this.sessionState == 1) {
                this.playbackState.setState(this.playbackMode, this.position, 0.0f, System.currentTimeMillis());
                this.mediaSession.setPlaybackState(this.playbackState.build());
            }
        } catch (Exception e) {
            Logger.error(getClass().getSimpleName(), e);
        }
    }

    @Override
    public void onLyricLoaded(LyricRequest request, LyricText lyricText) {
        // Results for a song that is no longer current are dropped.
        if (request.equals(this.currentItem)) {
            this.lyrics = lyricText;
            updateLyricLine((int) this.position, this.playbackMode, true);
        }
    }

    @Override
    public boolean isHostedIn(Context context) {
        return false;
    }

    @Override
    public void onLoadStart(LyricRequest request) {

    }

    @Override
    public boolean isRequestActive(LyricRequest request) {
        return request.equals(this.currentItem);
    }

    public MediaSessionCompat getMediaSession() {
        ensureSession();
        return this.mediaSession;
    }

    public boolean isPlaybackAllowed() {
        // Playback is allowed when auto-start is enabled, no car is connected, or more than 2000
        // ms have passed since the car connected: a request 1500 ms after connecting is refused
        // without auto-start, and one at 2500 ms is allowed.
        return MusicPreferences.getInstance().isBluetoothAutoStart() || !this.carBluetoothConnected || SystemClock.elapsedRealtime() - this.lastCarBluetoothTime > 2000;
    }

    public boolean isSessionActive() {
        return this.sessionState == 1;
    }

    public void setCarBluetoothConnected(boolean carBluetoothConnected) {
        Logger.log("MediaSessionManager", "setCarBluetoothConnected:" + carBluetoothConnected);
        if (carBluetoothConnected) {
            // Every true call restarts the 2000 ms window, even if a car was already connected.
            this.lastCarBluetoothTime = SystemClock.elapsedRealtime();
        } else {
            this.lastCarBluetoothTime = 0;
        }
        // Lyric loading or title restoring happens only when the connection state actually
        // changes.
        if (this.carBluetoothConnected != carBluetoothConnected) {
            this.carBluetoothConnected = carBluetoothConnected;
            if (this.bluetoothLyric && carBluetoothConnected) {
                if (this.currentItem != null) {
                    // Only starts the load; the title changes when onLyricLoaded arrives with a
                    // matching request.
                    LyricLoader.load(this.currentItem, this);
                    return;
                }
                return;
            }
            if (this.currentItem != null) {
                // On disconnect, or when lyrics are turned off, the metadata title goes back to
                // the song title.
                updateTitle(this.currentItem.getTitle());

            }
        }
    }

    public void setBluetoothLyric(boolean bluetoothLyric) {
        this.bluetoothLyric = bluetoothLyric;
        if (bluetoothLyric && this.carBluetoothConnected) {
            if (this.currentItem != null) {
                LyricLoader.load(this.currentItem, this);
            }
        } else if (this.currentItem != null) {
            updateTitle(this.currentItem.getTitle());
        }
    }

    public void setMusic(Music music, Bitmap bitmap) {
        // The builder is chosen before the session check, so the choice holds even when the
        // session is not ready yet.
        this.playbackState = music.isFavorite() ? this.favoritePlaybackState : this.normalPlaybackState;
        ensureSession();
        if (this.sessionState != 1) {
            return;
        }
        try {
            if (bitmap == null) {
                bitmap = getAlbumArt();
            }
            // Art wider or taller than ImageConfig.maxBitmapSize is replaced with null, so the
            // metadata is sent without an image.
            if (bitmap != null && !bitmap.isRecycled() && (bitmap.getWidth() > ImageConfig.maxBitmapSize || bitmap.getHeight() > ImageConfig.maxBitmapSize)) {
                bitmap = null;
            }
            // The metadata builder is reused across songs; all six keys are rewritten here, so
            // nothing from the previous song remains.
            this.metadataBuilder.putString("android.media.metadata.TITLE", music.getTitle()).putString("android.media.metadata.ARTIST", music.getArtist()).putString("android.media.metadata.ALBUM", music.getAlbum()).putLong("android.media.metadata.DURATION", music.getDuration()).putString("android.media.metadata.GENRE", music.getGenre()).putBitmap("android.media.metadata.ALBUM_ART", bitmap);
            this.mediaSession.setMetadata(this.metadataBuilder.build());
            if (Logger.enabled) {
                Log.e("MediaSessionManager", "setRemote");
            }
        } catch (Exception e) {
            Logger.error(getClass().getName(), e);
        }
        LyricRequest lyricRequest = new LyricRequest(music);
        // The same song keeps any lyrics already loaded; a new song clears them and loads new ones
        // only while a car is connected and lyrics are on.
        if (!lyricRequest.equals(this.currentItem)) {
            this.currentItem = lyricRequest;
            this.lyrics = null;
            if (this.carBluetoothConnected && this.bluetoothLyric) {
                LyricLoader.load(lyricRequest, this);
            }
        }
    }

    public void setPosition(long position) {
        this.position = position;
        // If updateLyricLine pushed a new title it also pushed the position, so only an unchanged
        // line leads to the separate position push.
        if (!updateLyricLine((int) this.position, this.playbackMode, false)) {
            updatePlaybackPosition();
        }
    }

    public void setPlaybackMode(boolean playing) {
        // 3 while playing and 2 otherwise; only 3 lets updateLyricLine show lyric text.
        this.playbackMode = playing ? 3 : 2;
        ensureSession();
        // force is true so the title switches between the lyric line and the song title as soon as
        // play and pause toggle.
        if (!updateLyricLine((int) this.position, this.playbackMode, true)) {
            updatePlaybackPosition();
        }
    }

    public void start() {
        ensureSession();
        if (this.sessionState != 1) {
            return;
        }
        try {
            this.mediaSession.setActive(true);
        } catch (Exception e) {
            Logger.error(getClass().getName(), e);
        }
    }

    public void stop() {
        if (this.sessionState != 1) {
            return;
        }
        try {
            this.mediaSession.setActive(false);
            this.mediaSession.release();
        } catch (Exception e) {
            Logger.error(getClass().getName(), e);
        } finally {
            // The state is reset to 0 even if release throws, so the next ensureSession builds a
            // new session.
            this.sessionState = 0;
        }
    }
}
