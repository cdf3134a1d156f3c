package com.prisario.music.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.core.view.WindowCompat;
import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.dialog.ThemeDialog;
import app.fragment2.GuideFragment;
import app.fragment2.MainFloatFragment;
import app.fragment2.MainFullFragment;
import app.fragment2.SlidingMenuFragment;
import app.settings2.MusicPreferences;
import app.theme.Theme;
import app.theme.ThemeManager;
import mp3player.theme.music.player.R;
import startup.StartupCheckTask;

/**
 * The main screen as the user reaches it: the launcher from the manifest opens it, then the user
 * works the drawer, the layout switch, Back and the first-run guide.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainScreenTest {

    @Before
    public void setUp() {
        // Stores are singletons that outlive a test: start each test from a fresh install.
        MusicPreferences.getInstance().getSharedPreferences().edit().clear().commit();
    }

    /**
     * Starts the app from its launcher entry; the launcher opens the main screen and closes.
     */
    private MainTestActivity launch() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(StartupCheckTask.PERMISSIONS);
        return launchAsInstalled();
    }

    private MainTestActivity launchAsInstalled() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
        assertEquals(WelcomeActivity.class.getName(), found.get(0).activityInfo.name);
        intent.setClassName(app, found.get(0).activityInfo.name);
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
        assertTrue(welcome.isFinishing());
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainTestActivity.class.getName(), next.getComponent().getClassName());
        MainTestActivity main = Robolectric.buildActivity(MainTestActivity.class, next).setup().get();
        idle(0);
        return main;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * Lets the drawer's slide run to its end: the screen is drawn frame by frame, as the device
     * does while it animates (the slide advances when the drawer is drawn).
     */
    private static void settle(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            idle(16);
            decor.draw(canvas);
        }
    }

    private static MainTestActivity launchWithoutGuide(MainScreenTest test) {
        MusicPreferences.getInstance().setGide(false);
        return test.launch();
    }

    @Test
    public void startsToTheMainScreenWithTheSavedTheme() {
        Theme saved = (Theme) Theme.forName("theme_seven");
        // The check below tells this skin from the default one.
        assertNotEquals(((Theme) Theme.forName("theme_one")).getBackgroundColor(), saved.getBackgroundColor());
        ThemeManager.getInstance().setTheme(saved);
        MainTestActivity main = launchWithoutGuide(this);

        assertTrue(main.getCurrentFragment() instanceof MainFullFragment);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_menu) instanceof SlidingMenuFragment);
        assertFalse(main.getDrawerLayout().isDrawerOpen(GravityCompat.START));
        assertEquals("theme_seven", ((Theme) ThemeManager.getInstance().getCurrentTheme()).getName());
        assertEquals(saved.getBackgroundColor(), main.getWindow().getNavigationBarColor());
        // A light skin asks for dark status bar icons.
        assertEquals(saved.isLightTheme(), WindowCompat.getInsetsController(main.getWindow(),
                main.getWindow().getDecorView()).isAppearanceLightStatusBars());
    }

    @Test
    public void drawerEntriesOpenTheirScreens() {
        MainTestActivity main = launchWithoutGuide(this);
        ShadowActivity shadow = shadowOf(main);
        // The menu key opens the drawer.
        main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        settle(main);
        assertTrue(main.getDrawerLayout().isDrawerOpen(GravityCompat.START));

        // Screens of later issues may not be built yet: the started intent names the screen.
        String[][] entries = {
                {"slidingmenu_equalizer", "ActivityEqualizer"},
                {"slidingmenu_lighting", "ActivityEdgeLighting"},
                {"slidingmenu_widget", "ActivityWidget"},
                {"slidingmenu_scan", "ScanMusicActivity"},
                {"sliding_menu_sleep", "ActivitySleep"},
                {"slidingmenu_drive_mode", "ActivityDriveRemind"},
                {"slidingmenu_hidden_folders", "ActivityHiddenFolders"},
                {"slidingmenu_setting", "ActivityPreference"},
        };
        for (String[] entry : entries) {
            int id = main.getResources().getIdentifier(entry[0], "id", main.getPackageName());
            main.findViewById(id).performClick();
            Intent started = shadow.getNextStartedActivity();
            assertNotNull("nothing started for " + entry[0], started);
            assertEquals("com.prisario.music.activity." + entry[1], started.getComponent().getClassName());
            // Taps closer than the click guard's interval are ignored, as a double tap would be.
            idle(600);
        }
        // Settings is started for a result, so the main screen can react to a night-mode change.
        main.findViewById(R.id.slidingmenu_setting).performClick();
        assertEquals(21, shadow.getNextStartedActivityForResult().requestCode);

        main.findViewById(R.id.slidingmenu_theme).performClick();
        idle(0);
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ThemeDialog));
    }

    @Test
    public void windowEntrySwitchesBetweenFullAndFloat() {
        MainTestActivity main = launchWithoutGuide(this);
        assertTrue(main.getCurrentFragment() instanceof MainFullFragment);

        main.toggleMenu();
        settle(main);
        main.findViewById(R.id.slidingmenu_window).performClick();
        settle(main);
        assertTrue(main.getCurrentFragment() instanceof MainFloatFragment);
        assertTrue(MusicPreferences.getInstance().isFloatMode());
        assertFalse(main.getDrawerLayout().isDrawerOpen(GravityCompat.START));

        main.toggleMenu();
        settle(main);
        main.findViewById(R.id.slidingmenu_window).performClick();
        settle(main);
        assertTrue(main.getCurrentFragment() instanceof MainFullFragment);
        assertFalse(MusicPreferences.getInstance().isFloatMode());
    }

    @Test
    public void backClosesTheDrawerThenQuitsThroughTheExitStep() {
        MainTestActivity main = launchWithoutGuide(this);
        main.toggleMenu();
        settle(main);
        assertTrue(main.getDrawerLayout().isDrawerOpen(GravityCompat.START));

        main.onBackPressed();
        settle(main);
        assertFalse(main.getDrawerLayout().isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());

        // The exit interstitial ends at once as "no ad", and its callback closes the app.
        main.onBackPressed();
        idle(0);
        assertTrue(main.isFinishing());
    }

    @Test
    public void asksForTheAudioFilesAtStart() {
        MusicPreferences.getInstance().setGide(false);
        MainTestActivity main = launchAsInstalled();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(StartupCheckTask.REQUEST_CODE, request.requestCode);
        assertArrayEquals(StartupCheckTask.PERMISSIONS, request.requestedPermissions);

        // The user allows it: that answer is not the microphone's, so no microphone dialog shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(StartupCheckTask.PERMISSIONS);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle(0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A refused microphone (the visualizer's request) offers the app's settings page.
        main.onRequestPermissionsResult(12307, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        idle(0);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(main.getString(R.string.permission_record_audio_tip),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void firstRunGuideShowsOnce() {
        MainTestActivity first = launch();
        Fragment guide = first.getSupportFragmentManager().findFragmentByTag(GuideFragment.class.getSimpleName());
        assertNotNull(guide);
        guide.getView().findViewById(R.id.gide_button).performClick();
        idle(0);
        assertNull(first.getSupportFragmentManager().findFragmentByTag(GuideFragment.class.getSimpleName()));
        assertFalse(first.isFinishing());

        MainTestActivity second = launch();
        assertNull(second.getSupportFragmentManager().findFragmentByTag(GuideFragment.class.getSimpleName()));
    }
}
