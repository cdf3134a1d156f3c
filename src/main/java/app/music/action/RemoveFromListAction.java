/*
 * Removes songs from a set without deleting their files. The dialog text names the song when there
 * is one, or otherwise gives a lowercase song count. The removal runs in a background task whose
 * database call depends on the set id; afterwards dialogs close, a toast shows and the player
 * queue is notified.
 */
package app.music.action;

import app.core.AudioController;

import android.app.Activity;
import android.content.Context;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.List;

import mp3player.theme.music.player.R;

import util.ListUtils;
import util.ToastUtil;

import data.AsyncRunner;
import data.MusicDatabase;

import app.settings2.MusicSetUtil;

import app.dialog.CommonDialog;

public class RemoveFromListAction extends MusicAction {

    public RemoveFromListAction(ActionParams params) {
        super(params);
    }

    @Override
    public void setupDialog(CommonDialog dialog) {
        Music music = params.getMusic();
        MusicSet musicSet = params.getMusicSet();
        List<Music> musicList = params.getMusicList();
        // A set and at least one of song or list are required; otherwise the dialog closes without
        // being set up.
        if ((music == null && musicList == null) || musicSet == null) {
            dialog.dismiss();
            return;
        }
        Context context = dialog.getHostActivity();
        // A one-item list is worded like a single song, for example its title rather than a count
        // of 1.
        if (music == null && musicList.size() == 1) {
            music = musicList.get(0);
        }
        if (music != null) {
            dialog.setMessageText(context.getString(R.string.remove_song_from_list_msg, music.getTitle()));
        } else {
            dialog.setMessageText(context.getString(R.string.remove_songs_from_list_msg, MusicSetUtil.getSongCountText(musicList.size()).toLowerCase()));
        }
        dialog.setTitle(R.string.remove);
        dialog.setOkText(R.string.remove);
    }

    @Override
    public void onCancel(CommonDialog dialog) {

    }

    @Override
    public void onConfirm(CommonDialog dialog) {
        dialog.dismiss();
        final Activity activity = dialog.getHostActivity();
        showWaiting(activity);
        AsyncRunner.execute(() -> {
            MusicSet set = params.getMusicSet();
            List<Music> musics = null;
            // The list is used when present, even if a single song is also set.
            if (params.getMusicList() != null) {
                musics = params.getMusicList();
            } else {
                Music music = params.getMusic();
                musics = ListUtils.asList(music);
            }
            if (set.getId() > 0) {
                MusicDatabase.getInstance().removeFromSet(musics, set.getId());
                // Set 1 also clears each song's favorite flag and passes the changed songs to
                // AudioController.
                if (set.getId() == 1) {
                    for (Music music : musics) {
                        music.setFavorite(false);
                    }
                    AudioController.getInstance().updateMusics(musics);
                }
            } else if (set.getId() == -11) {
                MusicDatabase.getInstance().removeFromHistory(musics);
            } else if (set.getId() == -2) {
                MusicDatabase.getInstance().removeFromFolder(musics);
            }
            refreshMusic();
            ToastUtil.show(activity, R.string.succeed);
            AudioController.getInstance().notifyQueueChanged();
        });
    }
}
