/*
 * Shows a confirmation dialog whose width ratio is set to 0.7 and whose only button closes both
 * the dialog and the activity that hosts it.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisario.music.activity.base.BaseActivity;

import app.base.BaseDialog2;

import mp3player.theme.music.player.R;

public class FeedbackCompletedDialog extends BaseDialog2 {
    public static FeedbackCompletedDialog newInstance() {
        FeedbackCompletedDialog feedbackCompletedDialog = new FeedbackCompletedDialog();
        return feedbackCompletedDialog;
    }

    @Override
    protected float getWidthRatio() {
        // The base dialog reads this ratio to set its width.
        return 0.7f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_feedback_completed, null);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(v -> {
            // The dialog is dismissed first and the host is finished afterwards. The cast needs
            // the host to be a BaseActivity.
            dismiss();
            ((BaseActivity) activity).finish();
        });
        return view;
    }
}
