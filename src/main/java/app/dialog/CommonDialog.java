/*
 * A general confirm dialog with a title, a message, an optional checkbox row and OK/Cancel
 * buttons. Its content and behaviour come from a MusicAction built from an integer mode and an
 * ActionParams. newInstance puts the params into ArgumentStore under a fixed key instead of the
 * Bundle. onCreateView reads them back, builds the presenter with MusicAction.create and lets
 * setupDialog fill the views through the public setters. OK calls presenter.onConfirm, view
 * teardown calls presenter.onCancel, and onSaveInstanceState stores the params again so a
 * recreated dialog can find them.
 */
package app.dialog;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;

import com.prisario.music.activity.base.BaseActivity;

import theme.ThemeColors;

import mp3player.theme.music.player.R;

import app.music.action.ActionParams;
import app.music.action.MusicAction;

import util.ArgumentStore;
import util.ColorUtil2;

import app.base.BaseDialog2;

public class CommonDialog extends BaseDialog2 implements View.OnClickListener {

    private AppCompatImageView deleteSelect;

    private TextView messageView, okButton;

    private MusicAction presenter;

    private int mode;

    private View extraLayout;
    private ActionParams binding;
    private TextView titleView;
    private View rootView;

    /**
     * Writes nothing to ArgumentStore, so the binding read in onCreateView is whatever the store
     * holds under the shared key at that time.
     */
    public static CommonDialog newInstance(int mode) {
        Bundle bundle = new Bundle();
        bundle.putInt("mode", mode);
        CommonDialog dialog = new CommonDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * ActionParams goes through ArgumentStore and not the Bundle; a null binding writes nothing.
     */
    public static CommonDialog newInstance(int mode, ActionParams binding) {
        Bundle bundle = new Bundle();
        bundle.putInt("mode", mode);
        if (binding != null)
            ArgumentStore.put("BaseDialogBinding_DATA", binding);
        CommonDialog dialog = new CommonDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Gives callers the checkbox whose selected state the extra row toggles.
     */
    public AppCompatImageView getDeleteSelect() {
        return deleteSelect;
    }

    /**
     * The views are assigned in onCreateView, so these setters are meant for setupDialog or later
     * calls.
     */
    public void setMessage(int resId) {
        setMessageText(((BaseActivity) activity).getString(resId));
    }

    public void setMessageText(CharSequence message) {
        messageView.setText(message);
    }

    public void setOkText(int resId) {
        setOkText(((BaseActivity) activity).getString(resId));
    }

    public void setOkText(String text) {
        okButton.setText(text);
    }

    public void setExtraVisible(boolean visible) {
        extraLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTitle(int resId) {
        setTitleText(((BaseActivity) activity).getString(resId));
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    public Activity getHostActivity() {
        return activity;
    }


    @Override
    public boolean applyTheme(ThemeColors themeColors, Object theme, View view) {
        // For the "dialogMessage" tag, the message view gets the primary text color in modes 1 and
        // 3 and the secondary color in other modes. Other tagged text views and icons always get
        // the secondary color.
        if ("dialogMessage".equals(theme)) {
            if (view instanceof TextView) {
                int textColor;
                if (view.getId() == R.id.dialog_message) {
                    textColor = (mode == 1 || mode == 3) ? themeColors.getTextColor() : themeColors.getSecondaryTextColor();
                } else {
                    textColor = themeColors.getSecondaryTextColor();
                }
                ((TextView) view).setTextColor(textColor);
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(themeColors.getSecondaryTextColor()));
            }
            return true;
        } else if ("dialogSelectBox".equals(theme)) {
            // The select box tint changes between the secondary text color and the accent color
            // according to its selected state.
            if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view,
                        ColorUtil2.createSelectedColorList(themeColors.getSecondaryTextColor(), themeColors.getAccentColor()));
            }
            return true;
        }
        return super.applyTheme(themeColors, theme, view);
    }


    @Override
    protected boolean shouldUseLightTheme() {
        // Follows the host's theme and assumes the host is a BaseActivity.
        return ((BaseActivity)  activity).isLightTheme();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_button_ok) {
            presenter.onConfirm(this);

        } else if (id == R.id.dialog_button_cancel) {
            dismiss();

        } else if (id == R.id.dialog_commen_extra_layout) {
            // Toggles the checkbox the presenter can read through getDeleteSelect.
            deleteSelect.setSelected(!deleteSelect.isSelected());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the container is not used to resolve the root's layout
        // params.
        rootView = inflater.inflate(R.layout.dialog_common, null);
        titleView = rootView.findViewById(R.id.dialog_title);
        messageView = rootView.findViewById(R.id.dialog_message);
        extraLayout = rootView.findViewById(R.id.dialog_commen_extra_layout);
        deleteSelect = rootView.findViewById(R.id.dialog_commen_delete_select);
        // The extra row starts hidden; the presenter can show it with setExtraVisible.
        extraLayout.setVisibility(View.GONE);
        extraLayout.setOnClickListener(this);
        okButton = rootView.findViewById(R.id.dialog_button_ok);
        okButton.setOnClickListener(this);
        rootView.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mode = bundle.getInt("mode");
            binding = (ActionParams) ArgumentStore.get("BaseDialogBinding_DATA", true);
            presenter = MusicAction.create(mode, binding);
        }
        // Without a presenter (no arguments, or create gave null for this mode) the dialog
        // dismisses at once but still returns its view.
        if (presenter != null) {
            presenter.setupDialog(this);
        } else {
            dismiss();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Runs on every view teardown, whether the dialog was closed by OK, by Cancel or by other
        // means.
        if (presenter != null) {
            presenter.onCancel(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the binding again under the same key so a recreated instance reads it in
        // onCreateView.
        if (binding != null)
            ArgumentStore.put("BaseDialogBinding_DATA", binding);
    }
}
