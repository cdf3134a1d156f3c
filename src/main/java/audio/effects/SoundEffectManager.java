/*
 * Turns a saved preset index and an on/off flag into settings for the four effect helpers. Values
 * from 0 to 1 are scaled to each helper's units: band gains go through setBandLevel, bass and
 * virtualizer strength are multiplied by 1000, and reverb is picked by preset number. The
 * singleton's constructor replays the saved index and then the saved flag. The apply methods
 * persist what they set through EffectPreferences only when asked to.
 */
package audio.effects;

import util.AppContext;

public class SoundEffectManager {

    private final EffectPreferences preferences;

    private static SoundEffectManager instance;

    private SoundEffectManager() {
        preferences = new EffectPreferences(AppContext.getInstance().getApplication());
        // The index goes first: while the helpers are still disabled it only stores values, and
        // enabling afterwards creates the effects and pushes those stored values in one pass.
        applyIndex(getSavedIndex(), false);
        applyEnabled(isEnabled(), false);
    }

    public static SoundEffectManager getInstance() {
        if (instance == null) {
            synchronized (SoundEffectManager.class) {
                if (instance == null) {
                    instance = new SoundEffectManager();
                }
            }
        }
        return instance;
    }

    private void applyPreset(int index) {
        // 先恢复默认值，再应用所选预设
        setBandLevel(0, 0.5f);
        setBandLevel(1, 0.5f);
        setBandLevel(2, 0.5f);
        setBandLevel(3, 0.5f);
        setBandLevel(4, 0.5f);
        setBassStrength(0);
        setVirtualizerStrength(0);
        setPreset(0);
        // Each case sets all five bands plus bass and virtualizer strength. Only cases 1, 3 and 4
        // pick a reverb, which the helper maps to a small room, a plate and a large hall.
        switch (index) {
            case 0:
                setBandLevel(0, 0.8333334f);
                setBandLevel(1, 0.43333334f);
                setBandLevel(2, 0.8f);
                setBandLevel(3, 0.6333333f);
                setBandLevel(4, 0.46666667f);
                setBassStrength(0.11764706f);
                setVirtualizerStrength(0.4117647f);
                break;
            case 1:
                setBandLevel(0, 0.3333333f);
                setBandLevel(1, 0.53333336f);
                setBandLevel(2, 0.8333334f);
                setBandLevel(3, 0.53333336f);
                setBandLevel(4, 0.3333333f);
                setBassStrength(0.5882353f);
                setVirtualizerStrength(0.88235295f);
                setPreset(1);
                break;
            case 2:
                setBandLevel(0, 0.7f);
                setBandLevel(1, 0.73333335f);
                setBandLevel(2, 0.4f);
                setBandLevel(3, 0.43333334f);
                setBandLevel(4, 0.36666667f);
                setBassStrength(0.7058824f);
                setVirtualizerStrength(0.7647059f);
                break;
            case 3:
                setBandLevel(0, 0.43333334f);
                setBandLevel(1, 0.43333334f);
                setBandLevel(2, 0.6666667f);
                setBandLevel(3, 0.56666666f);
                setBandLevel(4, 0.43333334f);
                setBassStrength(0.47058824f);
                setVirtualizerStrength(0.7058824f);
                setPreset(6);
                break;
            case 4:
                setBandLevel(0, 0.6666667f);
                setBandLevel(1, 0.43333334f);
                setBandLevel(2, 0.6666667f);
                setBandLevel(3, 0.43333334f);
                setBandLevel(4, 0.3f);
                setBassStrength(0.5882353f);
                setVirtualizerStrength(0.5882353f);
                setPreset(5);
                break;
            case 5:
                setBandLevel(0, 0.5f);
                setBandLevel(1, 0.56666666f);
                setBandLevel(2, 0.6f);
                setBandLevel(3, 0.7f);
                setBandLevel(4, 0.7f);
                // Bass strength 0 makes BassBoostHelper release its effect rather than hold it at
                // zero.
                setBassStrength(0.0f);
                setVirtualizerStrength(0.1764706f);
                break;
        }
    }

    public int getSavedIndex() {
        return preferences.getEffectIndex();
    }

    public boolean isEnabled() {
        return preferences.isEnabled();
    }

    public void setBassStrength(float value) {
        // The cast truncates toward zero: 0.5882353 gives 588 and 0.11764706 gives 117.
        BassBoostHelper.setStrength((int) (value * 1000));
    }

    // 将 0~1 的进度映射到 -1500~1500 的频段增益
    public void setBandLevel(int bandIndex, float progress) {
        // The cast truncates: 0.5 gives 0, 1 gives 1500 and 0 gives -1500.
        EqualizerHelper.setBandValue(bandIndex, (int) ((progress * 2f - 1f) * 1500f));
    }

    public void setPreset(int presetIndex) {
        PresetReverbHelper.setPreset(presetIndex);
    }

    /**
     * All four helpers are called even when the flag is unchanged; each helper ignores a repeated
     * value.
     */
    public void applyEnabled(boolean enable, boolean needSave) {
        EqualizerHelper.setEnabled(enable);
        BassBoostHelper.setEnabled(enable);
        VirtualizerHelper.setEnabled(enable);
        PresetReverbHelper.setEnabled(enable);

        if (needSave) {
            preferences.setEnabled(enable);
        }
    }

    public void applyIndex(int index, boolean needSave) {
        if (needSave) {
            preferences.setEffectIndex(index);
        }
        applyPreset(index);
    }

    public void setVirtualizerStrength(float value) {
        VirtualizerHelper.setStrength((int) (value * 1000));
    }
}
