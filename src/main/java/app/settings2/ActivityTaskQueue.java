/*
 * Runs queued tasks on one activity one after another. runNext removes the head task and passes
 * itself as the done callback, so the next task starts only after the current one calls onDone.
 * Nothing runs until runNext is first called.
 */
package app.settings2;

import com.prisario.music.activity.base.BaseActivity;

import java.util.LinkedList;
import java.util.List;

public class ActivityTaskQueue {
    private final BaseActivity activity;
    private final List pendingTasks = new LinkedList<>();

    public ActivityTaskQueue(BaseActivity activity) {
        this.activity = activity;
    }

    public void enqueue(Task task) {
        pendingTasks.add(task);
    }

    public void runNext() {
        if (pendingTasks.isEmpty()) {
            return;
        }
        ((Task) pendingTasks.remove(0)).execute(activity, this::runNext);
    }

    public interface Task {
        void execute(BaseActivity activity, TaskDone done);
    }

    public interface TaskDone {
        void onDone();
    }
}
