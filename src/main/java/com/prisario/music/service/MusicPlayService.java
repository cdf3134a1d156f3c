/*
 * Actions reach the service as intents: sendAction and the notification's PendingIntents start it
 * with an action string, and onStartCommand maps that onto AudioController, then rebuilds the
 * notification. The static running flag, set in onCreate and cleared in onDestroy, decides whether
 * sendAction delivers to the live service or starts a foreground one. Every notification build
 * also pushes the current track and play state into MediaSessionManager's session. Exit stops
 * playback first if it is playing, and stops the service only once playback is already stopped.
 */
package com.prisario.music.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.prisario.music.entity.Music;

import app.core.AudioController;
import app.effect.MediaSessionManager;
import app.settings2.MusicPreferences;
import app.theme.ThemeManager;
import app.util.DeviceUtil;
import mp3player.theme.music.player.R;
import util.AppContext;
import util.ArgumentStore;

/**
 * Keeps playback going when no screen of the app is open: a foreground service with the media
 * notification (previous, play/pause, next, close) on the media session. It is started when
 * playback starts and ends with "opraton_action_exit".
 */
public class MusicPlayService extends Service {
    /**
     * Channel created on Android 8+ in onCreate with low importance, so updates make no sound.
     */
    private static final String CHANNEL_ID = "playback";
    /**
     * The same id is used for startForeground and notify, so each build replaces the one
     * notification.
     */
    private static final int NOTIFICATION_ID = 1;
    private static final String ACTION_PREVIOUS = "music_action_previous";
    private static final String ACTION_PLAY_PAUSE = "music_action_play_pause";
    private static final String ACTION_NEXT = "music_action_next";
    /**
     * Also set as the notification's delete intent, so swiping the notification away exits.
     */
    private static final String ACTION_EXIT = "opraton_action_exit";

    /**
     * Static, so sendAction can check it without a service instance.
     */
    private static boolean running;

    public static boolean isRunning() {
        return running;
    }

    /**
     * Hands an action to the service. A service that is not running is started only while
     * playback is on; otherwise there is nothing for it to show.
     */
    public static void sendAction(Context context, String action) {
        Intent intent = new Intent(context, MusicPlayService.class).setAction(action);
        if (running) {
            // Already running: a plain start delivers the action, with no foreground start needed.
            context.startService(intent);
        } else if (!ACTION_EXIT.equals(action) && AudioController.getInstance().isPlaying()) {
            // A foreground start obliges the service to call startForeground soon after, which
            // onCreate does.
            ContextCompat.startForegroundService(context, intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.playback_channel_name), NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(false);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        // Started before the first notification is built, since the build reads the session.
        MediaSessionManager.getInstance().start();
        // The channel above must exist before this on Android 8+, and it has to follow the
        // foreground start promptly.
        startForeground(NOTIFICATION_ID, buildNotification());
        AppContext.getInstance().notifyServiceStateChanged(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives no action and falls through to a plain notification refresh.
        String action = intent == null ? null : intent.getAction();
        AudioController controller = AudioController.getInstance();
        if (ACTION_EXIT.equals(action)) {
            // Stopping playback sends this action again once it has stopped.
            if (controller.isPlaying()) {
                controller.stop();
            } else {
                // Takes the notification down along with the foreground state before the service
                // ends.
                stopForeground(true);
                stopSelf();
            }
            return START_NOT_STICKY;
        }
        if (ACTION_PREVIOUS.equals(action)) controller.previous();
        else if (ACTION_PLAY_PAUSE.equals(action)) controller.playOrPause();
        else if (ACTION_NEXT.equals(action)) controller.next();
        // ACTION_UPDATE_NOTIFICATION, ACTION_NOTIFICATION_STYLE and the buttons all end in a
        // fresh notification.
        showNotification();
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        running = false;
        AppContext.getInstance().notifyServiceStateChanged(false);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binding; the service is driven only by start intents.
        return null;
    }

    /**
     * In the foreground while playing; when paused the notification stays but may be swiped
     * away, which exits.
     */
    private void showNotification() {
        Notification notification = buildNotification();
        if (AudioController.getInstance().isPlaying()) {
            // Calling startForeground again with the same id updates the notification and keeps
            // the service in the foreground.
            startForeground(NOTIFICATION_ID, notification);
        } else {
            // false keeps the notification while leaving the foreground, so it can be dismissed;
            // notify then replaces it with the new content.
            stopForeground(false);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
        }
    }

    private Notification buildNotification() {
        AudioController controller = AudioController.getInstance();
        Music music = controller.getCurrentMusic();
        boolean playing = controller.isPlaying();
        MediaSessionManager sessionManager = MediaSessionManager.getInstance();
        // Each build brings the session's track and playback state in line with the player.
        sessionManager.setMusic(music, null);
        sessionManager.setPlaybackMode(playing);
        MediaSessionCompat session = sessionManager.getMediaSession();

        // music is used without a check, so a current track must exist whenever a notification is
        // built.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(playing ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause)
                .setContentTitle(music.getTitle())
                .setContentText(music.getArtist())
                .setSubText(music.getAlbum())
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOnlyAlertOnce(true)
                .setShowWhen(false)
                .setDeleteIntent(action(ACTION_EXIT))
                .addAction(android.R.drawable.ic_media_previous, getString(R.string.notify_previous), action(ACTION_PREVIOUS))
                .addAction(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
                        getString(playing ? R.string.notify_pause : R.string.notify_play), action(ACTION_PLAY_PAUSE))
                .addAction(android.R.drawable.ic_media_next, getString(R.string.notify_next), action(ACTION_NEXT))
                .addAction(R.drawable.vector_notify_close, getString(R.string.notify_close), action(ACTION_EXIT));
        // Tapping the notification opens the app's launch screen, when the package has one.
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(this, 0, launch, ArgumentStore.withFlags(PendingIntent.FLAG_UPDATE_CURRENT)));
        }
        androidx.media.app.NotificationCompat.MediaStyle style = new androidx.media.app.NotificationCompat.MediaStyle()
                .setShowActionsInCompactView(0, 1, 2);
        if (session != null) style.setMediaSession(session.getSessionToken());
        // The old style (Android 8+) is a plain notification with its buttons, in the accent colour if chosen.
        MusicPreferences preferences = MusicPreferences.getInstance();
        // The device check and the "old_notification" setting must both hold; otherwise the media
        // style with the session token is used.
        if (DeviceUtil.isOldNotificationSupported() && preferences.getBoolean("old_notification", false)) {
            builder.setColorized(preferences.getBoolean("preference_use_color_notification", false))
                    .setColor(ThemeManager.getInstance().getCurrentTheme().getAccentColor());
        } else {
            builder.setStyle(style);
        }
        return builder.build();
    }

    private PendingIntent action(String action) {
        Intent intent = new Intent(this, MusicPlayService.class).setAction(action);
        // Each action gets its own request code from its hash, and FLAG_UPDATE_CURRENT lets a
        // rebuilt notification update the existing PendingIntent for each action.
        return PendingIntent.getService(this, action.hashCode(), intent, ArgumentStore.withFlags(PendingIntent.FLAG_UPDATE_CURRENT));
    }
}
