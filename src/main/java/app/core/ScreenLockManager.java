/*
 * Opens LockActivity when the screen turns on, through a receiver that is registered only while
 * the lock-screen preference is on. init re-registers that receiver on the application so a
 * changed preference takes effect, then dispatches PlayerResetEvent. The receiver also asks the
 * running service to refresh its notification on devices DeviceUtil flags. The activity starts
 * only while setLockEnabled(true) holds.
 */
package app.core;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.event.PlayerResetEvent;

import com.prisario.music.activity.LockActivity;
import com.prisario.music.service.MusicPlayService;

import util.AppContext;
import app.util.DeviceUtil;
import util.ResourceUtil;

import app.settings2.MusicPreferences;

public class ScreenLockManager {
    private boolean lockEnabled = false;
    private ScreenOnReceiver receiver;
    private static ScreenLockManager instance;

    /**
     * Creates the shared instance lazily, checking again under the class lock.
     */
    public static ScreenLockManager getInstance() {
        if (instance == null) {
            synchronized (ScreenLockManager.class) {
                if (instance == null) {
                    instance = new ScreenLockManager();
                }
            }
        }
        return instance;
    }

    public void init() {
        Application application = AppContext.getInstance().getApplication();
        if (application != null) {
            // Unregistering first makes init repeatable, because registerReceiver skips while a
            // receiver is still held.
            unregisterReceiver(application);
            registerReceiver(application);
        }
        AudioController.getInstance().dispatchEvent(new PlayerResetEvent());
    }

    public void registerReceiver(Context context) {
        // Registers nothing while the preference is off or a receiver is already held, so repeated
        // calls never register twice.
        if (MusicPreferences.getInstance().isLockScreen() && receiver == null) {
            receiver = new ScreenOnReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            ResourceUtil.registerReceiver(context, receiver, filter, true);
        }
    }

    public void setLockEnabled(boolean enabled) {
        this.lockEnabled = enabled;
    }

    public void unregisterReceiver(Context context) {
        if (this.receiver != null) {
            context.unregisterReceiver(this.receiver);
            // Cleared so that a later registerReceiver can create a new receiver.
            this.receiver = null;
        }
    }

    private final class ScreenOnReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                Application application = AppContext.getInstance().getApplication();
                if (application != null && Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                    if (DeviceUtil.needsNotificationRefresh() && MusicPlayService.isRunning()) {
                        MusicPlayService.sendAction(application, "ACTION_UPDATE_NOTIFICATION");
                    }
                    // Separate from the preference: the preference decides whether the receiver
                    // exists, and this flag decides whether the activity opens.
                    if (lockEnabled) {
                        LockActivity.start(context);
                    }
                }
            }
        }
    }
}
