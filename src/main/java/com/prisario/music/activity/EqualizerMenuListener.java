/*
 * Handles the equalizer toolbar menu, reaching into ActivityEqualizer's package-private fields.
 * The type item opens a dialog whose callback resizes the band list to MusicUtils' band count and
 * replays a change event; every other item goes to effectChangeListener.
 */
package com.prisario.music.activity;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import mp3player.theme.music.player.R;

import equalizer.EffectChangeListener;
import equalizer.EqualizerManager;
import equalizer.MusicUtils;

class EqualizerMenuListener implements Toolbar.OnMenuItemClickListener {
    final ActivityEqualizer activity;

    EqualizerMenuListener(ActivityEqualizer activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.menu_equalizer_type) {
            EffectChangeListener.showEqualizerTypeDialog(activity,
                () -> {
                    activity.presetAdapter.setCount(MusicUtils.getBands());
                    activity.onEqualizerChanged(
                        new EqualizerManager.ChangeEvent(false, false, false,
                            true));
                });
        } else {
            activity.effectChangeListener.onOtherMenuSelected(activity);
        }
        // Returns true for every item, so all menu clicks count as handled.
        return true;
    }
}
