package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import util.AppContext;

/**
 * Supplies the SharedPreferences file that a PreferenceStore reads and writes. The no-arg form
 * gives the app's default preferences file.
 */
public class PreferenceProvider {
    private final String fileName;
    private SharedPreferences preferences;

    public PreferenceProvider() {
        this(null);
    }

    public PreferenceProvider(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Opened on first use, because stores are built as static singletons that may exist before
     * the Application is known. Null while there is no Application yet.
     */
    public synchronized SharedPreferences getSharedPreferences() {
        if (preferences == null) {
            Context context = AppContext.getInstance().getApplication();
            if (context == null) {
                return null;
            }
            String name = fileName != null ? fileName : context.getPackageName() + "_preferences";
            preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        }
        return preferences;
    }
}
