package app.locale;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import app.settings2.MusicPreferences;

/**
 * The app's language: English when the user asks for it in the settings, else the system's.
 */
public class LanguageManager {

    /**
     * Puts the chosen language into the app's and the activity's resources and rebuilds the
     * activity, so its texts show in it.
     */
    public static void applyLanguage(Activity activity) {
        Locale locale = MusicPreferences.getInstance().isUseEnglish()
                ? Locale.ENGLISH : Resources.getSystem().getConfiguration().locale;
        Locale.setDefault(locale);
        update(activity.getApplicationContext().getResources(), locale);
        update(activity.getResources(), locale);
        activity.recreate();
    }

    private static void update(Resources resources, Locale locale) {
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
