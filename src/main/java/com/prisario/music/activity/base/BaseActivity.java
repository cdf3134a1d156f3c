package com.prisario.music.activity.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.core.view.WindowCompat;

import com.prisario.base.activity.BActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.core.AudioController;
import app.dialog.ArtworkManageDialog;
import app.settings2.RingtoneHelper;
import app.theme.ThemeManager;
import app.util.ScreenUtil;
import base.PlaybackListener;
import executor.BackgroundExecutor;
import jalnetor.EdgeLightingManager;
import jalnetor.EdgeRefreshListener;
import progress.ProgressDialogs;
import dialog.AppDialog;
import mp3player.theme.music.player.R;
import task.TaskRunner;
import theme.ThemeColors;
import theme.ThemeListener;
import util.StatusBarUtil;

/**
 * Base of the app's screens. It inflates getLayoutId, calls the build hooks in order, and turns
 * the player's callbacks (AudioController listener), events (dispatchEvent) and skin changes
 * (ThemeManager) into the hooks the screens override. Background loads run prepareData off the
 * main thread and hand the result to onDataLoaded.
 */
public abstract class BaseActivity extends BActivity implements PlaybackListener, ThemeListener {
    /**
     * Request code of the launcher that opens the song picker for a new playlist.
     */
    private static final int REQUEST_PICK_MUSIC = 100;

    /**
     * The inflated getLayoutId, set as the content view.
     */
    protected View contentView;
    protected boolean isLandscape;

    private boolean resumed;
    private boolean translucentBar;
    private Object lastLoadParam;
    /**
     * Counts loads, so only the result of the latest one reaches onDataLoaded.
     */
    private int loadSequence;
    /**
     * Tasks waiting for onResume, by name: a newer task of the same name replaces the waiting one.
     */
    private final Map<String, TaskRunner.NamedTask> pendingTasks = new LinkedHashMap<>();
    private EdgeRefreshListener edgeListener;

    private final ActivityResultLauncher<MusicSet> pickMusicLauncher = registerForActivityResult(
            new ActivityResultContract<MusicSet, Boolean>() {
                @Override
                public Intent createIntent(Context context, MusicSet set) {
                    // By name, so the base does not depend on the picker screen's own classes.
                    Intent intent = new Intent().setClassName(context, "com.prisario.music.activity.ActivityMusicSelect");
                    intent.putExtra("KEY_MUSIC_SET", set);
                    return intent;
                }

                @Override
                public Boolean parseResult(int resultCode, Intent intent) {
                    return resultCode == Activity.RESULT_OK;
                }
            }, result -> {
                // The picker saves the songs and announces the change through AudioController.
            });

    protected abstract int getLayoutId();

    /**
     * Runs before the views are built, after the window exists. Returning true ends the screen
     * at once (a missing extra, a shortcut already handled).
     */
    protected boolean onPreCreate(Bundle savedInstanceState) {
        return false;
    }

    /**
     * Binds the views of contentView. savedInstanceState is null on a fresh start.
     */
    protected void initView(View view, Bundle savedInstanceState) {
    }

    /**
     * Runs after initView, when the views are bound.
     */
    protected void initData() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isLandscape = ScreenUtil.isLandscape(getResources().getConfiguration());
        if (onPreCreate(savedInstanceState)) {
            finish();
            return;
        }
        if (isTitleBarEnabled()) {
            setupStatusBar(savedInstanceState);
        }
        setContentView(createContentView());
        initView(contentView, savedInstanceState);
        initData();
        if (supportsEdit()) {
            onEditModeChanged(true);
            edgeListener = new EdgeRefreshListener(this);
            EdgeLightingManager.getInstance().addListener(edgeListener);
        }
        AudioController.getInstance().addListener(this);
        applyTheme();
        // Posted, so it runs once the first layout pass and the queued fragment transactions are done.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                if (!isDestroyed()) {
                    onContentReady();
                }
            }
        });
    }

    /**
     * Inflates getLayoutId into contentView; getLayoutId may depend on isLandscape.
     */
    protected View createContentView() {
        contentView = getLayoutInflater().inflate(getLayoutId(), null);
        return contentView;
    }

    /**
     * Builds the content again (for example for the other orientation) and re-applies the skin.
     */
    public void reloadContent(Bundle savedInstanceState) {
        setContentView(createContentView());
        initView(contentView, savedInstanceState);
        applyTheme();
    }

    /**
     * Called once the content has been laid out; lists call it again when their data is shown.
     */
    public void onContentReady() {
    }

    /**
     * Called when the orientation flips, for screens that handle the change themselves (the
     * manifest's configChanges). isLandscape already holds the new value.
     */
    protected void onDisplayModeChanged(boolean landscape) {
    }

    /**
     * Called on onStart (false) and onStop (true).
     */
    public void onHiddenChanged(boolean hidden) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean landscape = ScreenUtil.isLandscape(newConfig);
        if (landscape != isLandscape) {
            isLandscape = landscape;
            onDisplayModeChanged(landscape);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        onHiddenChanged(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Back from the write-settings screen: a ringtone that waited for the grant is set now.
        RingtoneHelper.handlePendingRingtone();
        List<TaskRunner.NamedTask> tasks = new ArrayList<>(pendingTasks.values());
        pendingTasks.clear();
        for (TaskRunner.NamedTask task : tasks) {
            task.run();
        }
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        onHiddenChanged(true);
    }

    @Override
    protected void onDestroy() {
        AudioController.getInstance().removeListener(this);
        if (edgeListener != null) {
            EdgeLightingManager.getInstance().removeListener(edgeListener);
        }
        pendingTasks.clear();
        AppDialog.dismissAll(this);
        super.onDestroy();
    }

    /**
     * The root screen (the main screen) goes to the background on Back instead of closing, so
     * the app is left the way the launcher left it.
     */
    protected boolean isRootActivity() {
        return false;
    }

    /**
     * Screens that the user drags away close without the window's exit animation.
     */
    public boolean isSwipeEnabled() {
        return false;
    }

    /**
     * Whether the base styles the window from the skin: system bars and the skin background.
     * A screen that draws its own window (the lock screen) returns false.
     */
    protected boolean isTitleBarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        if (isRootActivity() && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            moveTaskToBack(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (isSwipeEnabled()) {
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Screens whose rows can be edited (edge lighting) return true: they are put in edit mode once
     * built, and hear loadEdges when the stored edge colours change.
     */
    public boolean supportsEdit() {
        return false;
    }

    public void onEditModeChanged(boolean editMode) {
    }

    /**
     * The stored edge colours changed (EdgeLightingManager.notifyRefresh).
     */
    public void loadEdges() {
    }

    /**
     * Runs the task now when the screen is resumed (or whenResumed is false), otherwise at the next
     * onResume. A waiting task of the same name is replaced.
     */
    public void postTask(TaskRunner.NamedTask task, boolean whenResumed) {
        if (resumed || !whenResumed) {
            task.run();
        } else {
            pendingTasks.put(task.getName(), task);
        }
    }

    /**
     * Runs prepareData(param) off the main thread, then onDataLoaded(param, data) on it. Only the
     * latest load is delivered, and nothing after the screen is destroyed.
     */
    public void loadData(final Object param) {
        lastLoadParam = param;
        final int sequence = ++loadSequence;
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final Object data = prepareData(param);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (sequence == loadSequence && !isDestroyed()) {
                            onDataLoaded(param, data);
                        }
                    }
                });
            }
        });
    }

    /**
     * Loads again with the parameter of the last load.
     */
    public void reloadData() {
        loadData(lastLoadParam);
    }

    /**
     * Background work of a load; runs on a worker thread.
     */
    protected Object prepareData(Object param) {
        return null;
    }

    protected void onDataLoaded(Object param, Object data) {
    }

    /**
     * Songs shown here were deleted or removed from the library (app.music.action.DeleteAction):
     * the screen loads its data again.
     */
    public void onMusicDeleted() {
        reloadData();
    }

    /**
     * Shows or closes the waiting dialog.
     */
    public void setLoading(boolean loading) {
        if (loading) {
            ProgressDialogs.show(this, getString(R.string.common_loading));
        } else {
            AppDialog.dismissAll(this);
        }
    }

    /**
     * Launchers by request code; 100 opens the song picker for a (new) playlist.
     */
    public ActivityResultLauncher getResultLauncher(int requestCode) {
        return requestCode == REQUEST_PICK_MUSIC ? pickMusicLauncher : null;
    }

    /**
     * Hides the keyboard when the host's page (tab) changes, since the focused field went with it.
     */
    public void onPageChanged() {
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Sends an event to every player listener, the open screens included.
     */
    public void postEvent(Object event) {
        AudioController.getInstance().dispatchEvent(event);
    }

    // ---- player callbacks (AudioController listener) ----

    @Override
    public void onMusicChanged(Music music) {
        onPlayingMusicChanged(music);
    }

    public void onPlayingMusicChanged(Music music) {
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
    }

    @Override
    public void onPlayModeChanged() {
        refreshIcons();
    }

    /**
     * Play mode icons.
     */
    public void refreshIcons() {
    }

    @Override
    public void onPositionChanged(int position) {
        updateProgress(position);
    }

    public void updateProgress(int position) {
    }

    @Override
    public void onQueueChanged() {
        updateQueueView();
    }

    /**
     * The queue or the library changed.
     */
    public void updateQueueView() {
    }

    @Override
    public void onEvent(Object event) {
    }

    /**
     * The artwork dialog starts the gallery (10), the crop (11) and the web search, which crops
     * as 12: their results come back to whichever screen showed it, or to the search page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArtworkManageDialog.handleActivityResult(this, requestCode, resultCode, data);
    }

    // ---- permissions ----

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        if (!granted.isEmpty()) {
            onPermissionsGranted(requestCode, granted);
        }
        if (!denied.isEmpty()) {
            onPermissionsDenied(requestCode, denied);
        }
    }

    public void onPermissionsGranted(int requestCode, List<String> permissions) {
    }

    public void onPermissionsDenied(int requestCode, List<String> permissions) {
    }

    // ---- skin ----

    /**
     * Applies the current skin, as a skin change would.
     */
    protected void applyTheme() {
        onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
    }

    /**
     * The skin changed (or is applied the first time): window, system bars, then every tagged
     * view of the content through applyThemeToView.
     */
    @Override
    public void onThemeChanged(ThemeColors colors) {
        if (isTitleBarEnabled()) {
            applyStatusBarTheme(colors);
            applyNavigationBarTheme(colors);
            applyBackground(colors);
        }
        if (contentView != null) {
            if (isStatusBarFitted(colors)) {
                contentView.setPadding(contentView.getPaddingLeft(), ScreenUtil.getStatusBarHeight(this),
                        contentView.getPaddingRight(), contentView.getPaddingBottom());
            }
            ThemeManager.getInstance().applyTheme(contentView, colors, this);
        }
    }

    /**
     * ThemeManager's entry for a tagged view; screens override applyThemeToView.
     */
    @Override
    public final boolean applyTheme(ThemeColors colors, Object tag, View view) {
        return applyThemeToView(colors, tag, view);
    }

    /**
     * Styles one tagged view; true when handled, false to leave it to the default styler.
     */
    public boolean applyThemeToView(ThemeColors colors, Object tag, View view) {
        return false;
    }

    /**
     * Restyles the system bars for the current skin (the main screen's fragments call it when
     * they take over the window).
     */
    public void initWindow() {
        if (isTitleBarEnabled()) {
            ThemeColors colors = ThemeManager.getInstance().getCurrentTheme();
            applyStatusBarTheme(colors);
            applyNavigationBarTheme(colors);
        }
    }

    /**
     * Lays the window out under the status bar; the layouts keep a status_bar_space view for it.
     */
    protected void setupStatusBar(Bundle savedInstanceState) {
        ThemeColors colors = ThemeManager.getInstance().getCurrentTheme();
        StatusBarUtil.setBarStyle(this, isLightStatusBar(colors), getStatusBarColor(colors),
                isLightNavigationBar(colors), getNavigationBarColor(colors));
        translucentBar = true;
        if (isNavigationBarHidden()) {
            StatusBarUtil.hideNavigationBar(this);
        }
    }

    /**
     * Whether setupStatusBar laid the window out under the bars.
     */
    public boolean isTranslucentBar() {
        return translucentBar;
    }

    /**
     * Returns false when the screen keeps the bar as it set it up.
     */
    protected boolean applyStatusBarTheme(ThemeColors colors) {
        StatusBarUtil.setStatusBarColor(this, getStatusBarColor(colors), isLightStatusBar(colors));
        return true;
    }

    protected boolean applyNavigationBarTheme(ThemeColors colors) {
        if (isNavigationBarHidden()) {
            StatusBarUtil.hideNavigationBar(this);
            return true;
        }
        Window window = getWindow();
        window.setNavigationBarColor(getNavigationBarColor(colors));
        WindowCompat.getInsetsController(window, window.getDecorView()).setAppearanceLightNavigationBars(isLightNavigationBar(colors));
        return true;
    }

    protected int getStatusBarColor(ThemeColors colors) {
        return Color.TRANSPARENT;
    }

    public int getNavigationBarColor(ThemeColors colors) {
        return colors.getBackgroundColor();
    }

    /**
     * True asks for dark status bar icons.
     */
    protected boolean isLightStatusBar(ThemeColors colors) {
        return colors.isLightTheme();
    }

    public boolean isLightNavigationBar(ThemeColors colors) {
        return colors.isLightTheme() && !colors.isImageTheme();
    }

    public boolean isNavigationBarHidden() {
        return false;
    }

    /**
     * Whether the current skin is light (dark text and icons), for dialogs that follow the screen.
     */
    public boolean isLightTheme() {
        return ThemeManager.getInstance().getCurrentTheme().isLightTheme();
    }

    /**
     * Pads the content below the status bar, for layouts without a status_bar_space view.
     */
    protected boolean isStatusBarFitted(ThemeColors colors) {
        return false;
    }

    /**
     * Window background: the skin (or getDefaultBackgroundColor) with getMaskColor laid over it.
     */
    private void applyBackground(ThemeColors colors) {
        if (!shouldApplySkin(colors)) {
            return;
        }
        Drawable background = isSkinFromTheme(colors) ? colors.createBackgroundDrawable() : null;
        if (background == null) {
            background = new ColorDrawable(getDefaultBackgroundColor(colors));
        }
        int maskColor = getMaskColor(colors);
        if (maskColor != 0) {
            background = new LayerDrawable(new Drawable[]{background, new ColorDrawable(maskColor)});
        }
        getWindow().setBackgroundDrawable(background);
    }

    protected boolean shouldApplySkin(ThemeColors colors) {
        return true;
    }

    /**
     * False paints getDefaultBackgroundColor instead of the skin's picture or gradient.
     */
    protected boolean isSkinFromTheme(ThemeColors colors) {
        return true;
    }

    protected int getDefaultBackgroundColor(ThemeColors colors) {
        return colors.getBackgroundColor();
    }

    /**
     * A colour laid over the skin; 0 for none.
     */
    protected int getMaskColor(ThemeColors colors) {
        return 0;
    }
}
