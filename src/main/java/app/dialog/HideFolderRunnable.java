/*
 * Marks the dialog's music set as hidden in MusicDatabase, removes its tracks from the
 * AudioController queue by the set's path, then posts a confirmation toast.
 */
package app.dialog;

import app.core.AudioController;

import mp3player.theme.music.player.R;

import util.MainThreadExecutor;
import util.ToastUtil;

import data.MusicDatabase;

class HideFolderRunnable implements Runnable {

    final MusicSetOperationDialog dialog;

    HideFolderRunnable(MusicSetOperationDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        MusicDatabase.getInstance().setFolderHidden(dialog.musicSet, true);
        AudioController.getInstance().removeMusicByPath(dialog.musicSet.getPath());
        // The toast is posted through MainThreadExecutor so it is shown from the main thread,
        // whatever thread runs this.
        MainThreadExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(dialog.activity, R.string.hidden_folders_tips);
            }
        });
    }
}
