/*
 * Offers to restore a Music entry, or also to delete it when the entry's status is not 1.
 * Restoring runs on the background executor. For a status other than 1 it sets status 1 and
 * statusTime 0 and saves the row. For status 1 it un-hides the track's parent folder through a
 * MusicSet that carries that path. Both paths then notify the audio queue. Deleting opens
 * CommonDialog in mode 1 with the track and a directory set. The handled flag lets only one of the
 * two actions run per dialog.
 */
package app.dialog;

import app.core.AudioController;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;

import theme.ThemeColors;

import mp3player.theme.music.player.R;

import app.music.action.ActionParams;

import util.ColorUtil;
import util.DensityUtil;
import util.FileUtils;
import util.ViewUtil;

import app.settings2.MusicSetUtil;

import executor.BackgroundExecutor;

import data.MusicDatabase;

import app.base.BaseDialog2;

/**
 * 目录还原对话框
 */
public class DirectoryRestoreDialog extends BaseDialog2 implements View.OnClickListener {

    private Music music;
    /**
     * Set by the first delete or restore tap, so repeated taps before dismissal start no second
     * action.
     */
    private boolean handled;

    private void restoreHiddenDirectory() {
        // The database writes run off the calling thread; the dialog is already dismissed when
        // this is queued.
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Mirrors the branch in onCreateView: the restore action depends on the status
                // shown to the user.
                if (music.getStatus() != 1) {
                    music.setStatus(1);
                    music.setStatusTime(0L);
                    MusicDatabase.getInstance().updateMusic(music);
                } else {
                    // Only the path is filled in before the set is passed to setFolderHidden with
                    // false.
                    final MusicSet set = new MusicSet(-14);
                    set.setPath(FileUtils.getFolderPath(music.getPath()));
                    MusicDatabase.getInstance().setFolderHidden(set, false);
                }
                // Runs after either branch so the playback queue can pick up the restored track or
                // folder.
                AudioController.getInstance().notifyQueueChanged();
            }
        });
    }

    public static DirectoryRestoreDialog newInstance(Music info) {
        DirectoryRestoreDialog dialog = new DirectoryRestoreDialog();
        Bundle args = new Bundle();
        args.putParcelable("Music", info);
        dialog.setArguments(args);
        return dialog;
    }

    private void showDeleteDialog() {
        // Uses the host activity's fragment manager, because this dialog has just been dismissed.
        CommonDialog dialog = CommonDialog.newInstance(1,
                new ActionParams().setMusic(music).setMusicSet(MusicSetUtil.createMusicDirectorySet(activity)));
        dialog.show(((BaseActivity) activity).getSupportFragmentManager(), null);
    }

    @Override
    public boolean applyTheme(ThemeColors themeColors, Object theme, View view) {
        if ("directoryButton".equals(theme)) {
            // Builds the button background from the accent color, a translucent white and a 48dp
            // value.
            int dp48 = DensityUtil.dp2px(view.getContext(), 48);
            ViewUtil.setBackground(view, ColorUtil.createRoundDrawable(themeColors.getAccentColor(), 0x22FFFFFF, dp48));
            return true;
        } else if ("dialogClose".equals(theme)) {
            ImageViewCompat.setImageTintList((ImageView) view,
                    ColorStateList.valueOf(themeColors.isLightTheme() ? 0x80000000 : 0x80FFFFFF));
            ViewUtil.setBackground(view, ColorUtil.createPressedDrawable(0, themeColors.getPressedColor()));
            return true;
        }
        return super.applyTheme(themeColors, theme, view);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_directory_delete) {
            if (!handled) {
                handled = true;
                dismiss();
                showDeleteDialog();
            }
        } else if (v.getId() == R.id.dialog_directory_restore) {
            if (!handled) {
                handled = true;
                dismiss();
                restoreHiddenDirectory();
            }

        } else if (v.getId() == R.id.dialog_close) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        // Expects the arguments set by newInstance; there is no null check here.
        music = getArguments().getParcelable("Music");
        View view = inflater.inflate(R.layout.dialog_directory_restore, null);
        ((TextView) view.findViewById(R.id.dialog_title)).setText(new File(music.getPath()).getName());
        TextView messageView = view.findViewById(R.id.dialog_message);
        // A status other than 1 shows the delete tip and wires the delete button. Status 1 shows
        // the hidden tip and removes that button, which leaves Restore and Close.
        if (music.getStatus() != 1) {
            messageView.setText(R.string.directory_delete_tip);
            view.findViewById(R.id.dialog_directory_delete).setOnClickListener(this);
        } else {
            messageView.setText(R.string.directory_hidden_tip);
            view.findViewById(R.id.dialog_directory_delete).setVisibility(View.GONE);
        }
        view.findViewById(R.id.dialog_directory_restore).setOnClickListener(this);
        view.findViewById(R.id.dialog_close).setOnClickListener(this);
        return view;
    }

}
