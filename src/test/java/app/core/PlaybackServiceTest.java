/*
 * Starts playback through the shared controller, then builds the play service from the start
 * intent that playback queued and drives it with the intents saved in its foreground
 * notification's actions. Session checks read private fields of the MediaSessionManager singleton
 * by reflection. Headset and media keys are fed straight into a new MediaButtonReceiver. Each
 * startCommand gets a rising start id, and the main looper is idled after each action so the
 * controller's state can be read.
 */
package app.core;

import static data.MediaStoreFixture.idle;
import static data.MediaStoreFixture.idleFor;
import static data.MediaStoreFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import com.prisario.music.service.MediaButtonReceiver;
import com.prisario.music.service.MusicPlayService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;

import app.effect.MediaSessionManager;
import app.settings2.MusicPreferences;

/**
 * The play service that starts with playback: its notification buttons, the media session seen by
 * the lock screen and Bluetooth devices, and the buttons of headsets.
 */
public class PlaybackServiceTest extends PlaybackTestBase {

    /**
     * Returns the intent wrapped by the PendingIntent of action number index, ready to be fed back
     * to the service as a start command.
     */
    private Intent buttonIntent(Notification notification, int index) {
        return shadowOf(notification.actions[index].actionIntent).getSavedIntent();
    }

    /**
     * Robolectric's media session does not carry calls between session and controller, so the
     * session's own parts are read: what it publishes, and the callback controllers reach.
     */
    private static Object sessionField(String name) throws Exception {
        // The field is looked up by name at run time, so renaming a field of MediaSessionManager
        // makes these tests fail only when run.
        Field field = MediaSessionManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(MediaSessionManager.getInstance());
    }

    private static String sessionTitle() throws Exception {
        // Builds fresh metadata from the builder the session holds, giving the title the session
        // would publish.
        return ((MediaMetadataCompat.Builder) sessionField("metadataBuilder")).build().getString(MediaMetadataCompat.METADATA_KEY_TITLE);
    }

    private static int sessionState() throws Exception {
        // Same approach as sessionTitle: builds the held playback state and reads its state
        // constant.
        return ((PlaybackStateCompat.Builder) sessionField("playbackState")).build().getState();
    }

    private static Intent mediaButton(int keyCode) {
        // Only a key-down event is sent; the receiver is expected to act on it without a matching
        // key-up.
        return new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void theNotificationShowsTheSongAndItsButtonsWork() throws Exception {
        controller.setMusicList(library, 0);
        idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertNotNull(start);
        assertEquals(MusicPlayService.class.getName(), start.getComponent().getClassName());
        // The service is built from the intent that playback queued, then created and given start
        // id 1. The later button intents use ids 2 to 5.
        ServiceController<MusicPlayService> service = Robolectric.buildService(MusicPlayService.class, start).create().startCommand(0, 1);
        assertTrue(MusicPlayService.isRunning());

        // The notification must show the song title and carry four actions. The test uses index 2
        // as next, 1 as play/pause and 3 as close.
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Song A", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(4, notification.actions.length);
        assertTrue(MediaSessionManager.getInstance().isSessionActive());
        assertEquals("Song A", sessionTitle());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, sessionState());

        // Next, then play/pause, from the notification.
        service.withIntent(buttonIntent(notification, 2)).startCommand(0, 2);
        idle();
        assertTrue(sounds(library.get(1)));
        // Play/pause pauses the second song. The session must follow both the new title, "Song B",
        // and the paused state.
        service.withIntent(buttonIntent(notification, 1)).startCommand(0, 3);
        idle();
        assertFalse(controller.isPlaying());
        assertEquals("Song B", sessionTitle());
        assertEquals(PlaybackStateCompat.STATE_PAUSED, sessionState());

        // Close: playback stops, then the service.
        controller.play();
        idle();
        // Close is sent while playing so that the stop it causes can be seen.
        service.withIntent(buttonIntent(notification, 3)).startCommand(0, 4);
        idle();
        assertFalse(controller.isPlaying());
        // Of every service start queued since, only the last is kept, and it must carry the exit
        // action.
        Intent exit = shadowOf(app).getNextStartedService();
        while (shadowOf(app).peekNextStartedService() != null) exit = shadowOf(app).getNextStartedService();
        assertEquals("opraton_action_exit", exit.getAction());
        service.withIntent(exit).startCommand(0, 5);
        // The exit intent makes the service stop itself. Only after destroy does isRunning turn
        // false.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertFalse(MusicPlayService.isRunning());
    }

    @Test
    public void sessionAndHeadsetButtonsControlPlayback() throws Exception {
        controller.setMusicList(library, 0);
        idle();
        // The callback that controllers reach. Calling its methods directly takes the place of
        // calls carried through the session.
        MediaSessionCompat.Callback controls = (MediaSessionCompat.Callback) sessionField("callback");
        controls.onSkipToNext();
        idle();
        assertTrue(sounds(library.get(1)));
        controls.onPause();
        idle();
        assertFalse(controller.isPlaying());
        controls.onPlay();
        idle();
        assertTrue(controller.isPlaying());
        controls.onSkipToPrevious();
        idle();
        assertTrue(sounds(library.get(0)));
        controls.onSeekTo(5000);
        idle();
        assertEquals(5000, controller.getCurrentPosition());
        // The favourite mark is set at once, with no idle needed, on the song now current.
        controls.onCustomAction("com.prisario.music.action.FAVORITE", null);
        assertTrue(current().isFavorite());
        // A button event that reaches the session goes the way of the media-button receiver.
        assertTrue(controls.onMediaButtonEvent(mediaButton(KeyEvent.KEYCODE_MEDIA_PAUSE)));
        idle();
        assertFalse(controller.isPlaying());
        controls.onPlay();
        idle();

        MediaButtonReceiver receiver = new MediaButtonReceiver();
        receiver.onReceive(app, mediaButton(KeyEvent.KEYCODE_MEDIA_NEXT));
        idle();
        assertTrue(sounds(library.get(1)));
        // The headset's one button: a double click is "next".
        receiver.onReceive(app, mediaButton(KeyEvent.KEYCODE_HEADSETHOOK));
        receiver.onReceive(app, mediaButton(KeyEvent.KEYCODE_HEADSETHOOK));
        idleFor(500);
        assertTrue(sounds(library.get(2)));
        // A single press, once the 500 ms window has passed, toggles play/pause and so pauses.
        receiver.onReceive(app, mediaButton(KeyEvent.KEYCODE_HEADSETHOOK));
        idleFor(500);
        assertFalse(controller.isPlaying());
    }

    @Test
    public void fastForwardAndRewindKeysSkipByTheStepChosenInTheSettings() throws Exception {
        controller.setMusicList(library, 0);
        // waitFor keeps running queued work until the first song sounds, rather than a single
        // idle.
        waitFor(() -> sounds(library.get(0)));
        controller.seekTo(60_000, true);
        idle();
        // As the settings' "Skip forward and backward" list stores a pick of 30 s.
        MusicPreferences.getInstance().putInt("time_forward_backward", 30);
        // The step is stored after the seek and before the keys, so it is in place when the keys
        // are handled.
        MediaButtonReceiver receiver = new MediaButtonReceiver();
        receiver.onReceive(app, mediaButton(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD));
        idle();
        // 60000 ms plus the stored 30 s step gives 90000 ms.
        assertEquals(90_000, controller.getCurrentPosition());
        receiver.onReceive(app, mediaButton(KeyEvent.KEYCODE_MEDIA_REWIND));
        idle();
        // Rewind takes the same 30 s off, going from 90000 back to 60000 ms.
        assertEquals(60_000, controller.getCurrentPosition());
    }
}
