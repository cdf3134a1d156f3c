/*
 * Reacts to app lifecycle events: it replays playback, shows the desktop lyric, and starts or
 * stops the playback components as the alive count crosses between 0 and 1. The last count is kept
 * in headsetState, so start and stop run only on those transitions. Every event also sets
 * RennoVioManager's foreground flag and is passed on to LyricLoader.
 */
package app.core;

import com.prisario.music.model.player.module.HeadsetPlugController;
import com.prisario.music.service.MusicPlayService;

import app.effect.MediaSessionManager;

import app.rennovio.RennoVioManager;

import app.stats.DeskLyricManager;

import lyric.LyricLoader;

import monitor.PlaybackMonitor;

import util.AppContext;

import config.ConfigManager;

import app.settings2.MusicPreferences;

public class PlayStateHandler implements AppContext.AppStateListener {
    private int headsetState;

    @Override
    public void onPlayStateChanged(AppContext.AppEvent event) {
        switch (event.getType()) {
            case 5:
                // Replays only when the event's resumed count is 0.
                if (event.getResumedCount() == 0) {
                    AudioController.getInstance().replayIfPlaying();
                }
                break;
            case 1:
            case 7:
            case 8:
                DeskLyricManager.getInstance().showIfEnabled();
                // fall through
            case 6:
                // a running service counts as one more alive component
                int state = MusicPlayService.isRunning() ? event.getAliveCount() + 1 : event.getAliveCount();
                // Start and stop fire only on an exact step: 0 to 1 starts and 1 to 0 stops, while
                // a jump from 0 to 2 or from 2 to 0 only stores the count. For example, an alive
                // count of 0 with the service running gives state 1.
                if (headsetState == 0 && state == 1) {
                    AudioEffects.getInstance().attach();
                    LoudnessManager.getInstance().setEnabled(MusicPreferences.getInstance().isShakeChangeMusic());
                    HeadsetPlugController.getInstance().register();
                    MediaSessionManager.getInstance().start();
                    AudioController.getInstance().getWidgetUpdater().update();
                    PlaybackMonitor.getInstance().start();
                } else if (headsetState == 1 && state == 0) {
                    // Teardown stops the monitor first and saves the configuration last, after
                    // effects and the media session are released.
                    PlaybackMonitor.getInstance().stop();
                    LoudnessManager.getInstance().setEnabled(false);
                    HeadsetPlugController.getInstance().unregister();
                    AudioEffects.getInstance().detach();
                    AudioEffects.getInstance().release();
                    MediaSessionManager.getInstance().stop();
                    ConfigManager.getInstance().save();
                }
                headsetState = state;
                break;
        }
        // Computed for every event, including ones the switch ignores: true when no screen of the
        // app is started, so the desktop lyric floats over the other apps.
        boolean foreground = event.getStartedCount() < 1;
        RennoVioManager.getInstance().setForeground(foreground);
        LyricLoader.getInstance().onAppEvent(event);
    }
}
