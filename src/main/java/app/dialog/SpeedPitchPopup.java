/*
 * Shows a dialog with a speed bar, a pitch bar and four speed preset items, all tied to the shared
 * AudioController. Moving the speed bar or tapping a preset sends a new speed and keeps the other
 * speed control in step. State that arrives through onEvent moves the bars, except a bar the user
 * is holding. Progress is always handled as a fraction of the bar's maximum, which BannerHelper
 * turns into engine values and label text.
 */
package app.dialog;

import app.core.AudioController;
import app.core.BannerHelper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.SeekBar;

import app.base.BaseDialog;

import theme.ThemeColors;

import mp3player.theme.music.player.R;

import util.ColorUtil;
import util.ColorUtil2;
import util.DensityUtil;
import app.util.FloatCompare;

import selection.SingleSelector;

public class SpeedPitchPopup extends BaseDialog implements SeekBar.SeekBarListener, View.OnClickListener {

    private SeekBar pitchBar;
    private SeekBar speedBar;
    private TextView pitchText;
    private TextView speedText;

    /**
     * The interceptor and speedIndex both treat the preset items as indices 0 to 3, in the order
     * their ids are passed to selectByIds below.
     */
    private SingleSelector speedItems;

    public static SpeedPitchPopup newInstance() {
        return new SpeedPitchPopup();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_tempo, null);
        speedItems = new SingleSelector();
        speedItems.selectByIds(view, R.id.popup_text_speed_1, R.id.popup_text_speed_2, R.id.popup_text_speed_3, R.id.popup_text_speed_4);
        // A tapped preset becomes a bar fraction: index 0 gives 0, 2 gives 0.75, 3 gives 1.0 and
        // any other index gives 0.5. With a maximum of 20 the bar lands on 0, 10, 15 or 20, and
        // speedIndex maps those steps straight back to the same item.
        speedItems.setInterceptor((v, checkedId) -> {
            float p;
            if (checkedId == 0) {
                p = 0.0f;
            } else if (checkedId == 2) {
                p = 0.75f;
            } else if (checkedId == 3) {
                p = 1.0f;
            } else {
                p = 0.5f;
            }
            speedBar.setProgress((int) (p * speedBar.getMax()));
            AudioController.getInstance().setSpeed(BannerHelper.toSpeed(p), true);
            return true;
        });
        pitchText = view.findViewById(R.id.popup_text_pitch);
        speedText = view.findViewById(R.id.popup_text_speed);
        pitchBar = view.findViewById(R.id.popup_seek_pitch);
        // The pitch bar has 24 steps and the speed bar 20, and every fraction in this class
        // divides progress by these maxima.
        pitchBar.setMax(24);
        pitchBar.setOnSeekBarChangeListener(this);
        speedBar = view.findViewById(R.id.popup_seek_speed);
        // The speed maximum must put 0.5 and 0.75 on whole steps. With 20 they land on 10 and 15,
        // but a maximum of 10 would truncate 7.5 to 7, read back as 0.7 and match no preset.
        speedBar.setMax(20);
        speedBar.setOnSeekBarChangeListener(this);
        view.findViewById(R.id.popup_refresh_pitch).setOnClickListener(this);
        view.findViewById(R.id.popup_refresh_speed).setOnClickListener(this);
        // This runs only after both bars and the selector exist, because onEvent writes to them;
        // it seeds the controls from the current speed and pitch state.
        onEvent(BannerHelper.getSpeedPitchState());
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.popup_refresh_pitch:
                AudioController.getInstance().setVolume(1.0f, true);
                break;
            case R.id.popup_refresh_speed:
                AudioController.getInstance().setSpeed(1.0f, true);
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Works on the bar fraction, e.g. speed progress 15 of 20 gives 0.75. Labels update on
        // every change, but AudioController is only called when fromUser is set.
        float value = (float) progress / seekBar.getMax();
        if (seekBar.getId() == R.id.popup_seek_pitch) {
            pitchText.setText(((BaseActivity) activity).getString(R.string.equalizer_pitch) + ": " + BannerHelper.formatPitch(value));
            if (fromUser) {
                AudioController.getInstance().setVolume(BannerHelper.toPitch(value), true);
            }
        } else {
            // Keeps the preset row in step with the bar; a fraction that matches no preset passes
            // -1.
            speedItems.setSelectedIndex(speedIndex(value));
            speedText.setText(((BaseActivity) activity).getString(R.string.equalizer_speed) + ": " + BannerHelper.formatSpeed(value) + " x");
            if (fromUser) {
                AudioController.getInstance().setSpeed(BannerHelper.toSpeed(value), true);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        setTouching(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        setTouching(false);
    }

    // Maps a speed bar fraction to one of the four preset items, or -1 if none matches.
    private int speedIndex(float p) {
        // FloatCompare is used instead of exact float equality, since fractions such as 15/20 come
        // from a division.
        if (FloatCompare.isEqual(p, 0)) {
            return 0;
        } else if (FloatCompare.isEqual(p, 0.5f)) {
            return 1;
        } else if (FloatCompare.isEqual(p, 0.75f)) {
            return 2;
        } else if (FloatCompare.isEqual(p, 1)) {
            return 3;
        } else {
            return -1;
        }
    }

    @Override
    public boolean applyTheme(ThemeColors colors, Object tag, View view) {
        // Each tag names a kind of themed view. Returning true marks the view as handled, and any
        // other tag falls through to BaseDialog.
        if ("seekBar".equals(tag)) {
            ((SeekBar) view).setThumbColor(colors.getAccentColor());
            return true;
        }
        if ("speedItemText".equals(tag)) {
            TextView tv = (TextView) view;
            // -1 is opaque white in ARGB.
            tv.setTextColor(-1);
            int fill = colors.isLightTheme() ? 0x26000000 : 0x0DFFFFFF;
            int stroke = colors.isLightTheme() ? 0x33000000 : 0x33FFFFFF;
            float radius = DensityUtil.dp2px(view.getContext(), 6);
            // The first drawable uses the theme-dependent fill and the second uses the accent
            // color. Both share the same stroke and a 6dp corner radius converted to pixels.
            tv.setBackground(ColorUtil2.createSelectedDrawable(ColorUtil.createStrokedRoundDrawable(fill,
                    stroke, radius), ColorUtil.createStrokedRoundDrawable(colors.getAccentColor(), stroke, radius), null));
            return true;
        }
        if ("speedItemDes".equals(tag)) {
            ((TextView) view).setTextColor(colors.isLightTheme() ? 0x4D000000 : 0x66FFFFFF);
            return true;
        }
        return super.applyTheme(colors, tag, view);
    }

    @Override
    public void onEvent(Object extra) {
        super.onEvent(extra);
        if (extra instanceof BannerHelper.SpeedPitchState) {
            BannerHelper.SpeedPitchState state = (BannerHelper.SpeedPitchState) extra;
            // The isPressed check skips a bar the user is holding, so incoming state cannot jump
            // the thumb during a drag. Math.round turns the fraction back into a step, e.g. 0.75
            // of 20 gives 15.
            if (state.isSpeedChanged() && !speedBar.isPressed()) {
                speedBar.setProgress(Math.round(state.getSpeedProgress() * speedBar.getMax()));
                speedItems.setSelectedIndex(speedIndex(state.getSpeedProgress()));
            }
            if (state.isPitchChanged() && !pitchBar.isPressed()) {
                pitchBar.setProgress(Math.round(state.getPitchProgress() * pitchBar.getMax()));
            }
        }
    }
}
