/*
 * Owns the list of equalizer effects, which one is current, and the platform audio effect that
 * plays it. The user-defined bands, the saved effects (as JSON) and the current effect id live in
 * SharedPreferences, while the built-in presets are rebuilt from tables on each load. Each edit
 * method goes through changed, which saves, reapplies the bands to the session and posts a
 * ChangeEvent. Nothing shapes the sound until apply supplies an on flag and a session, and levels
 * are held in millibels throughout.
 */
package equalizer;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.DynamicsProcessing;
import android.media.audiofx.Equalizer;
import android.os.Build;

import com.prisario.music.entity.Effect;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.audio.dynamics.ConfigBuilderFactory;
import app.audio.dynamics.DynamicsProcessingFactory;
import app.audio.dynamics.EqFactory;
import app.math.EqualizerMath;
import event.EventManager;
import mp3player.theme.music.player.R;
import util.AppContext;

/**
 * The main equalizer: its effects (index 0 the user-defined one, then the built-in presets, then
 * the ones the user saved), the current effect, the band count, and the platform effect that plays
 * the current bands on the player's session (Equalizer for 5 bands, DynamicsProcessing for 10).
 */
public class EqualizerManager {
    /**
     * The priority passed to both the Equalizer and the DynamicsProcessing this class creates.
     */
    public static final int PRIORITY = 13;
    private static final int USER_DEFINED_ID = 2;
    /**
     * Presets get ids from 3 upward, so the third preset (Flat) has id 5. It is the current effect
     * when no id was stored.
     */
    private static final int FLAT_ID = 5;
    /**
     * Saved effects get ids of at least 100, clear of the presets' ids 3 to 23.
     */
    private static final int FIRST_SAVED_ID = 100;
    // Built-in presets, ids 3 upward in EffectPopup's icon order: dB at 60, 230, 910, 3600, 14000 Hz.
    private static final int[] PRESET_NAMES = {R.string.equalizer_preset_classical, R.string.equalizer_preset_dance,
            R.string.equalizer_preset_flat, R.string.equalizer_preset_folk, R.string.equalizer_preset_heavy_metal,
            R.string.equalizer_preset_hip_hop, R.string.equalizer_preset_jazz, R.string.equalizer_preset_pop,
            R.string.equalizer_preset_rock, R.string.equalizer_preset_acoustic, R.string.equalizer_preset_bass_boost,
            R.string.equalizer_preset_treble_boost, R.string.equalizer_preset_vocal_boost,
            R.string.equalizer_preset_headphone, R.string.equalizer_preset_deep, R.string.equalizer_preset_electronic,
            R.string.equalizer_preset_latin, R.string.equalizer_preset_loud, R.string.equalizer_preset_lounge,
            R.string.equalizer_preset_piano, R.string.equalizer_preset_rnb};
    /**
     * Each row holds five levels in dB, in the same order as PRESET_NAMES. load multiplies them by
     * 100, so 5 becomes 500 millibels.
     */
    private static final int[][] PRESETS = {
            {5, 3, -2, 4, 4}, {6, 0, 2, 4, 1}, {0, 0, 0, 0, 0}, {3, 0, 0, 2, -1}, {4, 1, 9, 3, 0},
            {5, 3, 0, 1, 3}, {4, 2, -2, 2, 5}, {-1, 2, 5, 1, -2}, {5, 3, -1, 3, 5}, {4, 1, 1, 3, 2},
            {7, 4, 0, 0, 0}, {0, 0, 0, 4, 7}, {-2, 0, 4, 3, 0}, {3, 2, 0, 1, 4}, {5, 3, 1, -1, -3},
            {4, 2, -1, 2, 5}, {3, 0, -1, 1, 4}, {6, 3, 0, 3, 6}, {-2, 1, 3, 1, 0}, {2, 1, 0, 2, 3},
            {4, 6, 2, -1, 2}};

    private final SharedPreferences preferences;
    private final List<Effect> effects = new ArrayList<>();
    private int currentIndex;
    private int bandCount;
    /**
     * Set by apply. Together with a session id above 0, it decides whether a platform effect
     * plays.
     */
    private boolean active;
    /**
     * Stays -1 until apply gives a session, so no effect is built before then.
     */
    private int sessionId = -1;
    /**
     * At most one of these is held: Equalizer for 5 bands, DynamicsProcessing for 10. applyBands
     * releases the other one.
     */
    private Equalizer equalizer;
    private DynamicsProcessing dynamics;

    public EqualizerManager(SharedPreferences preferences) {
        this.preferences = preferences;
        load();
    }

    /**
     * Builds the effect list for the band count; stored bands of the other count are resampled.
     */
    private void load() {
        effects.clear();
        bandCount = MusicUtils.getBands();
        Context context = AppContext.getInstance().getApplication();
        // Type 1 marks the user-defined effect, 0 the presets and 2 saved effects. With no stored
        // bands, the user-defined effect starts as five zeros, resampled to the band count.
        effects.add(new Effect(USER_DEFINED_ID, context.getString(R.string.equalizer_effect_user_defined), 1,
                resample(parseBands(preferences.getString("user_bands", null)), bandCount)));
        for (int i = 0; i < PRESETS.length; i++) {
            int[] levels = new int[5];
            for (int j = 0; j < levels.length; j++) {
                levels[j] = PRESETS[i][j] * 100;
            }
            effects.add(new Effect(i + 3, context.getString(PRESET_NAMES[i]), 0, resample(levels, bandCount)));
        }
        try {
            JSONArray saved = new JSONArray(preferences.getString("saved_effects", "[]"));
            for (int i = 0; i < saved.length(); i++) {
                JSONObject item = saved.getJSONObject(i);
                effects.add(new Effect(item.getInt("id"), item.getString("name"), 2,
                        resample(parseBands(item.getString("bands")), bandCount)));
            }
        } catch (JSONException e) {
            // A damaged list is dropped; the presets stay.
        }
        currentIndex = 0;
        int currentId = preferences.getInt("effect_id", FLAT_ID);
        // An id that is not found leaves the user-defined effect current. If ids repeat, the last
        // match wins.
        for (int i = 0; i < effects.size(); i++) {
            if (effects.get(i).getId() == currentId) {
                currentIndex = i;
            }
        }
    }

    public void save() {
        JSONArray saved = new JSONArray();
        try {
            for (Effect effect : effects) {
                if (effect.getType() == 2) {
                    saved.put(new JSONObject().put("id", effect.getId()).put("name", effect.getName())
                            .put("bands", formatBands(effect.getBandValues())));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // Index 0 holds the user-defined effect, so its bands are written under user_bands.
        preferences.edit().putInt("effect_id", getCurrentEffect().getId())
                .putString("user_bands", formatBands(effects.get(0).getBandValues()))
                .putString("saved_effects", saved.toString()).apply();
    }

    public List<Effect> getEffects() {
        // Returns the live list, so callers see later edits.
        return effects;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public Effect getCurrentEffect() {
        return effects.get(currentIndex);
    }

    public void selectEffect(int index) {
        // An out-of-range index is ignored, with no save and no event.
        if (index >= 0 && index < effects.size()) {
            currentIndex = index;
            changed(true, false, true);
        }
    }

    /**
     * Moving a band edits the user-defined effect; the current preset is copied into it first.
     */
    public void setBandLevel(int band, int level) {
        boolean effectChanged = currentIndex != 0;
        if (effectChanged) {
            // Copies bandCount values from the current preset into the user-defined effect before
            // editing. Moving one band of Pop therefore keeps Pop's other bands.
            System.arraycopy(getCurrentEffect().getBandValues(), 0, effects.get(0).getBandValues(), 0, bandCount);
            currentIndex = 0;
        }
        // level is in millibels, the unit stored and sent to Equalizer. band must be below
        // bandCount.
        effects.get(0).getBandValues()[band] = level;
        changed(effectChanged, false, false);
    }

    /**
     * Keeps the current bands under a name, as a new effect that becomes the current one.
     */
    public void saveEffect(String name) {
        int id = FIRST_SAVED_ID;
        for (Effect effect : effects) {
            // With presets up to id 23 and saved ids 100 and 101, the new id is 102. With none
            // saved, it is 100.
            id = Math.max(id, effect.getId() + 1);
        }
        // clone stops the saved effect from sharing its array with the one it was taken from, so
        // later band moves leave it unchanged.
        effects.add(new Effect(id, name, 2, getCurrentEffect().getBandValues().clone()));
        currentIndex = effects.size() - 1;
        changed(true, true, false);
    }

    public void renameEffect(Effect effect, String name) {
        int index = effects.indexOf(effect);
        // The replacement keeps the id, type and band array; only the name changes.
        effects.set(index, new Effect(effect.getId(), name, effect.getType(), effect.getBandValues()));
        changed(index == currentIndex, true, false);
    }

    /**
     * A deleted current effect leaves its bands in the user-defined one, so the sound stays.
     */
    public void deleteEffect(Effect effect) {
        int index = effects.indexOf(effect);
        if (index == currentIndex) {
            System.arraycopy(effect.getBandValues(), 0, effects.get(0).getBandValues(), 0, bandCount);
            currentIndex = 0;
        } else if (index < currentIndex) {
            // Removing an entry before the current one shifts the current index down: deleting
            // index 3 while 5 is current makes 4 current.
            currentIndex--;
        }
        effects.remove(index);
        changed(true, true, false);
    }

    /**
     * 5 or 10 bands (10 only where FeatureConfig 1 is on); every effect is carried over.
     */
    public void setBandCount(int count) {
        if (count != bandCount) {
            // Saving first keeps the current bands and effect at the old count. load then reads
            // them back and resamples them to the new count.
            save();
            preferences.edit().putInt("band_count", count).apply();
            load();
            changed(true, false, true);
        }
    }

    /**
     * Plays the current bands on the session while on; otherwise lets the platform effect go.
     */
    public void apply(boolean on, int sessionId) {
        this.active = on;
        if (sessionId != this.sessionId) {
            // A new session needs new effects, so both old ones are released and applyBands
            // creates fresh ones.
            equalizer = release(equalizer);
            dynamics = release(dynamics);
        }
        this.sessionId = sessionId;
        applyBands();
    }

    private void changed(boolean effectChanged, boolean listChanged, boolean bandChanged) {
        // Saves before applying and posting, so listeners see the stored values. Events from here
        // always carry enabledChanged false.
        save();
        applyBands();
        EventManager.getInstance().post(new ChangeEvent(false, effectChanged, listChanged, bandChanged));
    }

    private void applyBands() {
        // A session id of 0 or below, or no apply call yet, counts as off.
        boolean on = active && sessionId > 0;
        int[] levels = getCurrentEffect().getBandValues();
        try {
            if (on && bandCount == 5) {
                if (equalizer == null) {
                    equalizer = new Equalizer(PRIORITY, sessionId);
                }
                // Sets only as many bands as both the effect and the device have. Levels are cast
                // to short millibels.
                for (short i = 0; i < Math.min(levels.length, equalizer.getNumberOfBands()); i++) {
                    equalizer.setBandLevel(i, (short) levels[i]);
                }
                equalizer.setEnabled(true);
            } else {
                equalizer = release(equalizer);
            }
            if (on && bandCount == 10) {
                applyDynamics(levels);
            } else {
                dynamics = release(dynamics);
            }
        } catch (RuntimeException e) {
            // The device refuses the effect: nothing plays the bands, the settings are kept.
            equalizer = release(equalizer);
            dynamics = release(dynamics);
        }
    }

    @TargetApi(Build.VERSION_CODES.P)
    private void applyDynamics(int[] levels) {
        int[] frequencies = MusicUtils.getFrequencies(levels.length);
        DynamicsProcessing.Eq eq = EqFactory.newEq(true, true, levels.length);
        // DynamicsProcessing gains are in dB, so a stored 300 becomes 3 dB.
        for (int i = 0; i < levels.length; i++) {
            // Each band reaches half an octave above its centre.
            eq.setBand(i, new DynamicsProcessing.EqBand(true, frequencies[i] * 1.414f, levels[i] / 100f));
        }
        if (dynamics == null) {
            // The first call builds a config with this pre-EQ on all channels. Later calls only
            // swap the pre-EQ bands on the existing instance.
            DynamicsProcessing.Config config = ConfigBuilderFactory.newConfigBuilder(
                    DynamicsProcessing.VARIANT_FAVOR_FREQUENCY_RESOLUTION, 2, true, levels.length,
                    false, 0, false, 0, false).setPreEqAllChannelsTo(eq).build();
            dynamics = DynamicsProcessingFactory.newDynamicsProcessing(PRIORITY, sessionId, config);
        } else {
            dynamics.setPreEqAllChannelsTo(eq);
        }
        dynamics.setEnabled(true);
    }

    public static <T extends AudioEffect> T release(T effect) {
        if (effect != null) {
            effect.release();
        }
        // Returns null so a caller can release and clear a field in one assignment, as in
        // equalizer = release(equalizer).
        return null;
    }

    private static int[] parseBands(String text) {
        if (text == null) {
            return new int[5];
        }
        String[] parts = text.split(",");
        // Exactly ten parts give a 10-band array. Any other count gives 5 bands, zero-filled or
        // cut, so "100,200" becomes [100, 200, 0, 0, 0].
        int[] levels = new int[parts.length == 10 ? 10 : 5];
        for (int i = 0; i < Math.min(parts.length, levels.length); i++) {
            levels[i] = Integer.parseInt(parts[i].trim());
        }
        return levels;
    }

    private static String formatBands(int[] levels) {
        StringBuilder builder = new StringBuilder();
        for (int level : levels) {
            // Joins the levels with commas and no trailing comma, so [100, -200] becomes
            // "100,-200", which parseBands reads back.
            builder.append(builder.length() == 0 ? "" : ",").append(level);
        }
        return builder.toString();
    }

    /**
     * Levels given at one band count, read at another: straight lines between the bands on a
     * log-frequency scale, flat beyond the ends.
     */
    private static int[] resample(int[] levels, int bandCount) {
        if (levels.length == bandCount) {
            // When the counts match, the input array itself is returned, not a copy.
            return levels;
        }
        int[] from = MusicUtils.getFrequencies(levels.length);
        int[] to = MusicUtils.getFrequencies(bandCount);
        int[] result = new int[bandCount];
        for (int i = 0; i < bandCount; i++) {
            int j = 1;
            // Finds the first source band at or above the target, stopping at the last one, so j-1
            // and j bracket the target whenever it lies inside the range.
            while (j < from.length - 1 && from[j] < to[i]) {
                j++;
            }
            // t is the target's place between the two bands on a log-frequency scale: between
            // bands at 1000 and 4000, a target of 2000 gives log 2 / log 4 = 0.5. Targets below
            // the first band give t below 0 and targets above the last give t above 1. Clamping
            // pins both to the end level.
            float t = (float) (Math.log((float) to[i] / from[j - 1]) / Math.log((float) from[j] / from[j - 1]));
            result[i] = EqualizerMath.lerp(levels[j - 1], levels[j], Math.max(0f, Math.min(1f, t)));
        }
        return result;
    }

    /**
     * Posted through EventManager when the equalizer changes; each flag names what to refresh.
     */
    public static class ChangeEvent {
        private final boolean enabledChanged;
        private final boolean effectChanged;
        private final boolean bandChanged;

        /**
         * listChanged (effects saved, renamed or deleted) needs no refresh of its own: the effect
         * list is read each time it opens.
         */
        public ChangeEvent(boolean enabledChanged, boolean effectChanged, boolean listChanged, boolean bandChanged) {
            this.enabledChanged = enabledChanged;
            this.effectChanged = effectChanged;
            this.bandChanged = bandChanged;
        }

        public boolean isEnabledChanged() {
            return enabledChanged;
        }

        public boolean isEffectChanged() {
            return effectChanged;
        }

        public boolean isBandChanged() {
            return bandChanged;
        }
    }
}
