package app.base;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import app.core.AudioController;
import app.fragment.BottomSheetFragment;
import app.theme.ThemeManager;
import app.util.ScreenUtil;
import base.PlaybackListener;
import executor.BackgroundExecutor;
import theme.ThemeColors;
import theme.ThemeListener;
import util.DensityUtil;

/**
 * The app's bottom-sheet dialog. While its view exists it listens to the player (song changes and
 * events reach the subclass), styles its tagged views through applyTheme, and tells the subclass
 * when its host pauses (onStateChanged). loadAsync runs loadData off the main thread and hands the
 * result to onDataLoaded.
 */
public abstract class BaseDialog extends BottomSheetFragment<BaseActivity> implements PlaybackListener, ThemeListener {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int padding = getDialogPadding();
        if (padding > 0 && contentView != null) {
            int px = DensityUtil.dp2px(activity, padding);
            contentView.setPadding(px, px, px, px);
        }
        AudioController.getInstance().addListener(this);
        onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
    }

    @Override
    public void onDestroyView() {
        AudioController.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        onStateChanged(false);
    }

    @Override
    public void onPause() {
        onStateChanged(true);
        super.onPause();
    }

    /**
     * The host went to the background (paused true) or came back.
     */
    public void onStateChanged(boolean paused) {
    }

    /**
     * Padding around the content inside the sheet, in dp.
     */
    protected int getDialogPadding() {
        return 0;
    }

    /**
     * Share of the screen width the sheet takes in landscape; it fills the width in portrait.
     */
    protected float getWidthRatio() {
        return 0.5f;
    }

    @Override
    protected int getContentWidth(Configuration configuration) {
        if (ScreenUtil.isLandscape(configuration)) {
            return (int) (ScreenUtil.getScreenWidth(activity) * getWidthRatio());
        }
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /**
     * While a scroller or seek bar inside is touched, the sheet does not take the drag.
     */
    public void setTouching(boolean touching) {
        setTouchInterceptionEnabled(!touching);
    }

    public FragmentManager getDialogFragmentManager() {
        return activity.getSupportFragmentManager();
    }

    /**
     * Runs loadData(tag) off the main thread, then onDataLoaded(tag, data) if the view still
     * exists.
     */
    protected void loadAsync(final Object tag) {
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final Object data = loadData(tag);
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getView() != null) {
                            onDataLoaded(tag, data);
                        }
                    }
                });
            }
        });
    }

    protected Object loadData(Object tag) {
        return null;
    }

    protected void onDataLoaded(Object tag, Object data) {
    }

    // ---- player callbacks ----

    @Override
    public void onMusicChanged(Music music) {
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
    }

    @Override
    public void onPlayModeChanged() {
    }

    @Override
    public void onPositionChanged(int position) {
    }

    @Override
    public void onQueueChanged() {
    }

    @Override
    public void onEvent(Object event) {
    }

    // ---- skin ----

    /**
     * The sheet takes the skin's dialog background; tagged views go through applyTheme.
     */
    @Override
    public void onThemeChanged(ThemeColors colors) {
        if (cornerLayout != null) {
            cornerLayout.setBackground(colors.createDialogBackground());
        }
        if (contentView != null) {
            ThemeManager.getInstance().applyTheme(contentView, colors, this);
        }
    }

    /**
     * Styles one tagged view; true when handled, false to leave it to the default styler.
     */
    @Override
    public boolean applyTheme(ThemeColors colors, Object tag, View view) {
        return false;
    }
}
