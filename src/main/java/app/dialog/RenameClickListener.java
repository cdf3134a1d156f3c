/*
 * Handles OK in the lyric rename prompt. It rejects empty input with a toast and keeps the prompt
 * open. Otherwise it closes the prompt, builds the target path in the same folder with a ".lrc"
 * suffix, refuses names that already exist, and starts the rename through MusicDeleteHelper with a
 * RenameResultCallback.
 */
package app.dialog;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.prisario.music.entity.LyricFile;

import java.io.File;

import mp3player.theme.music.player.R;

import util.EditTextUtil;
import util.ToastUtil;

import deletion.MusicDeleteHelper;

class RenameClickListener implements DialogInterface.OnClickListener {

    final LyricFileDialog dialog;
    final EditText editText;
    final LyricFile lyricFile;

    RenameClickListener(LyricFileDialog dialog, EditText editText, LyricFile lyricFile) {
        this.dialog = dialog;
        this.editText = editText;
        this.lyricFile = lyricFile;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String newName = EditTextUtil.getText(editText, false);
        if (TextUtils.isEmpty(newName)) {
            ToastUtil.show(this.dialog.activity, R.string.equalizer_edit_input_error);
        } else {
            dialog.dismiss();
            // For example, parent "/music/lrc" and name "song" give "/music/lrc/song.lrc".
            File newFile = new File(lyricFile.getParentPath(), newName + ".lrc");
            if (newFile.exists()) {
                ToastUtil.show(this.dialog.activity, R.string.name_exist);
            } else {
                MusicDeleteHelper.rename(lyricFile, newFile.getAbsolutePath(), new RenameResultCallback(this, newFile));
            }
        }
    }
}
