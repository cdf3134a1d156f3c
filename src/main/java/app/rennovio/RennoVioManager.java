/*
 * Holds one shared state for the desktop lyric window and shows or hides that window through
 * RennoVioUiController. Both setEnabled and setForeground recompute whether the window should be
 * up. Changes to the enabled and lock flags are saved in MusicPreferences, passed to registered
 * listeners, and trigger a notification refresh when the play service is running.
 */
package app.rennovio;

import android.content.res.Configuration;

import com.prisario.music.model.lrc.desk.RennoVioUiController;
import com.prisario.music.service.MusicPlayService;

import java.util.ArrayList;
import java.util.List;

import app.settings2.MusicPreferences;

import app.stats.DeskLyricManager;

import util.AppContext;

public class RennoVioManager {
    private static RennoVioManager instance;
    private final RennoVioUiController rennoVioModel;
    private final List<Listener> listeners;
    private boolean enabled;
    /**
     * Starts false, so the window stays hidden until setForeground(true) is called, even when the
     * saved setting is enabled.
     */
    private boolean foreground;

    // The desk lyric window is shown only while both flags are set.
    private void refreshState() {
        if (enabled && foreground) {
            // Checking isWindowShowing first means repeated calls never show or hide the window
            // twice.
            if (!rennoVioModel.isWindowShowing()) {
                rennoVioModel.showWindow(AppContext.getInstance().getApplication());
            }
        } else {
            if (rennoVioModel.isWindowShowing()) {
                rennoVioModel.hideWindow();
            }
        }
    }

    private RennoVioManager() {
        listeners = new ArrayList<>();
        rennoVioModel = new RennoVioUiController();
        // Only the enabled flag is restored here; the lock flag is read from preferences when
        // needed, as toggleShown does.
        enabled = MusicPreferences.getInstance().isDesktopLyrics();
    }

    public static RennoVioManager getInstance() {
        if (instance == null) {
            synchronized (RennoVioManager.class) {
                if (instance == null) {
                    instance = new RennoVioManager();
                }
            }
        }
        return instance;
    }

    private void dispatchShow(boolean show) {
        for (Listener listener : listeners) {
            if (listener != null) {
                listener.onShowChanged(show);
            }
        }
    }

    private void dispatchEnabled(boolean enabled) {
        for (Listener listener : listeners) {
            if (listener != null) {
                listener.onEnabledChanged(enabled);
            }
        }
    }

    public void addListener(Listener listener) {
        // Duplicates are ignored, so a listener is called once per change no matter how often it
        // registers.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void onConfigurationChanged(Configuration configuration) {
        // The window only receives the change while it is showing, but DeskLyricManager is always
        // told.
        if (rennoVioModel.isWindowShowing()) {
            rennoVioModel.onConfigurationChanged(configuration);
        }
        DeskLyricManager.getInstance().onConfigurationChanged(configuration);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void setEnabled(boolean enabled) {
        // The window is updated before listeners hear of the change, and then the setting is saved
        // and the notification is asked to refresh.
        this.enabled = enabled;
        refreshState();
        dispatchEnabled(enabled);
        MusicPreferences.getInstance().setDesktopLyrics(enabled);
        if (MusicPlayService.isRunning()) {
            MusicPlayService.sendAction(AppContext.getInstance().getApplication(), "ACTION_UPDATE_NOTIFICATION");
        }
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
        refreshState();
    }

    /**
     * The lock changes only when the window exists, but the flag is still saved and dispatched
     * so it applies at the next show. Locking also hides the window's controls.
     */
    public void setShown(boolean show) {
        if (rennoVioModel.isWindowShowing()) {
            rennoVioModel.setWindowLocked(show, true);
            if (show) {
                rennoVioModel.setControlsVisible(false);
            }
        }
        dispatchShow(show);
        MusicPreferences.getInstance().setRennoVioLock(show);
        if (MusicPlayService.isRunning()) {
            MusicPlayService.sendAction(AppContext.getInstance().getApplication(), "ACTION_UPDATE_NOTIFICATION");
        }
    }

    public void toggleShown() {
        // Uses the saved lock flag as the current state, so each toggle flips whatever was last
        // stored.
        setShown(!MusicPreferences.getInstance().isRennoVioLock());
    }

    public interface Listener {
        void onEnabledChanged(boolean enabled);

        void onShowChanged(boolean show);
    }
}
