package session;

import android.app.Activity;
import android.os.Bundle;

import app.settings2.AdManager;

/**
 * A use session of the app begins when the main screen is created fresh (not restored). Its
 * launch intent decides whether the session skips the open ad: a file, a share or a shortcut
 * opened the app, so the user goes straight to it. Later intents are handled in onNewIntent.
 */
public class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            AdManager.handleLaunchIntent(activity.getIntent());
        }
    }
}
