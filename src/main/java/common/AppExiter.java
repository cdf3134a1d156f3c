package common;

import app.core.AudioController;
import util.AppContext;

/**
 * The user's Quit: unlike leaving with Back, it also stops the music, which ends the play
 * service.
 */
public class AppExiter {
    public void exit() {
        AudioController.getInstance().stop();
        AppContext.getInstance().exit();
    }
}
