/*
 * Connects views to custom container widgets. registerViews wraps each view in a ViewWrapper on a
 * ViewContainer parent, and findViews looks views up by id before doing the same. It also passes a
 * nav bar colour to a NavBarColorHost and stops chosen views from taking window insets.
 */
package app.settings2;

import android.app.Activity;
import android.view.View;

import androidx.core.view.ViewCompat;

import app.widget.NavBarColorHost;
import app.widget.ViewContainer;
import app.widget.ViewWrapper;

public abstract class ViewHelper {
    public static void registerViews(View parent, View... views) {
        // A parent that is not a ViewContainer makes this do nothing.
        if (parent instanceof ViewContainer) {
            ViewContainer viewContainer = (ViewContainer) parent;
            for (View view : views) {
                viewContainer.addWrapper(new ViewWrapper(view));
            }
        }
    }

    public static void findViews(View parent, int... ids) {
        View[] views = new View[ids.length];
        // With an activity context the lookup searches the activity's whole window, not just
        // parent. Ids that are not found leave null entries, and these are still registered.
        if (parent.getContext() instanceof Activity) {
            Activity activity = (Activity) parent.getContext();
            for (int i = 0; i < ids.length; i++) {
                views[i] = activity.findViewById(ids[i]);
            }
        } else {
            for (int i = 0; i < ids.length; i++) {
                views[i] = parent.findViewById(ids[i]);
            }
        }
        registerViews(parent, views);
    }

    public static void setNavBarColor(View view, int color) {
        if (view instanceof NavBarColorHost) {
            ((NavBarColorHost) view).setNavigationBarColor(color);
        }
    }

    /**
     * The views with these ids under parent draw to the window's edges (a full-screen page, the
     * drawer): they take no padding for the system bars, which parent already keeps clear of.
     */
    public static void excludeInsets(View parent, int... ids) {
        for (int id : ids) {
            View view = parent.findViewById(id);
            if (view != null) {
                // The listener returns the insets without using them, so the view takes no system
                // bar padding.
                ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> insets);
            }
        }
    }
}
