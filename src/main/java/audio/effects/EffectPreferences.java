/*
 * Stores the chosen sound-effect preset index and the on/off switch in a private SharedPreferences
 * file. Reads default to index 0 and disabled, and writes use apply, so memory updates at once and
 * the disk write happens asynchronously.
 */
package audio.effects;

import android.content.Context;
import android.content.SharedPreferences;

public class EffectPreferences {

    private SharedPreferences preferences;

    public EffectPreferences(Context context) {
        preferences = context.getSharedPreferences("group_effect_cfg", Context.MODE_PRIVATE);
    }

    public int getEffectIndex() {
        return preferences.getInt("group_sound_effect_index", 0);
    }

    public boolean isEnabled() {
        return preferences.getBoolean("group_sound_effect_enable", false);
    }

    public void setEnabled(boolean enable){
        preferences.edit().putBoolean("group_sound_effect_enable", enable).apply();
    }

    public void setEffectIndex(int index) {
        preferences.edit().putInt("group_sound_effect_index", index).apply();
    }


}
