/*
 * Shows a song's lyrics in a view flipper whose child follows the playback state, and opens a
 * lyric search when the user taps the error views. Four flags set from outside are combined so the
 * lyric view auto-scrolls only when all of them are true: focus, visibility, playing, and the
 * stored auto-scroll preference. State changes arrive through the public listener, which callers
 * register elsewhere. setMusic records the song that a later error click searches for.
 */
package app.playpage;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;
import com.prisario.music.view.viewpager.LoopViewPager;

import mp3player.theme.music.player.R;

import app.event.PlaybackEventHub;

import app.dialog.LyricSearchDialog;
import app.dialog.LyricSettingDialog;

import util.DensityUtil;
import util.ToastUtil;

import app.settings2.MusicPreferences;

public class LyricPage extends BasePage implements View.OnClickListener {
    /**
     * Set from the result of LyricSettingDialog.updateFromPlayerMode each time the lyric view
     * reports new text.
     */
    public boolean hasLyric;
    public LyricView lyricView;
    private boolean autoScroll;
    private boolean focused;
    private boolean playing;
    private boolean visible;
    private Music currentMusic;
    private ViewFlipper lyricFlipper;
    // States 0 and 5 show the first flipper child, state 2 the third, any other the second.
    public final PlaybackEventHub.PlaybackListener statusListener =
            new PlaybackEventHub.PlaybackListener() {
                @Override
                public void onStateChanged(int state) {
                    if (state != 5 && state != 0) {
                        if (state == 2) {
                            lyricFlipper.setDisplayedChild(2);
                        } else {
                            lyricFlipper.setDisplayedChild(1);
                        }
                    } else {
                        lyricFlipper.setDisplayedChild(0);
                    }
                }
            };

    public LyricPage(
            BaseActivity activity,
            LoopViewPager parent,
            boolean tabletMode,
            boolean showCustomizedError) {
        super(activity, parent, R.layout.layout_play_page_lyric);
        lyricFlipper = rootView.findViewById(R.id.lyric_flipper);
        lyricFlipper.setOnClickListener(this);
        View errorIcon = lyricFlipper.findViewById(R.id.lyric_error_icon);
        // Resizes the error views. On a tablet the error icon is 66dp, the network icon 48dp, the
        // gaps 4dp and the text 14sp. Otherwise both icons are 90dp, the gaps 12dp and the text
        // 16sp.
        if (showCustomizedError) {
            ViewGroup.LayoutParams iconParams = errorIcon.getLayoutParams();
            iconParams.width = iconParams.height = DensityUtil.dp2px(activity, tabletMode ? 66f : 90f);
            errorIcon.setLayoutParams(iconParams);
            View netError = lyricFlipper.findViewById(R.id.lyric_net_error_icon);
            ViewGroup.MarginLayoutParams netIconParams =
                    (ViewGroup.MarginLayoutParams) netError.getLayoutParams();
            netIconParams.width =
                    netIconParams.height = DensityUtil.dp2px(activity, tabletMode ? 48f : 90f);
            netIconParams.bottomMargin = DensityUtil.dp2px(activity, tabletMode ? 4f : 12f);
            netError.setLayoutParams(netIconParams);
            TextView netErrorText = lyricFlipper.findViewById(R.id.lyric_net_error_text);
            ViewGroup.MarginLayoutParams netTextParams =
                    (ViewGroup.MarginLayoutParams) netErrorText.getLayoutParams();
            netTextParams.topMargin = DensityUtil.dp2px(activity, tabletMode ? 4f : 12f);
            netErrorText.setTextSize(tabletMode ? 14 : 16);
            netErrorText.setLayoutParams(netTextParams);
        }
        errorIcon.setOnClickListener(this);
        lyricFlipper.findViewById(R.id.lyric_error_text).setOnClickListener(this);
        lyricView = rootView.findViewById(R.id.music_play_lrc);
        lyricView.setOnLyricTextChangeListener(
                (lrc) -> hasLyric = LyricSettingDialog.updateFromPlayerMode(activity, lrc));
        // Defaults to off when never stored. setAutoScroll changes the field later but does not
        // write it back here.
        autoScroll = MusicPreferences.getInstance().getBoolean("lyric_auto_scroll", false);
    }

    /**
     * For example, pausing playback sets playing to false and stops scrolling even while the page
     * stays visible and focused. Each setter below stores its flag and then calls this, so the
     * lyric view follows every change.
     */
    private void updateAutoScroll() {
        boolean b = focused && visible && autoScroll && playing;
        if (lyricView != null) lyricView.setAutoScroll(b);
    }

    /**
     * With resetView the flipper returns to its first child, the same one states 0 and 5 show.
     * Otherwise the current child stays until the next state change.
     */
    public void setMusic(Music music, boolean resetView) {
        currentMusic = music;
        if (resetView) lyricFlipper.setDisplayedChild(0);
    }

    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
        updateAutoScroll();
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        updateAutoScroll();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        updateAutoScroll();
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
        updateAutoScroll();
    }

    /**
     * If the current song has id -1, the user only gets a toast. Any other case opens the search
     * dialog for currentMusic, including when no song has been set.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lyric_error_icon:
            case R.id.lyric_error_text:
                if (currentMusic != null && currentMusic.getId() == -1) {
                    ToastUtil.show(activity, R.string.no_music_enqueue);
                } else {
                    LyricSearchDialog.newInstance(currentMusic)
                            .show(activity.getSupportFragmentManager(), null);
                }
                break;
        }
    }
}
