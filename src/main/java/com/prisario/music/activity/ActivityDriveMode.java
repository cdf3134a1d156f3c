/*
 * Shows a drive-mode player screen with large controls for the current song, play state, play
 * modes and position. start opens the warning screen instead while the drive-warning preference is
 * set. initView binds the views, then replays the current music, play state, mode icons and
 * position, so the screen matches the player before any callback arrives. Dragging the seek bar
 * seeks right away; updateProgress leaves the bar alone while it is pressed, and releasing it
 * resyncs the bar to the player's position.
 */
package com.prisario.music.activity;

import app.core.AudioController;
import app.core.MusicSupport;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import playmode.PlayModeFactory;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.SeekBar;
import com.lb.library.AndroidUtil;

import mp3player.theme.music.player.R;

import util.ActivityThemeHelper;
import util.StringUtils;
import util.ToastUtil;
import util.ColorUtil2;

import app.settings2.MusicPreferences;
import app.settings2.AppUtils;
import app.settings2.PulseAnimator;

import theme.ThemeColors;
import app.theme.ThemeManager;

public class ActivityDriveMode extends BaseActivity implements View.OnClickListener, SeekBar.SeekBarListener {
    private ImageView favoriteButton;
    private ImageView leftButton;
    private ImageView rightButton;
    private TextView titleView;
    private TextView artistView;
    private ImageView playPauseButton;
    private SeekBar progressBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    /**
     * The song shown last, used to tell a track change from a refresh of the same track and as the
     * target of the favorite button.
     */
    private Music currentMusic;

    public static void start(Context context) {
        if (MusicPreferences.getInstance().isDriveWarning()) {
            AndroidUtil.start(context, ActivityDriveRemind.class);
        } else {
            AndroidUtil.start(context, ActivityDriveMode.class);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        updateProgress(AudioController.getInstance().getCurrentPosition());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onPlayingMusicChanged(Music music) {
        super.onPlayingMusicChanged(music);
        // When StringUtils.isEqual reports the same music, only the labels, duration and favorite
        // state are refreshed; progress resets to 0 only for a different song.
        boolean sameMusic = StringUtils.isEqual(currentMusic, music);
        currentMusic = music;
        titleView.setText(music.getTitle());
        artistView.setText(music.getArtist());
        favoriteButton.setSelected(music.isFavorite());
        if (!sameMusic) {
            progressBar.setProgress(0);
            currentTimeView.setText(MusicSupport.formatTime(0L));
        }
        totalTimeView.setText(MusicSupport.formatTime(music.getDuration()));
        progressBar.setMax(music.getDuration());
        // Id -1 disables seeking for that entry.
        progressBar.setEnabled(music.getId() != -1);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            AudioController.getInstance().seekTo(progress, false);
        }
    }

    @Override
    public boolean applyThemeToView(ThemeColors colorConfig, Object tag, View view) {
        if ("favorite".equals(tag)) {
            // Favorite icon: the theme's icon color when unselected, a fixed color when selected.
            ImageViewCompat.setImageTintList(favoriteButton, ColorUtil2.createSelectedColorList(colorConfig.getIconColor(), -42406));
            return true;
        }
        return super.applyThemeToView(colorConfig, tag, view);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.drive_mode_close) {
            onBackPressed();
        } else if (id == R.id.drive_mode_favorite) {
            Music music = currentMusic;
            // A missing song or an id of 0 or below shows a toast instead of toggling; the pulse
            // plays only when toggleFavorite returns true.
            if (music == null || music.getId() <= 0) {
                ToastUtil.show(this, R.string.list_is_empty);
            } else {
                if (AudioController.getInstance().toggleFavorite(currentMusic)) {
                    PulseAnimator.getInstance().startPulse(v);
                }
            }
        } else if (id == R.id.drive_mode_left) {
            // The left and right buttons each set the next mode that PlayModeFactory returns for
            // their side.
            AudioController.getInstance().setAudioMode(PlayModeFactory.nextLeftMode());
        } else if (id == R.id.drive_mode_next) {
            AudioController.getInstance().next();
        } else if (id == R.id.drive_mode_play_pause) {
            AudioController.getInstance().playOrPause();
        } else if (id == R.id.drive_mode_previous) {
            AudioController.getInstance().previous();
        } else if (id == R.id.drive_mode_queue) {
            ActivityQueueList.launch(this);
        } else if (id == R.id.drive_mode_right) {
            AudioController.getInstance().setAudioMode(PlayModeFactory.nextRightMode());
        }
    }

    @Override
    protected void initView(View view, Bundle bundle) {
        titleView = view.findViewById(R.id.drive_mode_title);
        artistView = view.findViewById(R.id.drive_mode_artist);
        playPauseButton = view.findViewById(R.id.drive_mode_play_pause);
        leftButton = view.findViewById(R.id.drive_mode_left);
        rightButton = view.findViewById(R.id.drive_mode_right);
        favoriteButton = view.findViewById(R.id.drive_mode_favorite);
        view.findViewById(R.id.drive_mode_close).setOnClickListener(this);
        view.findViewById(R.id.drive_mode_queue).setOnClickListener(this);
        view.findViewById(R.id.drive_mode_previous).setOnClickListener(this);
        view.findViewById(R.id.drive_mode_next).setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        progressBar = view.findViewById(R.id.drive_mode_progress_sk);
        progressBar.setOnSeekBarChangeListener(this);
        currentTimeView = view.findViewById(R.id.drive_mode_curr_time);
        totalTimeView = view.findViewById(R.id.drive_mode_total_time);
        // Replayed by hand so the screen shows the current state right away, not only after the
        // next player event.
        onPlayingMusicChanged(AudioController.getInstance().getCurrentMusic());
        onPlayStateChanged(AudioController.getInstance().isPlaying());
        refreshIcons();
        updateProgress(AudioController.getInstance().getCurrentPosition());
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        super.onPlayStateChanged(isPlaying);
        playPauseButton.setSelected(isPlaying);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_drive_mode;
    }

    @Override
    protected boolean onPreCreate(Bundle bundle) {
        // Applies the theme helper and keeps the screen on before the base class creates the view.
        ActivityThemeHelper.apply(this);
        AppUtils.setKeepScreenOn(this, true);
        return super.onPreCreate(bundle);
    }

    @Override
    public void refreshIcons() {
        ThemeColors colorConfig = ThemeManager.getInstance().getCurrentTheme();
        PlayModeFactory.updateLeftButton(leftButton, colorConfig.isLightTheme());
        PlayModeFactory.updateRightButton(rightButton);
    }

    @Override
    public void updateProgress(int position) {
        currentTimeView.setText(MusicSupport.formatTime(position));
        // Skipped while the user holds the bar so playback updates do not fight the drag; the time
        // label still updates.
        if (!progressBar.isPressed()) {
            progressBar.setProgress(position);
        }
    }
}
