/*
 * Confirmation dialog action that empties a song set. Set -9 is emptied directly through
 * AudioController with a fixed title and message. Every other set is cleared in the database on a
 * background thread, after which the main thread closes the waiting dialog and updates the player
 * state.
 */
package app.music.action;

import app.core.AudioController;

import android.content.Context;
import android.text.TextUtils;

import com.prisario.music.entity.MusicSet;

import mp3player.theme.music.player.R;

import util.MainThreadExecutor;

import data.AsyncRunner;

import data.MusicDatabase;

import app.settings2.AppUtils;

import app.dialog.CommonDialog;

public class ClearPlaylistAction extends MusicAction {

    public ClearPlaylistAction(ActionParams params) {
        super(params);
    }

    @Override
    public void setupDialog(CommonDialog dialog) {
        MusicSet musicSet = params.getMusicSet();
        // With no set there is nothing to clear, so the dialog closes without being set up.
        if (musicSet == null) {
            dialog.dismiss();
            return;
        }
        Context context = dialog.getHostActivity();
        dialog.setOkText(R.string.clear);
        if (musicSet.getId() == -9) {
            dialog.setTitle(R.string.clear);
            dialog.setMessage(R.string.clear_message);
        } else {
            String title = AppUtils.getClearSetTitle(context, musicSet);
            // Falls back to the generic clear-playlist title when AppUtils gives no text for this
            // set.
            if (TextUtils.isEmpty(title)) {
                dialog.setTitle(R.string.clear_playlist);
            } else {
                dialog.setTitleText(title);
            }
            dialog.setMessageText(context.getString(R.string.clear_playlist_message, musicSet.getName()));
        }

    }

    @Override
    public void onCancel(CommonDialog dialog) {

    }

    @Override
    public void onConfirm(CommonDialog dialog) {
        dialog.dismiss();
        final MusicSet musicSet = params.getMusicSet();
        // set -9 is cleared through the audio controller, others through the database
        if (musicSet.getId() == -9) {
            AudioController.getInstance().clearPlaylist();
        } else {
            showWaiting(dialog.getHostActivity());
            AsyncRunner.execute(() -> {
                MusicDatabase.getInstance().clearMusicSet(musicSet);
                // Player and dialog updates happen back on the main thread, only after the
                // database clear has finished.
                MainThreadExecutor.getInstance().post(() -> {
                    refreshMusic();
                    // Clearing set 1 resets every song's favorite flag instead of notifying a
                    // queue change.
                    if (musicSet.getId() == 1) {
                        AudioController.getInstance().setAllFavorite(false);
                    } else {
                        AudioController.getInstance().notifyQueueChanged();
                    }
                });
            });
        }
    }
}
