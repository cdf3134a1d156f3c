// Stand-in for the app-wall SDK (wall.AppWallManager; the code also imported it as
// appwall/app.appwall/t3.AppWallManager): the "hot apps"/gift wall of promoted apps. The list comes
// from the network, which is not reached here, so the wall has no apps: the count is 0 and opening
// it shows nothing.
package wall;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import appwall.AppWallConfig;
import model.AppWallModel;

public class AppWallManager {
    private static final AppWallManager INSTANCE = new AppWallManager();

    private final List<AppWallModel.AppWallListener> listeners = new CopyOnWriteArrayList<>();
    private AppWallConfig config;

    private AppWallManager() {
    }

    public static AppWallManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, AppWallConfig config) {
        this.config = config;
    }

    /**
     * Reloads the list (after a purchase turned ads off, for one); it stays empty, and the
     * listeners are told so they redraw their count.
     */
    public void refresh() {
        for (AppWallModel.AppWallListener listener : listeners) {
            listener.onDataChanged();
        }
    }

    /**
     * Number of promoted apps for the badge.
     */
    public int getCount() {
        return 0;
    }

    /**
     * Opens the wall screen; with no apps to promote there is nothing to open.
     */
    public void open(Context context) {
    }

    public void addListener(AppWallModel.AppWallListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(AppWallModel.AppWallListener listener) {
        listeners.remove(listener);
    }
}
