/*
 * Dialog for choosing the shake level as a fraction of a seek bar's range. The bar starts at the
 * stored preference, the plus and minus buttons step it by one, and reset moves it to the middle.
 * OK turns progress into a 0 to 1 fraction, saves it to preferences, passes it to LoudnessManager
 * and posts ShakeLevelChangedEvent. A label shows progress plus one.
 */
package app.dialog;

import app.core.LoudnessManager;
import app.settings2.MusicPreferences;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.SeekBar;

import app.base.BaseDialog2;

import theme.ThemeColors;

import mp3player.theme.music.player.R;

import util.ColorUtil;
import util.ViewUtil;

public class ShakeLevelDialog extends BaseDialog2 implements View.OnClickListener, SeekBar.SeekBarListener {
    private TextView numberText;
    private SeekBar seekBar;

    public static ShakeLevelDialog newInstance() {
        return new ShakeLevelDialog();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Not used
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Not used
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Shows a one-based number: progress 0 reads 1, so with a max of 9 the label runs from 1
        // to 10.
        numberText.setText(String.valueOf(progress + 1));
    }

    @Override
    public boolean applyTheme(ThemeColors themeColors, Object tag, View view) {
        // Returns true for a view with this tag even when it is not an ImageView, so such views
        // skip the base theming.
        if ("dialogImageThemeButton".equals(tag)) {
            if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(themeColors.getAccentColor()));
                ViewUtil.setBackground(view, ColorUtil.createPressedDrawable(0, themeColors.getPressedColor()));
            }
            return true;
        }

        if ("dialogSeekBar".equals(tag)) {
            if (view instanceof SeekBar) {
                SeekBar seekBar = (SeekBar) view;
                seekBar.setThumbColor(themeColors.getAccentColor());
                seekBar.setProgressDrawable(ColorUtil.createProgressDrawable(themeColors.getPressedColor(), themeColors.getAccentColor(), 4));
            }
            return true;
        }

        return super.applyTheme(themeColors, tag, view);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_button_ok) {

            // Progress over max gives the saved fraction, so 30 of 100 saves 0.3. The level is
            // applied before the dialog closes.
            applyShakeLevel((float) seekBar.getProgress() / seekBar.getMax());
            dismiss();
        } else if (id == R.id.dialog_button_reset) {
            // Reset goes to the midpoint: a max of 100 gives 50, and an odd max of 9 truncates 4.5
            // to 4.
            seekBar.setProgress((int) (((float) seekBar.getMax()) * 0.5f), false);
        } else if (id == R.id.shake_level_plus) {
            // Clamped to max here and to 0 in the minus branch, so taps at either end leave the
            // bar unchanged.
            int plus = Math.min(seekBar.getMax(), seekBar.getProgress() + 1);
            seekBar.setProgress(plus, false);
        } else if (id == R.id.shake_level_minus) {
            int minus = Math.max(0, seekBar.getProgress() - 1);
            seekBar.setProgress(minus, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_shake_level, null);
        numberText = contentView.findViewById(R.id.shake_level_number);
        seekBar = contentView.findViewById(R.id.shake_level_seek);
        seekBar.setOnSeekBarChangeListener(this);
        float level = MusicPreferences.getInstance().getShakeLevel();
        // Converts the stored fraction back to progress with truncation, so 0.555 with a max of
        // 100 becomes 55.
        seekBar.setProgress((int) (seekBar.getMax() * level), false);
        contentView.findViewById(R.id.shake_level_minus).setOnClickListener(this);
        contentView.findViewById(R.id.shake_level_plus).setOnClickListener(this);
        contentView.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        contentView.findViewById(R.id.dialog_button_reset).setOnClickListener(this);
        return contentView;
    }

    /**
     * Writes the level to preferences, hands the same value to LoudnessManager, and then announces
     * the change through the activity.
     */
    private void applyShakeLevel(float level) {
        MusicPreferences.getInstance().setShakeLevel(level);
        LoudnessManager.getInstance().setShakeLevel(level);
        ((BaseActivity) activity).postEvent(new ShakeLevelChangedEvent());
    }

    /**
     * Carries no data, so the new level has to be read from MusicPreferences or LoudnessManager.
     */
    public static class ShakeLevelChangedEvent {

    }
}
