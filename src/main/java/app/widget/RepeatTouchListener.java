/*
 * A touch listener drives repeated callbacks through a main-looper Handler. ACTION_DOWN records
 * the view, fires once and schedules the repeat runnable, which reposts itself every interval
 * while pressedView is set. ACTION_UP or CANCEL removes pending runs and clears pressedView.
 */
package app.widget;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * Makes a button repeat while it is held: the callback runs once on press, then, after a short
 * delay, again every interval milliseconds until the finger lifts.
 */
public class RepeatTouchListener implements View.OnTouchListener {

    public interface RepeatTouchCallback {
        void onFastForward(View view);
    }

    private static final int DEFAULT_INTERVAL = 100;
    private static final int INITIAL_DELAY = 400;

    private final int interval;
    private final RepeatTouchCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View pressedView;
    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            // pressedView doubles as the stop flag, so a run already dequeued when the finger
            // lifts does nothing and stops reposting.
            if (pressedView != null) {
                callback.onFastForward(pressedView);
                handler.postDelayed(this, interval);
            }
        }
    };

    public RepeatTouchListener(RepeatTouchCallback callback) {
        this(DEFAULT_INTERVAL, callback);
    }

    public RepeatTouchListener(int interval, RepeatTouchCallback callback) {
        this.interval = interval;
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Drops any repeat left from an earlier press so two chains never run at once.
                handler.removeCallbacks(repeat);
                pressedView = view;
                view.setPressed(true);
                callback.onFastForward(view);
                // With the defaults, a 950 ms hold calls back at 0, 400, 500, 600, 700, 800 and
                // 900 ms.
                handler.postDelayed(repeat, INITIAL_DELAY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(repeat);
                pressedView = null;
                view.setPressed(false);
                return true;
            default:
                return true;
        }
    }
}
