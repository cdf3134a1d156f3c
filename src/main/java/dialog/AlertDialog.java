package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import mp3player.theme.music.player.R;

import util.DensityUtil;

/**
 * The app's message dialog: title, message or a content view, and up to two buttons, styled by the
 * builder (app.settings2.DialogFactory fills in the skin's colours). A button with a listener is
 * left to it (it closes the dialog when it is done, so it can keep it open on a bad input); one
 * without closes the dialog.
 */
public class AlertDialog {

    public static class Builder {
        public CharSequence title;
        public CharSequence message;
        /**
         * Shown below the message instead of it when set (for example a text field).
         */
        public View contentView;
        public CharSequence positiveText;
        public CharSequence negativeText;
        public DialogInterface.OnClickListener positiveListener;
        public DialogInterface.OnClickListener negativeListener;
        public DialogInterface.OnDismissListener dismissListener;
        public boolean cancelable = true;
        public boolean canceledOnTouchOutside = true;
        /**
         * The window's soft input mode; 0 keeps the default.
         */
        public int softInputMode;
        /**
         * Whether the texts keep the app's font; the app ships none, so only typeface counts.
         */
        public boolean customFont;
        public Typeface typeface;
        public int layoutId;
        public Drawable background;
        public int titleColor = Color.BLACK;
        public int messageColor = Color.DKGRAY;
        public int positiveTextColor = Color.BLACK;
        public int negativeTextColor = Color.BLACK;
        /**
         * Colours of a third (neutral) button, which no dialog of the app adds yet.
         */
        public int neutralTextColor = Color.BLACK;
        public Drawable positiveBackground;
        public Drawable negativeBackground;
        public Drawable neutralBackground;
        public float dimAmount = 0.5f;
    }

    public static void show(Activity activity, Builder builder) {
        create(activity, builder).show();
    }

    /**
     * Builds the dialog without showing it, so the caller can set window flags first.
     */
    public static AppDialog create(Activity activity, final Builder builder) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int layoutId = builder.layoutId != 0 ? builder.layoutId : R.layout.music_material_dialog_layout;
        View root = LayoutInflater.from(activity).inflate(layoutId, null);
        if (builder.background != null) {
            root.setBackground(builder.background);
        }
        bindText((TextView) root.findViewById(R.id.dialog_title), builder.title, builder.titleColor, builder.typeface);
        TextView messageView = root.findViewById(R.id.dialog_message);
        if (messageView != null) {
            bindText(messageView, builder.message, builder.messageColor, builder.typeface);
        }
        ViewGroup contentContainer = root.findViewById(R.id.dialog_content);
        if (contentContainer != null && builder.contentView != null) {
            if (builder.contentView.getParent() instanceof ViewGroup) {
                ((ViewGroup) builder.contentView.getParent()).removeView(builder.contentView);
            }
            contentContainer.addView(builder.contentView);
            contentContainer.setVisibility(View.VISIBLE);
        }
        bindButton(dialog, (TextView) root.findViewById(R.id.dialog_button_positive), builder.positiveText,
                builder.positiveTextColor, builder.positiveBackground, builder.typeface,
                builder.positiveListener, DialogInterface.BUTTON_POSITIVE);
        bindButton(dialog, (TextView) root.findViewById(R.id.dialog_button_negative), builder.negativeText,
                builder.negativeTextColor, builder.negativeBackground, builder.typeface,
                builder.negativeListener, DialogInterface.BUTTON_NEGATIVE);
        View buttons = root.findViewById(R.id.dialog_buttons);
        if (buttons != null && TextUtils.isEmpty(builder.positiveText) && TextUtils.isEmpty(builder.negativeText)) {
            buttons.setVisibility(View.GONE);
        }
        dialog.setContentView(root);
        dialog.setCancelable(builder.cancelable);
        dialog.setCanceledOnTouchOutside(builder.cancelable && builder.canceledOnTouchOutside);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setDimAmount(builder.dimAmount);
            window.setLayout(getDialogWidth(activity), ViewGroup.LayoutParams.WRAP_CONTENT);
            if (builder.softInputMode != 0) {
                window.setSoftInputMode(builder.softInputMode);
            }
        }
        return new AppDialog(activity, builder, dialog, builder.dismissListener);
    }

    /**
     * 85% of the screen width, at most 400dp, so it stays a dialog on tablets and in landscape.
     */
    static int getDialogWidth(Activity activity) {
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        return Math.min((int) (screenWidth * 0.85f), DensityUtil.dp2px(activity, 400f));
    }

    static void bindText(TextView view, CharSequence text, int color, Typeface typeface) {
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        view.setText(text);
        view.setTextColor(color);
        if (typeface != null) {
            view.setTypeface(typeface);
        }
    }

    private static void bindButton(final Dialog dialog, TextView button, CharSequence text, int color, Drawable background,
                                   Typeface typeface, final DialogInterface.OnClickListener listener, final int which) {
        bindText(button, text, color, typeface);
        if (button == null || TextUtils.isEmpty(text)) {
            return;
        }
        if (background != null) {
            button.setBackground(background);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(dialog, which);
                } else {
                    dialog.dismiss();
                }
            }
        });
    }
}
