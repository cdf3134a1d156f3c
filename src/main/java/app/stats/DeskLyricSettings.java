/*
 * Holds the status-bar lyric settings in memory and mirrors them into a PreferenceStore named
 * "status_bar_lyric". load must run before the getters give the saved values; until then they hold
 * Java defaults such as false and 0. Each setter changes the field first and writes only when save
 * is true, so a caller can preview a value (while dragging, for example) and save it at the end.
 * reset removes every key except "shown" and loads again, which brings back the defaults.
 */
package app.stats;

import android.view.Gravity;

import preference.PreferenceStore;

/**
 * The status-bar lyric settings. Sizes, alphas and positions are fractions 0 to 1 of their range;
 * each setter saves when save is true.
 */
public class DeskLyricSettings {
    private final PreferenceStore store = new PreferenceStore("status_bar_lyric");

    private boolean shown;
    private boolean clickable;
    private int lyricMode;
    private int textGravity;
    private int textColor;
    private float textSize;
    private float backgroundAlpha;
    private float positionX;
    private float positionY;
    private float widthRatio;

    public void load() {
        shown = store.getBoolean("shown", false);
        // Kept under the key "locked"; setClickable writes that same key, so load and save agree.
        clickable = store.getBoolean("locked", false);
        lyricMode = store.getInt("lyric_mode", 0);
        textGravity = store.getInt("text_gravity", Gravity.CENTER);
        // An ARGB colour with full alpha.
        textColor = store.getInt("text_color", 0xFF3E6BFF);
        textSize = store.getFloat("text_size", 0.5f);
        backgroundAlpha = store.getFloat("background_alpha", 0.5f);
        positionX = store.getFloat("position_x", 0.5f);
        // Defaults put the lyric in the middle of the horizontal range and at the start of the
        // vertical one.
        positionY = store.getFloat("position_y", 0f);
        widthRatio = store.getFloat("width_ratio", 0.5f);
    }

    /**
     * Back to the default look and place; whether it is shown stays as it is.
     */
    public void reset() {
        // "shown" is not removed, so after a reset textSize reads 0.5 again while shown keeps its
        // value.
        store.remove("locked", "lyric_mode", "text_gravity", "text_color", "text_size", "background_alpha",
                "position_x", "position_y", "width_ratio");
        // The removed keys are absent now, so load falls back to each default.
        load();
    }

    public boolean isShown() {
        return shown;
    }

    /**
     * True when the lyric takes taps (a tap plays or pauses); otherwise touches pass through it.
     */
    public boolean isClickable() {
        return clickable;
    }

    /**
     * 0 shows the current lyric line, 1 the song title.
     */
    public int getContent() {
        return lyricMode;
    }

    public int getTextGravity() {
        return textGravity;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public float getBackgroundAlpha() {
        return backgroundAlpha;
    }

    public float getPositionX() {
        return positionX;
    }

    public float getPositionY() {
        return positionY;
    }

    public float getWidthRatio() {
        return widthRatio;
    }

    public void setShown(boolean shown, boolean save) {
        this.shown = shown;
        if (save) store.putBoolean("shown", shown);
    }

    public void setClickable(boolean clickable, boolean save) {
        this.clickable = clickable;
        if (save) store.putBoolean("locked", clickable);
    }

    public void setLyricMode(int lyricMode, boolean save) {
        this.lyricMode = lyricMode;
        if (save) store.putInt("lyric_mode", lyricMode);
    }

    public void setTextGravity(int textGravity, boolean save) {
        this.textGravity = textGravity;
        if (save) store.putInt("text_gravity", textGravity);
    }

    public void setTextColor(int textColor, boolean save) {
        this.textColor = textColor;
        if (save) store.putInt("text_color", textColor);
    }

    public void setTextSize(float textSize, boolean save) {
        this.textSize = textSize;
        if (save) store.putFloat("text_size", textSize);
    }

    public void setBackgroundAlpha(float backgroundAlpha, boolean save) {
        this.backgroundAlpha = backgroundAlpha;
        if (save) store.putFloat("background_alpha", backgroundAlpha);
    }

    public void setPositionX(float positionX, boolean save) {
        // With save false the new value lives only until the next load or reset.
        this.positionX = positionX;
        if (save) store.putFloat("position_x", positionX);
    }

    public void setPositionY(float positionY, boolean save) {
        this.positionY = positionY;
        if (save) store.putFloat("position_y", positionY);
    }

    public void setWidthRatio(float widthRatio, boolean save) {
        this.widthRatio = widthRatio;
        if (save) store.putFloat("width_ratio", widthRatio);
    }
}
