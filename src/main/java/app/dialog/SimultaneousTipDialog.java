/*
 * Tip dialog about simultaneous playback that closes when its OK button is clicked. It rounds the
 * corners of its content, themes the OK button as a pill and the title image with rounded top
 * corners. It shows one or two numbered messages depending on DeviceUtil.isSupported, and the
 * shade of the title square follows the dark-mode flag.
 */
package app.dialog;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.square.SquareColors;
import com.prisario.music.view.square.SquareImageView;

import app.base.BaseDialog2;

import h9.WebViewHelper;

import theme.ThemeColors;

import mp3player.theme.music.player.R;

import util.ColorUtil;
import util.DensityUtil;
import app.util.DeviceUtil;
import util.ViewUtil;

public class SimultaneousTipDialog extends BaseDialog2 implements View.OnClickListener {
    private SquareImageView squareImage;

    public static SimultaneousTipDialog newInstance() {
        return new SimultaneousTipDialog();
    }

    @Override
    public boolean applyTheme(ThemeColors themeColors, Object tag, View view) {
        if ("dialogButtonOK".equals(tag)) {
            // A 1000dp radius is larger than any button height, so the background becomes a fully
            // rounded pill.
            int radius = DensityUtil.dp2px(view.getContext(), 1000f);
            int color = themeColors.getAccentColor();
            ViewUtil.setBackground(view, ColorUtil.createRoundDrawable(color, 0x1AFFFFFF, radius));
            return true;
        }
        if ("dialogImage".equals(tag)) {
            int radius = DensityUtil.dp2px(view.getContext(), 12f);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(themeColors.getAccentColor());
            // The radii come as x,y pairs for each corner, clockwise from top-left, so only the
            // top-left and top-right corners are rounded.
            drawable.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
            ViewUtil.setBackground(view, drawable);
            return true;
        }
        return super.applyTheme(themeColors, tag, view);
    }

    @Override
    protected void applyDarkMode(boolean isDarkTheme) {
        if (squareImage != null)
            squareImage.setSquare(SquareColors.of(0, darkMode ? 0.24f : 0.3f));
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_simultaneous_tip, null);
        WebViewHelper.setRoundCorner(contentView, DensityUtil.dp2px(activity, 12f));
        squareImage = contentView.findViewById(R.id.dialog_title);
        contentView.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        String text;
        // Supported devices get two numbered lines joined by a newline, and other devices get only
        // the second message, without a number.
        if (DeviceUtil.isSupported()) {
            text = "1、" + ((BaseActivity) activity).getString(R.string.simultaneous_play_dialog_msg_1) + "\n" + "2、" + ((BaseActivity) activity).getString(R.string.simultaneous_play_dialog_msg_2);
        } else {
            text = ((BaseActivity) activity).getString(R.string.simultaneous_play_dialog_msg_2);
        }
        ((TextView) contentView.findViewById(R.id.dialog_message)).setText(text);
        // Applied here because squareImage has only just been looked up.
        applyDarkMode(darkMode);
        return contentView;
    }

}
