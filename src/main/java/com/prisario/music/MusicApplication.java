package com.prisario.music;

import android.app.Application;

import app.core.AudioController;
import app.core.PlayStateHandler;
import app.core.ScreenLockManager;
import app.core.ServiceStateHandler;
import app.settings2.AdManager;
import util.AppContext;

/**
 * The app's start: AppContext first, then the player, whose creation restores the last queue.
 */
public class MusicApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.init(this);
        // Ads and billing first: billing sets whether ads show.
        AdManager.setupAds(this);
        AudioController.getInstance();
        // Media session, shake, desktop lyric and the play monitor follow the app's state.
        AppContext.getInstance().addAppStateListener(new PlayStateHandler());
        // Saves the progress and lets the edge lighting show when the app goes to the background.
        AppContext.getInstance().addAppVolumeListener(new ServiceStateHandler());
        // Listens for the screen turning on, when the lock-screen setting is on.
        ScreenLockManager.getInstance().init();
    }
}
