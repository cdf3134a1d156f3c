/*
 * Builds and drives the header above the effect list in ActivityEffectGroup: a name label, an
 * on/off box for effects, a volume bar and a boost toggle. The constructor inflates the view and
 * wires each control to ConfigManager or AudioEffects, applying only user-driven changes. bind
 * updates the name and box from an EqualizerBundle, and refreshVolume brings the bar back in line
 * with the current volume.
 */
package ui.equalizer;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.AudioEffects;

import com.prisario.music.activity.ActivityEffectGroup;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;

import mp3player.theme.music.player.R;

import util.StatusBarUtil;

import config.AudioFeatures;
import config.ConfigManager;
import app.layout.LayoutModeUtils;

import equalizer.EqualizerBundle;
import app.equalizer.EqualizerSettings;

import app.theme.ThemeManager;

public class EffectGroupHeader {
    private final ActivityEffectGroup activity;
    private final View headerView;
    private TextView nameText;
    private SelectBox selectBox;
    private SeekBar volumeSeekBar;

    public EffectGroupHeader(ActivityEffectGroup activity, RecyclerView parent) {
        this.activity = activity;
        // The RecyclerView is passed as parent for layout parameters only; with attachToRoot false
        // the view is not added to it here.
        headerView = activity.getLayoutInflater().inflate(R.layout.activity_effect_group_header, parent, false);
        StatusBarUtil.applyStatusBarHeight(headerView.findViewById(R.id.status_bar_space));
        nameText = headerView.findViewById(R.id.effect_group_name);
        selectBox = headerView.findViewById(R.id.effect_group_select);
        // Only the user's switching is saved; selection set from code changes nothing here.
        selectBox.setOnSelectChangedListener(new SelectBox.OnSelectChangedListener() {
            @Override
            public void onSelectChanged(SelectBox box, boolean byUser, boolean selected) {
                if (byUser)
                    ConfigManager.getInstance().setEffectEnabled(selected, true);
            }
        });
        volumeSeekBar = headerView.findViewById(R.id.effect_group_volume_seek);
        // The bar runs from 0 to 100 and maps to a volume fraction. Volume 0.5 shows as progress
        // 50, and progress 75 stores 0.75.
        volumeSeekBar.setMax(100);
        volumeSeekBar.setProgress((int) (AudioEffects.getInstance().getVolume() * volumeSeekBar.getMax()));
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.SeekBarListener() {
            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Lets the list intercept touches again once the drag ends.
                parent.requestDisallowInterceptTouchEvent(false);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // While dragging, the RecyclerView is told not to intercept touches, so list
                // scrolling cannot take over the drag.
                parent.requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean byUser) {
                // Progress set from code, as in refreshVolume, is ignored, so showing the volume
                // never writes it back.
                if (byUser)
                    AudioEffects.getInstance().setVolume((float) progress / bar.getMax());
            }
        });
        View boost = headerView.findViewById(R.id.effect_group_boost);
        // Without boost support the button is hidden and gets no listener.
        if (!AudioFeatures.boostSupported) {
            boost.setVisibility(View.GONE);
        } else {
            boost.setSelected(ConfigManager.getInstance().isBoostEnabled());
            boost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The view's selected state serves as the toggle: it is flipped first, then
                    // saved.
                    boolean selected = !v.isSelected();
                    v.setSelected(selected);
                    ConfigManager.getInstance().setBoostEnabled(selected, true);
                    // Enabling boost raises a too low level to a minimum
                    if (v.isSelected() && ConfigManager.getInstance().getBoostLevel() < 0.3f)
                        ConfigManager.getInstance().setBoostLevel(0.3f, true);
                }
            });
        }
        TextView label1 = headerView.findViewById(R.id.effect_group_tip_1);
        // Each label gets " : " appended to its layout text, once per constructed header.
        label1.append(" : ");
        TextView label2 = headerView.findViewById(R.id.effect_group_tip_2);
        label2.append(" : ");
        ThemeManager.getInstance().applyThemeTags(headerView, activity);
    }

    public View getView() {
        return headerView;
    }

    public void bind(EqualizerBundle bundle) {
        EqualizerSettings settings = bundle.getSettings();
        // An effect index of -1 takes this branch. The name then comes from freshly created
        // settings for the current layout mode, and both name and box show as unselected.
        if (settings.getEffectIndex() == -1) {
            settings = EqualizerSettings.create(LayoutModeUtils.getLayoutMode(), true);
            nameText.setText(settings.getName(activity));
            nameText.setSelected(false);
            selectBox.setSelected(false);
        } else {
            nameText.setText(settings.getName(activity));
            selectBox.setSelected(true);
            nameText.setSelected(true);
        }
    }

    public void refreshVolume() {
        // Skipped while the bar is pressed, so an outside volume update does not move the thumb
        // under the user's finger.
        if (volumeSeekBar.isPressed())
            return;
        volumeSeekBar.setProgress((int) (AudioEffects.getInstance().getVolume() * volumeSeekBar.getMax()));
    }
}
