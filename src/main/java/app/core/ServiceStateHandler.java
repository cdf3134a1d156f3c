/*
 * On service state 0 while the service runs, saves the current track id and playback position to
 * preferences. Every state sets the floating window's default position, which is on only for state
 * 0.
 */
package app.core;

import com.prisario.music.service.MusicPlayService;

import jalnetor.FloatLightingWindow;

import util.AppContext;

import app.settings2.MusicPreferences;

public class ServiceStateHandler implements AppContext.AppVolumeListener {
    @Override
    public void onServiceStateChanged(int state) {
        if (state == 0 && MusicPlayService.isRunning()) {
            MusicPreferences.getInstance().setMusicProgress(AudioController.getInstance().getCurrentMusic().getId(), AudioController.getInstance().getCurrentPosition());
        }
        FloatLightingWindow.getInstance().setDefaultPosition(state == 0);
    }
}
