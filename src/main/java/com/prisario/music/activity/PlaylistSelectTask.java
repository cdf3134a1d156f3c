/*
 * Runs off the main thread through AsyncRunner to add the activity's selected songs to the chosen
 * playlists, which arrive in the musics field. When the playlist with id 1 is among them, queued
 * songs that match selected, not-yet-favorite songs are flagged favorite through AudioController.
 * It then switches to the UI thread to return RESULT_OK, close the activity and notify the queue.
 * Its toast reports either success or that the lists already held the songs.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseIntArray;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import data.MusicDatabase;

import java.util.List;

import mp3player.theme.music.player.R;

import app.core.AudioController;

import util.ListUtils;
import util.ToastUtil;

/**
 * 将音乐添加到选中歌单的任务
 */
class PlaylistSelectTask implements Runnable {
    /**
     * 选中的歌单
     */
    final List musics;

    /**
     * 发起任务的Activity
     */
    final ActivityPlaylistSelect activity;

    PlaylistSelectTask(ActivityPlaylistSelect activity, List musics) {
        this.activity = activity;
        this.musics = musics;
    }

    @Override
    public void run() {
        // 将音乐添加到歌单
        boolean added = MusicDatabase.getInstance().addMusicsToSets(activity.selectedMusics, musics);
        // 选中的歌单中包含id为1的歌单时，同步更新播放队列中音乐的状态
        Object favoriteSet = ListUtils.find(musics, o -> (((MusicSet) o).getId() == 1));
        if (favoriteSet != null) {
            // Used as a set of song ids: the stored 0 is never read, and only whether a key exists
            // matters.
            SparseIntArray queueIds = new SparseIntArray();
            for (Music music : (List<Music>) activity.selectedMusics) {
                if (!music.isFavorite()) {
                    queueIds.put(music.getId(), 0);
                }
            }
            if (queueIds.size() > 0) {
                // 存在音乐在播放列表中，更新音乐列表状态
                AudioController.getInstance().updateMusicWithCallback((musicValue, position) -> {
                    Music music = (Music) musicValue;
                    // Only queued songs that are still not favorite and whose id was collected are
                    // changed, and the callback returns true just for those.
                    if (!music.isFavorite() && queueIds.indexOfKey(music.getId()) >= 0) {
                        music.setFavorite(true);
                        return true;
                    }
                    return false;
                }, null);
            }
        }
        activity.runOnUiThread(() -> {
            // 设置回传
            activity.setResult(Activity.RESULT_OK, new Intent());
            // 关闭该页面
            activity.finish();
            // 更新服务中的队列集合
            AudioController.getInstance().notifyQueueChanged();
            // 显示提示文案
            ToastUtil.show(activity, added ? R.string.succeed : R.string.list_contains_music);
        });
    }
}
