package core;

import app.core.AudioController;

/**
 * Tells the open screens that a setting of the music lists (a sort order) changed, so they load
 * their lists again.
 */
public class MusicSettings {
    private static final MusicSettings INSTANCE = new MusicSettings();

    public static MusicSettings getInstance() {
        return INSTANCE;
    }

    public void notifyQueueChanged() {
        AudioController.getInstance().notifyQueueChanged();
    }
}
