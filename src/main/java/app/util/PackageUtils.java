/*
 * Package-level helpers: isInstalled probes the package manager for another app, and shareApp
 * builds a plain-text share of this app's store link and opens the system chooser.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import mp3player.theme.music.player.R;

public final class PackageUtils {
    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Lets the user send this app's store page to someone through any app that shares text.
     */
    public static void shareApp(Activity activity) {
        // The store link uses the running package name.
        String text = activity.getString(R.string.app_name) + "\nhttps://play.google.com/store/apps/details?id="
                + activity.getPackageName();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
