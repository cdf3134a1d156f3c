/*
 * Themed bottom control bar built on MainControlFragment. initExtraViews sets the bar's icons,
 * wires the favorite and queue buttons, and tags views with names that applyViewTheme matches to
 * apply theme colors; tags it does not match fall through to the base class. onMusicBound shows
 * the song's album art and favorite state.
 */
package app.fragment2;

import app.core.AudioController;
import app.settings2.PulseAnimator;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.prisario.music.activity.ActivityQueueList;
import com.prisario.music.entity.Music;
import com.prisario.music.view.SeekBar;

import mp3player.theme.music.player.R;

import image.AlbumArtLoader;
import theme.ThemeColors;
import util.ColorUtil;
import util.ColorUtil2;
import util.ViewUtil;

/**
 * 底部控制栏 Fragment，继承主界面迷你控制栏并接入皮肤配色。
 */
public class ThemedBottomControlFragment extends MainControlFragment {

    public static ThemedBottomControlFragment newInstance() {
        ThemedBottomControlFragment f = new ThemedBottomControlFragment();
        f.setArguments(new Bundle());
        return f;
    }

    @Override
    public boolean applyViewTheme(ThemeColors colors, Object attr, View view) {
        // Claims the tag for any view but restyles only a SeekBar: a translucent black track on
        // light themes and a translucent white one on dark themes, with progress and thumb in the
        // accent color.
        if ("seekBar".equals(attr)) {
            if (view instanceof SeekBar) {
                SeekBar seekBar = (SeekBar) view;
                seekBar.setProgressDrawable(ColorUtil.createProgressDrawable(
                    colors.isLightTheme() ? 0x33_000000 : 0x33_ffffff, colors.getAccentColor(), 4));
                seekBar.setThumbColor(colors.getAccentColor());
            }
            return true;
        }
        if ("favoriteIcon".equals(attr)) {
            // Cast without a check, so "favoriteIcon" may only be set on an ImageView;
            // initExtraViews sets it on leftView. The fixed second color is the tint for the
            // selected state.
            ImageView favIcon = (ImageView) view;
            androidx.core.widget.ImageViewCompat.setImageTintList(favIcon, ColorUtil2.createSelectedColorList(
                colors.isLightTheme() ? 0xff_000000 : 0xff_ff_ff_ff,
                0xff_ff5a5a
            ));
            return true;
        }
        if ("topDivider".equals(attr)) {
            ViewUtil.setBackground(view, new ColorDrawable(
                colors.isLightTheme() ? 0x0d_000000 : 0x0d_ffffff
            ));
            return true;
        }
        if ("bottomControlContainer".equals(attr)) {
            // 透明背景
            ViewUtil.setBackground(view, new ColorDrawable(0x00000000));
            return true;
        }
        return super.applyViewTheme(colors, attr, view);
    }

    @Override
    protected void onMusicBound(Music music) {
        AlbumArtLoader.loadMusicArt(albumView, music, R.drawable.vector_default_music);
        leftView.setSelected(music.isFavorite());
    }

    @Override
    protected void initExtraViews() {
        // 底部控制栏图标适配
        previousView.setImageResource(R.drawable.vector_main_play_previous);
        playPauseView.setImageResource(R.drawable.vector_drive_play_pause_selector);
        nextView.setImageResource(R.drawable.vector_main_play_next);
        // 底部控制栏左侧为喜欢按钮
        leftView.setImageResource(R.drawable.vector_bottom_favorite_selector);
        // The pulse animation runs only when toggleFavorite returns true.
        leftView.setOnClickListener(v -> {
            if (AudioController.getInstance().toggleFavorite(currentMusic)) {
                PulseAnimator.getInstance().startPulse(v);
            }
        });
        rightView.setImageResource(R.drawable.vector_play_queue_menu);
        rightView.setOnClickListener(v -> ActivityQueueList.launch(activity));

        // 设置皮肤绑定
        rootView.setTag("bottomControlContainer");
        titleView.setTag("itemTextColor");
        artistView.setTag("itemTextExtraColor");
        previousView.setTag("itemTextColor");
        playPauseView.setTag("itemTextColor");
        nextView.setTag("itemTextColor");
        leftView.setTag("favoriteIcon");
        rightView.setTag("itemTextColor");
        View backIcon = rootView.findViewById(R.id.main_control_back);
        backIcon.setTag("itemTextColor");
    }
}
