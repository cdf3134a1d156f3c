package task;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import data.AsyncRunner;
import util.AppContext;

/**
 * The ordering rules the playback and list code rests on: a re-scheduled tag replaces its pending
 * task (saving a dragged order once), database work runs in the order handed in, and the
 * activity counts that start and stop the playback components.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskQueueRulesTest {

    @Test
    public void reschedulingATagReplacesThePendingTask() {
        List<String> ran = new ArrayList<>();
        TaskScheduler.schedule("sort", () -> ran.add("first"), 1000);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        TaskScheduler.schedule("sort", () -> ran.add("second"), 1000);
        ShadowLooper.idleMainLooper(999, TimeUnit.MILLISECONDS);
        assertEquals(Collections.emptyList(), ran);
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(Collections.singletonList("second"), ran);

        TaskScheduler.schedule("next", () -> ran.add("next"), 1000);
        TaskScheduler.cancel("next");
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals(Collections.singletonList("second"), ran);
    }

    @Test
    public void asyncRunnerKeepsOrder() throws InterruptedException {
        List<Integer> ran = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch done = new CountDownLatch(50);
        List<Integer> expected = new ArrayList<>();
        for (int i = 0; i < 50; i++) {
            final int n = i;
            expected.add(n);
            AsyncRunner.execute(() -> {
                // An early task that sleeps must still finish before the later ones start
                if (n % 7 == 0) {
                    try {
                        Thread.sleep(2);
                    } catch (InterruptedException ignored) {
                    }
                }
                ran.add(n);
                done.countDown();
            });
        }
        done.await(10, TimeUnit.SECONDS);
        assertEquals(expected, ran);
    }

    @Test
    public void countsFollowTheActivities() {
        List<String> events = new ArrayList<>();
        List<Integer> started = new ArrayList<>();
        AppContext.getInstance().addAppStateListener(event -> events.add(event.getType() + ":" + event.getAliveCount()
                + "/" + event.getStartedCount() + "/" + event.getResumedCount()));
        AppContext.getInstance().addAppVolumeListener(started::add);

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(1, AppContext.getInstance().getStartedCount());
        controller.pause().stop().destroy();
        assertEquals(0, AppContext.getInstance().getStartedCount());

        assertEquals(Arrays.asList("1:1/0/0", "2:1/1/0", "3:1/1/1", "4:1/1/0", "5:1/0/0", "6:0/0/0"), events);
        assertEquals(Arrays.asList(1, 0), started);
    }
}
