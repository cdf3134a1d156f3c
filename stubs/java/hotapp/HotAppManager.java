// Stand-in for the app-wall SDK's older "hot apps" entry point (hotapp.HotAppManager), used by the
// old settings screen. It is the same wall as wall.AppWallManager and hands every call to it.
package hotapp;

import android.content.Context;

import model.AppWallModel;
import wall.AppWallManager;

public class HotAppManager {
    private static final HotAppManager INSTANCE = new HotAppManager();

    private HotAppManager() {
    }

    public static HotAppManager getInstance() {
        return INSTANCE;
    }

    public int getCount() {
        return AppWallManager.getInstance().getCount();
    }

    public void open(Context context) {
        AppWallManager.getInstance().open(context);
    }

    public void addListener(AppWallModel.AppWallListener listener) {
        AppWallManager.getInstance().addListener(listener);
    }

    public void removeListener(AppWallModel.AppWallListener listener) {
        AppWallManager.getInstance().removeListener(listener);
    }
}
