/*
 * Each media key, whether it comes through onReceive or from a caller passing its intent to
 * handleMediaButton, is filtered to first key-down presses and to the headset-control setting. It
 * is then mapped onto AudioController. Headset-hook presses are counted in static state: each
 * press restarts a 400 ms timer on the main-thread handler, and when it fires clickRunnable reads
 * and resets the count and acts on it. Play requests from the play/pause path and the play key
 * first ask MediaSessionManager whether playback is allowed.
 */
package com.prisario.music.service;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import app.core.AudioController;
import app.effect.MediaSessionManager;
import app.settings2.MusicPreferences;

/**
 * Buttons of headsets, Bluetooth devices and cars, reaching the app through the media session or,
 * with no session, through this receiver. The single headset button counts clicks: one
 * play/pause, two next, three previous.
 */
public class MediaButtonReceiver extends BroadcastReceiver {
    /**
     * How long after the last headset press the count is acted on.
     */
    private static final long CLICK_WINDOW_MILLIS = 400;
    /**
     * Tied to the main looper, so clickRunnable always runs on the main thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Presses since the runnable last ran, capped at 3; each run resets it to 0.
     */
    private static int clicks;
    private static final Runnable clickRunnable = new Runnable() {
        @Override
        public void run() {
            int count = clicks;
            clicks = 0;
            AudioController controller = AudioController.getInstance();
            // The cap keeps the count at 3 or below, so the last branch is reached by three
            // presses.
            if (count == 1) playOrPause();
            else if (count == 2) controller.next();
            else controller.previous();
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            handleMediaButton((Application) context.getApplicationContext(), intent);
        }
    }

    public static void handleMediaButton(Application application, Intent intent) {
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Only the first key-down counts: key-up events and auto-repeats of a held key are
        // dropped, so one press acts once.
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() > 0) return;
        if (!MusicPreferences.getInstance().isHeadsetControlAllowed()) return;
        AudioController controller = AudioController.getInstance();
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
                // Presses past the third still restart the timer, but the count stays at 3.
                clicks = Math.min(3, clicks + 1);
                // Removing the pending run before posting it again moves the 400 ms window to
                // start from the latest press.
                handler.removeCallbacks(clickRunnable);
                handler.postDelayed(clickRunnable, CLICK_WINDOW_MILLIS);
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                playOrPause();
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                if (MediaSessionManager.getInstance().isPlaybackAllowed()) controller.play();
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                controller.pause();
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                controller.next();
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                controller.previous();
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                controller.stop();
                break;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                // The step chosen in the settings, in seconds.
                int step = MusicPreferences.getInstance().getInt("time_forward_backward", 15) * 1000;
                // Rewind subtracts the step: with the default of 15, a position of 40000 ms
                // becomes 25000 ms.
                controller.seekTo(controller.getCurrentPosition() + (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_REWIND ? -step : step), true);
                break;
        }
    }

    /**
     * A car sends play as it connects; within its guard time that play is not followed.
     */
    private static void playOrPause() {
        AudioController controller = AudioController.getInstance();
        if (controller.isPlaying()) controller.pause();
        else if (MediaSessionManager.getInstance().isPlaybackAllowed()) controller.play();
    }
}
