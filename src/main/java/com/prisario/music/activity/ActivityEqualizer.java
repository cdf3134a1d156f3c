/*
 * Runs the equalizer screen. initView finds every control, makes this activity the listener for
 * all of them, then fills them from ConfigManager and AudioEffects through refreshEqualizerState
 * and a synthetic change event. User edits go out through the listener callbacks into
 * ConfigManager or AudioEffects, with dial changes deferred through TaskScheduler. Settings
 * changes come back in through onEqualizerChanged, which EventManager delivers, and through
 * onVolumeChanged. The registrations made at the end of initView are undone in onDestroy, and
 * every touch passes through the OutsideTouchDetector before normal dispatch.
 */
package com.prisario.music.activity;

import adapter.EqualizerAdapter;
import app.core.AudioEffects;
import bus.EventReceiver;
import config.ConfigManager;
import equalizer.EffectChangeListener;
import equalizer.EqualizerManager;
import equalizer.MusicUtils;
import event.EventManager;
import features.FeatureConfig;
import app.settings2.AdManager;
import app.settings2.ToolbarUtils;
import app.music.popup.EffectPopup;
import res.DrawableLoader;
import task.TaskScheduler;
import audio.effects.SoundEffectManager;
import theme.ThemeColors;
import app.theme.ThemeManager;
import util.ColorUtil;
import util.ColorUtil2;
import util.Logger;
import util.StatusBarUtil;
import util.ViewUtil;
import ui.equalizer.EqualizerDrawables;
import ui.equalizer.OutsideTouchDetector;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Effect;
import com.prisario.music.view.RotateStepBar;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;

import mp3player.theme.music.player.R;

/**
 * One instance listens to every dial, select box, seek bar and click target, so each callback
 * tells its sender apart by comparing it with the stored view fields.
 */
public class ActivityEqualizer extends BaseActivity implements RotateStepBar.OnRotateChangedListener,
        SelectBox.OnSelectChangedListener, SeekBar.SeekBarListener, View.OnClickListener,
        AudioEffects.VolumeListener {
    private NestedScrollView scrollView;
    private ImageView effectIcon;
    private TextView effectName;
    private View effectBackground;
    private SelectBox toggleSwitch;

    private RecyclerView presetRecycler;
    /**
     * Package-private so EqualizerMenuListener can change the band count after the equalizer type
     * changes.
     */
    EqualizerAdapter presetAdapter;
    private LinearLayoutManager layoutManager;
    private RotateStepBar bassRotate;
    private RotateStepBar virtualRotate;

    private TextView volumeProgressText;
    private TextView volumeBoostProgressText;
    private SeekBar volumeSeekBar;
    private SeekBar volumeBoostSeekBar;
    private SelectBox volumeBoostBox;

    private TextView reverbText;

    private SelectBox balanceBox;
    private RotateStepBar leftRotate;
    private RotateStepBar rightRotate;
    /**
     * Package-private so EqualizerMenuListener can forward other menu items to it; onClick also
     * uses it to save effects and open dialogs.
     */
    EffectChangeListener effectChangeListener;
    /**
     * Sees each touch before the view hierarchy does through dispatchTouchEvent; initView anchors
     * it on the toggle switch and exempts the main control areas.
     */
    private OutsideTouchDetector gestureHelper;

    /**
     * StateListDrawable returns the first added state set that matches, so the disabled colour is
     * listed ahead of the default one.
     */
    private static Drawable createSpinnerDivider(int normal, int onNormal) {
        StateListDrawable listDrawable = new StateListDrawable();
        listDrawable.addState(ColorUtil2.STATE_DISABLED, new ColorDrawable(onNormal));
        listDrawable.addState(ColorUtil2.STATE_DEFAULT, new ColorDrawable(normal));
        listDrawable.setState(ColorUtil2.STATE_DEFAULT);
        return listDrawable;
    }

    /**
     * Keys handled here fall through to super afterwards, but any key not listed here is handed to
     * EqualizerDrawables, and that result is returned without calling super.
     */
    @Override
    public boolean applyThemeToView(ThemeColors theme, Object obj, View view) {
        if ("reverbBackground".equals(obj)) {
            ViewUtil.setBackground(view, ColorUtil.createPressedDrawable(0x1A000000, 0xFF2A2D31));
        } else if ("reverbChild".equals(obj)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(ColorUtil2.createDisabledColorList(-1, -7827042));
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtil2.createDisabledColorList(-1, -7827042));
            }
        } else if ("spinnerBackground".equals(obj)) {
            view.setBackgroundResource(R.drawable.equalizer_spinner_bg);
        } else if ("spinnerIcon".equals(obj)) {
            if (view instanceof ImageView) {
                // Goes through tintSpinnerIcon so the tint follows the current effect type instead
                // of a fixed colour.
                tintSpinnerIcon((ImageView) view);
            }
        } else if ("spinnerDivider".equals(obj)) {
            ViewUtil.setBackground(view, createSpinnerDivider(-1, -7827042));
        } else if ("spinnerText".equals(obj)) {
            if (view instanceof TextView) {
                // setCompoundDrawablesRelative uses bounds already set on the drawable, so bounds
                // come from its minimum size before it is attached.
                Drawable drawable = DrawableLoader.load(view.getContext(), R.drawable.vector_arrow_down);
                if (drawable != null) {
                    // Wrapping lets DrawableCompat apply the tint list consistently across API
                    // levels.
                    drawable = DrawableCompat.wrap(drawable);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    DrawableCompat.setTintList(drawable, ColorUtil2.createDisabledColorList(-1, -7827042));
                    ((TextView) view).setCompoundDrawablesRelative(null, null, drawable, null);
                }
                ((TextView) view).setTextColor(ColorUtil2.createDisabledColorList(-1, -7827042));
            }
        } else {
            return EqualizerDrawables.applyThemeToView(theme, obj, view);
        }
        return super.applyThemeToView(theme, obj, view);
    }

    @Override
    public void onThemeChanged(ThemeColors theme) {
        super.onThemeChanged(theme);
        // Runs after super, so this screen's status bar ends up non-light whatever the base
        // handling chose for the new theme.
        StatusBarUtil.setLightStatusBar(this, false);
    }

    /**
     * Reads the current effect from ConfigManager each time, so it is correct both when theming
     * and after onEqualizerChanged switches the effect. The disabled colour is the same in both
     * branches; only the enabled colour changes.
     */
    private void tintSpinnerIcon(ImageView imageView) {
        int accentColor = ThemeManager.getInstance().getCurrentTheme().getAccentColor();
        // type 1 is the user-defined effect
        if (ConfigManager.getInstance().getEqualizer().getCurrentEffect().getType() == 1) {
            ImageViewCompat.setImageTintList(imageView, ColorUtil2.createDisabledColorList(accentColor, -7827042));
        } else {
            ImageViewCompat.setImageTintList(imageView, ColorUtil2.createDisabledColorList(-1, -7827042));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_equalizer;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        effectChangeListener = new EffectChangeListener(this);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.equalizer);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.menu_activity_equalizer);
        toolbar.setOnMenuItemClickListener(new EqualizerMenuListener(ActivityEqualizer.this));
        // The type menu item is made visible only when FeatureConfig reports this flag; otherwise
        // it keeps the visibility set in the menu resource.
        if (FeatureConfig.isEnabled(1)) {
            toolbar.getMenu().findItem(R.id.menu_equalizer_type).setVisible(true);
        }
        ToolbarUtils.limitTitleToTwoLines(toolbar);

        scrollView = findViewById(R.id.equalizer_scroll_view);

        effectBackground = findViewById(R.id.equalizer_effect_bg);
        effectIcon = findViewById(R.id.equalizer_effect_icon);
        effectIcon.setOnClickListener(this);
        effectName = findViewById(R.id.equalizer_effect_name);
        effectName.setOnClickListener(this);
        toggleSwitch = findViewById(R.id.equalizer_toggle_switch);
        toggleSwitch.setOnSelectChangedListener(this);

        presetRecycler = rootView.findViewById(R.id.equalizer_recycler);
        presetAdapter = new EqualizerAdapter(this);
        // The band count decides how many band seek bars the adapter shows; EqualizerMenuListener
        // resets it after the equalizer type changes.
        presetAdapter.setCount(MusicUtils.getBands());
        presetAdapter.setListener(this);
        presetAdapter.setEnabled(ConfigManager.getInstance().isEnabled());
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        presetRecycler.setLayoutManager(layoutManager);
        presetRecycler.setAdapter(presetAdapter);

        bassRotate = findViewById(R.id.equalizer_bass_rotate);
        bassRotate.setOnRotateChangedListener(this);
        virtualRotate = findViewById(R.id.equalizer_virtual_rotate);
        virtualRotate.setOnRotateChangedListener(this);


        volumeProgressText = findViewById(R.id.equalizer_volume_progress_des);
        volumeBoostProgressText = findViewById(R.id.equalizer_volume_boost_progress_des);
        volumeSeekBar = findViewById(R.id.equalizer_volume_progress);
        volumeSeekBar.setOnSeekBarChangeListener(this);
        volumeBoostSeekBar = findViewById(R.id.equalizer_volume_boost_progress);
        volumeBoostSeekBar.setOnSeekBarChangeListener(this);
        volumeBoostBox = findViewById(R.id.equalizer_volume_boost_box);
        volumeBoostBox.setOnSelectChangedListener(this);

        reverbText = findViewById(R.id.equalizer_reverb);
        View reverbLayout = findViewById(R.id.equalizer_reverb_layout);
        reverbLayout.setOnClickListener(this);

        balanceBox = findViewById(R.id.equalizer_balance_box);
        balanceBox.setOnSelectChangedListener(this);
        leftRotate = findViewById(R.id.equalizer_left_rotate);
        leftRotate.setOnRotateChangedListener(this);
        rightRotate = findViewById(R.id.equalizer_right_rotate);
        rightRotate.setOnRotateChangedListener(this);
        gestureHelper = new OutsideTouchDetector(this);
        gestureHelper.setColorOverride(ThemeManager.getInstance().getCurrentTheme().getAccentColor());
        gestureHelper.setAnchor(toggleSwitch);
        // Touches on these views are excluded from the detector's handling around the anchored
        // toggle switch.
        gestureHelper.addIgnoredViews(effectBackground, presetRecycler, reverbLayout, bassRotate, virtualRotate);

        applyTheme();
        // Must run after every control has been found, because it pushes stored values into all of
        // them.
        refreshEqualizerState();
        // A synthetic event sends the initial state through the same handler that later bus events
        // use. This happens before registering with EventManager, so the first draw does not
        // depend on an event arriving.
        onEqualizerChanged(new EqualizerManager.ChangeEvent(true, true, false, true));
        EventManager.getInstance().register(this);
        AudioEffects.getInstance().addVolumeListener(this);

        // savedInstanceState is non-null when the activity is recreated, so the interstitial is
        // requested only on a fresh launch.
        if (savedInstanceState == null) {
            AdManager.showInterstitial(this, false);
        }
    }

    /**
     * Stored values are fractions scaled by each control's max. For example, a bass of 0.25 with a
     * max of 100 gives progress 25; the int cast truncates, so 0.259 also gives 25. These
     * setProgress calls are not user input, so onProgressChanged only refreshes labels and writes
     * nothing back.
     */
    public void refreshEqualizerState() {
        volumeSeekBar.setProgress((int) (AudioEffects.getInstance().getVolume() * volumeSeekBar.getMax()));
        bassRotate.setProgress((int) (ConfigManager.getInstance().getBass() * bassRotate.getMax()));
        volumeBoostSeekBar.setProgress((int) (ConfigManager.getInstance().getBoostLevel() * volumeBoostSeekBar.getMax()));
        virtualRotate.setProgress((int) (ConfigManager.getInstance().getVirtualizer() * virtualRotate.getMax()));
        volumeBoostBox.setSelected(ConfigManager.getInstance().isBoostEnabled());
        balanceBox.setSelected(ConfigManager.getInstance().isBalanceEnabled());
        leftRotate.setProgress((int) (ConfigManager.getInstance().getLeftBalance() * leftRotate.getMax()));
        rightRotate.setProgress((int) (ConfigManager.getInstance().getRightBalance() * rightRotate.getMax()));
        setReverbPreset(ConfigManager.getInstance().getReverb());
        toggleSwitch.setSelected(ConfigManager.getInstance().isEnabled());
        if (presetAdapter != null) {
            presetAdapter.resetAnimation();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // If the detector consumes the event, normal dispatch is skipped and no view receives it.
        return gestureHelper.onTouchEvent(event) || super.dispatchTouchEvent(event);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the scroll view and band list from taking over a drag while a seek bar is held.
        requestDisallowIntercept(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        requestDisallowIntercept(false);
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, boolean fromUser) {
        // Only user drags write settings. Programmatic updates from refreshEqualizerState and
        // onVolumeChanged only reach the label code below, so they cannot loop back into
        // ConfigManager. Example: progress 30 of max 100 becomes 0.3.
        if (fromUser) {
            float value = 1f * progress / seekBar.getMax();
            if (seekBar == volumeSeekBar) {
                AudioEffects.getInstance().setVolume(value);
            } else if (seekBar == volumeBoostSeekBar) {
                ConfigManager.getInstance().setBoostLevel(value, true);
            } else {
                int id = (Integer) seekBar.getTag(R.id.seek_bar_index);
                ConfigManager.getInstance().getEqualizer().setBandLevel(id, MusicUtils.toBandLevel(value));
            }
        }
        // Rounded to a whole percent: progress 37 of max 150 gives 24.67, shown as 25%.
        int percent = Math.round(1f * progress / seekBar.getMax() * 100);
        if (seekBar == volumeSeekBar) {
            volumeProgressText.setText(percent + "%");
        } else if (seekBar == volumeBoostSeekBar) {
            volumeBoostProgressText.setText(percent + "%");
        }
    }

    @Override
    public void onVolumeChanged() {
        // Skipped while the user is pressing the bar, so outside volume changes don't move it
        // under the finger; the user's own drag already writes the volume.
        if (!volumeSeekBar.isPressed()) {
            volumeSeekBar.setProgress((int) (AudioEffects.getInstance().getVolume() * volumeSeekBar.getMax()));
        }
    }

    /**
     * Both scrolling parents are told, since the horizontal band list and the vertical scroll view
     * could each steal the gesture.
     */
    private void requestDisallowIntercept(boolean disallowIntercept) {
        scrollView.requestDisallowInterceptTouchEvent(disallowIntercept);
        presetRecycler.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    /**
     * Only toggles views; the stored balance setting is written separately in onSelectChanged.
     */
    private void setBalanceEnabled(boolean enabled) {
        leftRotate.setEnabled(enabled);
        rightRotate.setEnabled(enabled);
        findViewById(R.id.equalizer_left_text).setEnabled(enabled);
        findViewById(R.id.equalizer_right_text).setEnabled(enabled);
    }

    private void setVolumeBoostEnabled(boolean enabled) {
        volumeBoostSeekBar.setEnabled(enabled);
    }

    /**
     * Also called for programmatic toggles, so the effect area follows the switch even when the
     * change did not come from the user.
     */
    private void setEffectAreaEnabled(boolean enabled) {
        ViewUtil.setEnabledState(effectBackground, enabled);
        ViewUtil.setEnabledState(findViewById(R.id.equalizer_bass_parent), enabled);
        ViewUtil.setEnabledState(findViewById(R.id.equalizer_reverb_layout), enabled);
    }

    @Override
    public void onRotateChanged(final RotateStepBar rotateStepBar, final int progress) {
        // Deferred by 150 ms under a fixed task name. The value is computed when the task runs,
        // from the captured progress and the dial's max at that time. Left and right balance are
        // written without the extra boolean argument the bass and virtualizer setters take.
        TaskScheduler.schedule("EqualizerActivity-onRotateChange", new Runnable() {
            @Override
            public void run() {
                float value = 1f * progress / rotateStepBar.getMax();
                if (rotateStepBar == bassRotate) {
                    ConfigManager.getInstance().setBass(value, true);
                } else if (rotateStepBar == virtualRotate) {
                    ConfigManager.getInstance().setVirtualizer(value, true);
                } else if (rotateStepBar == leftRotate) {
                    ConfigManager.getInstance().setLeftBalance(value);
                } else if (rotateStepBar == rightRotate) {
                    ConfigManager.getInstance().setRightBalance(value);
                }
            }
        }, 150);
    }

    @Override
    public void onTouchStateChanged(RotateStepBar rotateStepBar, boolean isR) {
        // Forwards the dial's touch state so the scrolling parents don't intercept while a dial is
        // turned.
        requestDisallowIntercept(isR);
    }

    @Override
    public void onSelectChanged(SelectBox selectable, boolean fromUser, boolean select) {
        // Each box's dependent controls are updated on every change, but settings are written only
        // when fromUser is true, so programmatic setSelected calls from refreshEqualizerState or
        // onEqualizerChanged don't write back.
        if (toggleSwitch == selectable) {
            setEffectAreaEnabled(select);
            if (fromUser) {
                // SoundEffectManager is called before the enabled flag is stored in ConfigManager.
                SoundEffectManager.getInstance().applyEnabled(false, true);
                ConfigManager.getInstance().setEnabled(select, true);
            }
        } else if (volumeBoostBox == selectable) {
            setVolumeBoostEnabled(select);
            if (fromUser) {
                ConfigManager.getInstance().setBoostEnabled(select, true);
            }
        } else if (balanceBox == selectable) {
            setBalanceEnabled(select);
            if (fromUser) {
                ConfigManager.getInstance().setBalanceEnabled(select, true);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes what initView set up; the null check covers the detector not having been created.
        if (gestureHelper != null) {
            gestureHelper.clearIgnoredViews();
        }
        EventManager.getInstance().unregister(this);
        AudioEffects.getInstance().removeVolumeListener(this);
        super.onDestroy();
    }

    /**
     * Called by EventManager for bus events and directly by initView and EqualizerMenuListener.
     * Each change flag is handled on its own, so one event can update any combination of enabled
     * state, effect and bands.
     */
    @EventReceiver
    public void onEqualizerChanged(EqualizerManager.ChangeEvent eqEvent) {
        if (Logger.enabled) {
            Log.e("ActivityEqualizer", "onEqualizerChanged:" + eqEvent.toString());
        }
        EqualizerManager equalizerManager = ConfigManager.getInstance().getEqualizer();
        if (eqEvent.isEnabledChanged()) {
            boolean enabled = ConfigManager.getInstance().isEnabled();
            presetAdapter.setEnabled(enabled);
            effectBackground.setEnabled(enabled);
            effectIcon.setEnabled(enabled);
            effectName.setEnabled(enabled);
            // Keeps the switch in line with the stored state; setSelected here is not from the
            // user, so onSelectChanged does not write it back.
            toggleSwitch.setSelected(enabled);
            ViewUtil.setEnabledState(findViewById(R.id.equalizer_bass_parent), enabled);
            ViewUtil.setEnabledState(findViewById(R.id.equalizer_reverb_layout), enabled);
        }
        if (eqEvent.isEffectChanged()) {
            Effect effect = equalizerManager.getCurrentEffect();
            effectName.setText(effect.getName());
            // Preset effects show their own name and icon with the icon unselected. The
            // user-defined effect replaces the name with a fixed string and marks the icon
            // selected, and onClick uses that selected state to save instead of opening the popup.
            if (effect.getType() != 1) {
                effectIcon.setSelected(false);
                effectIcon.setImageResource(EffectPopup.getEffectIcon(effect));
            } else {
                effectName.setText(getString(R.string.equalizer_effect_user_defined));
                effectIcon.setSelected(true);
                effectIcon.setImageResource(R.drawable.vector_equalizer_save);
            }
            // Re-tinted after the selected state and image are set, so the tint follows the newly
            // current effect.
            tintSpinnerIcon(effectIcon);
        }
        if (eqEvent.isBandChanged()) {
            if (presetAdapter != null) {
                presetAdapter.resetAnimation();
            }
        }
    }

    public void setReverbPreset(int preset) {
        // preset is used directly as an index into the string array, so it must be within the
        // array's bounds.
        String[] names = getResources().getStringArray(R.array.equalizer_free_verb);
        reverbText.setText(names[preset]);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.equalizer_effect_icon) {
            // The icon is selected only while the user-defined effect is current, so a tap saves
            // it; otherwise the tap opens the effect popup like the name does.
            if (effectIcon.isSelected()) {
                effectChangeListener.saveUserEffect();
            } else {
                // The popup is anchored on the effect background and reports choices through
                // effectChangeListener, which then reaches this screen through the equalizer
                // change event.
                EffectPopup popup = new EffectPopup(this, effectChangeListener);
                popup.show(effectBackground);
            }
        } else if (id == R.id.equalizer_effect_name) {
            EffectPopup popup = new EffectPopup(this, effectChangeListener);
            popup.show(effectBackground);
        } else if (id == R.id.equalizer_reverb_layout) {
            effectChangeListener.showReverbDialog();
        }
    }
}
