/*
 * Lets the user choose a playlist limit from rows in a container; the row at index 7 takes a
 * custom count from an edit text. The first child of each row carries that row's selected state.
 * Row clicks move the selection, and focusing the edit text selects the row that contains it. OK
 * saves the selected index through LimitSettings.setLimit, with -1 as the count for preset rows. A
 * custom count of zero or less shows an error and keeps the dialog open.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import theme.ThemeColors;

import mp3player.theme.music.player.R;

import util.EditTextUtil;
import app.util.KeyboardUtils;
import util.StringUtils;
import util.ToastUtil;

import app.playlist.LimitSettings;

import app.base.BaseDialog2;

public class PlaylistLimitDialog extends BaseDialog2 implements View.OnClickListener {
    private ViewGroup container;
    private EditText editText;

    public static PlaylistLimitDialog newInstance() {
        return new PlaylistLimitDialog();
    }

    /**
     * Returns the index of the first row whose marker is selected, or 4 when none is selected.
     */
    private int getSelectedIndex() {
        for (int i = 0; i < container.getChildCount(); i++) {
            if (((ViewGroup) container.getChildAt(i)).getChildAt(0).isSelected()) {
                return i;
            }
        }
        return 4;
    }

    @Override
    public boolean applyTheme(ThemeColors themeColors, Object theme, View view) {
        if ("dialogEditText".equals(theme)) {
            EditText editText = (EditText) view;
            EditTextUtil.applyColors(editText,
                    themeColors.getTextColor(), themeColors.getAccentColor());
            // The hint uses 0x4D alpha (about 30%), in black on light themes and in white on dark
            // ones.
            editText.setHintTextColor(themeColors.isLightTheme() ? 0x4D000000 : 0x4DFFFFFF);
            return true;
        }
        return super.applyTheme(themeColors, theme, view);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_button_cancel) {
            dismiss();

        } else if (id == R.id.dialog_button_ok) {
            int limit = getSelectedIndex();
            // index 7 is the custom count typed into the edit text
            if (limit != 7) {
                LimitSettings.setLimit(limit, -1);
            } else {
                // Any result of zero or less, including the -1 default, shows an input-error toast
                // and returns before dismiss. For example, "25" saves (7, 25) and "0" is rejected.
                int count = StringUtils.parseInt(EditTextUtil.getText(editText, true), -1);
                if (count <= 0) {
                    ToastUtil.show(activity, R.string.input_error);
                    return;
                }
                LimitSettings.setLimit(limit, count);
            }
            dismiss();

        } else {
            // Any other click is a row click: only the clicked row's marker becomes selected. The
            // edit text's focus listener also comes through here, passing its parent row.
            for (int i = 0; i < container.getChildCount(); i++) {
                ViewGroup parent = (ViewGroup) container.getChildAt(i);
                parent.getChildAt(0).setSelected(v == parent);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_playlist_limit, null);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        this.container = view.findViewById(R.id.playlist_limit_container);
        // Rows start from the saved index, and every row is wired to this click handler.
        int limit = LimitSettings.getLimitIndex();
        for (int i = 0; i < this.container.getChildCount(); i++) {
            ViewGroup parent = (ViewGroup) this.container.getChildAt(i);
            parent.getChildAt(0).setSelected(i == limit);
            parent.setOnClickListener(this);
        }
        editText = view.findViewById(R.id.playlist_limit_edittext);
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                if (focus) {
                    // Assumes the edit text's direct parent is one of the container's rows, so
                    // focusing it selects the custom row.
                    onClick((View) editText.getParent());
                }
            }
        });
        // Reuses limit for the saved custom count; only a positive count is put into the field.
        limit = LimitSettings.getCustomLimit();
        if (limit > 0) {
            editText.setText(String.valueOf(limit));
        }
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Hides the keyboard, which may still be open from typing a custom count, when the dialog
        // closes.
        KeyboardUtils.hideKeyboard(editText, activity);
    }

}
