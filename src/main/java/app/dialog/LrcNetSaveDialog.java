/*
 * Collects lyric text in an editable dialog and hands it to the hosting search activity once
 * confirmed. newInstance parks the text in ArgumentStore under a fixed key, and createContentView
 * reads it back into the input field, so the dialog must be created through newInstance. The
 * cancel button only closes the dialog; the ok button rejects blank input with a toast and
 * otherwise closes the dialog before passing the text on. applyTheme styles the edit box, its
 * frame and the two buttons by theme key, and the scroll view flags touches so the base dialog
 * knows when the user is interacting.
 */
package app.dialog;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prisario.music.activity.ActivityLrcNetSearch;
import com.prisario.music.view.LyricScrollView;

import app.base.BaseDialog;

import java.util.Arrays;

import theme.ThemeColors;

import mp3player.theme.music.player.R;

import util.ArgumentStore;
import util.ColorUtil;
import util.DensityUtil;
import util.EditTextUtil;
import app.util.ScreenUtil;
import util.ToastUtil;
import util.ViewUtil;

public class LrcNetSaveDialog extends BaseDialog implements View.OnClickListener {
    private EditText inputEdit;

    private String lyricContent;

    /**
     * The lyric goes into the process-wide ArgumentStore, not into the Bundle; the empty Bundle is
     * still attached so that getArguments() is non-null and createContentView reads the stored
     * text back.
     */
    public static LrcNetSaveDialog newInstance(String lyricContent) {
        LrcNetSaveDialog dialog = new LrcNetSaveDialog();
        Bundle bundle = new Bundle();
        ArgumentStore.put("DialogLyricNetSave_lyricContent", lyricContent);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // The key must match the one written in newInstance; if no arguments are attached,
            // lyricContent stays null and the field starts empty.
            lyricContent = (String) ArgumentStore.get("DialogLyricNetSave_lyricContent", true);
        }
        View view = inflater.inflate(R.layout.dialog_lrc_net_save, null);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        LyricScrollView scrollView = view.findViewById(R.id.lrc_edit_scroll_view);
        // Caps the scrollable area at 52% of the screen height, e.g. a 2000 px screen gives (int)
        // 1040.0 = 1040 px, so long lyrics scroll instead of stretching the dialog.
        scrollView.setMaxHeight((int) (ScreenUtil.getScreenHeight(activity) * 0.52f));
        // Marks the dialog as touched from finger-down until finger-up or cancel; any other
        // action, such as a move, leaves the flag as it is.
        scrollView.setOnDispatchTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                setTouching(true);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                setTouching(false);
            }
        });
        inputEdit = view.findViewById(R.id.lrc_edit_input);
        inputEdit.setText(lyricContent);
        return view;
    }

    @Override
    protected int getDialogPadding() {
        return 16;
    }

    @Override
    public boolean applyTheme(ThemeColors themeColors, Object key, View view) {
        // Each branch returns true once it has styled a themed view; keys it does not know fall
        // through to the base dialog's handling.
        if ("dialogEditText".equals(key)) {
            EditText editText = (EditText) view;
            editText.setTextColor(themeColors.getTextColor());
            editText.setHintTextColor(themeColors.getSecondaryTextColor());
            editText.setHintTextColor(themeColors.isLightTheme() ? 0x4D000000 : 0x4DFFFFFF);
            ViewUtil.setBackground(view, new ColorDrawable(0));
            return true;
        } else if ("dialogEditTextBackground".equals(key)) {
            GradientDrawable drawable = new GradientDrawable();
            // Draws a 1.5dp outline with 8dp corners around the input area, darker on light themes
            // and lighter on dark ones.
            drawable.setStroke(DensityUtil.dp2px(view.getContext(), 1.5f), themeColors.isLightTheme() ? 0x1A000000 : 0x26FFFFFF);
            drawable.setCornerRadius(DensityUtil.dp2px(view.getContext(), 8f));
            ViewUtil.setBackground(view, drawable);
            return true;
        } else if ("dialogButtonCancel".equals(key)) {
            // The cancel button gets a translucent pill (48dp corner radius) whose fill, border
            // and text colour depend on whether the theme is light.
            int backgroundColor = themeColors.isLightTheme() ? 0x1A000000 : 0x1Affffff;
            int borderColor = themeColors.isLightTheme() ? 0x0D000000 : 0x33ffffff;
            int corner = DensityUtil.dp2px(view.getContext(), 48f);
            int textColor = themeColors.isLightTheme() ? 0x8A000000 : 0xFFFFFFFF;
            ViewUtil.setBackground(view, ColorUtil.createStrokedRoundDrawable(backgroundColor, borderColor, corner));
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(textColor);
            }
            return true;
        } else if ("dialogButtonImport".equals(key)) {
            // The import button keeps a faint white fill and takes its border from the theme
            // accent colour.
            ViewUtil.setBackground(view, ColorUtil.createStrokedRoundDrawable(
                            0x1Affffff,
                            themeColors.getAccentColor(),
                            DensityUtil.dp2px(view.getContext(), 48f)
                    )
            );
            return true;
        }
        return super.applyTheme(themeColors, key, view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_button_cancel:
                dismiss();
                break;
            case R.id.dialog_button_ok:
                String lyricContent = EditTextUtil.getText(inputEdit, true);
                // Blank input (empty after reading through EditTextUtil) only shows a toast and
                // leaves the dialog open for editing.
                if (TextUtils.isEmpty(lyricContent)) {
                    ToastUtil.show(activity, R.string.equalizer_edit_input_error, 0);
                } else {
                    // The dialog closes first, then the text goes to the host; the cast assumes
                    // the host is an ActivityLrcNetSearch.
                    dismiss();
                    ((ActivityLrcNetSearch) activity).loadLyricFromNet(lyricContent);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus returns to the input field each time the dialog resumes.
        inputEdit.requestFocus();
    }

    @Override
    protected float[] getCornerRadii() {
        float[] radii = new float[8];
        // Fills only the first four of the eight entries with 16dp and leaves the rest 0; read as
        // x/y pairs per corner starting top-left, that rounds only the top two corners.
        Arrays.fill(radii, 0, 4, DensityUtil.dp2px(activity, 16f));
        return radii;
    }
}
