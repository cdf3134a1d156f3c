package app.equalizer;

import android.content.Context;

import mp3player.theme.music.player.R;

/**
 * The state of the sound effect group (audio/effects/SoundEffectManager): which of its six
 * effects is chosen and whether the group is on.
 */
public class EqualizerSettings {
    // In SoundEffectManager's preset order, as the effect grids list them.
    private static final int[] NAMES = {R.string.equalizer_effect_electronic_tube, R.string.equalizer_effect_3d_rotate,
            R.string.equalizer_effect_tone_low, R.string.equalizer_effect_surround_sound,
            R.string.equalizer_effect_magic_sound, R.string.equalizer_effect_Live_treble};

    private final int index;
    private final boolean enabled;

    private EqualizerSettings(int index, boolean enabled) {
        this.index = index;
        this.enabled = enabled;
    }

    public static EqualizerSettings create(int index, boolean enabled) {
        return new EqualizerSettings(index, enabled);
    }

    /**
     * The chosen effect, or -1 while the group is off.
     */
    public int getEffectIndex() {
        return enabled ? index : -1;
    }

    public String getName(Context context) {
        return context.getString(NAMES[index >= 0 && index < NAMES.length ? index : 0]);
    }
}
