/*
 * Holds every settings-section handler for the activity and forwards each lifecycle call, event
 * and theme change to all of them, in the order they were added. The constructor builds eleven
 * handlers, and each one looks up its views in the activity, so the list must be built after the
 * activity's layout is set or those lookups fail.
 */
package app.settings;

import com.prisario.music.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import theme.ThemeColors;

public class PreferenceList {
    private final List<PreferenceHandler> preferences = new ArrayList<>();

    public PreferenceList(BaseActivity activity) {
        preferences.add(new PlaybackPreferenceHandler(activity));
        preferences.add(new FadePreference(activity));
        preferences.add(new DeskLyricPreferenceHandler(activity));
        preferences.add(new ReplayGainPreference(activity));
        preferences.add(new EqualizerPreferenceHandler(activity));
        preferences.add(new FolderPreferenceHandler(activity));
        preferences.add(new LockScreenPreferenceHandler(activity));
        preferences.add(new NotificationPreference(activity));
        preferences.add(new MorePreference(activity));
        preferences.add(new PlaylistPreference(activity));
        preferences.add(new LibraryPreferenceHandler(activity));
    }

    /**
     * Every handler receives each event and picks out the types it handles, for example
     * PlaylistPreference reacting to LimitSettings.LimitChangedEvent.
     */
    public void dispatchEvent(Object event) {
        for (PreferenceHandler p : preferences) {
            p.onEvent(event);
        }
    }

    /**
     * Forwards to each handler's onPause, which MorePreference uses to unregister from the app
     * wall.
     */
    public void onDestroy() {
        for (PreferenceHandler p : preferences) {
            p.onPause();
        }
    }

    /**
     * Forwards to each handler's onStart.
     */
    public void onRestart() {
        for (PreferenceHandler p : preferences) {
            p.onStart();
        }
    }

    public void onResume() {
        for (PreferenceHandler p : preferences) {
            p.onResume();
        }
    }

    /**
     * Each handler recolors its own views; FadePreference, for example, calls the base version and
     * then restyles its seek bar.
     */
    public void applyTheme(ThemeColors themeColors) {
        for (PreferenceHandler p : preferences) {
            p.onThemeChanged(themeColors);
        }
    }
}
