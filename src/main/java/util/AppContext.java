package util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the Application and follows the activities through their lifecycle, so code without a
 * Context of its own can reach resources and react to the app entering or leaving the screen.
 */
public class AppContext {
    private static final AppContext INSTANCE = new AppContext();

    private Application application;
    // Activities created and not yet destroyed; exit() finishes them
    private final List<Activity> aliveActivities = new ArrayList<>();
    private int startedCount;
    private int resumedCount;
    private final List<AppStateListener> stateListeners = new CopyOnWriteArrayList<>();
    private final List<AppVolumeListener> volumeListeners = new CopyOnWriteArrayList<>();

    private AppContext() {
    }

    public static AppContext getInstance() {
        return INSTANCE;
    }

    /**
     * Called from Application.onCreate, before the listeners are added and any activity starts.
     * Starts from a clean state, as a test that creates a new Application expects.
     */
    public static void init(Application application) {
        INSTANCE.application = application;
        INSTANCE.aliveActivities.clear();
        INSTANCE.startedCount = 0;
        INSTANCE.resumedCount = 0;
        INSTANCE.stateListeners.clear();
        INSTANCE.volumeListeners.clear();
        application.registerActivityLifecycleCallbacks(INSTANCE.lifecycleCallbacks);
    }

    /**
     * Null until init has run.
     */
    public Application getApplication() {
        return application;
    }

    /**
     * Started activities; 0 means no screen of the app is visible.
     */
    public int getStartedCount() {
        return startedCount;
    }

    public void addAppStateListener(AppStateListener listener) {
        stateListeners.add(listener);
    }

    public void addAppVolumeListener(AppVolumeListener listener) {
        volumeListeners.add(listener);
    }

    /**
     * The play service reports its start and stop here, because a running service keeps the
     * playback components alive after the last activity is gone.
     */
    public void notifyServiceStateChanged(boolean running) {
        dispatch(running ? AppEvent.TYPE_SERVICE_STARTED : AppEvent.TYPE_SERVICE_STOPPED);
    }

    /**
     * Closes every screen of the app. Playback is left alone, so music started by the user goes
     * on in the play service; common.AppExiter stops it too.
     */
    public void exit() {
        List<Activity> activities = new ArrayList<>(aliveActivities);
        for (int i = activities.size() - 1; i >= 0; i--) {
            activities.get(i).finish();
        }
    }

    private void dispatch(int type) {
        AppEvent event = new AppEvent(type, aliveActivities.size(), startedCount, resumedCount);
        for (AppStateListener listener : stateListeners) {
            listener.onPlayStateChanged(event);
        }
    }

    private void setStartedCount(int count) {
        startedCount = count;
        for (AppVolumeListener listener : volumeListeners) {
            listener.onServiceStateChanged(count);
        }
    }

    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            aliveActivities.add(activity);
            dispatch(AppEvent.TYPE_CREATED);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            setStartedCount(startedCount + 1);
            dispatch(AppEvent.TYPE_STARTED);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            resumedCount++;
            dispatch(AppEvent.TYPE_RESUMED);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            resumedCount = Math.max(0, resumedCount - 1);
            dispatch(AppEvent.TYPE_PAUSED);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            setStartedCount(Math.max(0, startedCount - 1));
            dispatch(AppEvent.TYPE_STOPPED);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            aliveActivities.remove(activity);
            dispatch(AppEvent.TYPE_DESTROYED);
        }
    };

    /**
     * Told of every lifecycle step of the app's activities and of the play service.
     */
    public interface AppStateListener {
        void onPlayStateChanged(AppEvent event);
    }

    /**
     * Told the number of started activities whenever it changes; 0 means the app went to the
     * background.
     */
    public interface AppVolumeListener {
        void onServiceStateChanged(int startedCount);
    }

    /**
     * One lifecycle step, with the counts as they are after it.
     */
    public static final class AppEvent {
        public static final int TYPE_CREATED = 1;
        public static final int TYPE_STARTED = 2;
        public static final int TYPE_RESUMED = 3;
        public static final int TYPE_PAUSED = 4;
        public static final int TYPE_STOPPED = 5;
        public static final int TYPE_DESTROYED = 6;
        public static final int TYPE_SERVICE_STARTED = 7;
        public static final int TYPE_SERVICE_STOPPED = 8;

        private final int type;
        private final int aliveCount;
        private final int startedCount;
        private final int resumedCount;

        AppEvent(int type, int aliveCount, int startedCount, int resumedCount) {
            this.type = type;
            this.aliveCount = aliveCount;
            this.startedCount = startedCount;
            this.resumedCount = resumedCount;
        }

        public int getType() {
            return type;
        }

        /**
         * Activities created and not yet destroyed.
         */
        public int getAliveCount() {
            return aliveCount;
        }

        public int getStartedCount() {
            return startedCount;
        }

        public int getResumedCount() {
            return resumedCount;
        }
    }
}
