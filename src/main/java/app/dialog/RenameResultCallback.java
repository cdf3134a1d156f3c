/*
 * Result callback for a lyric rename. When the reported result is above zero, it asks LyricLoader
 * to move the stored lyric path from the old file to the new one, then runs RenameSuccessRunnable;
 * otherwise it does nothing.
 */
package app.dialog;

import java.io.File;
import java.util.List;

import fileop.FileOperation;

import lyric.LyricLoader;

class RenameResultCallback extends FileOperation.DeleteCallback {

    final RenameClickListener clickListener;
    final File file;

    RenameResultCallback(RenameClickListener clickListener, File file) {
        this.clickListener = clickListener;
        this.file = file;
    }

    @Override
    public void onResult(List succeed, int result) {
        if (result > 0) {
            LyricLoader.updateLyricPath(clickListener.lyricFile.getPath(), file.getPath(), new RenameSuccessRunnable(this));
        }
    }
}
