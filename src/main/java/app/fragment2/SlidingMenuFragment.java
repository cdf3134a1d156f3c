/*
 * Drawer menu of the main screen. initViews wires each menu row to onClick, which opens the
 * matching activity or dialog, and fills three status texts: remaining sleep time, the window-mode
 * label and the active equalizer effect. SleepTimerManager callbacks and events from EventManager
 * keep those texts current, and the events also show or hide the ad views. As a listener of the
 * host activity's drawer, it sets the status bar appearance on open and close when a light theme
 * is used with float mode. Listeners added in initViews are removed in onDestroyView for the
 * drawer and in onDestroy for the sleep timer.
 */
package app.fragment2;

import app.core.MusicSupport;
import app.core.SleepTimerManager;
import app.settings2.AccessChecker;
import app.settings2.AdManager;
import app.settings2.MusicPreferences;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.prisario.appwall.AppWallSidebarAnimLayout;
import com.prisario.music.activity.ActivityDriveMode;
import com.prisario.music.activity.ActivityEdgeLighting;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.ActivityHiddenFolders;
import com.prisario.music.activity.ActivitySleep;
import com.prisario.music.activity.ActivityWidget;
import com.prisario.music.activity.MainTestActivity;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.activity.ActivityPreference;
import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;

import mp3player.theme.music.player.R;

import app.dialog.ThemeDialog;

import util.MainThreadExecutor;
import util.StatusBarUtil;
import util.ViewUtil;

import theme.ThemeColors;
import app.theme.ThemeManager;

import common.AppExiter;
import config.AppFlags;

import wall.AppWallManager;

import event.EventManager;

import config.ConfigManager;
import equalizer.EqualizerManager;

import equalizer.EqualizerBundle;

import event.ModeChangeEvent;

import base.MainFragment;

public class SlidingMenuFragment extends MainFragment implements View.OnClickListener, SleepTimerManager.SleepStateListener, DrawerLayout.DrawerListener {
    private AppWallSidebarAnimLayout appWallLayout;
    private DrawerLayout drawerLayout;
    private TextView sleepTimeText;
    private TextView windowModeText;
    private TextView equalizerTipsText;
    private View giftWallView;

    /**
     * Slide progress is not used; only the open and close callbacks do work.
     */
    @Override
    public void onDrawerSlide(View view, float offset) {
    }

    @Override
    public void onDrawerStateChanged(int state) {
    }

    /**
     * Shows the screen_full_mode string while float mode is on, and window_mode otherwise.
     */
    private void updateWindowModeText(boolean isFloatMode) {
        windowModeText.setText(isFloatMode ? R.string.screen_full_mode : R.string.window_mode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_more;
    }

    @Override
    protected void initViews(View view, LayoutInflater layoutInflater, Bundle bundle) {
        appWallLayout = view.findViewById(R.id.appwall_anim_layout);
        // Only a MainTestActivity host provides a drawer; with any other host drawerLayout stays
        // null, and the drawer callbacks and status bar handling in onThemeChanged never run.
        if (activity instanceof MainTestActivity) {
            drawerLayout = ((MainTestActivity) activity).getDrawerLayout();
            drawerLayout.addDrawerListener(this);
        }
        sleepTimeText = view.findViewById(R.id.sliding_menu_sleep_surplus_time);
        windowModeText = view.findViewById(R.id.slidingmenu_window_text);
        equalizerTipsText = view.findViewById(R.id.sliding_menu_equalizer_tips);
        view.findViewById(R.id.slidingmenu_equalizer).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_theme).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_window).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_lighting).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_widget).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_scan).setOnClickListener(this);
        view.findViewById(R.id.sliding_menu_sleep).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_drive_mode).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_hidden_folders).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_setting).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_quit).setOnClickListener(this);
        giftWallView = view.findViewById(R.id.sliding_menu_giftwall);
        giftWallView.setOnClickListener(this);
        SleepTimerManager.getInstance().addListener(this);
        // The listener is called once directly so the sleep text shows the current state before
        // any timer change arrives.
        onSleepStateChanged(SleepTimerManager.getInstance().getState(), SleepTimerManager.getInstance().getRemainingTime());
        updateWindowModeText(MusicPreferences.getInstance().isFloatMode());
        // A constructed change event and a ModeChangeEvent fill the equalizer tip and set ad
        // visibility through the same code as real events; registering with EventManager
        // afterwards lets later events update them.
        onEqualizerChanged(new EqualizerManager.ChangeEvent(true, false, false, false));
        onEvent(new ModeChangeEvent());
        EventManager.getInstance().register(this);
    }

    @Override
    public boolean applyViewTheme(ThemeColors themeColors, Object tag, View view) {
        if ("leftBackgroundColor".equals(tag)) {
            ViewUtil.setBackground(view, themeColors.createBackgroundDrawable());
            return true;
        } else if ("leftAlbum".equals(tag)) {
            if (view instanceof ImageView) {
                ((ImageView) view).setImageResource(
                        themeColors.isLightTheme() ? R.drawable.sliding_album_bg_b : R.drawable.sliding_album_bg_w);
            }
            return true;
        } else {
            return super.applyViewTheme(themeColors, tag, view);
        }
    }

    @Override
    public void onSleepStateChanged(int state, long remaining) {
        if (state != 0) {
            if (state != 1) {
                if (state == 2) {
                    sleepTimeText.setText("");
                }
            } else if (MusicPreferences.getInstance().getAfterTimerOperation() == 0) {
                sleepTimeText.setText(R.string.sleep_end_stop);
            } else {
                sleepTimeText.setText(R.string.sleep_end_exit);
            }
        } else {
            sleepTimeText.setText(MusicSupport.formatTime(remaining));
        }
    }

    @Override
    public void onThemeChanged(ThemeColors colors) {
        super.onThemeChanged(colors);
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            StatusBarUtil.setStatusBarColor(activity, 0, colors.isLightTheme());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sliding_menu_giftwall:
                AppWallManager.getInstance().open(getContext());
                return;
            case R.id.sliding_menu_sleep:
                // The sleep and widget screens open only when AccessChecker.isAllowed returns
                // true; otherwise the tap does nothing.
                if (AccessChecker.isAllowed()) {
                    AndroidUtil.start(activity, ActivitySleep.class);
                }
                return;
            case R.id.slidingmenu_drive_mode:
                ActivityDriveMode.start(activity);
                return;
            case R.id.slidingmenu_equalizer:
                AndroidUtil.start(activity, ActivityEqualizer.class);
                return;
            case R.id.slidingmenu_hidden_folders:
                ActivityHiddenFolders.start(activity);
                return;
            case R.id.slidingmenu_lighting:
                AndroidUtil.start(activity, ActivityEdgeLighting.class);
                return;
            case R.id.slidingmenu_quit:
                // Exit is not called here; AppExiter.exit runs only if showProDialog invokes the
                // runnable passed to it.
                AdManager.showProDialog(activity, new Runnable() {
                    @Override
                    public void run() {
                        new AppExiter().exit();
                    }
                });
                return;
            case R.id.slidingmenu_scan:
                ScanMusicActivity.start(activity, true);
                return;
            case R.id.slidingmenu_setting:
                ((BaseActivity) activity).startActivityForResult(new Intent(activity, ActivityPreference.class), 21);
                return;
            case R.id.slidingmenu_theme:
                ThemeDialog.newInstance(false).show(((BaseActivity) activity).getSupportFragmentManager(), null);
                return;
            case R.id.slidingmenu_widget:
                if (AccessChecker.isAllowed()) {
                    AndroidUtil.start(activity, ActivityWidget.class);
                }
                return;
            case R.id.slidingmenu_window:
                // Ignored unless the host is MainTestActivity. The menu is toggled first; 300 ms
                // later the main fragment is switched and the label is re-read from preferences,
                // so it shows the mode after the switch.
                if (!(activity instanceof MainTestActivity)) {
                    return;
                }
                ((MainTestActivity) activity).toggleMenu();
                MainThreadExecutor.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((MainTestActivity) activity).switchMainFragment();
                        updateWindowModeText(MusicPreferences.getInstance().isFloatMode());
                    }
                }, 300L);
                return;
            default:
                return;
        }
    }

    @Override
    public void onDestroy() {
        // Removes the listener added in initViews so the timer manager stops calling this
        // fragment.
        SleepTimerManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // drawerLayout is set only for a MainTestActivity host, hence the null check.
        if (drawerLayout != null) {
            drawerLayout.removeDrawerListener(this);
        }
    }

    @Override
    public void onDrawerClosed(View view) {
        if (ThemeManager.getInstance().getCurrentTheme().isLightTheme() && MusicPreferences.getInstance().isFloatMode()) {
            StatusBarUtil.setStatusBarColor(activity, 0, false);
        }
    }

    @Override
    public void onDrawerOpened(View view) {
        appWallLayout.playAnimation();
        if (ThemeManager.getInstance().getCurrentTheme().isLightTheme() && MusicPreferences.getInstance().isFloatMode()) {
            StatusBarUtil.setStatusBarColor(activity, 0, true);
        }
    }

    /**
     * Updates the tip only when the event reports an enabled or effect change: it shows the effect
     * name while the equalizer is enabled and empty text otherwise.
     */
    @bus.EventReceiver
    public void onEqualizerChanged(EqualizerManager.ChangeEvent equalizerChangedEvent) {
        EqualizerManager equalizer = ConfigManager.getInstance().getEqualizer();
        if (equalizerChangedEvent.isEnabledChanged() || equalizerChangedEvent.isEffectChanged()) {
            if (ConfigManager.getInstance().isEnabled()) {
                equalizerTipsText.setText(equalizer.getCurrentEffect().getName());
            } else {
                equalizerTipsText.setText("");
            }
        }
    }

    @Override
    public void onEvent(Object event) {
        // An EqualizerBundle refreshes the tip whatever changed; a ModeChangeEvent shows or hides
        // the gift wall row and the app wall layout according to AppFlags.adEnabled.
        if (event instanceof EqualizerBundle) {
            if (ConfigManager.getInstance().isEnabled()) {
                EqualizerManager equalizer = ConfigManager.getInstance().getEqualizer();
                equalizerTipsText.setText(equalizer.getCurrentEffect().getName());
                return;
            }
            equalizerTipsText.setText("");
        } else if (event instanceof ModeChangeEvent) {
            ViewUtil.setVisible(giftWallView, AppFlags.adEnabled);
            ViewUtil.setVisible(appWallLayout, AppFlags.adEnabled);
        }
    }
}
