/*
 * Small dialog for one lyric file, offering rename and delete. Either choice dismisses this dialog
 * and opens a follow-up built with DialogFactory. A confirmed delete goes through
 * MusicDeleteHelper, and on success LyricLoader clears the stored lyric path before lyric list and
 * LRC browser activities among AudioController's listeners are told to refresh. A confirmed rename
 * goes to RenameClickListener, which chains to RenameResultCallback and RenameSuccessRunnable. The
 * LyricFile travels in the arguments under "LyricFile" and is read back in createContentView.
 */
package app.dialog;

import app.core.AudioController;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Selection;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prisario.music.activity.ActivityLrcBrowser;
import com.prisario.music.activity.ActivityLyricList;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.LyricFile;

import app.base.BaseDialog;

import java.util.List;

import theme.ThemeColors;
import app.theme.ThemeManager;

import mp3player.theme.music.player.R;

import lyric.LyricLoader;

import util.ColorUtil;
import util.EditTextUtil;
import util.FileUtils;
import app.util.KeyboardUtils;
import util.Logger;
import util.ToastUtil;
import util.ViewUtil;

import app.settings2.DialogFactory;
import app.theme.ThemeViewStyler;

import deletion.MusicDeleteHelper;

import base.PlaybackListener;

import dialog.AlertDialog;

import fileop.FileOperation;

public class LyricFileDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Package-visible so RenameSuccessRunnable can read it. It is filled from the arguments in
     * createContentView and stays null when no arguments were set.
     */
    LyricFile lyricFile;

    public static LyricFileDialog newInstance(LyricFile lyricFile) {
        LyricFileDialog dialog = new LyricFileDialog();
        Bundle args = new Bundle();
        args.putParcelable("LyricFile", lyricFile);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Asks for confirmation, then deletes through MusicDeleteHelper. The callback result counts as
     * success only above zero, and only then are the lyric path and listeners updated.
     */
    private void confirmDelete(final LyricFile lyricFile) {
        AlertDialog.Builder builder = DialogFactory.buildMaterialDialog(activity);
        builder.title = ((BaseActivity) activity).getString(R.string.delete);
        builder.message = ((BaseActivity) activity).getString(R.string.delete_file_tip, lyricFile.getName());
        builder.positiveText = ((BaseActivity) activity).getString(R.string.ok);
        builder.negativeText = ((BaseActivity) activity).getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The confirmation closes before the delete starts.
                dialog.dismiss();
                MusicDeleteHelper.delete(lyricFile, new FileOperation.DeleteCallback() {
                    @Override
                    public void onResult(List succeed, int result) {
                        if (Logger.enabled)
                            Log.e("jdoe", "onResult :" + result + " succeed:" + succeed.size());
                        if (result > 0) {
                            // Passing null as the new path records that the lyric file no longer
                            // exists; the runnable runs after LyricLoader has applied the change.
                            LyricLoader.updateLyricPath(lyricFile.getPath(), null, new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.show(LyricFileDialog.this.activity, R.string.delete_success);
                                    // Only lyric list and LRC browser activities are notified: the
                                    // list gets an old-to-null path change, and the browser
                                    // reloads everything.
                                    for (PlaybackListener listener : (List<PlaybackListener>) AudioController.getInstance().getListeners()) {
                                        if (listener != null) {
                                            if (listener instanceof ActivityLyricList)
                                                ((ActivityLyricList) listener).onLyricPathChanged(LyricFileDialog.this.lyricFile.getPath(), null);
                                            else if (listener instanceof ActivityLrcBrowser)
                                                ((ActivityLrcBrowser) listener).reloadLyrics();
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
            }
        };
        AlertDialog.show(activity, builder);
    }

    /**
     * Opens a rename prompt prefilled with the file name minus its extension. The text is fully
     * selected, so typing replaces it. OK is handled by RenameClickListener, which appends ".lrc"
     * to the typed name.
     */
    private void showRenameDialog(LyricFile lyricFile) {
        final EditText editText = (EditText) getLayoutInflater().inflate(R.layout.layout_edittext, null);
        ThemeManager.getInstance().applyTheme(editText, ThemeViewStyler.instance, "TAG_DIALOG_EDIT_TEXT");
        // Caps the typed name at 120 characters.
        EditTextUtil.setMaxLength(editText, 120);
        editText.setText(FileUtils.getNameWithoutExtension(lyricFile.getPath()));
        Selection.selectAll(editText.getText());
        // The keyboard opens here, and the dismiss listener below hides it whichever way the
        // prompt closes.
        KeyboardUtils.showKeyboard(editText, activity);
        AlertDialog.Builder builder = DialogFactory.buildMaterialDialog(activity);
        builder.title = ((BaseActivity) activity).getString(R.string.rename);
        builder.contentView = editText;
        builder.softInputMode = 37;
        DialogInterface.OnClickListener leftClick = new RenameClickListener(this, editText, lyricFile);
        DialogInterface.OnClickListener rightClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        builder.positiveText = ((BaseActivity) activity).getString(R.string.ok).toUpperCase();
        builder.positiveListener = leftClick;
        builder.negativeText = ((BaseActivity) activity).getString(R.string.cancel).toUpperCase();
        builder.negativeListener = rightClick;
        builder.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KeyboardUtils.hideKeyboard(editText, LyricFileDialog.this.activity);
            }
        };
        AlertDialog.show(activity, builder);
    }

    /**
     * Reads the LyricFile from the arguments before inflating, and routes both menu rows to
     * onClick.
     */
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            lyricFile = getArguments().getParcelable("LyricFile");
        }
        View dialog = inflater.inflate(R.layout.dialog_lrc_file_operation, null);
        dialog.findViewById(R.id.lyric_rename).setOnClickListener(this);
        dialog.findViewById(R.id.lyric_delete).setOnClickListener(this);
        return dialog;
    }

    /**
     * Views tagged "dialogTextButton" get the theme text color and a pressed-state background, and
     * return true to report them handled. Other tags go to the base class.
     */
    @Override
    public boolean applyTheme(ThemeColors theme, Object tag, View outer) {
        if ("dialogTextButton".equals(tag)) {
            ((TextView) outer).setTextColor(theme.getTextColor());
            ViewUtil.setBackground(outer, ColorUtil.createPressedDrawable(0, theme.getPressedColor()));
            return true;
        }
        return super.applyTheme(theme, tag, outer);
    }

    /**
     * This menu is dismissed first, then the chosen follow-up dialog is shown with the same
     * LyricFile. Clicks on any other view only dismiss.
     */
    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.lyric_rename) {
            showRenameDialog(lyricFile);
        } else if (v.getId() == R.id.lyric_delete) {
            confirmDelete(lyricFile);
        }
    }
}
