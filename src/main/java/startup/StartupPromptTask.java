package startup;

import com.prisario.music.activity.base.BaseActivity;

import app.settings2.ActivityTaskQueue;
import app.settings2.AdManager;

/**
 * Second start-up step: the privacy policy prompt of the policy SDK. Accepting lets the ads
 * start, refusing closes the app (AdManager.showRateDialog).
 */
public class StartupPromptTask implements ActivityTaskQueue.Task {

    @Override
    public void execute(BaseActivity activity, ActivityTaskQueue.TaskDone done) {
        AdManager.showRateDialog(activity);
        done.onDone();
    }
}
