/*
 * Loads the music set on the thread that runs it, the background executor from loadLastPlayed,
 * then posts LastPlayRestoreTask with that list to the main thread.
 */
package app.core;

import com.prisario.music.entity.MusicSet;

import java.util.List;

import util.MainThreadExecutor;

/**
 * 上一次播放记录恢复
 */
class PlayStartTask implements Runnable {
    final AudioController controller;
    final MusicSet set;
    /**
     * A pair of a music id and a saved position from MusicPreferences, or null.
     */
    final int[] playData;

    PlayStartTask(AudioController controller, MusicSet set, int[] playData) {
        this.controller = controller;
        this.set = set;
        this.playData = playData;
    }

    @Override
    public void run() {
        final List list = controller.loadMusicList(set);
        MainThreadExecutor.getInstance().post(new LastPlayRestoreTask(this, list));
    }
}
