/*
 * Sound settings dialog with three linked controls: a volume slider, a boost toggle button, and a
 * grid of six effect presets with an on/off box. Volume flows both ways: user drags on the slider
 * are written to AudioEffects, and volume changes from AudioEffects or from the hardware volume
 * keys are copied back onto the slider. Boost and effect choices are written to ConfigManager, and
 * the effect grid recomputes each cell's highlight from ConfigManager every time it is bound. The
 * dialog registers itself as a volume listener in createContentView and unregisters in
 * onDestroyView, so these two calls bracket the period in which volume updates arrive.
 */
package app.dialog;

import app.core.AudioEffects;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;

import java.util.ArrayList;
import java.util.List;

import mp3player.theme.music.player.R;

import app.base.BaseDialog;
import config.ConfigManager;
import equalizer.EqualizerBundle;
import app.equalizer.EqualizerSettings;
import theme.ThemeColors;
import app.theme.ThemeManager;
import util.ColorUtil;
import util.DensityUtil;
import app.util.ScreenUtil;
import util.ViewUtil;

public class SoundEffectDialog extends BaseDialog implements View.OnClickListener, SeekBar.SeekBarListener, AudioEffects.VolumeListener {

    private SeekBar volumeSeekBar;
    private SoundEffectAdapter adapter;
    private SelectBox soundEffectBox;
    private GridView effectGrid;
    private TextView boostButton;

    public static SoundEffectDialog newInstance() {
        return new SoundEffectDialog();
    }

    /**
     * Colours the slider thumb and progress with the current accent colour over a faint dark
     * track; the track thickness passed in is 4dp.
     */
    private void applySeekBarTheme() {
        ThemeColors themeColors = ThemeManager.getInstance().getCurrentTheme();
        volumeSeekBar.setThumbColor(themeColors.getAccentColor());
        int borderSize = DensityUtil.dp2px(activity, 4f);

        volumeSeekBar.setProgressDrawable(
                ColorUtil.createProgressDrawable(0x26000000, themeColors.getAccentColor(), borderSize));
    }

    private void applyBoostTheme() {
        ThemeColors themeColors = ThemeManager.getInstance().getCurrentTheme();
        // The boost button shows the accent colour when boost is on and the plain text colour when
        // off, for both its text and its 1.5dp outline, so this must run again after every toggle.
        int normalColor = ConfigManager.getInstance().isBoostEnabled() ? themeColors.getAccentColor() : themeColors.getTextColor();
        boostButton.setTextColor(normalColor);
        int width = DensityUtil.dp2px(activity, 16f);
        int borderSize = DensityUtil.dp2px(activity, 1.5f);
        ViewUtil.setBackground(boostButton,
                ColorUtil.createStrokeDrawable(width, borderSize, normalColor,
                    themeColors.getPressedColor()));
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Clears the touching flag that onStartTrackingTouch set once the user lets go of the
        // slider.
        setTouching(false);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_sound_effect, null);
        view.findViewById(R.id.btnCancel).setOnClickListener(this);
        boostButton = view.findViewById(R.id.btnBoost);
        boostButton.setOnClickListener(this);
        volumeSeekBar = view.findViewById(R.id.volumeSeekBar);
        volumeSeekBar.setOnSeekBarChangeListener(this);
        // Slider position is the volume fraction scaled to the slider range, e.g. volume 0.5 with
        // max 100 gives progress 50.
        volumeSeekBar.setProgress((int) (AudioEffects.getInstance().getVolume() * volumeSeekBar.getMax()));
        applySeekBarTheme();
        applyBoostTheme();

        soundEffectBox = view.findViewById(R.id.sound_effect_box);
        // The selection box reflects whether any effect preset is active; onEvent sets it from
        // code, which this listener then ignores.
        soundEffectBox.setOnSelectChangedListener(new SelectBox.OnSelectChangedListener() {
            @Override
            public void onSelectChanged(SelectBox selectBox, boolean isFromUser, boolean isSelected) {
                if (isFromUser) {
                    // Only the user's changes are written to the config. Selection set from code
                    // does not change the config here.
                    ConfigManager.getInstance().setEffectEnabled(isSelected, true);
                }
            }
        });

        effectGrid = view.findViewById(R.id.sound_effect_grid);
        // Six columns in landscape fit all six presets in one row; portrait uses two rows of
        // three.
        effectGrid.setNumColumns(ScreenUtil.isLandscape(activity) ? 6 : 3);
        adapter = new SoundEffectAdapter(inflater);
        effectGrid.setAdapter(adapter);
        // Runs the same refresh path as an incoming EqualizerBundle event so the box and grid
        // start from the saved effect settings.
        onEvent(new EqualizerBundle(ConfigManager.getInstance().getEffectSettings()));
        // From here on onVolumeChanged may be called; the matching removal is in onDestroyView.
        AudioEffects.getInstance().addVolumeListener(this);
        return view;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        setTouching(true);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags write the volume; setProgress calls made from code also reach this
        // method and are skipped, which keeps the two-way sync from looping.
        if (fromUser) {
            // Converts back to a fraction, e.g. progress 25 of max 100 gives a volume of 0.25.
            float value = ((float) progress / seekBar.getMax());
            AudioEffects.getInstance().setVolume(value);
        }
    }

    @Override
    public void onVolumeChanged() {
        // While the user holds the slider, external volume changes do not move it, so the thumb
        // does not jump under the finger.
        if (!volumeSeekBar.isPressed()) {
            volumeSeekBar.setProgress((int) (AudioEffects.getInstance().getVolume() * volumeSeekBar.getMax()));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btnBoost:
                // Flips the stored boost flag, then reads it back to decide whether a minimum
                // level is needed.
                ConfigManager.getInstance().setBoostEnabled(!ConfigManager.getInstance().isBoostEnabled(), true);
                // On turning boost on, a level under 30% is raised to 30%, e.g. a stored 0.2 gives
                // (int) 20 < 30 and is set to 0.30; turning boost off leaves the level unchanged.
                if (ConfigManager.getInstance().isBoostEnabled() && ((int) (ConfigManager.getInstance().getBoostLevel() * 100)) < 30) {
                    ConfigManager.getInstance().setBoostLevel(30 / 100f, true);
                }
                applyBoostTheme();
                break;
            case R.id.btnCancel:
                dismiss();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the column count in step with rotation, using the same 6 versus 3 rule as
        // createContentView.
        effectGrid.setNumColumns(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? 6 : 3);
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the view goes away, so that later volume callbacks do not touch the
        // slider of a destroyed view.
        AudioEffects.getInstance().removeVolumeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        // The key listener is attached in onStart because the Dialog object may not exist earlier;
        // if it is null the hardware keys fall back to their default handling.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keycode, KeyEvent event) {
                // Volume keys adjust the volume through AudioEffects and are consumed by returning
                // true; every other key returns false and keeps its normal behaviour.
                if ((keycode == KeyEvent.KEYCODE_VOLUME_UP) || (keycode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
                    AudioEffects.getInstance().adjustVolume(keycode == KeyEvent.KEYCODE_VOLUME_UP);
                    // Moves the slider at once to the new volume, even while it is pressed.
                    volumeSeekBar.setProgress((int) (AudioEffects.getInstance().getVolume() * volumeSeekBar.getMax()));
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onEvent(Object event) {
        if (event instanceof EqualizerBundle) {
            EqualizerSettings settings = ((EqualizerBundle) event).getSettings();
            // An effect index of -1 means no preset is selected, which unticks the box;
            // notifyDataSetChanged then makes every grid cell recompute its highlight.
            soundEffectBox.setSelected(settings.getEffectIndex() != -1);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * One per grid cell; the cell's position doubles as the effect index stored in ConfigManager,
     * so the order of the adapter's list defines which preset each index means.
     */
    private class SoundEffectViewHolder implements View.OnClickListener {
        private ImageView icon;
        private TextView label;
        private int position;

        public SoundEffectViewHolder(View rootView) {
            icon = rootView.findViewById(R.id.sound_effect_icon);
            label = rootView.findViewById(R.id.sound_effect_text);
            rootView.setOnClickListener(this);
            ThemeManager.getInstance().applyThemeTags(rootView, SoundEffectDialog.this);
        }

        public void bind(SoundEffectItem item, int position) {
            // The position is stored on each bind because GridView reuses cell views for other
            // positions.
            this.position = position;
            icon.setImageResource(item.iconRes);
            label.setText(item.textRes);
            ViewUtil.setBackground(icon, adapter.background);

            // 设置高亮颜色
            boolean isAvailable = ConfigManager.getInstance().isEffectEnabled();
            boolean isSelected = ConfigManager.getInstance().getEffectSettings().getEffectIndex() == position;
            int toneColor;
            int strokeColor;
            // With effects turned off, every cell is drawn in the normal colours even if its index
            // is still the stored one.
            if (!isAvailable) {
                toneColor = adapter.normalTint;
                strokeColor = adapter.normalTextColor;
            } else {
                // With effects on, only the cell whose position equals the stored index gets the
                // accent colour on both icon and label.
                toneColor = isSelected ? adapter.accentColor : adapter.normalTint;
                strokeColor = isSelected ? adapter.accentColor : adapter.normalTextColor;
            }
            ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(toneColor));
            label.setTextColor(strokeColor);
        }

        @Override
        public void onClick(View v) {
            // Tapping a different preset selects it; tapping the one already selected turns
            // effects off instead of reselecting it.
            if (ConfigManager.getInstance().getEffectSettings().getEffectIndex() != position) {
                ConfigManager.getInstance().setEffectIndex(position, true);
            } else {
                ConfigManager.getInstance().setEffectEnabled(false, true);
            }
            // Redraws all cells, because the previously highlighted cell also changes colour.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Holds the six presets and the colours every cell uses; the colours and icon background are
     * read once from the current theme in the constructor.
     */
    private class SoundEffectAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<SoundEffectItem> effects;
        private int accentColor;
        private int normalTint;
        private int normalTextColor;
        private Drawable background;

        public SoundEffectAdapter(LayoutInflater inflater) {
            this.inflater = inflater;

            ThemeColors themeColors = ThemeManager.getInstance().getCurrentTheme();
            this.accentColor = themeColors.getAccentColor();
            if (themeColors.isLightTheme()) {
                normalTint = 0x8A000000;
                normalTextColor = 0xFF000000;
                background = ColorUtil.createRoundDrawable(DensityUtil.dp2px(activity, 6f), 0x1A000000);
            } else {
                normalTint = 0xFFFFFFFF;
                normalTextColor = 0xFFFFFFFF;
                background = ColorUtil.createRoundDrawable(DensityUtil.dp2px(activity, 6f), 0x1AFFFFFF);
            }
            // List order fixes the effect indices: electronic tube is 0 and live treble is 5.
            effects = new ArrayList<>();
            effects.add(new SoundEffectItem(R.drawable.vector_sound_electronic_tube, R.string.equalizer_effect_electronic_tube));
            effects.add(new SoundEffectItem(R.drawable.vector_sound_3d_rotate, R.string.equalizer_effect_3d_rotate));
            effects.add(new SoundEffectItem(R.drawable.vector_sound_tone_low, R.string.equalizer_effect_tone_low));
            effects.add(new SoundEffectItem(R.drawable.vector_sound_surround_sound, R.string.equalizer_effect_surround_sound));
            effects.add(new SoundEffectItem(R.drawable.vector_sound_magic_sound, R.string.equalizer_effect_magic_sound));
            effects.add(new SoundEffectItem(R.drawable.vector_sound_live_treble, R.string.equalizer_effect_Live_treble));
        }

        @Override
        public SoundEffectItem getItem(int i) {
            return effects.get(i);
        }

        @Override
        public int getCount() {
            return effects.size();
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            SoundEffectViewHolder holder;
            // A new cell view gets its holder stored as a tag; recycled views reuse that holder
            // and are only rebound.
            if (view == null) {
                view = inflater.inflate(R.layout.dialog_sound_effect_item, null);
                holder = new SoundEffectViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (SoundEffectViewHolder) view.getTag();
            }
            holder.bind(getItem(i), i);
            return view;
        }
    }

    /**
     * Pairs a drawable resource with a string resource for one preset cell.
     */
    private static class SoundEffectItem {

        int iconRes;

        int textRes;

        public SoundEffectItem(int iconRes, int textRes) {
            this.iconRes = iconRes;
            this.textRes = textRes;
        }
    }
}
