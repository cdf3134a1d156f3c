package base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewStub;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.MusicSetBindable;
import com.prisario.music.view.index.RecyclerLocationView;

import app.core.AudioController;
import app.fragment.BaseFragment;
import app.theme.ThemeManager;
import mp3player.theme.music.player.R;
import theme.ThemeColors;
import theme.ThemeListener;

/**
 * Base of the app's screen fragments. While its view exists it listens to the player and turns
 * the callbacks, events and skin changes into the hooks below; background loads run loadData off
 * the main thread and hand the result to onDataLoaded (through BaseFragment's runInBackground).
 */
public abstract class MainFragment extends BaseFragment<BaseActivity> implements PlaybackListener, ThemeListener {
    /**
     * Posts to the main thread.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The view exists: listen to the player and apply the current skin.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AudioController.getInstance().addListener(this);
        onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
        // A view made while a track is loaded shows it at once, not at the next track change.
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
    }

    @Override
    public void onDestroyView() {
        AudioController.getInstance().removeListener(this);
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        onVisibilityChanged(!hidden);
    }

    /**
     * Called when the fragment is shown or hidden in its container.
     */
    protected void onVisibilityChanged(boolean visible) {
    }

    // ---- background loads ----

    /**
     * Loads again; loadData gets a null parameter.
     */
    public void reloadData() {
        runInBackground(null);
    }

    @Override
    protected Object doInBackground(Object data) {
        return loadData(data);
    }

    @Override
    protected void onPostResult(Object data, Object result) {
        onDataLoaded(data, result);
    }

    /**
     * Background work of a load; runs on a worker thread.
     */
    protected Object loadData(Object param) {
        return null;
    }

    protected void onDataLoaded(Object param, Object data) {
    }

    // ---- player callbacks ----

    @Override
    public void onMusicChanged(Music music) {
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        setPlaying(playing);
    }

    public void setPlaying(boolean playing) {
    }

    @Override
    public void onPositionChanged(int position) {
        updateProgress(position);
    }

    public void updateProgress(int progress) {
    }

    @Override
    public void onPlayModeChanged() {
        updateModeButtons();
    }

    /**
     * Play mode buttons and menus.
     */
    public void updateModeButtons() {
    }

    @Override
    public void onQueueChanged() {
        reload();
    }

    /**
     * The queue or the library changed.
     */
    public void reload() {
    }

    @Override
    public void onEvent(Object event) {
    }

    /**
     * For control bars, once their views exist: shows the current song and position at once
     * instead of waiting for the next change.
     */
    protected void onControlViewCreated() {
        AudioController controller = AudioController.getInstance();
        onMusicChanged(controller.getCurrentMusic());
        updateProgress(controller.getCurrentPosition());
    }

    // ---- skin ----

    /**
     * Styles every tagged view of the fragment through applyViewTheme.
     */
    @Override
    public void onThemeChanged(ThemeColors colors) {
        if (rootView != null) {
            ThemeManager.getInstance().applyTheme(rootView, colors, this);
        }
    }

    /**
     * ThemeManager's entry for a tagged view; fragments override applyViewTheme.
     */
    @Override
    public final boolean applyTheme(ThemeColors colors, Object tag, View view) {
        return applyViewTheme(colors, tag, view);
    }

    /**
     * Styles one tagged view; true when handled, false to leave it to the default styler.
     */
    public boolean applyViewTheme(ThemeColors colors, Object tag, View view) {
        return false;
    }

    // ---- host hand-offs ----

    /**
     * The host hands over its floating button and location view; a fragment with a list binds
     * them, a parent passes them on to its current child. By default there is nothing to show.
     */
    public void onIndexChanged(MusicSetBindable bindable, RecyclerLocationView locationView) {
    }

    /**
     * The host's "more" button; a fragment without a menu ignores it.
     */
    public void showMenu(View anchor) {
    }

    /**
     * Shows the layout's empty state (layout_list_empty, inflated when it is a stub).
     */
    public void showEmptyView() {
        View emptyView = rootView == null ? null : rootView.findViewById(R.id.layout_list_empty);
        if (emptyView instanceof ViewStub) {
            emptyView = ((ViewStub) emptyView).inflate();
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }
}
