package task;

/**
 * Holder of tasks that carry a name, so a screen can tell a repeated request from a new one.
 */
public final class TaskRunner {
    public abstract static class NamedTask implements Runnable {
        private final String name;

        public NamedTask(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
