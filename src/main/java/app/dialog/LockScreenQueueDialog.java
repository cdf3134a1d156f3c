/*
 * Full-screen immersive dialog that lists the playback queue, with the current track's cover and a
 * position counter. It registers with AudioController as a PlaybackListener when the view is
 * created and unregisters when the view is destroyed. Of the callbacks, only onQueueChanged and
 * onMusicChanged do work: they refill the QueueAdapter and refresh the counter and artwork. Row
 * clicks come back through onItemClick and become AudioController calls that remove a track,
 * toggle a favorite or jump to a track.
 */
package app.dialog;

import app.core.AudioController;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lockscreen.QueueAdapter;

import artwork.ArtworkTarget;

import background.BackgroundHelper;

import base.PlaybackListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.prisario.base.activity.BaseDialogFragment;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import listener.ItemClickListener;

import mp3player.theme.music.player.R;

import theme.ThemeColors;

import ui.image.MusicImageLoader;

import util.DensityUtil;
import app.util.ScreenUtil;
import util.StatusBarUtil;

import app.settings2.PulseAnimator;

import java.util.List;

public class LockScreenQueueDialog extends BaseDialogFragment<BaseActivity>
        implements ItemClickListener, PlaybackListener {

    private ImageView imageView;
    private TextView countText;
    private RecyclerView recyclerView;
    private QueueAdapter queueAdapter;
    /**
     * Kept so onViewCreated can scroll to the playing row once the queue is loaded.
     */
    private LinearLayoutManager layoutManager;

    public static LockScreenQueueDialog newInstance() {
        return new LockScreenQueueDialog();
    }

    /**
     * Builds the "(n/total)" counter from AudioController; for example, index 2 in a queue of 5
     * becomes "(3/5)". With an empty queue the index is shown unchanged, because the increment
     * only happens when total is above zero.
     */
    private void updateCountText() {
        int displayIndex = AudioController.getInstance().getCurrentIndex();
        int totalCount = AudioController.getInstance().getQueueCount();
        if (totalCount > 0) displayIndex++; // Convert to 1-based index
        countText.setText("(" + displayIndex + "/" + totalCount + ")");
    }

    /**
     * Called by AudioController on track change and once from onViewCreated for the initial state;
     * the counter and highlighted row are updated before the artwork load starts.
     */
    @Override
    public void onMusicChanged(Music music) {
        updateCountText();
        queueAdapter.setPlayingMusic(music);
        // Glide is started only while the activity is alive, so a late callback updates just the
        // counter and adapter.
        if (!MusicImageLoader.isActivityDestroyed(activity)) {
            // 60 dp is converted to pixels for the current density; the cover is decoded at that
            // square size and center-cropped.
            int size = DensityUtil.dp2px(activity, 60.0f);
            Glide.with(activity)
                    .load(MusicImageLoader.getCoverKey(music))
                    .override(size, size)
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .centerCrop()
                    .into(new ArtworkTarget(imageView));
        }
    }

    @Override
    public void onEvent(Object state) {
        // No-op
    }

    /**
     * Reloads the adapter from AudioController's current list, then refreshes the counter so both
     * reflect the same queue.
     */
    @Override
    public void onQueueChanged() {
        List<Music> musicList = AudioController.getInstance().getMusicList(false);
        queueAdapter.setItems(musicList);
        updateCountText();
    }

    @Override
    public void onPlayStateChanged(boolean shuffle) {
        // No-op
    }

    @Override
    public void onPositionChanged(int position) {
        // No-op
    }

    @Override
    public void onPlayModeChanged() {
        // No-op
    }

    @Override
    protected Drawable createBackground() {
        return new ColorDrawable(-7829368);
    }

    /**
     * The system bars are styled through StatusBarUtil only when the base class asks for it, then
     * hidden. On Android P and later the layout may extend into display cutouts on the short
     * edges.
     */
    @Override
    protected void configureWindow(Dialog dialog, Window window) {
        if (shouldStyleSystemBars()) {
            StatusBarUtil.applySystemBars(window, getStatusBarColor(), getNavigationBarColor(),
                    isLightStatusBar(), isLightNavigationBar(), isNavigationBarTranslucent());
        }
        // Immersive sticky full screen with the navigation bar hidden
        window.getDecorView().setSystemUiVisibility(7170);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(params);
        }
    }

    @Override
    protected float getDimAmount() {
        return 0.6f;
    }

    /**
     * Landscape uses 72% of screen height and portrait uses 60% of screen width. For example, a
     * 1080 px wide portrait screen gives 648, and a 1080 px tall landscape screen gives 777 after
     * truncation.
     */
    @Override
    protected int getMaxHeight(Configuration configuration) {
        return (int) (ScreenUtil.isLandscape(configuration) ? ScreenUtil.getScreenHeight(activity) * 0.72f : ScreenUtil.getScreenWidth(activity) * 0.6f);
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    public void onThemeChanged(ThemeColors colors) {
        // No-op
    }

    /**
     * Inflated without a parent. The back view only dismisses, and the dialog itself is the
     * adapter's click listener, so row clicks reach onItemClick.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_lock_screen_queue, null);
        view.findViewById(R.id.dialog_back).setOnClickListener(v -> dismiss());
        BackgroundHelper.applyBackground((ImageView) view.findViewById(R.id.dialog_background));
        imageView = view.findViewById(R.id.dialog_image);
        countText = view.findViewById(R.id.dialog_count);
        recyclerView = view.findViewById(R.id.dialog_recycler);

        layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        queueAdapter = new QueueAdapter(activity, inflater);
        recyclerView.setAdapter(queueAdapter);
        queueAdapter.setOnItemClickListener(this);
        return view;
    }

    /**
     * Registers for playback events first, then replays the current state by calling the listener
     * methods directly. onQueueChanged runs before onMusicChanged so the adapter holds the list
     * before the playing item is marked.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AudioController.getInstance().addListener(this);
        onQueueChanged();
        onMusicChanged(AudioController.getInstance().getCurrentMusic());

        // Scrolls only when the index names an existing row, so a negative index or one past the
        // loaded list is ignored.
        int currentIndex = AudioController.getInstance().getCurrentIndex();
        if (currentIndex >= 0 && currentIndex < queueAdapter.getItemCount()) {
            layoutManager.scrollToPosition(currentIndex);
        }
    }

    /**
     * Unregisters before the base teardown, pairing with addListener in onViewCreated so
     * AudioController stops calling into views that are gone.
     */
    @Override
    public void onDestroyView() {
        AudioController.getInstance().removeListener(this);
        super.onDestroyView();
    }

    /**
     * Dispatches on the clicked child view's id. The remove and favorite buttons act on that row;
     * any other view plays the row at position through setMusicList with a null list.
     */
    @Override
    public void onItemClick(final Object music, final View view, final int position) {
        if (view.getId() == R.id.music_item_remove) {
            AudioController.getInstance().removeMusicAt(position);
            return;
        }
        if (view.getId() == R.id.music_item_favorite) {
            // The pulse animation plays only when toggleFavorite returns true.
            if (AudioController.getInstance().toggleFavorite((Music) music)) {
                PulseAnimator.getInstance().startPulse(view);
            }
            return;
        }
        AudioController.getInstance().setMusicList(null, position);
    }
}
