// Stand-in for the maker's com.lb.library: AndroidUtil (starting and ending activities).
package com.lb.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class AndroidUtil {

    /**
     * Starts the given activity. A context that is not an activity (the application, a service)
     * needs a new task to start one.
     */
    public static void start(Context context, Class<? extends Activity> activityClass) {
        Intent intent = new Intent(context, activityClass);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Finishes the activity; a null or already finishing one is left alone, so a second tap does
     * not finish it twice.
     */
    public static void end(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
