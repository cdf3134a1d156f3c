/*
 * Player control panel that binds the current Music to title, artist, time labels and a seek bar,
 * and forwards button presses to the AudioController singleton. initViews finds the views in
 * fragment_main_control_2, wires click and seek listeners, then calls initExtraViews and
 * onControlViewCreated for subclass additions. onMusicChanged stores the track in currentMusic,
 * which onProgressChanged and updateProgress read to decide whether seeking and live progress
 * apply. applyViewTheme handles several attribute keys itself and passes the rest to the parent,
 * and onThemeChanged reapplies the theme across the root view.
 */
package app.fragment2;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import app.core.AudioController;
import app.core.MusicSupport;

import com.prisario.music.activity.MainTestActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.panel.SlidingBannerLayout;
import com.prisario.music.view.panel.SlidingUpPanelLayout;
import com.lb.library.AndroidUtil;

import base.MainFragment;

import theme.ThemeColorUtil;
import theme.ThemeColors;
import app.theme.ThemeManager;

import mp3player.theme.music.player.R;

import util.ColorUtil2;
import util.ColorUtil;
import util.ViewUtil;

public abstract class MainControlFragment extends MainFragment implements View.OnClickListener, SeekBar.SeekBarListener {
    protected ImageView albumView;
    protected ImageView leftView;
    protected ImageView playPauseView;
    protected ImageView rightView;
    protected TextView titleView;
    protected TextView artistView;
    protected TextView currentTimeView;
    protected TextView totalTimeView;
    protected ImageView previousView;
    protected ImageView nextView;
    protected SeekBar progressBar;
    /**
     * Last non-null track passed to onMusicChanged; while it is null, updateProgress shows an
     * empty bar.
     */
    protected Music currentMusic;

    @Override
    public void onMusicChanged(Music music) {
        // Null is ignored, so the previous track's details stay on screen.
        if (music == null) {
            return;
        }
        // The bar's max is the track duration, so progress values from updateProgress and seekTo
        // share its units.
        progressBar.setMax(music.getDuration());
        totalTimeView.setText(MusicSupport.formatTime(music.getDuration()));
        // Non-seekable tracks get a disabled bar reset to 0, and updateProgress keeps it there.
        if (!music.isSeekable()) {
            progressBar.setEnabled(false);
            progressBar.setProgress(0);
        } else {
            progressBar.setEnabled(true);
        }
        leftView.setSelected(music.isFavorite());
        titleView.setText(music.getTitle());
        artistView.setText(music.getArtist());
        currentMusic = music;
        // The subclass hook runs last, after the shared views and currentMusic are updated.
        onMusicBound(music);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_control_2;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek, so setProgress calls from updateProgress do not loop back into
        // seekTo; tracks with id -1 never seek.
        if (fromUser && currentMusic != null && currentMusic.getId() != -1) {
            AudioController.getInstance().seekTo(progress, false);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        progressBar = rootView.findViewById(R.id.main_control_progress);
        progressBar.setOnSeekBarChangeListener(this);
        albumView = rootView.findViewById(R.id.main_control_album);
        leftView = rootView.findViewById(R.id.main_control_left);
        rightView = rootView.findViewById(R.id.main_control_right);
        playPauseView = rootView.findViewById(R.id.main_control_play_pause);
        titleView = rootView.findViewById(R.id.main_control_title);
        artistView = rootView.findViewById(R.id.main_control_artist);
        currentTimeView = rootView.findViewById(R.id.main_control_curr_time);
        totalTimeView = rootView.findViewById(R.id.main_control_total_time);
        previousView = rootView.findViewById(R.id.main_control_previous);
        nextView = rootView.findViewById(R.id.main_control_next);

        playPauseView.setOnClickListener(this);
        previousView.setOnClickListener(this);
        nextView.setOnClickListener(this);
        rootView.findViewById(R.id.main_control_back).setOnClickListener(this);
        albumView.setOnClickListener(this);
        titleView.setOnClickListener(this);
        artistView.setOnClickListener(this);
        // Consumes every touch on the panel so it does not pass through to views behind it.
        rootView.setOnTouchListener((view, motionEvent) -> true);

        initExtraViews();
        // The initial play/pause selection comes from the controller so the button matches
        // playback when the view is created.
        setPlaying(AudioController.getInstance().isPlaying());
        onControlViewCreated();
    }

    protected abstract void initExtraViews();

    @Override
    public boolean applyViewTheme(ThemeColors themeColors, Object attrType, View view) {
        // Keys are matched as strings; each handled key returns true without calling super, and
        // unknown keys go to MainFragment.
        if ("itemTextColor".equals(attrType)) {
            int color = ThemeColorUtil.getTextColor(isDarkTheme(themeColors));
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(color);
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList(((ImageView) view), ColorStateList.valueOf(color));
                // Only clickable icons get a pressed-state background, so non-interactive icons
                // stay flat.
                if (view.isClickable()) {
                    ViewUtil.setBackground(view, ColorUtil.createPressedDrawable(0, ThemeColorUtil
                            .getPressedColor(isDarkTheme(themeColors))));
                }
            }
            return true;
        } else if ("itemTextExtraColor".equals(attrType)) {
            int color = ThemeColorUtil.getExtraTextColor(isDarkTheme(themeColors));
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(color);
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList(((ImageView) view), ColorStateList.valueOf(color));
                if (view.isClickable()) {
                    ViewUtil.setBackground(view, ColorUtil.createPressedDrawable(0, ThemeColorUtil
                            .getPressedColor(isDarkTheme(themeColors))));
                }
            }
            return true;
        } else if ("bottomRootLayout".equals(attrType)) {
            view.setBackgroundColor(getBackgroundColor(themeColors));
            return true;
        } else if ("seekBar".equals(attrType)) {
            if (view instanceof SeekBar) {
                // The filled part always uses the accent color; only the track and thumb colors
                // switch with isDarkTheme.
                int progressColor = isDarkTheme(themeColors) ? 0x1a000000 : 0x33ffffff;
                int thumbColor = isDarkTheme(themeColors) ? themeColors.getAccentColor() : 0xffffffff;
                ((SeekBar) view).setProgressDrawable(ColorUtil.createProgressDrawable(progressColor, themeColors.getAccentColor(), 4));
                ((SeekBar) view).setThumbColor(thumbColor);
            }
            return true;
        } else if ("favoriteIcon".equals(attrType)) {
            int color = ThemeColorUtil.getTextColor(isDarkTheme(themeColors));
            // A selected-state color list, so the tint follows leftView's selected flag, which
            // onMusicChanged sets from music.isFavorite().
            ImageViewCompat.setImageTintList(((ImageView) view), ColorUtil2.createSelectedColorList(color, 0xffff5a5a));
            if (view.isClickable()) {
                ViewUtil.setBackground(view, ColorUtil.createPressedDrawable(0, ThemeColorUtil.getPressedColor(isDarkTheme(themeColors))));
            }
            return true;
        }
        return super.applyViewTheme(themeColors, attrType, view);
    }

    /**
     * Walks up the parent chain from rootView and collapses the first SlidingUpPanelLayout or
     * SlidingBannerLayout found; does nothing if the top is reached without one.
     */
    protected void collapsePanel() {
        View view = rootView;
        while (view != null) {
            if (view instanceof SlidingUpPanelLayout) {
                ((SlidingUpPanelLayout) view).collapse();
                break;
            } else if (view instanceof SlidingBannerLayout) {
                ((SlidingBannerLayout) view).collapse();
                break;
            } else {
                ViewParent parent = view.getParent();
                if (parent instanceof View) {
                    view = (View) parent;
                } else {
                    break;
                }
            }
        }
    }

    /**
     * Fixed default used for the bottomRootLayout key; subclasses can override it.
     */
    protected int getBackgroundColor(ThemeColors themeColors) {
        return 0x33000000;
    }

    protected boolean isDarkTheme(ThemeColors themeColors) {
        return themeColors.isLightTheme();
    }

    @Override
    public void onThemeChanged(ThemeColors themeColors) {
        ThemeManager.getInstance().applyTheme(rootView, themeColors, this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.main_control_play_pause) {
            AudioController.getInstance().playOrPause();
        } else if (id == R.id.main_control_previous) {
            AudioController.getInstance().previous();
        } else if (id == R.id.main_control_next) {
            AudioController.getInstance().next();
        } else if (id == R.id.main_control_back) {
            collapsePanel();
        } else {
            // Any other view with this listener (album, title, artist) opens MainTestActivity.
            AndroidUtil.start(activity, MainTestActivity.class);
        }
    }

    protected abstract void onMusicBound(Music music);

    @Override
    public void onResume() {
        super.onResume();
        // Reads the position from the controller on resume so the bar and time label are current
        // without waiting for the next update.
        updateProgress(AudioController.getInstance().getCurrentPosition());
    }

    @Override
    public void setPlaying(boolean playing) {
        playPauseView.setSelected(playing);
    }

    @Override
    public void updateProgress(int progress) {
        if (currentMusic != null && currentMusic.isSeekable()) {
            // Skipped while the user presses the bar, so incoming positions do not fight the drag.
            if (!progressBar.isPressed()) {
                progressBar.setProgress(progress);
            }
            currentTimeView.setText(MusicSupport.formatTime(progress));
        } else {
            // With no seekable track bound the bar shows 0 of 100 and the label shows zero;
            // onMusicChanged restores the real max.
            progressBar.setProgress(0);
            progressBar.setMax(100);
            currentTimeView.setText(MusicSupport.formatTime(0L));
        }
    }
}
