/*
 * Runs after LyricLoader has recorded a renamed lyric file. It shows a success toast, copies the
 * new file name and path into the LyricFile, then walks AudioController's listeners: lyric list
 * activities get a path change, and LRC browser activities reload. It reads its data through the
 * RenameResultCallback and RenameClickListener chain.
 */
package app.dialog;

import app.core.AudioController;

import com.prisario.music.activity.ActivityLrcBrowser;
import com.prisario.music.activity.ActivityLyricList;

import java.util.List;

import mp3player.theme.music.player.R;

import util.ToastUtil;

import base.PlaybackListener;

class RenameSuccessRunnable implements Runnable {

    final RenameResultCallback callback;

    RenameSuccessRunnable(RenameResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        ToastUtil.show(callback.clickListener.dialog.activity, R.string.rename_success);
        // The LyricFile is the object passed in from LyricFileDialog, so it is updated in place
        // and later uses see the new name and path.
        callback.clickListener.lyricFile.setName(callback.file.getName());
        callback.clickListener.lyricFile.setPath(callback.file.getPath());

        for (PlaybackListener listener : (List<PlaybackListener>) AudioController.getInstance().getListeners()) {
            if (listener != null) {
                if (listener instanceof ActivityLyricList) {
                    ((ActivityLyricList) listener).onLyricPathChanged(callback.clickListener.dialog.lyricFile.getPath(), callback.clickListener.lyricFile.getPath());
                } else if (listener instanceof ActivityLrcBrowser) {
                    ((ActivityLrcBrowser) listener).reloadLyrics();
                }
            }
        }
    }
}
