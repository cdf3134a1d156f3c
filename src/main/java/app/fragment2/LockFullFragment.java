/*
 * Shows a full-screen lock-screen player: clock and date, track title and artist, album art or a
 * theme background, synced lyrics, a seek bar and playback controls. initViews binds the views,
 * creates the clock with this fragment as its listener, then pulls the current track, play state,
 * position and play modes from AudioController to fill the screen. The callbacks onMusicChanged,
 * updateProgress, setPlaying and updateModeButtons keep it in sync afterwards. The clock runs only
 * between onStart and onStop, and seek-bar drags both seek playback and toggle dragging on a
 * LockActivity host.
 */
package app.fragment2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.music.activity.LockActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;
import com.prisario.music.view.SeekBar;

import mp3player.theme.music.player.R;

import app.core.AudioController;
import app.core.MusicSupport;
import app.dialog.LockScreenQueueDialog;
import app.music.popup.LockQuitPopup;
import app.settings2.MusicPreferences;

import playmode.PlayModeFactory;

import image.AlbumArtLoader;

import base.MainFragment;

import lockscreen.LockScreenClock;
import lockscreen.LockScreenClockListener;

import theme.ThemeColors;
import app.theme.ThemeManager;

import lyric.LyricLoader;

import util.ColorUtil;
import util.DensityUtil;
import util.StringUtils;

import ui.image.MusicImageLoader;

public class LockFullFragment extends MainFragment implements View.OnClickListener, SeekBar.SeekBarListener,
        LockScreenClockListener {

    public static LockFullFragment newInstance() {
        return new LockFullFragment();
    }

    private TextView currentTimeText, totalTimeText, dateText, timeText, titleText, artistText;
    private SeekBar seekBar;
    private ImageView modeLeftButton, modeRightButton, playPauseButton, albumView;
    private LyricView lyricView;
    /**
     * Created in initViews and started or stopped with the fragment's lifecycle; it reports the
     * date and time back through setDateTime.
     */
    private LockScreenClock screenHelper;
    /**
     * Last track shown; onMusicChanged compares against it to decide whether the progress display
     * must reset.
     */
    private Music currentMusic;
    private View lineView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_lock_full;
    }

    @Override
    protected void initViews(View contentView, LayoutInflater layoutInflater, Bundle savedInstanceState) {
        currentTimeText = contentView.findViewById(R.id.lock_curr_time);
        totalTimeText = contentView.findViewById(R.id.lock_total_time);
        seekBar = contentView.findViewById(R.id.lock_progress);
        seekBar.setOnSeekBarChangeListener(this);
        albumView = contentView.findViewById(R.id.lock_play_album);
        timeText = contentView.findViewById(R.id.lock_time);
        dateText = contentView.findViewById(R.id.lock_date);
        titleText = contentView.findViewById(R.id.lock_play_title);
        artistText = contentView.findViewById(R.id.lock_play_artist);
        lyricView = contentView.findViewById(R.id.lock_play_lrc);
        lyricView.setTextSpacing(DensityUtil.dp2px(activity, 24));
        modeLeftButton = contentView.findViewById(R.id.control_mode_left);
        modeRightButton = contentView.findViewById(R.id.control_mode_right);
        playPauseButton = contentView.findViewById(R.id.control_play_pause);
        lineView = contentView.findViewById(R.id.lock_line);
        contentView.findViewById(R.id.control_previous).setOnClickListener(this);
        contentView.findViewById(R.id.control_next).setOnClickListener(this);
        contentView.findViewById(R.id.lock_more).setOnClickListener(this);
        contentView.findViewById(R.id.lock_play_queue).setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        modeLeftButton.setOnClickListener(this);
        modeRightButton.setOnClickListener(this);

        // The time format comes from the lock-time preference, and this fragment receives the
        // clock's updates.
        screenHelper = new LockScreenClock((BaseActivity) activity,
                MusicPreferences.getInstance().getLockTimeFormat());
        screenHelper.setListener(this);
        // onMusicChanged runs first so the seek bar already has the track's duration as its max
        // when updateProgress sets the position.
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
        setPlaying(AudioController.getInstance().isPlaying());
        updateProgress(AudioController.getInstance().getCurrentPosition());
        updateModeButtons();
        applyLyricStyle();
    }

    /**
     * Lyric size and current-line color come from preferences; the null check skips styling when
     * no lyric view was bound.
     */
    private void applyLyricStyle() {
        if (lyricView != null) {
            lyricView.setTextSize(MusicPreferences.getInstance().getLyricTextSize());
            lyricView.setCurrentTextColor(MusicPreferences.getInstance().getLyricColor());
        }
    }

    @Override
    public void setDateTime(String date, String time) {
        dateText.setText(date);
        timeText.setText(time);
        // Example: at a density where 10 dp is 30 px, a date measuring 120 px gives a 150 px wide,
        // 1 px high line with a 30 px left margin and a 4 dp top margin.
        int margin = DensityUtil.dp2px(activity, 10);
        // the line under the date is as wide as the date text plus the margin
        int width = (int) dateText.getPaint().measureText(dateText.getText().toString()) + margin;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, 1);
        params.leftMargin = margin;
        params.topMargin = DensityUtil.dp2px(activity, 4);
        lineView.setLayoutParams(params);
    }

    @Override
    public boolean applyViewTheme(ThemeColors themeColors, Object tag, View view) {
        // Only the view tagged "seekBar" is themed here, with a fixed track color and the accent
        // color for progress and thumb at an 8 dp size; true marks it handled, and every other tag
        // returns false.
        if ("seekBar".equals(tag)) {
            int thumbColor = themeColors.getAccentColor();
            int size = DensityUtil.dp2px(activity, 8);
            SeekBar seekBar = (SeekBar) view;
            seekBar.setProgressDrawable(ColorUtil.createProgressDrawable(0x80FFFFFF, thumbColor, size));
            seekBar.setThumbColor(thumbColor);
            return true;
        } else {
            return false;
        }
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only changes flagged as coming from the user seek playback, so positions pushed in by
        // updateProgress are not sent back to the controller.
        if (fromUser) {
            AudioController.getInstance().seekTo(progress, false);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Start passes true and stop passes false. The two must stay paired so the activity's
        // setting is restored after every drag. Hosts other than LockActivity skip this.
        if (activity instanceof LockActivity) {
            ((LockActivity) activity).setDragDisabled(true);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        if (activity instanceof LockActivity) {
            ((LockActivity) activity).setDragDisabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        // The mode buttons each move to the next mode from their own PlayModeFactory sequence;
        // "more" opens a popup anchored at the clicked view, and the queue opens a dialog in the
        // activity's fragment manager with no tag.
        switch (v.getId()) {
            case R.id.control_play_pause:
                AudioController.getInstance().playOrPause();
                break;
            case R.id.control_previous:
                AudioController.getInstance().previous();
                break;
            case R.id.control_mode_left:
                AudioController.getInstance().setAudioMode(PlayModeFactory.nextLeftMode());
                break;
            case R.id.control_mode_right:
                AudioController.getInstance().setAudioMode(PlayModeFactory.nextRightMode());
                break;
            case R.id.control_next:
                AudioController.getInstance().next();
                break;
            case R.id.lock_more:
                LockQuitPopup popup = new LockQuitPopup((BaseActivity) activity);
                popup.show(v);
                break;
            case R.id.lock_play_queue:
                LockScreenQueueDialog.newInstance().show(((BaseActivity) activity).getSupportFragmentManager(), null);
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The clock runs only while the fragment is started, and onStop halts it.
        screenHelper.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        screenHelper.stop();
    }

    @Override
    public void onMusicChanged(Music music) {
        // Title, artist, seekability, max and total time refresh on every call, but progress
        // resets to zero only for a different track, so re-sending the same track keeps the shown
        // position.
        boolean sameTrack = StringUtils.isEqual(music, currentMusic);
        currentMusic = music;
        titleText.setText(music.getTitle());
        artistText.setText(music.getArtist());
        seekBar.setEnabled(music.isSeekable());
        seekBar.setMax(music.getDuration());
        totalTimeText.setText(MusicSupport.formatTime(music.getDuration()));
        if (!sameTrack) {
            seekBar.setProgress(0);
            currentTimeText.setText(MusicSupport.formatTime(0L));
        }
        // The "lock_background" setting defaults to 1, which shows the track's album art with
        // default_lock as fallback; any other value shows the current theme's background drawable
        // instead.
        if (MusicPreferences.getInstance().getInt("lock_background", 1) == 1) {
            AlbumArtLoader.loadMusicArt(albumView, music, R.drawable.default_lock);
        } else {
            MusicImageLoader.setImageSafely(albumView,
                    ThemeManager.getInstance().getCurrentTheme().createBackgroundDrawable());
        }
        // Lyrics reload on every call, including for the same track.
        LyricLoader.loadLyric(lyricView, music);
    }

    @Override
    public void updateProgress(int progress) {
        if (lyricView != null) {
            lyricView.setCurrentTime(progress);
        }
        // While the user presses the seek bar its thumb is left alone so a drag is not pulled
        // back; the lyric time and time text still update.
        if (!seekBar.isPressed()) {
            seekBar.setProgress(progress);
        }
        currentTimeText.setText(MusicSupport.formatTime(progress));
    }

    @Override
    public void setPlaying(boolean playing) {
        playPauseButton.setSelected(playing);
    }

    @Override
    public void updateModeButtons() {
        // The left button is updated with the false flag; the right button takes only the view.
        PlayModeFactory.updateLeftButton(modeLeftButton, false);
        PlayModeFactory.updateRightButton(modeRightButton);
    }

}
