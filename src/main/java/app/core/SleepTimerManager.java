package app.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import app.settings2.MusicPreferences;
import sleep.timer.SleepTipListener;
import util.AppContext;

/**
 * The sleep timer. When it runs out, playback stops or the player exits (the after-timer
 * setting); with "after the song" set, a playing track is first let to its end.
 */
public class SleepTimerManager {
    /**
     * Counting down; the listeners hear the remaining time every second.
     */
    public static final int STATE_RUNNING = 0;
    /**
     * Time is up, waiting for the playing track to end.
     */
    public static final int STATE_WAITING = 1;
    public static final int STATE_OFF = 2;

    private static SleepTimerManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<SleepStateListener> listeners = new CopyOnWriteArrayList<>();
    private int state = STATE_OFF;
    private int sleepMinutes;
    private long endTime;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            long remaining = getRemainingTime();
            if (remaining > 0) {
                notifyListeners();
                handler.postDelayed(this, Math.min(1000, remaining));
            } else {
                timeUp();
            }
        }
    };

    public static SleepTimerManager getInstance() {
        if (instance == null) {
            synchronized (SleepTimerManager.class) {
                if (instance == null) instance = new SleepTimerManager();
            }
        }
        return instance;
    }

    /**
     * Runs the timer for time in unit; 0 or less switches it off. tip tells the user.
     */
    public void start(Context context, int time, TimeUnit unit, SleepTipListener tip) {
        handler.removeCallbacks(ticker);
        AudioController.getInstance().cancelSleepClose();
        long millis = unit.toMillis(Math.max(0, time));
        if (millis <= 0) {
            sleepMinutes = 0;
            setState(STATE_OFF);
        } else {
            sleepMinutes = (int) TimeUnit.MILLISECONDS.toMinutes(millis);
            endTime = SystemClock.elapsedRealtime() + millis;
            setState(STATE_RUNNING);
            handler.postDelayed(ticker, Math.min(1000, millis));
        }
        if (tip != null) tip.showTip(context, millis);
    }

    /**
     * Switches the timer off; playback is left as it is.
     */
    public void cancel() {
        handler.removeCallbacks(ticker);
        AudioController.getInstance().cancelSleepClose();
        sleepMinutes = 0;
        setState(STATE_OFF);
    }

    /**
     * Does what the timer was set for now (stop playing, or exit the player) and switches it off.
     */
    public void executeClose() {
        cancel();
        AudioController controller = AudioController.getInstance();
        if (MusicPreferences.getInstance().getAfterTimerOperation() == 0) {
            controller.pause();
        } else {
            controller.stop();
            AppContext.getInstance().exit();
        }
    }

    private void timeUp() {
        AudioController controller = AudioController.getInstance();
        if (MusicPreferences.getInstance().isTimerAfterPlay() && controller.isPlaying()) {
            // AudioController stops at the end of the track and switches the timer off then.
            setState(STATE_WAITING);
            controller.requestSleepClose();
        } else {
            executeClose();
        }
    }

    public int getState() {
        return state;
    }

    /**
     * In ms; 0 unless the timer is counting.
     */
    public long getRemainingTime() {
        return state == STATE_RUNNING ? Math.max(0, endTime - SystemClock.elapsedRealtime()) : 0;
    }

    /**
     * The minutes the running timer was set to, 0 when it is off.
     */
    public int getSleepMinutes() {
        return state == STATE_OFF ? 0 : sleepMinutes;
    }

    public void addListener(SleepStateListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(SleepStateListener listener) {
        listeners.remove(listener);
    }

    private void setState(int state) {
        this.state = state;
        notifyListeners();
    }

    private void notifyListeners() {
        long remaining = getRemainingTime();
        for (SleepStateListener listener : listeners) {
            listener.onSleepStateChanged(state, remaining);
        }
    }

    public interface SleepStateListener {
        /**
         * state: STATE_RUNNING (every second), STATE_WAITING or STATE_OFF; remaining in ms.
         */
        void onSleepStateChanged(int state, long remaining);
    }
}
