package app.status;

import app.settings2.MusicPreferences;

/**
 * The fade settings the play engine follows. Each setter saves its value, so the settings screen
 * needs no other store.
 */
public class AudioStatus {
    private int fadeDuration;
    private boolean volumeFadeEnabled;
    private boolean gaplessEnabled;
    private boolean crossFadeEnabled;

    public AudioStatus() {
        MusicPreferences preferences = MusicPreferences.getInstance();
        fadeDuration = preferences.getInt("fade_duration", 6000);
        volumeFadeEnabled = preferences.isVolumeFade();
        gaplessEnabled = preferences.getBoolean("gapless_playback", false);
        crossFadeEnabled = preferences.getBoolean("cross_fade", false);
    }

    /**
     * In ms; used by the volume fade on play and pause, and by the cross fade.
     */
    public int getFadeDuration() {
        return fadeDuration;
    }

    public void setFadeDuration(int fadeDuration) {
        this.fadeDuration = fadeDuration;
        MusicPreferences.getInstance().putInt("fade_duration", fadeDuration);
    }

    public boolean isVolumeFadeEnabled() {
        return volumeFadeEnabled;
    }

    public void setVolumeFadeEnabled(boolean enabled) {
        volumeFadeEnabled = enabled;
        MusicPreferences.getInstance().setVolumeFade(enabled);
    }

    public boolean isGaplessEnabled() {
        return gaplessEnabled;
    }

    /**
     * Gapless and cross fade exclude each other, as the settings screen shows them.
     */
    public void setGaplessEnabled(boolean enabled) {
        gaplessEnabled = enabled;
        MusicPreferences.getInstance().putBoolean("gapless_playback", enabled);
        if (enabled && crossFadeEnabled) setCrossFadeEnabled(false);
    }

    public boolean isCrossFadeEnabled() {
        return crossFadeEnabled;
    }

    public void setCrossFadeEnabled(boolean enabled) {
        crossFadeEnabled = enabled;
        MusicPreferences.getInstance().putBoolean("cross_fade", enabled);
        if (enabled && gaplessEnabled) setGaplessEnabled(false);
    }
}
