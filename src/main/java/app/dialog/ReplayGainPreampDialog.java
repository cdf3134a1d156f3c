/*
 * Edits the two preamp gains stored as "preamp_with_tag" and "preamp_without_tag" with two seek
 * bars, each mapped onto the range -15 to +15 dB. onCreateView places both bars from the stored
 * values, defaulting to 0. onProgressChanged keeps each bar's label in step. OK writes both gains
 * to MusicPreferences and applies them to the effect player through AudioController. Reset moves
 * both bars to the middle without saving, and Cancel just dismisses.
 */
package app.dialog;

import app.core.AudioController;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.math.EqualizerMath;

import com.prisario.music.view.SeekBar;

import app.base.BaseDialog2;

import java.util.HashMap;
import java.util.Map;

import app.settings2.MusicPreferences;

import theme.ThemeColors;

import mp3player.theme.music.player.R;

import util.ColorUtil;

public class ReplayGainPreampDialog extends BaseDialog2 implements View.OnClickListener, SeekBar.SeekBarListener {

    private TextView withTagText;
    private TextView withoutTagText;
    private SeekBar withTagSeek;
    private SeekBar withoutTagSeek;

    private float getGainValue(SeekBar seekBar) {
        // Turns progress into a fraction of max and spreads it across the dB range. Example:
        // progress 75 of max 100 gives 0.75, which becomes 7.5 dB.
        return EqualizerMath.lerp(-15f, 15f, seekBar.getProgress() / (float) seekBar.getMax());
    }

    public static ReplayGainPreampDialog newInstance() {
        ReplayGainPreampDialog replayGainPreampDialog = new ReplayGainPreampDialog();
        return replayGainPreampDialog;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Rounds to one decimal place. Example: 7.53 becomes 75.3 after multiplying by 10, rounds
        // to 75 and gives 7.5.
        float value = Math.round(EqualizerMath.lerp(-15f, 15f, progress / (float) seekBar.getMax()) * 10) / 10.0f;
        // Only positive values get a "+" sign. Zero shows as "0.0dB", and negative values keep
        // their own minus sign.
        String text = (value <= 0 ? "" : "+") + value + "dB";
        // One listener serves both bars, so the bar is identified by comparing references.
        if (seekBar == withTagSeek) withTagText.setText(text);
        else if (seekBar == withoutTagSeek) withoutTagText.setText(text);
    }

    @Override
    public boolean applyTheme(ThemeColors color, Object viewType, View view) {
        if ("dialogSeekBar".equals(viewType)) {
            if (view instanceof SeekBar) {
                SeekBar seekBar = (SeekBar) view;
                seekBar.setThumbColor(color.getAccentColor());
                seekBar.setProgressDrawable(ColorUtil.createProgressDrawable(color.getPressedColor(), color.getAccentColor(), 4));
            }
            // Returns true even when the view is not a SeekBar, so the base class never handles
            // this tag.
            return true;
        } else if ("dialogButton".equals(viewType)) {
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setTextColor(color.getAccentColor());
                view.setBackground(ColorUtil.createPressedDrawable(0, color.getPressedColor()));
            }
            return true;
        }
        return super.applyTheme(color, viewType, view);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.dialog_button_ok) {
            float withTagGain = getGainValue(withTagSeek);
            float withoutTagGain = getGainValue(withoutTagSeek);
            Map<String, Object> configs = new HashMap<>();
            // The gains are stored as Float objects under the same keys that onCreateView reads.
            configs.put("preamp_with_tag", withTagGain);
            configs.put("preamp_without_tag", withoutTagGain);
            MusicPreferences.getInstance().putValues(configs);
            AudioController.getInstance().applyEffect(effectPlayer -> {
                boolean result = effectPlayer.setWithTagPreamp(withTagGain);
                boolean result2 = effectPlayer.setWithoutTagPreamp(withoutTagGain);
                // The change counts as applied if either setter reports success.
                return result || result2;
            }, false);
            dismiss();
        } else if (viewId == R.id.dialog_button_cancel) {
            dismiss();
        } else if (viewId == R.id.dialog_button_reset) {
            // Half of max is the middle of the range, which is 0 dB. Nothing is saved until OK is
            // pressed.
            withTagSeek.setProgress(withTagSeek.getMax() / 2);
            withoutTagSeek.setProgress(withoutTagSeek.getMax() / 2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_replay_gain_preamp, null);
        withTagText = view.findViewById(R.id.with_tag_text);
        withoutTagText = view.findViewById(R.id.without_tag_text);
        withTagSeek = view.findViewById(R.id.with_tag_seek);
        withTagSeek.setOnSeekBarChangeListener(this);
        withoutTagSeek = view.findViewById(R.id.without_tag_seek);
        withoutTagSeek.setOnSeekBarChangeListener(this);

        // normalize maps the stored gain back to a fraction from 0 to 1, which is scaled by max.
        // The int cast truncates the result.
        float value = EqualizerMath.normalize(-15, 15, MusicPreferences.getInstance().getFloat("preamp_with_tag", 0));
        withTagSeek.setProgress((int) (value * withTagSeek.getMax()), false);
        value = EqualizerMath.normalize(-15, 15, MusicPreferences.getInstance().getFloat("preamp_without_tag", 0));
        withoutTagSeek.setProgress((int) (value * withoutTagSeek.getMax()), false);

        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_reset).setOnClickListener(this);
        return view;
    }
}
