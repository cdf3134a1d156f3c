/*
 * Builds a horizontal row of a spinner and a message, coloured from ThemeManager's current theme,
 * places it in an untitled, non-cancellable Dialog and hands that Dialog to AppDialog to show.
 * Nothing is returned to the caller, so the dialog can only be reached and closed through
 * AppDialog.
 */
package progress;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.theme.ThemeManager;
import dialog.AppDialog;
import theme.ThemeColors;
import util.DensityUtil;

/**
 * The waiting dialog shown while work runs; it cannot be cancelled and is closed through the kit
 * (AppDialog.dismiss() or dismissAll()).
 */
public class ProgressDialogs {

    public static void show(Activity activity, String message) {
        ThemeColors colors = ThemeManager.getInstance().getCurrentTheme();
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // The 24dp value is converted to pixels once and reused for all four sides of the row and
        // for the gap left of the message.
        int padding = DensityUtil.dp2px(activity, 24f);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackground(colors.createDialogBackground());
        layout.addView(new ProgressBar(activity));
        TextView messageView = new TextView(activity);
        messageView.setText(message);
        messageView.setTextColor(colors.getTextColor());
        messageView.setTextSize(15f);
        messageView.setPadding(padding, 0, 0, 0);
        layout.addView(messageView);

        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setCancelable(false);
        // The window background is made transparent so that only the layout's themed background
        // shows, not the Dialog's default frame; the window can be null, hence the check.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        new AppDialog(activity, null, dialog, null).show();
    }
}
