/*
 * Shows the ten-band switch only when FeatureConfig reports feature 1 enabled, starting it checked
 * when the equalizer currently has exactly ten bands. Otherwise the row and its divider are hidden
 * and no listener is attached. Toggling the switch writes a band count of 10 or 5 to the equalizer
 * config.
 */
package app.settings;

import android.view.View;

import features.FeatureConfig;

import config.ConfigManager;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;

import mp3player.theme.music.player.R;

/**
 * 设置 → 均衡器：十段频段开关偏好。
 */
public class EqualizerPreferenceHandler extends PreferenceHandler implements PreferenceItemView.OnPreferenceChangedListener {

    public EqualizerPreferenceHandler(BaseActivity activity) {
        super(activity);
        PreferenceItemView useTenBands = activity.findViewById(R.id.preference_use_ten_bands);
        if (FeatureConfig.isEnabled(1)) {
            // Any band count other than 10 shows the switch unchecked.
            useTenBands.setSelected(equalizer.MusicUtils.getBands() == 10);
            useTenBands.setOnPreferenceChangedListener(this);
        } else {
            useTenBands.setVisibility(View.GONE);
            activity.findViewById(R.id.preference_use_ten_bands_divider).setVisibility(View.GONE);
        }
    }

    @Override
    public void onPreferenceChanged(PreferenceItemView view, boolean isChecked) {
        if (view.getId() == R.id.preference_use_ten_bands) {
            // Checked means ten bands, unchecked the five-band equalizer.
            ConfigManager.getInstance().getEqualizer().setBandCount(isChecked ? 10 : 5);
        }
    }
}
