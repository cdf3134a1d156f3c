package equalizer;

import app.equalizer.EqualizerSettings;

/**
 * Event sent through AudioController when the sound effect group changes.
 */
public class EqualizerBundle {
    private final EqualizerSettings settings;

    public EqualizerBundle(EqualizerSettings settings) {
        this.settings = settings;
    }

    public EqualizerSettings getSettings() {
        return settings;
    }
}
