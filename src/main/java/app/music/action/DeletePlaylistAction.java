/*
 * Deletes a song set itself after confirmation. The delete, dialog refresh, toast and player
 * notifications all run inside one background task; a MusicSetEvent is dispatched only for sets
 * with a positive id.
 */
package app.music.action;

import app.core.AudioController;

import android.app.Activity;
import android.content.Context;

import event.MusicSetEvent;

import com.prisario.music.entity.MusicSet;

import mp3player.theme.music.player.R;

import util.ToastUtil;

import data.AsyncRunner;
import data.MusicDatabase;

import app.dialog.CommonDialog;

public class DeletePlaylistAction extends MusicAction {

    public DeletePlaylistAction(ActionParams params) {
        super(params);
    }

    @Override
    public void setupDialog(CommonDialog dialog) {
        MusicSet musicSet = params.getMusicSet();
        // Sets with a negative id get no dialog; id 0 still passes this check.
        if (musicSet == null || !(musicSet.getId() >= 0)) {
            dialog.dismiss();
            return;
        }
        Context context = dialog.getHostActivity();
        dialog.setTitle(R.string.delete);
        dialog.setMessageText(context.getString(R.string.list_delete_msg, musicSet.getName()));
        dialog.setOkText(R.string.delete);
    }

    @Override
    public void onCancel(CommonDialog dialog) {

    }

    @Override
    public void onConfirm(CommonDialog dialog) {
        dialog.dismiss();
        final Activity activity = dialog.getHostActivity();
        showWaiting(activity);
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                MusicDatabase.getInstance().deleteMusicSet(params.getMusicSet());
                // refreshMusic posts its dialog dismissal to the main thread, since this runs in
                // the background.
                refreshMusic();
                ToastUtil.show(activity, R.string.delete_success);
                AudioController.getInstance().notifyQueueChanged();
                // Id 0 passes setupDialog but gets no event here.
                if (params.getMusicSet().getId() > 0) {
                    AudioController.getInstance().dispatchEvent(new MusicSetEvent(params.getMusicSet()));
                }
            }
        });
    }
}
