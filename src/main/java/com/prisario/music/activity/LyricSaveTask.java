/*
 * Runnable that saves lyric text for ActivityLrcNetSearch off the main thread, reading the song
 * and the returnResult flag straight from that activity.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;

import com.prisario.music.entity.Music;

import mp3player.theme.music.player.R;

import n6.LyricManager;
import n6.LyricPathStore;

import util.ToastUtil;

class LyricSaveTask implements Runnable {
    final String lyric;
    final ActivityLrcNetSearch activity;

    LyricSaveTask(ActivityLrcNetSearch activity, String lyric) {
        this.activity = activity;
        this.lyric = lyric;
    }

    @Override
    public void run() {
        Music music = activity.music;
        // The file is named from the song's title, not from its file name.
        String path = LyricManager.getLyricFilePath(music, music.getTitle());
        boolean saved = LyricManager.saveLyricFile(lyric, path);
        // On success the path is stored, RESULT_OK is set when returnResult is set, and the
        // activity finishes; a failure only shows a toast.
        activity.runOnUiThread(() -> {
            if (saved) {
                LyricPathStore.setLyricPath(music, path);
                if (activity.returnResult) {
                    Intent intent = new Intent();
                    activity.setResult(Activity.RESULT_OK, intent);
                }
                activity.finish();
            } else {
                ToastUtil.show(activity, R.string.save_lyric_failed);
            }
        });
    }
}
