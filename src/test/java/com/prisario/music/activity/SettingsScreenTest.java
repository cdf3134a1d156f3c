package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.view.PreferenceItemView;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.dialog.AccentColorDialog;
import app.settings2.MusicPreferences;
import app.theme.ThemeManager;
import mp3player.theme.music.player.R;
import startup.StartupCheckTask;

/**
 * The settings screen as the drawer opens it: rows show what is stored, a change is stored where
 * its reader reads it, and an accent colour pick is kept.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsScreenTest {

    @Before
    public void setUp() {
        MusicPreferences.getInstance().getSharedPreferences().edit().clear().commit();
        MusicPreferences.getInstance().setGide(false);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
    }

    /** Launcher, main screen, then the drawer's Settings entry. */
    private ActivityPreference openSettings() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(StartupCheckTask.PERMISSIONS);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        MainTestActivity main = Robolectric.buildActivity(MainTestActivity.class, next).setup().get();
        idle();
        main.findViewById(R.id.slidingmenu_setting).performClick();
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ActivityPreference.class.getName(), settings.getComponent().getClassName());
        ActivityPreference activity = Robolectric.buildActivity(ActivityPreference.class, settings).setup().get();
        idle();
        return activity;
    }

    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.getVisibility() == View.VISIBLE;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void rowsShowAndStoreTheirValues() {
        MusicPreferences prefs = MusicPreferences.getInstance();
        prefs.putBoolean("swipe_change_songs", false);
        prefs.putInt("time_forward_backward", 30);
        prefs.setLockScreen(true);
        ActivityPreference activity = openSettings();

        PreferenceItemView swipe = activity.findViewById(R.id.preference_swipe_change_songs);
        assertFalse(swipe.isSelected());
        swipe.performClick();
        // Read where the mini player reads it.
        assertTrue(prefs.getBoolean("swipe_change_songs", false));

        assertTrue(showsText(activity.findViewById(R.id.preference_time_forward_backward), "30s"));

        PreferenceItemView folders = activity.findViewById(R.id.preference_show_hidden_folders);
        assertTrue(folders.isSelected());
        folders.performClick();
        // Read by the folder list.
        assertFalse(prefs.getBoolean("show_hidden_folders", true));

        PreferenceItemView lock = activity.findViewById(R.id.preference_lock_screen);
        assertTrue(lock.isSelected());
        lock.performClick();
        idle();
        // Read by ScreenLockManager.
        assertFalse(prefs.isLockScreen());
        assertFalse(lock.isSelected());
    }

    @Test
    public void accentColourPickIsKept() throws Exception {
        ActivityPreference activity = openSettings();
        activity.findViewById(R.id.preference_accent_color).performClick();
        idle();
        AccentColorDialog dialog = null;
        for (Object f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof AccentColorDialog) dialog = (AccentColorDialog) f;
        }
        View content = dialog.getView();
        RecyclerView grid = content.findViewById(R.id.accent_color_recycler);
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 1000);
        grid.getChildAt(3).performClick();
        content.findViewById(R.id.dialog_button_ok).performClick();
        idle();
        int picked = ThemeManager.PRESET_COLORS[3];
        assertEquals(picked, ThemeManager.getInstance().getCurrentTheme().getAccentColor());

        // A restart builds ThemeManager again from what it stored.
        Field instance = ThemeManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        assertEquals(picked, ThemeManager.getInstance().getCurrentTheme().getAccentColor());
    }
}
