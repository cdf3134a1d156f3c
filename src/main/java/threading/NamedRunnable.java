/*
 * Runs subclass work with the current thread renamed to a name formatted once at construction, and
 * restores the previous name in a finally block even if doWork throws.
 */
package threading;

public abstract class NamedRunnable implements Runnable {

    protected final String threadName;

    public NamedRunnable(String name, Object... args) {
        threadName = String.format(name, args);
    }

    public final void run() {
        String originThreadName = Thread.currentThread().getName();
        Thread.currentThread().setName(threadName);
        try {
            doWork();
        } finally {
            Thread.currentThread().setName(originThreadName);
        }
    }

    protected abstract void doWork();
}
