package task;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Delayed main-thread tasks kept under a tag: scheduling a tag again replaces its pending task,
 * so a burst of changes is acted on once, after it settles.
 */
public final class TaskScheduler {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static final Map<String, Runnable> PENDING = new HashMap<>();

    public static synchronized void schedule(final String tag, final Runnable task, long delayMillis) {
        cancel(tag);
        Runnable wrapper = new Runnable() {
            @Override
            public void run() {
                synchronized (TaskScheduler.class) {
                    if (PENDING.get(tag) != this) {
                        return;
                    }
                    PENDING.remove(tag);
                }
                task.run();
            }
        };
        PENDING.put(tag, wrapper);
        HANDLER.postDelayed(wrapper, delayMillis);
    }

    public static synchronized void cancel(String tag) {
        Runnable pending = PENDING.remove(tag);
        if (pending != null) {
            HANDLER.removeCallbacks(pending);
        }
    }
}
