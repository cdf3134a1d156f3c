package monitor;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import app.core.AudioController;
import util.AppContext;

/**
 * Watches phone calls while the app is alive: a ringing or answered call pauses the music, and
 * the end of the call plays it again if the call paused it. Audio focus would do the same, but
 * in simultaneous play the app holds no focus.
 */
public class PlaybackMonitor extends PhoneStateListener {
    private static PlaybackMonitor instance;

    private boolean started;
    private boolean pausedByCall;

    public static PlaybackMonitor getInstance() {
        if (instance == null) {
            synchronized (PlaybackMonitor.class) {
                if (instance == null) instance = new PlaybackMonitor();
            }
        }
        return instance;
    }

    public void start() {
        TelephonyManager telephony = getTelephonyManager();
        if (started || telephony == null) return;
        started = true;
        telephony.listen(this, LISTEN_CALL_STATE);
    }

    public void stop() {
        if (!started) return;
        started = false;
        pausedByCall = false;
        getTelephonyManager().listen(this, LISTEN_NONE);
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        AudioController controller = AudioController.getInstance();
        if (state != TelephonyManager.CALL_STATE_IDLE) {
            if (controller.isPlaying()) {
                pausedByCall = true;
                controller.pause();
            }
        } else if (pausedByCall) {
            pausedByCall = false;
            controller.play();
        }
    }

    private TelephonyManager getTelephonyManager() {
        return (TelephonyManager) AppContext.getInstance().getApplication().getSystemService(Context.TELEPHONY_SERVICE);
    }
}
