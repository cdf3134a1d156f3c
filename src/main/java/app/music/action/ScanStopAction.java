/*
 * Confirmation dialog for leaving a music scan; confirming asks the host ScanMusicActivity to
 * interrupt its scan, and cancelling does nothing.
 */
package app.music.action;

import android.content.Context;

import com.prisario.music.activity.ScanMusicActivity;

import mp3player.theme.music.player.R;

import app.dialog.CommonDialog;

public class ScanStopAction extends MusicAction {

    public ScanStopAction(ActionParams params) {
        super(params);
    }

    @Override
    public void setupDialog(CommonDialog dialog) {
        dialog.setTitle(R.string.exit);
        dialog.setMessage(R.string.scan_interrupt);
        dialog.setOkText(R.string.exit);
    }

    @Override
    public void onCancel(CommonDialog dialog) {

    }

    @Override
    public void onConfirm(CommonDialog dialog) {
        // Uses the dialog's own context; when that is not a ScanMusicActivity, confirming has no
        // effect.
        Context context = dialog.getContext();
        if (context instanceof ScanMusicActivity) {
            ((ScanMusicActivity) context).interruptScan();
        }
    }
}
