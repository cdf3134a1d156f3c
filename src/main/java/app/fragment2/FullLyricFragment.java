/*
 * Shows the playing track's lyrics full screen and keeps them in step with playback. initViews
 * wires the view, builds a LyricPresenter in full mode, pushes the stored lyric preferences and
 * syncs the play state. After that, onMusicChanged loads new lyrics, updateProgress moves the
 * highlighted time, and onEvent reapplies options or a changed lyric offset. Pausing marks the
 * presenter inactive, and resuming reactivates it and jumps to the player's current position.
 * Tapping the back button or the lyric view leaves the screen.
 */
package app.fragment2;

import app.core.AudioController;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;

import mp3player.theme.music.player.R;

import util.StringUtils;

import app.settings2.MusicPreferences;

import event.LyricOptions;

import base.MainFragment;

import theme.ThemeColors;

import lyric.LyricChangedEvent;
import lyric.LyricLoader;
import lyric.LyricPresenter;

import listener.SingleClickListener;

public class FullLyricFragment extends MainFragment {

	/**
	 * The track whose lyrics are loaded; onEvent compares against it so only offsets for this
	 * track are applied.
	 */
	private Music music;
	private LyricView lyricView;
	private LyricPresenter lyricPresenter;
	private View backgroundView;

	@Override
	public void onMusicChanged(Music music) {
		this.music = music;
		LyricLoader.loadLyric(lyricView, music);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_play_full_lyric;
	}

	@Override
	protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
		view.findViewById(R.id.full_lyric_back).setOnClickListener(v -> goBack());
		lyricView = view.findViewById(R.id.full_lyric_view);
		lyricView.setOnClickListener(new SingleClickListener() {
			@Override
			protected void onSingleClick(View v) {
				goBack();
			}
		});
		backgroundView = view.findViewById(R.id.main_full_lyric_view);
		lyricPresenter = new LyricPresenter((BaseActivity) activity, lyricView);
		lyricPresenter.setFullMode(true);
		// Forces a first pass with a fixed set of option flags so the stored lyric preferences
		// reach the view before any options event arrives.
		applySettings(new LyricOptions(true, true, false, true, true));
		setPlaying(AudioController.getInstance().isPlaying());
	}

	public void applySettings(LyricOptions settings) {
		// Each preference is read only when its flag marks it as changed; the presenter still
		// receives the options even if the views do not exist yet.
		if (lyricView != null) {
			if (settings.isTextSizeChanged()) {
				lyricView.setTextSize(MusicPreferences.getInstance().getLyricTextSize());
			}
			if (settings.isColorChanged()) {
				lyricView.setCurrentTextColor(MusicPreferences.getInstance().getLyricColor());
			}
			if (settings.isAlignChanged()) {
				// Alignment falls back to 1 and typeface style to 0 when nothing is stored.
				int align = MusicPreferences.getInstance().getInt("lyric_align", 1);
				lyricView.setTextAlign(align);
			}
			if (settings.isTypefaceChanged()) {
				int style = MusicPreferences.getInstance().getInt("lyric_style", 0);
				lyricView.setTextTypeface(style);
			}
		}
		if (lyricPresenter != null) {
			lyricPresenter.applyOptions(settings);
		}
	}

	@Override
	public void onThemeChanged(ThemeColors themeColors) {
		super.onThemeChanged(themeColors);
		if (backgroundView != null) {
			// Light themes get a fixed grey backdrop; dark themes get 0, a fully transparent
			// colour.
			backgroundView.setBackgroundColor(themeColors.isLightTheme() ? 0xFFA6ADB3 : 0);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		lyricPresenter.setActive(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		lyricPresenter.setActive(true);
		// Jumping to the player's position on resume makes the highlighted line match playback at
		// once instead of waiting for the next progress update.
		updateProgress(AudioController.getInstance().getCurrentPosition());
	}

	@Override
	public void setPlaying(boolean isPlaying) {
		lyricPresenter.setPlaying(isPlaying);
	}

	@Override
	public void onEvent(Object event) {
		super.onEvent(event);
		if (event instanceof LyricOptions) {
			applySettings(((LyricOptions) event));
		} else if (event instanceof LyricChangedEvent) {
			Music music = ((LyricChangedEvent) event).getMusic();
			// Lyric offset events for any other track are ignored.
			if (StringUtils.isEqual(this.music, music)) {
				lyricView.setTimeOffset(music.getLyricOffset());
			}
		}
	}

	@Override
	public void updateProgress(int progress) {
		lyricView.setCurrentTime(progress);
	}
}
