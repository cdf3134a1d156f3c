/*
 * Shows a warning screen before drive mode. Cancel goes back; confirm clears the drive-warning
 * preference, so later starts open drive mode directly, then finishes itself and opens drive mode.
 * initView styles the buttons: cancel gets a translucent white outline and matching text, confirm
 * a rounded fill in the theme's accent color.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;

import mp3player.theme.music.player.R;

import util.DensityUtil;
import util.ColorUtil;
import util.ViewUtil;

import app.settings2.MusicPreferences;

import theme.ThemeColors;
import theme.ThemeColorUtil;
import app.theme.ThemeManager;

public class ActivityDriveRemind extends BaseActivity implements View.OnClickListener {

    @Override
    public boolean applyThemeToView(ThemeColors colorConfig, Object tag, View view) {
        // Views tagged "dialogConfirm" or "dialogCancel" get fixed text colors and rounded
        // backgrounds; both return true even if the view is not a TextView.
        if ("dialogConfirm".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(-1);
                ViewUtil.setBackground(view, ColorUtil.createRoundDrawable(colorConfig.getAccentColor(), ThemeColorUtil.getPressedColor(false), 1000.0f));
            }
            return true;
        } else if ("dialogCancel".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(-855638017);
                ViewUtil.setBackground(view, ColorUtil.createRoundDrawable(234881023, ThemeColorUtil.getPressedColor(colorConfig.isLightTheme()), 1000.0f));
            }
            return true;
        }
        return super.applyThemeToView(colorConfig, tag, view);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.drive_warning_cancel) {
            onBackPressed();
        } else if (id == R.id.drive_warning_confirm) {
            MusicPreferences.getInstance().setDriveWarning(false);
            // Finishes first so going back from drive mode does not return to this warning.
            finish();
            AndroidUtil.start(this, ActivityDriveMode.class);
        }
    }

    @Override
    protected void initView(View view, Bundle bundle) {
        TextView cancelView = view.findViewById(R.id.drive_warning_cancel);
        TextView confirmView = view.findViewById(R.id.drive_warning_confirm);
        int themeColor = ThemeManager.getInstance().getCurrentTheme().getAccentColor();
        // Sizes are converted from dp so the corners and outline look the same across screen
        // densities.
        int cornerRadius = DensityUtil.dp2px(this, 100.0f);
        int borderWidth = DensityUtil.dp2px(this, 2.0f);
        // Reused as the cancel text color so the text matches the outline.
        int strokeColor = 0x99FFFFFF;

        ViewUtil.setBackground(
                cancelView,
                ColorUtil.createStrokeDrawable(cornerRadius, borderWidth, strokeColor, 0x33FFFFFF)
        );

        ViewUtil.setBackground(
                confirmView,
                ColorUtil.createRoundDrawable(themeColor, 0x33FFFFFF, cornerRadius)
        );

        cancelView.setTextColor(strokeColor);
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_drive_remind;
    }
}
