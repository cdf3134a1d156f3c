/*
 * Base type for dialog-driven song actions. create maps an action code and ActionParams to a
 * subclass, the caller lets it fill a CommonDialog through setupDialog, and then calls onConfirm
 * or onCancel. Subclasses share the params object plus helpers to show a waiting dialog and to
 * dismiss dialogs on the main thread.
 */
package app.music.action;

import android.app.Activity;

import mp3player.theme.music.player.R;

import app.dialog.CommonDialog;

import progress.ProgressDialogs;

import util.MainThreadExecutor;

import dialog.AppDialog;

import executor.BackgroundExecutor;

public abstract class MusicAction {

    protected ActionParams params;

    // 1 delete, 2 remove from list, 3 delete playlist, 4 clear set, 5 stop scan, 6 ringtone
    public static MusicAction create(int action, ActionParams params) {
        if (action == 1) {
            // Only set id -16 forces disk deletion; for example, a set with id 5 gives a
            // DeleteAction that lets the user choose.
            boolean singleDelete = params.getMusicSet() != null && params.getMusicSet().getId() == -16;
            return new DeleteAction(params, singleDelete);
        } else if (action == 5) {
            return new ScanStopAction(params);
        } else if (action == 2) {
            return new RemoveFromListAction(params);
        } else if (action == 4) {
            return new ClearPlaylistAction(params);
        } else if (action == 6) {
            return new SetRingtoneAction(params);
        } else if (action == 3) {
            // Code 3 on a set with id 0 or below, or on no set, falls back to a library delete
            // rather than a set delete.
            if (params.getMusicSet() != null && params.getMusicSet().getId() > 0) {
                return new DeletePlaylistAction(params);
            } else {
                return new DeleteAction(params, false);
            }
        } else {
            // Unknown codes give null, so callers must check the result.
            return null;
        }
    }


    public MusicAction(ActionParams params) {
        this.params = params;
    }

    public abstract void setupDialog(CommonDialog dialog);

    public abstract void onCancel(CommonDialog dialog);

    public abstract void onConfirm(CommonDialog dialog);

    protected void refreshMusic() {
        // Callable from any thread: off the main thread, the dismissal is posted to it.
        if (BackgroundExecutor.isMainThread()) {
            AppDialog.dismiss();
        } else {
            MainThreadExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    AppDialog.dismiss();
                }
            });
        }
    }

    protected void showWaiting(Activity activity) {
        ProgressDialogs.show(activity, activity.getString(R.string.common_waiting));
    }

}
