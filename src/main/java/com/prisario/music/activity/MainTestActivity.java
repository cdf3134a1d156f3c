/*
 * Hosts the player's main screen: a start-side drawer holding the sliding menu, a main container
 * showing either the float or the full player fragment, a lyric page reached through a view
 * flipper, and a banner ad that is hidden while the drawer is open. On a fresh start, initViews
 * installs the fragments and queues three startup tasks in order. On recreation, it reads back the
 * flip position and drawer state that onSaveInstanceState wrote under the same keys. Back presses
 * unwind in steps: lyric page, then drawer, then fragment back stack, then an exit interstitial.
 * Record-audio results from onActivityResult and onPermissionsGranted both update AudioCapture and
 * the main fragment's visualizer state.
 */
package com.prisario.music.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.prisario.adv.BannerAdsContainer;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.model.ViewFlipHelper;
import com.lb.library.permission.SettingsDialog;
import com.lb.library.translucent.TranslucentBarLinearLayout;

import app.fragment2.FullLyricFragment;
import app.fragment2.GuideFragment;
import fragment.MainContentFragment;
import app.fragment2.MainFloatFragment;
import app.fragment2.MainFullFragment;
import app.fragment2.SlidingMenuFragment;

import app.settings2.AdManager;
import app.settings2.ActivityTaskQueue;
import app.settings2.AppUtils;
import app.settings2.MusicPreferences;
import app.settings2.ShortcutUtil;
import app.settings2.ViewHelper;

import app.theme.Theme;

import event.ModeChangeEvent;

import base.MainFragment;

import java.util.List;

import mp3player.theme.music.player.R;

import theme.ThemeColors;
import app.theme.ThemeManager;

import util.AppContext;
import util.ClassUtils;
import util.DensityUtil;
import util.MainThreadExecutor;
import app.util.ScreenUtil;
import util.StatusBarUtil;

import config.AppFlags;

import dialog.PermissionHint;

import audio.AudioCapture;

import app.file.FileChooser;

import config.ConfigUtil;

import permissions.PermissionChecker;
import app.runtimepermission.PermissionRequest;

import session.SessionManager;

import startup.StartupCheckTask;
import startup.StartupNoticeTask;
import startup.StartupPromptTask;

import task.TaskRunner;

/**
 * Root activity whose view setup depends on the saved bundle: a null bundle means a fresh start
 * and drives fragment creation, startup tasks and shortcut handling.
 */
public class MainTestActivity extends BaseActivity {
    private DrawerLayout drawerLayout;
    /**
     * True when the activity was created without saved state; initView sets it, and setFirstLaunch
     * can change it later.
     */
    private boolean firstLaunch;
    public static int launchCount = 0;
    /**
     * Position 1 is the lyric page opened by showLyricFragment; back returns any nonzero position
     * to 0.
     */
    private ViewFlipHelper flipHelper;
    private BannerAdsContainer bannerAdsContainer;
    /**
     * Paired with request code 12307, which the request, the settings dialog and onActivityResult
     * all share.
     */
    private static final String[] RECORD_AUDIO_PERMISSIONS = {"android.permission.RECORD_AUDIO"};
    private TranslucentBarLinearLayout translucentLayout;

    /**
     * Chooses the player fragment from the stored float-mode preference. With toggle set, it first
     * flips and saves that preference, so each switchMainFragment call alternates between the two
     * fragments. For example, with float mode off and toggle true, the preference becomes true and
     * a MainFloatFragment is returned.
     */
    private MainFragment createMainFragment(boolean toggle) {
        boolean floatMode = MusicPreferences.getInstance().isFloatMode();
        if (toggle) {
            floatMode = !floatMode;
            MusicPreferences.getInstance().setFloatMode(floatMode);
        }
        return floatMode ? new MainFloatFragment() : new MainFullFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_test;
    }

    @Override
    protected boolean isRootActivity() {
        return true;
    }

    private void initViews(View view, Bundle bundle) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));

        translucentLayout = view.findViewById(R.id.main_layout);
        translucentLayout.setAllowNavigationBarPaddingBottom(!AppFlags.navigationBarHidden);
        ViewHelper.excludeInsets(translucentLayout, R.id.music_play_lyric_container, R.id.main_menu);
        flipHelper = new ViewFlipHelper();
        flipHelper.attach((ViewGroup) findViewById(R.id.main_root));

        View menuView = view.findViewById(R.id.main_menu);
        DrawerLayout.LayoutParams menuViewLP;
        // The drawer takes 80% of the screen width in portrait and 40% in landscape; a
        // 1080-pixel-wide portrait screen gives an 864-pixel menu.
        if (ScreenUtil.isPortrait(this)) {
            menuViewLP = new DrawerLayout.LayoutParams((int) (ScreenUtil.getScreenWidth(this) * 0.8f), ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            menuViewLP = new DrawerLayout.LayoutParams((int) (ScreenUtil.getScreenWidth(this) * 0.4f), ViewGroup.LayoutParams.MATCH_PARENT);
        }
        menuViewLP.gravity = GravityCompat.START;
        menuView.setLayoutParams(menuViewLP);
        drawerLayout = view.findViewById(R.id.main_drawer_layout);
        drawerLayout.setDrawerElevation(DensityUtil.dp2px(this, 4.0F));
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        bannerAdsContainer = view.findViewById(R.id.main_adv_banner_layout);
        // Hide the banner while the drawer is open
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Only the INVISIBLE state set on open is undone, so a banner made GONE in
                // landscape or by display mode stays gone after the drawer closes.
                if (bannerAdsContainer.getVisibility() == View.INVISIBLE) {
                    bannerAdsContainer.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // A GONE banner is left as it is, which keeps the close handler from ever showing
                // it.
                if (bannerAdsContainer.getVisibility() == View.VISIBLE) {
                    bannerAdsContainer.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Consume touches so they do not reach the content behind the menu
        view.findViewById(R.id.main_menu).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Fragments and startup tasks are created only on a fresh start, because after recreation
        // the fragment manager restores the menu and main fragments itself.
        if (bundle == null) {
            MainFragment mainFragment = createMainFragment(false);
            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                    .replace(R.id.main_menu, new SlidingMenuFragment(), SlidingMenuFragment.class.getSimpleName())
                    .replace(R.id.main_container, mainFragment, mainFragment.getClass().getSimpleName())
                    .commitAllowingStateLoss();
            // The three startup tasks are queued in order and runNext starts the first; how the
            // queue advances between them is left to ActivityTaskQueue.
            ActivityTaskQueue taskQueue = new ActivityTaskQueue(this);
            taskQueue.enqueue(new StartupCheckTask());
            taskQueue.enqueue(new StartupPromptTask());
            taskQueue.enqueue(new StartupNoticeTask());
            taskQueue.runNext();
        } else {
            // Reads the keys written in onSaveInstanceState; a missing flip position falls back to
            // the main page.
            flipHelper.setPosition(bundle.getInt("KEY_FLIP_POSITION", 0));
            if (drawerLayout != null) {
                if (bundle.getBoolean("show_menu"))
                    drawerLayout.openDrawer(GravityCompat.START);
                else
                    drawerLayout.closeDrawer(GravityCompat.START);
            }
            // The theme background is on only when float mode is off, matching the rule in
            // onThemeChanged.
            applyThemeBackground(!MusicPreferences.getInstance().isFloatMode());
        }
        // Landscape always hides the banner with GONE, whichever branch ran above.
        findViewById(R.id.main_adv_banner_layout).setVisibility(ScreenUtil.isLandscape(this) ? View.GONE : View.VISIBLE);
        SessionManager.getInstance().onCreate(this, bundle);
    }

    @Override
    public void onBackPressed() {
        if (flipHelper.getPosition() != 0) {
            flipHelper.setPosition(0);
        } else if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            // With no fragment on the back stack, back leaves through the exit interstitial
            // instead of finishing the activity directly.
            if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
                super.onBackPressed();
            } else {
              handleBackExit();
            }
        }
    }

    @Override
    protected void initView(View view, Bundle bundle) {
        // Set before initViews runs, so anything reading isFirstLaunch during view setup sees the
        // fresh-start value.
        firstLaunch = bundle == null;
        initViews(view, bundle);
        // Shortcut intents are handled only on a fresh start, so recreation does not replay the
        // launching intent; later intents arrive through onNewIntent instead.
        if (bundle == null) {
            ShortcutUtil.handleInputIntent(this, getIntent());
        }
    }

    public void handleBackExit() {
        // The app exits only when AdManager runs this callback after the exit interstitial.
        AdManager.showExitInterstitial(MainTestActivity.this, new Runnable() {
            @Override
            public void run() {
                AppContext.getInstance().exit();
            }
        });
    }

    /**
     * Flips the stored mode and swaps in the other player fragment. The full fragment enters with
     * the large-scale animation and the outgoing one shrinks; the float fragment uses the reverse
     * pair. Tablets get separate animation resources.
     */
    public void switchMainFragment() {
        MainFragment fragment = createMainFragment(true);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        boolean isPad = AppUtils.isTablet(this);
        if (fragment instanceof MainFullFragment) {
            transaction.setCustomAnimations(isPad ? R.anim.scale_large_in_pad : R.anim.scale_large_in, isPad ? R.anim.scale_small_out_pad : R.anim.scale_small_out);
        } else {
            transaction.setCustomAnimations(isPad ? R.anim.scale_small_in_pad : R.anim.scale_small_in, isPad ? R.anim.scale_large_out_pad : R.anim.scale_large_out);
        }
        transaction.replace(R.id.main_container, fragment, fragment.getClass().getSimpleName());
        transaction.commit();
    }

    public void showLyricFragment() {
        // Does nothing before initViews has created flipHelper; the lyric fragment is added once,
        // found again by its class-name tag, and the flipper then moves to position 1.
        if (flipHelper != null) {
            String lrcTag = FullLyricFragment.class.getName();
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(lrcTag);
            if (fragment == null) {
                getSupportFragmentManager().beginTransaction().replace(R.id.music_play_lyric_container, new FullLyricFragment(), lrcTag).commitAllowingStateLoss();
            }
            flipHelper.setPosition(1);
        }
    }

    public void toggleMenu() {
        if (drawerLayout != null) {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        }
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public boolean isFirstLaunch() {
        return firstLaunch;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ComponentName componentName = intent.getComponent();
        // Launching any BaseActivity subclass marks an interstitial as pending, which onResume
        // then asks AdManager to show when this activity returns.
        if (null != componentName && ClassUtils.isSubclassOf(componentName.getClassName(), BaseActivity.class)) {
            AdManager.setPendingInterstitial(true);
        }
    }

    public void requestRecordPermission() {
        // When the permission is already held, capture is enabled at once without notifying the
        // main fragment. Otherwise the outcome returns through onPermissionsGranted,
        // onPermissionsDenied or onActivityResult.
        if (!PermissionChecker.hasPermissions(this, RECORD_AUDIO_PERMISSIONS)) {
            PermissionChecker.request(new PermissionRequest.Builder(this, 12307, RECORD_AUDIO_PERMISSIONS)
                    .setStyle(new PermissionHint(2))
                    .build());
        } else {
            AudioCapture.setEnabled(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 12307 returns here from the settings dialog built in onPermissionsDenied; the
        // permission is rechecked because the result code does not tell whether it was granted.
        if (requestCode == 12307) {
            if (PermissionChecker.hasPermissions(this, RECORD_AUDIO_PERMISSIONS)) {
                AudioCapture.setEnabled(true);
                notifyPermissionResult(true);
            } else {
                AudioCapture.setEnabled(false);
                notifyPermissionResult(false);
            }
        } else if (21 == requestCode && ConfigUtil.isNightMode(getResources().getConfiguration())) {
            AdManager.setPendingInterstitial(false);
        }
    }

    private void notifyPermissionResult(boolean granted) {
        // Passes the outcome to whatever fragment fills the main container, and skips it when the
        // container is empty.
        MainFragment fragment = (MainFragment) getSupportFragmentManager().findFragmentById(R.id.main_container);
        if (fragment != null) {
            ((MainContentFragment) fragment).setVisualizerState(granted);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List deniedModel) {
        super.onPermissionsDenied(requestCode, deniedModel);
        // A denied record request opens the settings dialog with the same request code, so its
        // return lands in onActivityResult.
        if (requestCode == 12307) new SettingsDialog.Builder(this)
                .setStyle(new PermissionHint(2))
                .setRequestCode(12307)
                .build()
                .show();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List granted) {
        super.onPermissionsGranted(requestCode, granted);
        // The full permission set is rechecked rather than trusting the granted list; if it is
        // still missing, the denied path shows the settings dialog and the visualizer is turned
        // off.
        if (PermissionChecker.hasPermissions(this, RECORD_AUDIO_PERMISSIONS)) {
            AudioCapture.setEnabled(true);
            notifyPermissionResult(true);
            return;
        }
        onPermissionsDenied(requestCode, granted);
        notifyPermissionResult(false);
    }

    /**
     * With enable true, the light bar style follows the theme and the root gets the theme's
     * background; with false, the bars use the non-light style and the background is cleared.
     */
    public void applyThemeBackground(boolean enable) {
        Theme theme = (Theme) ThemeManager.getInstance().getCurrentTheme();
        StatusBarUtil.setBarStyle(this, enable && theme.isLightTheme(), 0, enable && theme.isLightTheme(), getNavigationBarColor(theme));
        findViewById(R.id.main_root).setBackgroundResource(enable ? theme.getEqBackgroundRes() : 0);
    }

    /**
     * The bars change at once, while the root background waits 230 ms on the main thread.
     */
    public void applyThemeBackgroundDelayed(boolean enable) {
        Theme theme = (Theme) ThemeManager.getInstance().getCurrentTheme();
        StatusBarUtil.setBarStyle(this, enable && theme.isLightTheme(), 0, enable && theme.isLightTheme(), getNavigationBarColor(theme));
        MainThreadExecutor.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.main_root).setBackgroundResource(enable ? theme.getEqBackgroundRes() : 0);
            }
        }, 230L);
    }

    @Override
    public void onThemeChanged(ThemeColors themeColors) {
        // Reapplies theme tags, then recomputes bars and background from the float-mode
        // preference, as initViews does on recreation.
        ThemeManager.getInstance().applyThemeTags(contentView, this);
        StatusBarUtil.setLightStatusBar(this, themeColors.isLightTheme());
        applyThemeBackground(!MusicPreferences.getInstance().isFloatMode());
    }

    @Override
    public void finish() {
        super.finish();
        // ShortcutUtil.playIfSupported runs on finish and again on destroy.
        ShortcutUtil.playIfSupported();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShortcutUtil.playIfSupported();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ShortcutUtil.handleInputIntent(this, intent);
        AdManager.handleLaunchIntent(intent);
        // A new intent can close the menu through the KEY_CLOSE_MENU extra, and does so only while
        // the drawer is open.
        if (FileChooser.getExtras(intent).getBoolean("KEY_CLOSE_MENU", false) && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    @Override
    protected void onDisplayModeChanged(boolean hideBannerAd) {
        super.onDisplayModeChanged(hideBannerAd);
        findViewById(R.id.main_adv_banner_layout).setVisibility(hideBannerAd ? View.GONE : View.VISIBLE);
        // Rebuilds the main fragment from the current preference without toggling it, so the same
        // mode is shown again under the new display mode.
        MainFragment mainFragment = createMainFragment(false);
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, mainFragment, mainFragment.getClass().getSimpleName()).commitAllowingStateLoss();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        // On a mode change, a named task reapplies navigation bar state. It hides the bar when the
        // flag is set; otherwise it refreshes system UI and, for translucent bars, resets bar
        // colors. Last, it makes the layout's bottom padding follow the flag and requests insets
        // again so the padding takes effect.
        if (event instanceof ModeChangeEvent) {
            postTask(new TaskRunner.NamedTask("refreshNavigationBar") {
                @Override
                public void run() {
                    if (AppFlags.navigationBarHidden && isNavigationBarHidden()) {
                        StatusBarUtil.hideNavigationBar(MainTestActivity.this);
                    } else {
                        AppUtils.refreshSystemUi(getWindow().getDecorView());
                        ThemeColors themeColors = ThemeManager.getInstance().getCurrentTheme();
                        if (isTranslucentBar()) {
                            StatusBarUtil.setBarStyle(MainTestActivity.this, isLightStatusBar(themeColors), 0, isLightNavigationBar(themeColors), getNavigationBarColor(themeColors));
                        }
                    }
                    if (translucentLayout != null) {
                        translucentLayout.setAllowNavigationBarPaddingBottom(!AppFlags.navigationBarHidden);
                        translucentLayout.requestApplyInsets();
                    }
                }
            }, true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the flip position and drawer state under the keys initViews reads back on
        // recreation.
        if (flipHelper != null) {
            outState.putInt("KEY_FLIP_POSITION", flipHelper.getPosition());
        }
        if (drawerLayout != null) {
            outState = (outState == null) ? new Bundle() : outState;
            outState.putBoolean("show_menu", drawerLayout.isDrawerOpen(GravityCompat.START));
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdManager.showPendingInterstitial(this);
    }

    @Override
    public boolean isNavigationBarHidden() {
        return AppFlags.navigationBarHidden;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key toggles the drawer only when nothing, such as the guide, sits on the
        // fragment back stack.
        if (keyCode == KeyEvent.KEYCODE_MENU && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            toggleMenu();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setFirstLaunch(boolean firstLaunch) {
        this.firstLaunch = firstLaunch;
    }

    /**
     * The fragment shown in the main container: the player, or a page opened over it.
     */
    public MainFragment getCurrentFragment() {
        return (MainFragment) getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /**
     * The guide covers the whole screen; its button goes back, which pops it off the back stack.
     */
    public void showGuide() {
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new GuideFragment(), GuideFragment.class.getSimpleName())
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }
}
