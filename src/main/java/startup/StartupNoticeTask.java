package startup;

import com.prisario.music.activity.MainTestActivity;
import com.prisario.music.activity.base.BaseActivity;

import app.settings2.ActivityTaskQueue;
import app.settings2.MusicPreferences;

/**
 * Last start-up step: on the first run the guide (lists are reordered by dragging) is shown
 * once over the main screen.
 */
public class StartupNoticeTask implements ActivityTaskQueue.Task {

    @Override
    public void execute(BaseActivity activity, ActivityTaskQueue.TaskDone done) {
        if (MusicPreferences.getInstance().isGide()) {
            MusicPreferences.getInstance().setGide(false);
            ((MainTestActivity) activity).showGuide();
        }
        done.onDone();
    }
}
