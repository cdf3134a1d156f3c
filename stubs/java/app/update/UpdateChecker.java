// Stand-in for the app's update-check service. No update server can be reached here, so a check
// opens the app's store page, where the user sees whether a newer version exists; no answer comes
// back to the listeners. The "hide update reminder" choice is kept for real.
package app.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.settings2.MusicPreferences;
import util.Logger;

public class UpdateChecker {
    private static final UpdateChecker instance = new UpdateChecker();

    public static UpdateChecker getInstance() {
        return instance;
    }

    public boolean isHideUpdateReminder() {
        return MusicPreferences.getInstance().getBoolean("hide_update_reminder", false);
    }

    public void setHideUpdateReminder(boolean hide) {
        MusicPreferences.getInstance().putBoolean("hide_update_reminder", hide);
    }

    public void addListener(Activity activity, UpdateCheckListener listener) {
    }

    public void checkUpdate(Activity activity) {
        String pkg = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        } catch (Exception e) {
            Logger.error("UpdateChecker", e);
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
        }
    }
}
