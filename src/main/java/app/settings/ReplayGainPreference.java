/*
 * Lets the user pick a replay gain mode and open the preamp dialog. The mode is stored as an int
 * under "replay_gain_mode": 0 none, 1 track, 2 album. The list dialog shows the three modes in
 * that order, so the clicked index is stored directly. After a pick the audio effects are updated
 * through AudioController and the row's summary is redrawn.
 */
package app.settings;

import android.view.View;

import app.core.AudioController;
import app.dialog.ReplayGainPreampDialog;
import app.settings2.DialogFactory;
import app.settings2.MusicPreferences;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;

import app.audio.AudioEffect;

import java.util.ArrayList;
import java.util.List;

import mp3player.theme.music.player.R;

import dialog.AppDialog;
import app.dialogkit.DialogStyle;

public class ReplayGainPreference extends PreferenceHandler implements View.OnClickListener {
    private final PreferenceItemView replayGainModeItem;

    public ReplayGainPreference(BaseActivity activity) {
        super(activity);
        replayGainModeItem = activity.findViewById(R.id.preference_replay_gain_mode);
        replayGainModeItem.setOnClickListener(this);
        activity.findViewById(R.id.preference_replay_gain_preamp).setOnClickListener(this);
        updateReplayGainSummary();
    }

    private void updateReplayGainSummary() {
        int replayGainMode = MusicPreferences.getInstance().getInt("replay_gain_mode", 0);
        // Any stored value other than 1 or 2, including the 0 default, shows the "none" text.
        int resId = replayGainMode == 1 ? R.string.replay_gain_track : replayGainMode == 2 ? R.string.replay_gain_album : R.string.replay_gain_none;
        replayGainModeItem.setSummeryOn(activity.getString(resId));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.preference_replay_gain_mode) {
            List<String> items = new ArrayList<>(2);
            items.add(activity.getString(R.string.replay_gain_none));
            items.add(activity.getString(R.string.replay_gain_track));
            items.add(activity.getString(R.string.replay_gain_album));
            DialogStyle.Config builder = DialogFactory.buildMaterialListDialog(activity);
            builder.title = activity.getString(R.string.replay_gain_mode);
            builder.items = items;
            // Checks the stored mode in the list; this depends on the list order matching the
            // stored values.
            builder.selectedPosition = MusicPreferences.getInstance().getInt("replay_gain_mode", 0);
            builder.checkedIconRes = R.drawable.vector_single_check_selector;
            builder.itemClickListener = (adapterView, view1, i, l) -> {
                AppDialog.dismiss();
                MusicPreferences.getInstance().putInt("replay_gain_mode", i);
                // Passes AudioController a filter that matches effects by the chosen mode, with a
                // false flag.
                AudioController.getInstance().applyEffect(audioEffect -> {
                    return ((AudioEffect) audioEffect).matchesMode(i);
                }, false);
                // Redrawn after the value is stored, so the summary shows the new mode.
                updateReplayGainSummary();
            };
            DialogStyle.show(activity, builder);
        } else if (v.getId() == R.id.preference_replay_gain_preamp) {
            ReplayGainPreampDialog.newInstance().show(activity.getSupportFragmentManager(), null);
        }
    }
}
