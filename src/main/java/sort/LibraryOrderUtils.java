package sort;

import android.text.TextUtils;

import ui.equalizer.MainTabHelper;
import util.AppContext;

/**
 * Texts about the order of the library's tabs.
 */
public final class LibraryOrderUtils {

    private LibraryOrderUtils() {
    }

    /**
     * The shown tabs in the order the user set, e.g. "Playlists, Tracks, Albums".
     */
    public static String getCustomOrderName() {
        return TextUtils.join(", ", MainTabHelper.getTabNames(AppContext.getInstance().getApplication(), MainTabHelper.loadTabList()));
    }
}
