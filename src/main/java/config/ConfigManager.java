/*
 * Keeps the sound settings in fields that are loaded from shared preferences and written back
 * together by save, and turns them into Android audio effects on the session the player hands in.
 * Each setter stores its value, applies the effects or the balance again, and saves only when
 * asked, so a slider can move many times and save once at the end. No effect plays until
 * setSessionId brings a session above 0; until then applyEffects only lets effects go. Turning on
 * the main equalizer or the effect group turns the other off, and each such switch is announced to
 * the player and the screens.
 */
package config;

import android.content.SharedPreferences;
import android.media.audiofx.BassBoost;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;

import app.core.AudioController;
import app.equalizer.EqualizerSettings;
import audio.effects.SoundEffectManager;
import equalizer.EqualizerBundle;
import equalizer.EqualizerManager;
import equalizer.MusicUtils;
import event.EventManager;

/**
 * The sound settings of the equalizer screen and the effect dialogs: the main equalizer (with
 * bass, virtualizer and reverb, which follow its switch), volume boost, stereo balance, and the
 * sound effect group of SoundEffectManager. The main equalizer and the group exclude each other.
 * Effects play on the player's audio session once AudioEffects hands it over.
 */
public class ConfigManager {
    /**
     * Built on first use by getInstance, with a second check inside a lock on the class so two
     * threads racing there still build one.
     */
    private static ConfigManager instance;

    private final SharedPreferences preferences;
    private final EqualizerManager equalizer;
    private boolean enabled;
    private float bass;
    private float virtualizer;
    private int reverb;
    private boolean boostEnabled;
    private float boostLevel;
    private boolean balanceEnabled;
    private float leftBalance;
    private float rightBalance;
    /**
     * -1 until AudioEffects hands over a session; applyEffects treats anything not above 0 as no
     * session and creates no effect object.
     */
    private int sessionId = -1;
    /**
     * applyEffects creates each of these four only while its field is null, and replaces the field
     * with what EqualizerManager.release returns when it lets one go.
     */
    private BassBoost bassBoost;
    private Virtualizer virtualizerEffect;
    private PresetReverb presetReverb;
    private LoudnessEnhancer loudnessEnhancer;

    /**
     * With nothing saved, every effect is off at 0, reverb is none, and both balance sides play at
     * full volume 1.
     */
    private ConfigManager() {
        preferences = MusicUtils.getPreferences();
        enabled = preferences.getBoolean("enabled", false);
        bass = preferences.getFloat("bass", 0f);
        virtualizer = preferences.getFloat("virtualizer", 0f);
        reverb = preferences.getInt("reverb", 0);
        boostEnabled = preferences.getBoolean("boost_enabled", false);
        boostLevel = preferences.getFloat("boost_level", 0f);
        balanceEnabled = preferences.getBoolean("balance_enabled", false);
        leftBalance = preferences.getFloat("balance_left", 1f);
        rightBalance = preferences.getFloat("balance_right", 1f);
        equalizer = new EqualizerManager(preferences);
    }

    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * All nine values go in one edit through apply, which writes in the background; the equalizer
     * then saves its own state.
     */
    public void save() {
        preferences.edit().putBoolean("enabled", enabled).putFloat("bass", bass).putFloat("virtualizer", virtualizer)
                .putInt("reverb", reverb).putBoolean("boost_enabled", boostEnabled).putFloat("boost_level", boostLevel)
                .putBoolean("balance_enabled", balanceEnabled).putFloat("balance_left", leftBalance)
                .putFloat("balance_right", rightBalance).apply();
        equalizer.save();
    }

    /**
     * From AudioEffects: the player's session, or -1 when the effects are to be let go.
     */
    public void setSessionId(int sessionId) {
        // Effects built on an old session cannot serve a new one, so they are let go and
        // applyEffects builds fresh ones; the same id keeps them and only updates them.
        if (sessionId != this.sessionId) {
            bassBoost = EqualizerManager.release(bassBoost);
            virtualizerEffect = EqualizerManager.release(virtualizerEffect);
            presetReverb = EqualizerManager.release(presetReverb);
            loudnessEnhancer = EqualizerManager.release(loudnessEnhancer);
        }
        this.sessionId = sessionId;
        // The equalizer gets the session even when it is -1, so it can let go as well.
        equalizer.apply(enabled, sessionId);
        applyEffects();
    }

    public EqualizerManager getEqualizer() {
        return equalizer;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled, boolean save) {
        // Only a real change applies effects and posts events; a call with the value it already
        // has still saves when asked.
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                // Turning the main equalizer on switches the effect group off, with the same save
                // flag.
                SoundEffectManager.getInstance().applyEnabled(false, save);
            }
            equalizer.apply(enabled, sessionId);
            applyEffects();
            // Screens learn of the switch through EventManager, the player through an
            // EqualizerBundle carrying the group's saved index and state.
            EventManager.getInstance().post(new EqualizerManager.ChangeEvent(true, false, false, false));
            AudioController.getInstance().dispatchEvent(new EqualizerBundle(getEffectSettings()));
        }
        if (save) {
            save();
        }
    }

    public float getBass() {
        return bass;
    }

    public void setBass(float bass, boolean save) {
        this.bass = bass;
        applyEffects();
        if (save) {
            save();
        }
    }

    public float getVirtualizer() {
        return virtualizer;
    }

    public void setVirtualizer(float virtualizer, boolean save) {
        this.virtualizer = virtualizer;
        applyEffects();
        if (save) {
            save();
        }
    }

    /**
     * Index into equalizer_free_verb, PresetReverb's presets in order (0 none).
     */
    public int getReverb() {
        return reverb;
    }

    public void setReverb(int reverb, boolean save) {
        this.reverb = reverb;
        applyEffects();
        if (save) {
            save();
        }
    }

    public boolean isBoostEnabled() {
        return boostEnabled;
    }

    public void setBoostEnabled(boolean boostEnabled, boolean save) {
        this.boostEnabled = boostEnabled;
        applyEffects();
        if (save) {
            save();
        }
    }

    public float getBoostLevel() {
        return boostLevel;
    }

    public void setBoostLevel(float boostLevel, boolean save) {
        this.boostLevel = boostLevel;
        applyEffects();
        if (save) {
            save();
        }
    }

    public boolean isBalanceEnabled() {
        return balanceEnabled;
    }

    public void setBalanceEnabled(boolean balanceEnabled, boolean save) {
        this.balanceEnabled = balanceEnabled;
        applyBalance();
        if (save) {
            save();
        }
    }

    public float getLeftBalance() {
        return leftBalance;
    }

    /**
     * Unlike the other setters these take no save flag; the two sides reach preferences only when
     * save runs.
     */
    public void setLeftBalance(float leftBalance) {
        this.leftBalance = leftBalance;
        applyBalance();
    }

    public float getRightBalance() {
        return rightBalance;
    }

    public void setRightBalance(float rightBalance) {
        this.rightBalance = rightBalance;
        applyBalance();
    }

    public boolean isEffectEnabled() {
        return SoundEffectManager.getInstance().isEnabled();
    }

    /**
     * Built from SoundEffectManager's saved index and switch, so the player is told the group's
     * state, not the main equalizer's.
     */
    public EqualizerSettings getEffectSettings() {
        SoundEffectManager manager = SoundEffectManager.getInstance();
        return EqualizerSettings.create(manager.getSavedIndex(), manager.isEnabled());
    }

    public void setEffectIndex(int index, boolean save) {
        SoundEffectManager.getInstance().applyIndex(index, save);
        // Picking a preset of the group also turns the group on, which in turn turns the main
        // equalizer off.
        setEffectEnabled(true, save);
    }

    /**
     * Turning the group on turns the main equalizer off.
     */
    public void setEffectEnabled(boolean enabled, boolean save) {
        if (enabled) {
            // When the main equalizer is already off this does no work beyond saving.
            setEnabled(false, save);
        }
        SoundEffectManager.getInstance().applyEnabled(enabled, save);
        AudioController.getInstance().dispatchEvent(new EqualizerBundle(getEffectSettings()));
    }

    /**
     * The player keeps the balance (AudioEffect); while it is off both sides play at full volume.
     */
    private void applyBalance() {
        // Example: balance on with left 0.5 and right 1 sends 0.5 and 1; balance off sends 1 and 1
        // whatever is stored.
        AudioController.getInstance().applyStereoBalance(balanceEnabled ? leftBalance : 1f, balanceEnabled ? rightBalance : 1f, true);
    }

    /**
     * Bass, virtualizer and reverb play while the equalizer is on, boost on its own switch; an
     * effect at 0 is let go. A device that refuses an effect just goes without it.
     */
    private void applyEffects() {
        // With the switch off or no session, bass, virtualizer and reverb are all let go; each
        // effect has its own try, so one that fails leaves the others playing.
        boolean on = enabled && sessionId > 0;
        try {
            if (on && bass > 0) {
                if (bassBoost == null) {
                    bassBoost = new BassBoost(EqualizerManager.PRIORITY, sessionId);
                }
                // The float is scaled to per mille: bass 0.6 gives setStrength(600).
                bassBoost.setStrength((short) (bass * 1000));
                bassBoost.setEnabled(true);
            } else {
                bassBoost = EqualizerManager.release(bassBoost);
            }
        } catch (RuntimeException e) {
            // After a failure the object is let go, so the next call starts over with a new one.
            bassBoost = EqualizerManager.release(bassBoost);
        }
        try {
            if (on && virtualizer > 0) {
                if (virtualizerEffect == null) {
                    virtualizerEffect = new Virtualizer(EqualizerManager.PRIORITY, sessionId);
                }
                virtualizerEffect.setStrength((short) (virtualizer * 1000));
                virtualizerEffect.setEnabled(true);
            } else {
                virtualizerEffect = EqualizerManager.release(virtualizerEffect);
            }
        } catch (RuntimeException e) {
            virtualizerEffect = EqualizerManager.release(virtualizerEffect);
        }
        try {
            if (on && reverb > 0) {
                if (presetReverb == null) {
                    presetReverb = new PresetReverb(EqualizerManager.PRIORITY, sessionId);
                }
                // equalizer_free_verb follows PresetReverb.PRESET_NONE..PRESET_PLATE, which are 0..6.
                presetReverb.setPreset((short) reverb);
                presetReverb.setEnabled(true);
            } else {
                presetReverb = EqualizerManager.release(presetReverb);
            }
        } catch (RuntimeException e) {
            presetReverb = EqualizerManager.release(presetReverb);
        }
        try {
            // Boost follows only its own switch and level, not the equalizer switch, and also
            // needs a session and a device that has LoudnessEnhancer. Example: boostLevel 0.5
            // gives a target gain of 500.
            if (boostEnabled && boostLevel > 0 && sessionId > 0 && AudioFeatures.boostSupported) {
                if (loudnessEnhancer == null) {
                    loudnessEnhancer = new LoudnessEnhancer(sessionId);
                }
                // Up to 10 dB, in millibels.
                loudnessEnhancer.setTargetGain((int) (boostLevel * 1000));
                loudnessEnhancer.setEnabled(true);
            } else {
                // Boost off, level 0, no session or no support all let the enhancer go.
                loudnessEnhancer = EqualizerManager.release(loudnessEnhancer);
            }
        } catch (RuntimeException e) {
            loudnessEnhancer = EqualizerManager.release(loudnessEnhancer);
        }
    }
}
