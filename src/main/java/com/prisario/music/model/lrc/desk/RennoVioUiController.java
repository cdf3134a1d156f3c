/*
 * Runs a floating desktop-lyric window drawn over other apps and keeps it in step with playback.
 * showWindow builds the view tree once, registers for player callbacks, applies the current track,
 * state, theme and saved style, then attaches the view to the WindowManager. hideWindow detaches
 * it again. Clicks, seek-bar drags and drag/tap gestures either drive AudioController or change
 * style values that are saved to MusicPreferences. All position and touch/focus changes go through
 * the one shared layoutParams and reach the screen through updateViewLayout, but only while the
 * view is attached. The controller is also the Runnable that is posted with a 5 second delay to
 * hide the controls.
 */
package com.prisario.music.model.lrc.desk;

import app.core.AudioController;
import app.core.ToastHelper;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;
import com.prisario.music.view.SeekBar;

import app.mode.AudioMode;
import playmode.PlayModeFactory;

import base.PlaybackListener;

import theme.ThemeColors;
import app.theme.ThemeManager;

import mp3player.theme.music.player.R;

import lyric.LyricLoader;

import app.rennovio.ColorGradients;
import app.rennovio.RennoVioColorPanel;
import app.rennovio.RennoVioManager;

import util.AppContext;
import app.util.DeviceUtil;
import util.DensityUtil;
import util.ResourceUtil;
import app.util.ScreenUtil;
import util.ColorUtil2;
import util.Logger;

import app.settings2.MusicPreferences;
import app.settings2.AppUtils;

/**
 * One object plays every listener role, so each callback can work directly on the shared view
 * fields and layoutParams set up in createWindow.
 */
public class RennoVioUiController implements PlaybackListener, View.OnClickListener, Runnable, SeekBar.SeekBarListener,
        RennoVioDragLayout.DragListener, RennoVioRootLayout.ActionListener {

    /**
     * Gradient stops for the current-line colour bar. Progress 0..100 is divided by 100 and passed
     * to ColorGradients.interpolateColor, so progress 0 gives the first stop and 100 gives the
     * last.
     */
    public static final int[] PRESET_COLORS = new int[]{
            0xff558bff, 0xfff74344, 0xfffff413, 0xff1eff3e, 0xff08e6d6
    };

    /**
     * The same stops with white in front, so progress 0 on the normal-line colour bar gives white
     * text.
     */
    public static final int[] NORMAL_COLORS = new int[]{
            0xffffffff,
            0xff558bff, 0xfff74344, 0xfffff413, 0xff1eff3e, 0xff08e6d6
    };

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private RennoVioRootLayout rootLayout;
    private View settingLayout;

    private LyricView lyricView;
    private ImageView modeLeftView, modeRightView, playPauseView, fontZoomOutView, fontZoomInView;
    private TextView presetColorView, customColorView;

    private ViewFlipper viewFlipper;
    private SeekBar currentColorSeekBar, normalColorSeekBar, alphaSeekBar;

    private RennoVioColorPanel colorPanelController;

    /**
     * Largest allowed top offset of the window, equal to screen height minus window height. It is
     * recomputed after layout whenever the window height may change.
     */
    private int maxWindowY;

    /**
     * Font sizes move in steps of 2 within 14..24. A stored odd size such as 23 steps up to 25,
     * which is then clamped to 24.
     */
    private final static int MAX_FONT_SIZE = 24;
    private final static int MIN_FONT_SIZE = 14;
    private final static int FONT_SIZE_STEP = 2;

    /**
     * Builds the window only on the first call; once rootLayout is set, later calls do nothing.
     */
    private void createWindow(Context context) {
        if (rootLayout == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            layoutParams = new WindowManager.LayoutParams();
            // From Android O, overlays drawn over other apps must use TYPE_APPLICATION_OVERLAY;
            // older releases use TYPE_SYSTEM_ALERT.
            if (DeviceUtil.isAboveAndroidO()) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
            layoutParams.format = PixelFormat.RGBA_8888;
            // The window starts hidden-controls style: it is not touch modal and not focusable, so
            // touches outside it reach other apps and it never takes key focus. setControlsVisible
            // toggles these two flags.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            // horizontalMargin is a fraction of screen width, so 10dp in pixels is divided by the
            // screen width. For example, 30px on a 1080px screen gives about 0.028.
            layoutParams.horizontalMargin = DensityUtil.dp2px(context, 10.0f) / (float) ScreenUtil.getScreenWidth(context);
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // The window is anchored to the top and the start edge for the layout direction, so
            // layoutParams.y counts down from the top of the screen.
            layoutParams.gravity = (ResourceUtil.isRtl(context) ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP;
            layoutParams.x = 0;

            // Inflating through a themed wrapper lets the views resolve attributes from the app
            // theme, whatever theme the given context has.
            Context inflatContext = new ContextThemeWrapper(context, R.style.AppTheme);
            rootLayout = (RennoVioRootLayout) LayoutInflater.from(inflatContext).inflate(R.layout.layout_desk_lrc, null);
            lyricView = rootLayout.findViewById(R.id.desk_lrc_view);
            modeLeftView = rootLayout.findViewById(R.id.desk_lrc_mode_left);
            modeRightView = rootLayout.findViewById(R.id.desk_lrc_mode_right);
            playPauseView = rootLayout.findViewById(R.id.desk_lrc_play_pause);
            settingLayout = rootLayout.findViewById(R.id.setting_layout);

            viewFlipper = rootLayout.findViewById(R.id.viewFlipper);
            customColorView = rootLayout.findViewById(R.id.desk_lrc_custom_color);
            presetColorView = rootLayout.findViewById(R.id.desk_lrc_preset_color);
            currentColorSeekBar = rootLayout.findViewById(R.id.desk_lrc_current_color_seekBar);
            normalColorSeekBar = rootLayout.findViewById(R.id.desk_lrc_normal_color_seekBar);
            // The colour panel receives the lyric view and both colour bars, so a preset choice
            // can recolour the lyrics and move the bars.
            colorPanelController = new RennoVioColorPanel(inflatContext,
                    (RecyclerView) rootLayout.findViewById(R.id.recyclerview),
                    lyricView, currentColorSeekBar, normalColorSeekBar);
            alphaSeekBar = rootLayout.findViewById(R.id.desk_lrc_alpha_seekBar);
            fontZoomOutView = rootLayout.findViewById(R.id.desk_lrc_font_zoom_out);
            fontZoomInView = rootLayout.findViewById(R.id.desk_lrc_font_zoom_in);

            rootLayout.findViewById(R.id.desk_lrc_previous).setOnClickListener(this);
            rootLayout.findViewById(R.id.desk_lrc_next).setOnClickListener(this);
            rootLayout.findViewById(R.id.desk_lrc_local).setOnClickListener(this);
            rootLayout.findViewById(R.id.desk_lrc_cancel).setOnClickListener(this);
            rootLayout.findViewById(R.id.desk_lrc_lock).setOnClickListener(this);
            rootLayout.findViewById(R.id.desk_lrc_setting).setOnClickListener(this);
            playPauseView.setOnClickListener(this);
            modeLeftView.setOnClickListener(this);
            modeRightView.setOnClickListener(this);
            presetColorView.setOnClickListener(this);
            customColorView.setOnClickListener(this);
            fontZoomOutView.setOnClickListener(this);
            fontZoomInView.setOnClickListener(this);
            currentColorSeekBar.setOnSeekBarChangeListener(this);
            normalColorSeekBar.setOnSeekBarChangeListener(this);
            alphaSeekBar.setOnSeekBarChangeListener(this);

            // The colour bars map 0..100 to a gradient fraction. The alpha bar covers 0..60 and is
            // shifted by 40 to give an opacity of 0.4..1.0.
            currentColorSeekBar.setMax(100);
            normalColorSeekBar.setMax(100);
            alphaSeekBar.setMax(60);
            currentColorSeekBar.setProgressDrawable(ColorGradients.createGradient(context, PRESET_COLORS));
            normalColorSeekBar.setProgressDrawable(ColorGradients.createGradient(context, NORMAL_COLORS));
            // Measuring with unspecified specs gives a height before the view is attached, which
            // maxWindowY needs.
            if (rootLayout.getMeasuredHeight() == 0) {
                rootLayout.measure(0, 0);
            }
            maxWindowY = ScreenUtil.getScreenHeight(inflatContext) - rootLayout.getMeasuredHeight();
            // With no saved position the window starts mid-range. For example, a 2000px screen and
            // a 300px window give maxWindowY 1700 and a default y of 850.
            layoutParams.y = MusicPreferences.getInstance().getRennoVioPosition(maxWindowY / 2);
            offsetWindowY(0, false);

            rootLayout.setOnActionListener(this);
            RennoVioDragLayout rennoVioDragLayout = rootLayout.findViewById(R.id.desk_lrc_parent_layout);
            rennoVioDragLayout.setOnTouchAndClickListener(this);
        }
    }

    /**
     * Adds delta to y, clamps the result to 0..maxWindowY and pushes it to the window. For
     * example, y 900 with delta -1000 gives 0. It does nothing while the window is detached;
     * savePostiton also persists the clamped y.
     */
    private void offsetWindowY(float delta, boolean savePostiton) {
        if (isWindowShowing()) {
            layoutParams.y = (int) Math.max(0, Math.min(maxWindowY, layoutParams.y + delta));
            windowManager.updateViewLayout(rootLayout, layoutParams);
            if (savePostiton) {
                MusicPreferences.getInstance().setRennoVioPosition(layoutParams.y);
            }
        }
    }

    /**
     * Flipper child 0 holds the preset list and child 1 the custom bars. Only when
     * initDefaultColor is true does it reload stored values and recolour the lyrics; otherwise
     * just the tab changes.
     */
    private void switchColorPanel(boolean isPresetColor, boolean initDefaultColor) {
        presetColorView.setSelected(isPresetColor);
        customColorView.setSelected(!isPresetColor);
        viewFlipper.setDisplayedChild(isPresetColor ? 0 : 1);
        if (initDefaultColor) {
            if (isPresetColor) {
                // 刷新预设颜色的数据
                colorPanelController.refresh();
            } else {
                int customCurrentViewColorPosition = MusicPreferences.getInstance().getRennoVioCustomCurrentColorPosition();
                currentColorSeekBar.setProgress(customCurrentViewColorPosition);
                // A stored position of 50 gives fraction 0.5, halfway along PRESET_COLORS. The
                // same colour tints the bar thumb and the current lyric line.
                int blendColor = ColorGradients.interpolateColor(PRESET_COLORS, customCurrentViewColorPosition / 100f);
                currentColorSeekBar.setThumbOverlayColor(blendColor);
                lyricView.setCurrentTextColor(blendColor);

                int customNormalViewColorPosition = MusicPreferences.getInstance().getRennoVioCustomNormalColorPosition();
                normalColorSeekBar.setProgress(customNormalViewColorPosition);
                blendColor = ColorGradients.interpolateColor(NORMAL_COLORS, customNormalViewColorPosition / 100f);
                normalColorSeekBar.setThumbOverlayColor(blendColor);
                lyricView.setNormalTextColor(blendColor);
            }
        }
    }

    /**
     * Reads the saved size, steps it and clamps it. It writes only when the size actually changes,
     * so a click at a limit has no effect.
     */
    private void adjustFontSize(boolean increase) {
        int currentSize = MusicPreferences.getInstance().getRennoVioSize();
        int targetSize = currentSize;
        if (increase) {
            targetSize = currentSize + FONT_SIZE_STEP;
            if (targetSize > MAX_FONT_SIZE) {
                targetSize = MAX_FONT_SIZE;
            }
        } else {
            targetSize = currentSize - FONT_SIZE_STEP;
            if (targetSize < MIN_FONT_SIZE) {
                targetSize = MIN_FONT_SIZE;
            }
        }
        if (targetSize != currentSize) {
            MusicPreferences.getInstance().setRennoVioSize(targetSize);
            lyricView.setTextSize(targetSize);
            updateFontZoomButtons(targetSize);
        }
    }

    /**
     * Stored alpha is turned back into bar progress by undoing the +40 offset. For example, 0.7
     * gives 70 - 40 = 30.
     */
    private void restoreLyricStyle() {
        float alpha = MusicPreferences.getInstance().getRennoVioAlpha();
        alphaSeekBar.setProgress((int) (alpha * 100) - 40);
        lyricView.setAlpha(alpha);

        int fontSize = MusicPreferences.getInstance().getRennoVioSize();
        lyricView.setTextSize(fontSize);
        updateFontZoomButtons(fontSize);
    }

    /**
     * "Selected" marks a zoom button as usable. Both are selected between the limits; at 24
     * zoom-in is cleared and at 14 zoom-out is cleared.
     */
    private void updateFontZoomButtons(int fontSize) {
        fontZoomInView.setSelected(true);
        fontZoomOutView.setSelected(true);
        if (fontSize == MAX_FONT_SIZE) {
            fontZoomInView.setSelected(false);
        } else if (fontSize == MIN_FONT_SIZE) {
            fontZoomOutView.setSelected(false);
        }
    }

    /**
     * Posting defers the calculation until after the pending layout pass, so getHeight reflects
     * any new font size, controls or settings panel. The current y is not re-clamped here.
     */
    private void updateMaxWindowY() {
        // 等待布局完成后再计算最大Y坐标
        rootLayout.post(new Runnable() {
            @Override
            public void run() {
                Context inflatContext = settingLayout.getContext();
                maxWindowY = ScreenUtil.getScreenHeight(inflatContext) - rootLayout.getHeight();
            }
        });
    }

    /**
     * Values are saved only when a drag ends; live preview happens in onProgressChanged. Saving a
     * preset position of -1 marks custom colours as active, and showWindow and the settings button
     * read that to choose the tab.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar == currentColorSeekBar) {
            MusicPreferences.getInstance().setRennoVioCustomCurrentColorPosition(seekBar.getProgress());
            MusicPreferences.getInstance().setRennoVioPresetColorPosition(-1);
            colorPanelController.syncSelected();
        } else if (seekBar == normalColorSeekBar) {
            MusicPreferences.getInstance().setRennoVioCustomNormalColorPosition(seekBar.getProgress());
            MusicPreferences.getInstance().setRennoVioPresetColorPosition(-1);
            colorPanelController.syncSelected();
        } else if (seekBar == alphaSeekBar) {
            // 透明度范围在0.4-1.0
            float alpha = (seekBar.getProgress() + 40) / 100f;
            MusicPreferences.getInstance().setRennoVioAlpha(alpha);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onMusicChanged(Music music) {
        LyricLoader.loadLyric(lyricView, music);
    }

    @Override
    public void onQueueChanged() {
    }

    /**
     * Only user drags preview here. Programmatic setProgress calls in switchColorPanel and
     * restoreLyricStyle apply their colours themselves.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            if (seekBar == currentColorSeekBar) {
                int blendColor = ColorGradients.interpolateColor(PRESET_COLORS, progress / 100f);
                currentColorSeekBar.setThumbOverlayColor(blendColor);
                lyricView.setCurrentTextColor(blendColor);
            } else if (seekBar == normalColorSeekBar) {
                int blendColor = ColorGradients.interpolateColor(NORMAL_COLORS, progress / 100f);
                normalColorSeekBar.setThumbOverlayColor(blendColor);
                lyricView.setNormalTextColor(blendColor);
            } else if (seekBar == alphaSeekBar) {
                lyricView.setAlpha((progress + 40) / 100f);
            }
        }
    }

    /**
     * Cancels the pending auto-hide so the controls stay up during a drag; onDragRelease schedules
     * it again.
     */
    @Override
    public void onDragStart(View view) {
        rootLayout.removeCallbacks(this);
    }

    @Override
    public void onDragMove(View view, float dragOffsetY) {
        // The offset is truncated to int, and the clamped position is saved on every move, so the
        // last position survives a restart.
        offsetWindowY((int) dragOffsetY, true);
    }

    @Override
    public void onDragRelease(View view) {
        // 放开时，5秒之后自动隐藏按钮
        rootLayout.postDelayed(this, 5000);
    }

    /**
     * The visibility of desk_lrc_top serves as the record of whether the controls are shown.
     */
    @Override
    public void onDragCancel(View view) {
        if (rootLayout.findViewById(R.id.desk_lrc_top).getVisibility() == View.VISIBLE) {
            setControlsVisible(false);
        }
    }

    /**
     * A tap toggles the controls, using desk_lrc_top visibility as the current state.
     */
    @Override
    public void onSingleTap(View view) {
        if (rootLayout.findViewById(R.id.desk_lrc_top).getVisibility() == View.VISIBLE) {
            setControlsVisible(false);
        } else {
            setControlsVisible(true);
        }
    }

    /**
     * The order matters: create, leave if creation failed or the view is already attached,
     * register the listener, push the current player, theme and style state, then attach and
     * schedule auto-hide. When locked, the controls start hidden.
     */
    public void showWindow(Context context) {
        try {
            createWindow(context);
        } catch (Exception e) {
            Logger.error("DeskLurUiController", e);
        }
        // rootLayout stays null if creation threw before inflation finished. A non-null parent
        // means the window is already showing, so the listener and addView are not repeated.
        if (rootLayout == null || rootLayout.getParent() != null) {
            return;
        }
        // Labels are set again from resources on each show, so they follow the current locale.
        presetColorView.setText(R.string.preset_color);
        customColorView.setText(R.string.custom_color);
        ((TextView) rootLayout.findViewById(R.id.title1)).setText(R.string.present);
        ((TextView) rootLayout.findViewById(R.id.title2)).setText(R.string.next_sentence);
        ((TextView) rootLayout.findViewById(R.id.title3)).setText(R.string.transparency);
        AudioController.getInstance().addListener(this);
        onPlayModeChanged();
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
        onPositionChanged(AudioController.getInstance().getCurrentPosition());
        onPlayStateChanged(AudioController.getInstance().isPlaying());
        onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
        setWindowLocked(MusicPreferences.getInstance().isRennoVioLock(), false);
        setControlsVisible(!MusicPreferences.getInstance().isRennoVioLock());
        switchColorPanel(MusicPreferences.getInstance().getRennoVioPresetColorPosition() != -1, true);
        restoreLyricStyle();

        // If addView fails, the listener is removed so player callbacks do not keep updating a
        // detached view.
        try {
            windowManager.addView(rootLayout, layoutParams);
            rootLayout.postDelayed(this, 5000);
        } catch (Exception e) {
            AudioController.getInstance().removeListener(this);
            Logger.error("DeskLurUiController", e);
        }
    }

    /**
     * Unregisters, cancels auto-hide and removes the view. The finally block detaches the view
     * from any parent still left, so isWindowShowing reads false afterwards.
     */
    public void hideWindow() {
        if (isWindowShowing()) {
            AudioController.getInstance().removeListener(this);
            try {
                rootLayout.removeCallbacks(this);
                windowManager.removeView(rootLayout);
            } catch (Exception e) {
                Logger.error("DeskLurUiController", e);
            } finally {
                if (rootLayout.getParent() != null) {
                    ((ViewGroup) rootLayout.getParent()).removeView(rootLayout);
                }
            }
        }
    }

    /**
     * Being attached is judged only by the root view having a parent.
     */
    public boolean isWindowShowing() {
        return rootLayout != null && rootLayout.getParent() != null;
    }

    @Override
    public void onThemeChanged(ThemeColors themeColors) {
        int accentColor = ThemeManager.getInstance().getCurrentTheme().getAccentColor();
        ImageViewCompat.setImageTintList(modeLeftView, ColorUtil2.createSelectedColorList(0xffffffff, accentColor));
        ImageViewCompat.setImageTintList(modeRightView, ColorUtil2.createSelectedColorList(0xffffffff, accentColor));
    }

    /**
     * Runs only once the window exists. It refreshes the labels for a new locale and reloads the
     * lyrics for the current track.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (rootLayout != null) {
            presetColorView.setText(R.string.preset_color);
            customColorView.setText(R.string.custom_color);
            ((TextView) rootLayout.findViewById(R.id.title1)).setText(R.string.present);
            ((TextView) rootLayout.findViewById(R.id.title2)).setText(R.string.next_sentence);
            ((TextView) rootLayout.findViewById(R.id.title3)).setText(R.string.transparency);
            onMusicChanged(AudioController.getInstance().getCurrentMusic());
        }
    }

    @Override
    public void onClick(View v) {
        // Playback buttons go straight to AudioController; style buttons change the window
        // locally.
        switch (v.getId()) {
            case R.id.desk_lrc_mode_left:
                AudioController.getInstance().setAudioMode(PlayModeFactory.nextLeftMode());
                break;
            case R.id.desk_lrc_mode_right:
                AudioController.getInstance().setAudioMode(PlayModeFactory.nextRightMode());
                break;
            case R.id.desk_lrc_previous:
                AudioController.getInstance().previous();
                break;
            case R.id.desk_lrc_play_pause:
                AudioController.getInstance().playOrPause();
                break;
            case R.id.desk_lrc_next:
                AudioController.getInstance().next();
                break;
            // Switching tabs here does not reload stored colours; the values shown stay as they
            // are.
            case R.id.desk_lrc_custom_color:
                switchColorPanel(false, false);
                break;
            case R.id.desk_lrc_preset_color:
                switchColorPanel(true, false);
                break;
            // Font size changes the window height, so the maximum y is recomputed after layout.
            case R.id.desk_lrc_font_zoom_out:
                adjustFontSize(false);
                updateMaxWindowY();
                break;
            case R.id.desk_lrc_font_zoom_in:
                adjustFontSize(true);
                updateMaxWindowY();
                break;
            // Opens the app's launch activity from the application context and shows a hint toast.
            case R.id.desk_lrc_local:
                // 从后台唤醒界面
                Context context = AppContext.getInstance().getApplication();
                context.startActivity(AppUtils.createLaunchIntent(context));
                new ToastHelper(context).show(R.string.start_page_tip);
                break;
            case R.id.desk_lrc_cancel:
                RennoVioManager.getInstance().setEnabled(false);
                break;
            case R.id.desk_lrc_lock:
                RennoVioManager.getInstance().setShown(true);
                break;
            // Toggles the settings panel with its background. On open it picks the tab from the
            // stored preset position without reapplying colours, then recomputes maxWindowY for
            // the new height.
            case R.id.desk_lrc_setting:
                if (settingLayout.getVisibility() == View.VISIBLE) {
                    settingLayout.setVisibility(View.GONE);
                    rootLayout.findViewById(R.id.desk_lrc_setting_bg).setVisibility(View.GONE);
                } else {
                    settingLayout.setVisibility(View.VISIBLE);
                    rootLayout.findViewById(R.id.desk_lrc_setting_bg).setVisibility(View.VISIBLE);
                    switchColorPanel(MusicPreferences.getInstance().getRennoVioPresetColorPosition() != -1, false);
                }
                updateMaxWindowY();
                break;
        }
    }

    /**
     * A locked window gets FLAG_NOT_TOUCHABLE, so every touch passes through, and is dimmed to 0.7
     * where window alpha is supported. Unlocking reverses both.
     */
    public void setWindowLocked(boolean locked, boolean showToast) {
        if (locked) {
            if (DeviceUtil.isWindowAlphaSupported()) {
                layoutParams.alpha = 0.7f;
            }
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        } else {
            if (DeviceUtil.isWindowAlphaSupported()) {
                layoutParams.alpha = 1f;
            }
            layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }
        if (isWindowShowing()) {
            windowManager.updateViewLayout(rootLayout, layoutParams);
        }
        // A stringRes of 0 means no toast. When locking, the tips_2 text is chosen if old-style
        // notifications are supported and the "old_notification" preference is false.
        int stringRes = 0;
        if (showToast) {
            if (locked) {
                if (DeviceUtil.isOldNotificationSupported() && !MusicPreferences.getInstance().getBoolean("old_notification", false)) {
                    stringRes = R.string.desk_lrc_locked_tips_2;
                } else {
                    stringRes = R.string.desk_lrc_locked_tips;
                }
            } else {
                stringRes = R.string.desk_lrc_unlocked_tips;
            }
        }
        if (stringRes != 0) {
            new ToastHelper(AppContext.getInstance().getApplication()).show(stringRes);
        }
    }

    @Override
    public void onPlayModeChanged() {
        int accentColor = ThemeManager.getInstance().getCurrentTheme().getAccentColor();
        AudioMode playMode = AudioController.getInstance().getAudioMode();
        PlayModeFactory.updateLeftButton(modeLeftView, false);
        modeLeftView.setSelected(playMode.getOrderMode() == 0);
        PlayModeFactory.updateRightButton(modeRightView);
        modeRightView.setSelected(playMode.getRepeatMode() == 2 || playMode.getRepeatMode() == 0 || playMode.getRepeatMode() == 1);
        if (modeLeftView.isSelected()) {
            modeLeftView.setColorFilter(accentColor);
        } else {
            modeLeftView.clearColorFilter();
        }
        if (modeRightView.isSelected()) {
            modeRightView.setColorFilter(accentColor);
        } else {
            modeRightView.clearColorFilter();
        }
    }

    /**
     * Target of the delayed auto-hide posted by showWindow and onDragRelease.
     */
    @Override
    public void run() {
        setControlsVisible(false);
    }

    @Override
    public void onPositionChanged(int time) {
        lyricView.setCurrentTime(time);
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        playPauseView.setSelected(isPlaying);
    }

    /**
     * Showing the controls clears NOT_TOUCH_MODAL and NOT_FOCUSABLE so the window takes the
     * touches its buttons need. Hiding them sets both flags again and closes the settings panel.
     * maxWindowY is then recomputed because the height has changed.
     */
    public void setControlsVisible(boolean visible) {
        if (rootLayout == null) {
            return;
        }
        if (visible) {
            rootLayout.findViewById(R.id.desk_lrc_top).setVisibility(View.VISIBLE);
            rootLayout.findViewById(R.id.desk_lrc_bottom).setVisibility(View.VISIBLE);
            rootLayout.findViewById(R.id.desk_lrc_content).setBackgroundResource(R.drawable.shape_desk_lrc);
            rootLayout.findViewById(R.id.desk_lrc_setting_bg).setVisibility(View.GONE);

            layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        } else {
            // INVISIBLE keeps the top bar's space in the layout, while GONE on the bottom bar
            // gives its space back.
            rootLayout.findViewById(R.id.desk_lrc_top).setVisibility(View.INVISIBLE);
            rootLayout.findViewById(R.id.desk_lrc_bottom).setVisibility(View.GONE);
            rootLayout.findViewById(R.id.desk_lrc_content).setBackgroundResource(R.color.transparent);
            settingLayout.setVisibility(View.GONE);
            rootLayout.findViewById(R.id.desk_lrc_setting_bg).setVisibility(View.GONE);
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        if (isWindowShowing()) {
            windowManager.updateViewLayout(rootLayout, layoutParams);
        }
        updateMaxWindowY();
    }

    /**
     * No extra events are handled.
     */
    @Override
    public void onEvent(Object extra) {
    }
}
