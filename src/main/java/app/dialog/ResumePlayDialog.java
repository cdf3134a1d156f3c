/*
 * Asks whether to resume playback and offers a toggle to stop asking. The static isShowing flag is
 * set when the content view is created and cleared in onDestroyView, and show ignores calls while
 * it is set. OK dismisses and calls AudioController.play, while Cancel only dismisses. If the
 * toggle is selected, both buttons write false to "resume_play_dialog". Tapping the extra layout
 * flips the toggle's selected state. A paused state change dismisses the dialog with
 * dismissAllowingStateLoss.
 */
package app.dialog;

import app.core.AudioController;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentManager;

import app.base.BaseDialog;

import theme.ThemeColors;

import mp3player.theme.music.player.R;

import util.ColorUtil;
import util.ColorUtil2;
import util.DensityUtil;
import util.ViewUtil;

import app.settings2.MusicPreferences;

public class ResumePlayDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Static, so it applies across every instance; show consults it before displaying.
     */
    public static boolean isShowing;

    private ImageView selectIcon;

    public static ResumePlayDialog newInstance() {
        ResumePlayDialog dialog = new ResumePlayDialog();
        return dialog;
    }


    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_resume_play, null);
        selectIcon = view.findViewById(R.id.dialog_extra_select);
        view.findViewById(R.id.dialog_extra_layout).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        isShowing = true;
        return view;
    }

    @Override
    protected float getWidthRatio() {
        return 0.6f;
    }

    @Override
    public boolean applyTheme(ThemeColors color, Object viewType, View view) {
        if ("dialogResumePlayIcon".equals(viewType)) {
            // Light themes get the "_w" variant of the icon and dark themes get the plain one.
            if (color.isLightTheme())
                ((ImageView) view).setImageResource(R.drawable.ic_dialog_resume_play_w);
            else
                ((ImageView) view).setImageResource(R.drawable.ic_dialog_resume_play);
            return true;
        } else if ("dialogSelectBox".equals(viewType)) {
            // Light themes use a translucent black tint and dark themes a translucent white one.
            int tintColor = color.isLightTheme() ? 0x4d000000 : 0x80ffffff;
            if (view instanceof TextView)
                ((TextView) view).setTextColor(tintColor);
            else if (view instanceof ImageView) {
                // The tint list is built from the base tint and the accent color, and onClick
                // switches the icon's selected state.
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtil2.createSelectedColorList(tintColor, color.getAccentColor()));
            }
            return true;
        } else if ("dialogMessage".equals(viewType)) {
            int tintColor = color.isLightTheme() ? 0x80000000 : 0x99ffffff;
            if (view instanceof TextView)
                ((TextView) view).setTextColor(tintColor);
            else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtil2.createSelectedColorList(tintColor, color.getAccentColor()));
            }
            return true;
        } else if ("dialogButtonCancel".equals(viewType)) {
            int stateFrom = color.isLightTheme() ? 0x0d000000 : 0x33ffffff;
            int stateTo = color.isLightTheme() ? 0x1a000000 : 0x1affffff;
            // The 48 dp radius is converted to pixels for the rounded button background.
            int radius = DensityUtil.dp2px(view.getContext(), 48);
            // Light themes use translucent black text and dark themes use white text.
            int textColor = color.isLightTheme() ? 0x8a000000 : Color.WHITE;
            ViewUtil.setBackground(view, ColorUtil.createRoundDrawable(stateFrom, stateTo, radius));
            if (view instanceof TextView)
                ((TextView) view).setTextColor(textColor);
            return true;
        } else if ("dialogButtonResume".equals(viewType)) {
            // The resume button's background uses the accent color as its base and a fixed
            // translucent white for its second state.
            int stateFrom = color.getAccentColor();
            int radius = DensityUtil.dp2px(view.getContext(), 48);
            int stateTo = 0x1affffff;
            ViewUtil.setBackground(view, ColorUtil.createRoundDrawable(stateFrom, stateTo, radius));
            return true;
        }
        return super.applyTheme(color, viewType, view);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_button_cancel) {
            dismiss();
            // The preference is written only when the toggle is selected; otherwise it is left
            // unchanged.
            if (selectIcon.isSelected()) {
                MusicPreferences.getInstance().putBoolean("resume_play_dialog", false);
            }
        } else if (id == R.id.dialog_button_ok) {
            dismiss();
            if (selectIcon.isSelected()) {
                MusicPreferences.getInstance().putBoolean("resume_play_dialog", false);
            }
            // Playback starts after the dialog has been dismissed.
            AudioController.getInstance().play();
        } else if (id == R.id.dialog_extra_layout) {
            selectIcon.setSelected(!selectIcon.isSelected());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the flag so the next call to show can display the dialog again.
        isShowing = false;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // While another instance is showing, this call does nothing.
        if (!isShowing) super.show(manager, tag);
    }

    @Override
    public void onStateChanged(boolean paused) {
        super.onStateChanged(paused);
        if (paused) {
            // Uses the state-loss variant because the pause can arrive after the fragment state
            // has been saved, when a plain dismiss would throw.
            dismissAllowingStateLoss();
        }
    }
}
