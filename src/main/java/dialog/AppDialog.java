package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;

import java.util.ArrayList;
import java.util.List;

/**
 * A shown window of the dialog kit (AlertDialog, DialogStyle, ProgressDialogs). The kit keeps the
 * open ones, so a screen can close the top one, the one built from a given builder, or all.
 */
public class AppDialog {
    /**
     * Open dialogs, oldest first. Main thread only.
     */
    private static final List<AppDialog> SHOWING = new ArrayList<>();

    private final Activity activity;
    private final Object source;
    private final Dialog dialog;

    /**
     * source is the builder the dialog was made from; extraListener (may be null) is told of the
     * dismissal after the kit has forgotten the dialog.
     */
    public AppDialog(Activity activity, Object source, Dialog dialog, final DialogInterface.OnDismissListener extraListener) {
        this.activity = activity;
        this.source = source;
        this.dialog = dialog;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                SHOWING.remove(AppDialog.this);
                if (extraListener != null) {
                    extraListener.onDismiss(d);
                }
            }
        });
    }

    public Window getWindow() {
        return dialog.getWindow();
    }

    /**
     * Shows the dialog unless its activity is already closing.
     */
    public void show() {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (!SHOWING.contains(this)) {
            SHOWING.add(this);
        }
        dialog.show();
    }

    private void close() {
        SHOWING.remove(this);
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Closes the dialog shown last.
     */
    public static void dismiss() {
        if (!SHOWING.isEmpty()) {
            SHOWING.get(SHOWING.size() - 1).close();
        }
    }

    /**
     * Closes the dialog that was shown from builder in activity.
     */
    public static void dismiss(Activity activity, Object builder) {
        for (AppDialog appDialog : new ArrayList<>(SHOWING)) {
            if (appDialog.activity == activity && appDialog.source == builder) {
                appDialog.close();
            }
        }
    }

    public static void dismissAll() {
        for (AppDialog appDialog : new ArrayList<>(SHOWING)) {
            appDialog.close();
        }
    }

    /**
     * Closes the dialogs shown over the given activity, so none outlives its window.
     */
    public static void dismissAll(Context activity) {
        for (AppDialog appDialog : new ArrayList<>(SHOWING)) {
            if (appDialog.activity == activity) {
                appDialog.close();
            }
        }
    }
}
