/*
 * Shows two lyric feedback choices. Picking either one closes the dialog and shows the same
 * success toast, so nothing records which choice was picked. It also restyles any view the theme
 * tags with "dialogItem".
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.base.BaseDialog;

import theme.ThemeColors;

import mp3player.theme.music.player.R;

import util.DensityUtil;
import util.ToastUtil;
import util.ColorUtil;
import util.ViewUtil;

public class LyricFeedbackDialog extends BaseDialog implements View.OnClickListener {

    public static LyricFeedbackDialog newInstance() {
        return new LyricFeedbackDialog();
    }

    @Override
    protected View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflated with a null parent, so the root layout params from the XML are not applied
        // here; the base dialog attaches the returned view.
        View inflate = layoutInflater.inflate(R.layout.dialog_lyric_feedback, null);
        // Both options share this dialog as their listener, and onClick never checks which view
        // was clicked.
        inflate.findViewById(R.id.lyric_feedback_1).setOnClickListener(this);
        inflate.findViewById(R.id.lyric_feedback_2).setOnClickListener(this);
        return inflate;
    }

    @Override
    public boolean applyTheme(ThemeColors themeColors, Object key, View view) {
        if ("dialogItem".equals(key)) {
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setTextColor(themeColors.getTextColor());
                // 2 dp converted to pixels for the screen density and passed to the rounded
                // background drawable.
                int dp2 = DensityUtil.dp2px(view.getContext(), 2.0f);
                // Light and dark themes use different fixed colour values for the item background,
                // and the theme's pressed colour is used for touches.
                ViewUtil.setBackground(view, ColorUtil.createRoundDrawable(themeColors.isLightTheme() ? 218103808 : 234881023, themeColors.getPressedColor(), dp2));
            }
            // Returns true even when the view is not a TextView, so the base class never handles a
            // "dialogItem" key.
            return true;
        }
        return super.applyTheme(themeColors, key, view);
    }

    @Override
    public void onClick(View view) {
        dismiss();
        ToastUtil.show(view.getContext(), R.string.lyric_feedback_succeed);
    }
}
