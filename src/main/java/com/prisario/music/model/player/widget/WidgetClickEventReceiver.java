/*
 * Turns widget button broadcasts into calls on the shared AudioController singleton by matching
 * the intent's action string. Each recognised action maps to one controller call: playback,
 * play-mode change, favourite toggle or queue-row selection. Actions that match no branch are
 * ignored.
 */
package com.prisario.music.model.player.widget;

import app.core.AudioController;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import playmode.PlayModeFactory;

import com.prisario.music.entity.Music;

import util.Logger;

public class WidgetClickEventReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Logger.enabled) {
            Log.e("lebing", "onReceive :" + action);
        }

        if ("music_action_play_pause".equals(action)) {
            AudioController.getInstance().playOrPause();
        } else if ("music_action_previous".equals(action)) {
            AudioController.getInstance().previous();
        } else if ("music_action_next".equals(action)) {
            AudioController.getInstance().next();
        } else if ("opraton_action_change_mode".equals(action)) {
            // The change-mode and loop actions both step with nextRightMode, while the random
            // action steps with nextLeftMode.
            AudioController.getInstance().setAudioMode(PlayModeFactory.nextRightMode());
        } else if ("ACTION_MODE_RANDOM".equals(action)) {
            AudioController.getInstance().setAudioMode(PlayModeFactory.nextLeftMode());
        } else if ("ACTION_MODE_LOOP".equals(action)) {
            AudioController.getInstance().setAudioMode(PlayModeFactory.nextRightMode());
        } else if ("opraton_action_change_favourite".equals(action)) {
            // When the broadcast carries no Music extra, the currently playing track is toggled
            // instead.
            Music music = (Music) intent.getParcelableExtra("music_action_data");
            if (music == null) {
                music = AudioController.getInstance().getCurrentMusic();
            }
            AudioController.getInstance().toggleFavorite(music);
        } else if ("music_action_change_music2".equals(action)) {
            // The row position comes from the fill-in intent built in
            // WidgetQueueService.getViewAt. A missing extra yields -1, which is skipped, as is any
            // index at or beyond the queue count.
            int index = intent.getIntExtra("music_action_data", -1);
            if (index != -1 && index < AudioController.getInstance().getQueueCount()) {
                AudioController.getInstance().setMusicList(null, index);
            }
        }
    }
}
