package com.prisario.music;

import android.app.Application;

import app.core.AudioController;
import util.AppContext;

/**
 * The app's start: AppContext first, then the player, whose creation restores the last queue.
 */
public class MusicApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.init(this);
        AudioController.getInstance();
    }
}
