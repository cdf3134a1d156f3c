/*
 * Runs on the main thread after PlayStartTask has loaded the saved list. It fills the queue only
 * when the queue is still empty, seeks to the saved position when the saved track is found, marks
 * the controller ready and then runs any play request made earlier.
 */
package app.core;

import android.util.Log;

import app.core.PlayQueue.QueueResult;

import com.prisario.music.entity.Music;

import java.util.Arrays;
import java.util.List;

import util.Logger;

class LastPlayRestoreTask implements Runnable {
    final PlayStartTask startTask;
    final List musicList;

    LastPlayRestoreTask(PlayStartTask task, List list) {
        this.startTask = task;
        this.musicList = list;
    }

    @Override
    public void run() {
        if (startTask.controller.queue.getCount() == 0) {// 如果当前列表没有歌曲才切换，否则无需切换
            // Without a valid id and position pair, the list goes in at index 0 and the engine is
            // not called.
            if (startTask.playData == null || startTask.playData.length != 2 || startTask.playData[0] == -1) {
                QueueResult result = startTask.controller.queue.replaceItems(musicList, 0);
                startTask.controller.handleQueueResult(result);
            } else {
                if (Logger.enabled) Log.e("AudioController", "lastPlayData:" + Arrays.toString(startTask.playData));
                Music music = new Music(startTask.playData[0]);
                // A saved id missing from the list gives index -1, raised to 0.
                int index = Math.max(0, musicList.indexOf(music));
                QueueResult result = startTask.controller.queue.replaceItems(musicList, index);
                if (result.getDataChanged())
                    startTask.controller.engine.playMusic(startTask.controller.getCurrentMusic(), 24);
                // Seeks only to a positive saved position, and only when the cursor really is the
                // saved track.
                if (startTask.playData[1] > 0 && music.equals(startTask.controller.getCurrentMusic()))
                    startTask.controller.seekTo(startTask.playData[1], false);
                startTask.controller.handleQueueResult(result);
            }
        }
        // Set in every branch, so play() and saveQueue() are unlocked even when nothing was
        // restored.
        startTask.controller.ready = true;
        if (startTask.controller.playWhenReady) {
            startTask.controller.playWhenReady = false;
            startTask.controller.play();
        }
    }
}
