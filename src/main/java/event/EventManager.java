package event;

import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import bus.EventReceiver;
import util.MainThreadExecutor;

/**
 * Event bus for objects that mark their receiving methods with @EventReceiver (the equalizer
 * screen). Events are delivered on the main thread.
 */
public class EventManager {
    private static final EventManager instance = new EventManager();

    /**
     * Each registered object with its receiving methods, found once at registration.
     */
    private final Map<Object, List<Method>> receivers = new LinkedHashMap<>();

    private EventManager() {
    }

    public static EventManager getInstance() {
        return instance;
    }

    public synchronized void register(Object receiver) {
        if (receivers.containsKey(receiver)) {
            return;
        }
        List<Method> methods = new ArrayList<>();
        for (Method method : receiver.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventReceiver.class) && method.getParameterTypes().length == 1) {
                // Public methods of a non-public class still need this to be invoked.
                method.setAccessible(true);
                methods.add(method);
            }
        }
        receivers.put(receiver, methods);
    }

    public synchronized void unregister(Object receiver) {
        receivers.remove(receiver);
    }

    /**
     * Calls every registered method whose parameter accepts the event. From another thread the
     * delivery is posted to the main thread.
     */
    public void post(final Object event) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MainThreadExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    post(event);
                }
            });
            return;
        }
        // A copy, so a receiver may unregister itself while being called.
        Map<Object, List<Method>> snapshot;
        synchronized (this) {
            snapshot = new LinkedHashMap<>(receivers);
        }
        for (Map.Entry<Object, List<Method>> entry : snapshot.entrySet()) {
            for (Method method : entry.getValue()) {
                if (method.getParameterTypes()[0].isInstance(event)) {
                    invoke(entry.getKey(), method, event);
                }
            }
        }
    }

    private static void invoke(Object receiver, Method method, Object event) {
        try {
            method.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
