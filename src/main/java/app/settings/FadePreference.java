/*
 * Keeps the fade settings screen in step with the audio status: a volume-fade switch, a gapless
 * switch, a cross-fade switch and a seek bar for the fade length. The seek bar works in whole
 * seconds from 1 to 12 and sends milliseconds to AudioController, but only for changes the user
 * makes. Gapless and cross-fade clear each other when either one changes, and the fade-length row
 * is shown only while cross-fade is not selected. Theme changes recolor the seek bar's thumb and
 * track.
 */
package app.settings;

import app.core.AudioController;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;
import com.prisario.music.view.SeekBar;

import theme.ThemeColors;

import app.settings2.MusicPreferences;

import mp3player.theme.music.player.R;

import util.ColorUtil;
import util.DensityUtil;
import util.ViewUtil;

public class FadePreference extends PreferenceHandler implements PreferenceItemView.OnPreferenceChangedListener, SeekBar.SeekBarListener {
    private final ScrollView settingsScrollView;
    private final TextView fadeText;
    private final SeekBar fadeSeekBar;
    private final View fadeLayout;
    private final PreferenceItemView crossFadeItem;
    private final PreferenceItemView gaplessItem;
    /**
     * Localized unit text appended straight after the number, for example "6" plus this string.
     */
    private final String secondsUnit;

    public FadePreference(BaseActivity activity) {
        super(activity);
        settingsScrollView = activity.findViewById(R.id.setting_scroll_view);
        secondsUnit = activity.getString(R.string.seconds);

        PreferenceItemView fadeItem = activity.findViewById(R.id.preference_volume_fade);
        fadeItem.setOnPreferenceChangedListener(this);

        fadeLayout = activity.findViewById(R.id.preference_fade_seek_layout);
        fadeText = activity.findViewById(R.id.preference_fade_seek_text);
        fadeSeekBar = activity.findViewById(R.id.preference_fade_seek_bar);
        // Max 11 gives twelve steps, 0 to 11, one for each second from 1 to 12.
        fadeSeekBar.setMax(11);
        fadeSeekBar.setOnSeekBarChangeListener(this);
        // progress 0..11 stands for 1..12 seconds
        fadeSeekBar.setProgress(MusicPreferences.getInstance().getInt("fade_duration", 6000) / 1000 - 1);
        // Progress is the stored milliseconds divided by 1000, minus 1: the 6000 default gives 5,
        // shown as 6 seconds, and because integer division truncates, 6500 also gives 5.
        gaplessItem = activity.findViewById(R.id.preference_gapless_playback);
        gaplessItem.setDefaultValue(false);
        gaplessItem.setOnPreferenceChangedListener(this);
        crossFadeItem = activity.findViewById(R.id.preference_cross_fade);
        crossFadeItem.setOnPreferenceChangedListener(this);
        // Sets the fade row's starting visibility from the cross-fade item's current selection,
        // the same rule that onPreferenceChanged applies later.
        ViewUtil.setVisible(fadeLayout, !crossFadeItem.isSelected());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the surrounding ScrollView from taking over the gesture, so dragging the thumb
        // with a little vertical movement does not scroll the page mid-drag.
        settingsScrollView.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Hands touch handling back to the ScrollView once the drag ends.
        settingsScrollView.requestDisallowInterceptTouchEvent(false);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean byUser) {
        // Changes the 0-based progress into seconds: progress 0 is 1 s and progress 11 is 12 s.
        int progressVal = progress + 1;
        fadeText.setText(progressVal + secondsUnit);
        if (byUser) {
            // Sends milliseconds, for example progress 3 gives 4 s, which is 4000 ms.
            AudioController.getInstance().getAudioStatus().setFadeDuration(progressVal * 1000);
        }
    }

    @Override
    public void onPreferenceChanged(PreferenceItemView itemView, boolean newValue) {
        if (itemView.getId() == R.id.preference_volume_fade) {
            AudioController.getInstance().getAudioStatus().setVolumeFadeEnabled(newValue);
        } else if (itemView.getId() == R.id.preference_gapless_playback) {
            // Cross-fade is cleared whatever newValue is, so toggling gapless either way turns
            // cross-fade off and shows the fade row again.
            AudioController.getInstance().getAudioStatus().setGaplessEnabled(newValue);
            crossFadeItem.setSelected(false);
            ViewUtil.setVisible(fadeLayout, !crossFadeItem.isSelected());
        } else if (itemView.getId() == R.id.preference_cross_fade) {
            AudioController.getInstance().getAudioStatus().setCrossFadeEnabled(newValue);
            // The reverse of the gapless branch: any cross-fade change clears gapless, and the
            // row's visibility then follows cross-fade's new selection.
            gaplessItem.setSelected(false);
            ViewUtil.setVisible(fadeLayout, !crossFadeItem.isSelected());
        }
    }

    @Override
    public void onThemeChanged(ThemeColors themeColors) {
        super.onThemeChanged(themeColors);
        fadeSeekBar.setThumbColor(themeColors.getAccentColor());
        // The track background is picked from the theme's light or dark flag, the filled part uses
        // the accent color, and 16 dp is converted to pixels for the current screen density.
        fadeSeekBar.setProgressDrawable(ColorUtil.createProgressDrawable(themeColors.isLightTheme() ? 0x1A000000 : 0x26FFFFFF, themeColors.getAccentColor(), DensityUtil.dp2px(activity, 16.0f)));
    }
}
