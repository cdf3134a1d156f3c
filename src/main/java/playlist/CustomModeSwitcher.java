/*
 * Sets a play mode's sort style to custom and, only when it was not already custom, dispatches a
 * ModeChangedEvent for that mode; modes of zero or below are ignored.
 */
package playlist;

import app.core.AudioController;

import event.ModeChangedEvent;

import app.settings2.MusicPreferences;

public abstract class CustomModeSwitcher {

    public static void switchToCustom(int mode) {
		if (mode <= 0) {
			return;
		}
        if (!"custom".equals(MusicPreferences.getInstance().getSortStyle(mode))) {
            MusicPreferences.getInstance().setSortStyle(mode, "custom");
            AudioController.getInstance().dispatchEvent(new ModeChangedEvent(mode));
        }
    }
}
