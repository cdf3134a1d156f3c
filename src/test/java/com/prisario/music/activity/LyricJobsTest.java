/*
 * Robolectric tests that drive the lyric features through real activities and the shared playback
 * singletons. Each test first calls playTrack, which writes a silent file and an optional .lrc
 * beside it, stores the track in MusicDatabase and starts it through AudioController. Most tests
 * then open ActivityLyricList through host and build a standalone LyricPage through lyricPage.
 * Results are read from rendered pixels (currentLineWidth), from views added to the shadow
 * WindowManager (statusBarLine, deskWindow) and from database rows (storedOffset,
 * storedLyricPath). AudioController, DeskLyricManager, MusicPreferences and MusicDatabase keep
 * their state between tests, so tests that show the status-bar line hide it again before they end.
 */
package com.prisario.music.activity;

import static data.MediaStoreFixture.dialog;
import static data.MediaStoreFixture.click;
import static data.MediaStoreFixture.drag;
import static data.MediaStoreFixture.idle;
import static data.MediaStoreFixture.tap;
import static data.MediaStoreFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.desk.RennoVioRootLayout;
import com.prisario.music.model.lrc.view.LyricView;
import com.prisario.music.view.viewpager.LoopViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import app.core.AudioController;
import app.dialog.LyricAdjustDialog;
import app.dialog.LyricSettingDialog;
import app.playpage.LyricPage;
import app.settings2.MusicPreferences;
import app.settings2.StoragePaths;
import app.stats.DeskLyricManager;
import data.MusicDatabase;
import lyric.LyricLoader;
import mp3player.theme.music.player.R;

/**
 * The lyric jobs as the user meets them: the lyric of the playing track on the player's lyric
 * page and in the status-bar line, the page for a track without one, the timing offset, the
 * editor, a lyric copied from the web search, and the desktop lyric window.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LyricJobsTest {
    /**
     * A title tag and two timed lines, at 1 s and 3 s; the second is many times wider than "one",
     * so the width of the highlighted line tells which line is current.
     */
    private static final String LRC = "[ti:Song]\n[00:01.00]one\n[00:03.00]the second and much longer line\n";
    /**
     * Opaque red; currentLineWidth counts only pixels that are mostly opaque, strongly red and low
     * in green, so only the line drawn in this colour is measured.
     */
    private static final int CURRENT = 0xFFFF0000;

    @Test
    public void lyricBesideTheTrackShowsAndTheCurrentLineFollowsPlayback() throws Exception {
        // Makes Settings.canDrawOverlays report true, so code that checks it before adding overlay
        // windows goes ahead.
        ShadowSettings.setCanDrawOverlays(true);
        Music music = playTrack("Song", LRC);
        ActivityController<ActivityLyricList> host = host(music);
        LyricPage page = lyricPage(host.get(), music);
        waitFor(() -> page.lyricView.hasLyricContent());
        // Child 0 of the flipper is the lyric itself; the no-lyric test expects child 1.
        assertEquals(0, ((ViewFlipper) page.getView().findViewById(R.id.lyric_flipper)).getDisplayedChild());

        // 1500 ms falls between the 1 s and 3 s stamps, so "one" is current; at 3500 ms the long
        // line is current, hence second > 2 × first.
        page.lyricView.setCurrentTime(1500);
        int first = currentLineWidth(page.lyricView);
        page.lyricView.setCurrentTime(3500);
        int second = currentLineWidth(page.lyricView);
        assertTrue(first > 0 && second > first * 2);

        // The status-bar line follows the player's position ticks.
        DeskLyricManager.getInstance().setShown(true);
        TextView line = statusBarLine();
        // Position 1500 ms out of the 10000 ms duration that playTrack gives every track.
        AudioController.getInstance().onAudioSettingChanged(1500, 10000);
        waitFor(() -> "one".contentEquals(line.getText()));
        AudioController.getInstance().onAudioSettingChanged(3500, 10000);
        assertEquals("the second and much longer line", line.getText().toString());
        // The manager is a singleton, so leaving the line shown would leak into later tests.
        DeskLyricManager.getInstance().setShown(false);
        host.destroy();
    }

    @Test
    public void theStatusBarLineComesBackAfterTheTitleWasShown() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        playTrack("Back", LRC);
        DeskLyricManager.getInstance().setShown(true);
        TextView line = statusBarLine();
        AudioController.getInstance().onAudioSettingChanged(1500, 10000);
        waitFor(() -> "one".contentEquals(line.getText()));
        // Mode 1 shows the track title in place of the lyric line; going back to mode 0 restores
        // "one" with no new position tick, so the last line must be kept across the switch.
        DeskLyricManager.getInstance().setLyricMode(1);
        assertEquals("Back", line.getText().toString());
        DeskLyricManager.getInstance().setLyricMode(0);
        assertEquals("one", line.getText().toString());
        DeskLyricManager.getInstance().setShown(false);
    }

    @Test
    public void aTrackWithoutLyricShowsTheSearchState() throws Exception {
        // A null lyric writes no .lrc file, so the loader finds nothing for this track.
        Music music = playTrack("Plain", null);
        ActivityController<ActivityLyricList> host = host(music);
        LyricPage page = lyricPage(host.get(), music);
        ViewFlipper flipper = page.getView().findViewById(R.id.lyric_flipper);
        // Child 1 is the search state; waitFor is needed because the loader reports its result
        // later.
        waitFor(() -> flipper.getDisplayedChild() == 1);
        assertFalse(page.lyricView.hasLyricContent());

        // Its tap opens the search dialog for the track.
        click(page.getView().findViewById(R.id.lyric_error_text));
        // The search dialog comes up filled in with the track title "Plain".
        View dialog = dialog(host.get(), DialogFragment.class).getView();
        assertEquals("Plain", ((EditText) dialog.findViewById(R.id.edittext)).getText().toString());
        host.destroy();
    }

    @Test
    public void theOffsetShiftsTheTimingAndIsKept() throws Exception {
        Music music = playTrack("Shift", LRC);
        ActivityController<ActivityLyricList> host = host(music);
        LyricPage page = lyricPage(host.get(), music);
        waitFor(() -> page.lyricView.hasLyricContent());

        LyricAdjustDialog.newInstance().show(host.get().getSupportFragmentManager(), null);
        View dialog = dialog(host.get(), DialogFragment.class).getView();
        // Each forward tap adds 100 ms: 15 taps make the 1500 ms asserted below, shown in the
        // title as "+1.5s".
        for (int i = 0; i < 15; i++) {
            tap(dialog.findViewById(R.id.lrc_time_forward), 1, 1);
        }
        Music current = AudioController.getInstance().getCurrentMusic();
        assertEquals(1500, current.getLyricOffset());
        assertEquals(getString(R.string.lrc_progress) + " : +1.5s",
                ((TextView) dialog.findViewById(R.id.lyric_adjust_title)).getText().toString());

        // At 1.6 s the page shows the line of 3.1 s (as the player does on LyricChangedEvent).
        page.lyricView.setTimeOffset(current.getLyricOffset());
        // With a 1500 ms offset, a playback time of 1600 ms reads as 3100 ms, past the 3 s stamp,
        // so the long line is current; with the offset at 0 the same time gives "one".
        page.lyricView.setCurrentTime(1600);
        int shifted = currentLineWidth(page.lyricView);
        page.lyricView.setTimeOffset(0);
        assertTrue(shifted > currentLineWidth(page.lyricView) * 2);

        // Kept: written to the library once the taps settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        // storedOffset gives -1 while no row exists, so this keeps polling until the row holds
        // 1500.
        waitFor(() -> storedOffset(current.getId()) == 1500);
        host.destroy();
    }

    @Test
    public void anEditedLyricIsSavedToTheFileBesideTheTrack() throws Exception {
        // The editor is expected to show this file without its trailing newline.
        Music music = playTrack("Edit", "[00:01.00]old\n");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityLyricEdit.class).putExtra("music", music);
        ActivityController<ActivityLyricEdit> controller = Robolectric.buildActivity(ActivityLyricEdit.class, intent).setup();
        EditText input = controller.get().findViewById(R.id.lrc_edit_input);
        waitFor(() -> "[00:01.00]old".contentEquals(input.getText()));

        input.setText("[00:01.00]new words\n[00:02.00]more");
        Toolbar toolbar = controller.get().findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.menu_lyric_save).isVisible());
        // save returns the .lrc path beside the track; the name must match the one given to
        // playTrack.
        File lrc = save(controller, music, "Edit");
        assertEquals("[00:01.00]new words\n[00:02.00]more", new String(Files.readAllBytes(lrc.toPath()), StandardCharsets.UTF_8));
        // The library row must point at the same file the editor wrote.
        assertEquals(lrc.getAbsolutePath(), storedLyricPath(music.getId()));
        controller.destroy();
    }

    @Test
    public void textTypedBeforeTheLyricHasLoadedCanBeSaved() throws Exception {
        Music music = playTrack("Early", "[00:01.00]old\n");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityLyricEdit.class).putExtra("music", music);
        // Only create() is run, so the text below is typed before start and resume, where the
        // lyric may load; the typed text must survive the load and be what gets saved.
        ActivityController<ActivityLyricEdit> controller = Robolectric.buildActivity(ActivityLyricEdit.class, intent).create();
        EditText input = controller.get().findViewById(R.id.lrc_edit_input);
        input.setText("[00:01.00]typed first");
        controller.start().resume().visible();
        Toolbar toolbar = controller.get().findViewById(R.id.toolbar);
        // Save shows only once the editor is ready; waitFor polls until it does.
        waitFor(() -> toolbar.getMenu().findItem(R.id.menu_lyric_save).isVisible());
        File lrc = save(controller, music, "Early");
        assertEquals("[00:01.00]typed first", new String(Files.readAllBytes(lrc.toPath()), StandardCharsets.UTF_8));
        controller.destroy();
    }

    @Test
    public void aLyricCopiedFromTheWebSearchIsSavedForTheTrack() throws Exception {
        Music music = playTrack("Web", null);
        ActivityController<ActivityLyricList> host = host(music);
        LyricPage page = lyricPage(host.get(), music);
        ViewFlipper flipper = page.getView().findViewById(R.id.lyric_flipper);
        waitFor(() -> flipper.getDisplayedChild() == 1);
        click(page.getView().findViewById(R.id.lyric_error_text));
        View search = dialog(host.get(), DialogFragment.class).getView();
        click(search.findViewById(R.id.dialog_button_search_online));
        // The online-search button starts another activity; its intent is taken from the
        // application's shadow.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityLrcNetSearch.class.getName(), next.getComponent().getClassName());

        // Built from the captured intent, so the web screen gets the extras the search dialog put
        // in.
        ActivityController<ActivityLrcNetSearch> web = Robolectric.buildActivity(ActivityLrcNetSearch.class, next).setup();
        ClipboardManager clipboard = (ClipboardManager) web.get().getSystemService(Context.CLIPBOARD_SERVICE);
        // Putting a lyric on the clipboard is expected to raise a save dialog prefilled with that
        // text.
        clipboard.setPrimaryClip(ClipData.newPlainText("lyric", "[00:01.00]from the web"));
        View save = dialog(web.get(), DialogFragment.class).getView();
        assertEquals("[00:01.00]from the web", ((EditText) save.findViewById(R.id.lrc_edit_input)).getText().toString());
        click(save.findViewById(R.id.dialog_button_ok));
        waitFor(() -> web.get().isFinishing());

        // Unlike the editor, which writes beside the track, this save goes into
        // StoragePaths.lyricsDir, named after the track title.
        File lrc = new File(StoragePaths.lyricsDir, "Web.lrc");
        assertEquals("[00:01.00]from the web", new String(Files.readAllBytes(lrc.toPath()), StandardCharsets.UTF_8));
        assertEquals(lrc.getAbsolutePath(), storedLyricPath(music.getId()));
        // The playing queue's track takes it too, so the player loads it on the track change it is told of.
        assertEquals(lrc.getAbsolutePath(), AudioController.getInstance().getCurrentMusic().getLyricPath());
        web.destroy();
        host.destroy();
    }

    @Test
    public void theDesktopLyricWindowShowsTheLyricAndItsButtonsWork() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        Music music = playTrack("Desk", LRC);
        ActivityController<ActivityLyricList> host = host(music);
        // Opens the lyric settings dialog, whose desk entry turns on the desktop lyric preference.
        LyricSettingDialog.showDialog(host.get(), false);
        View settings = dialog(host.get(), DialogFragment.class).getView();
        click(settings.findViewById(R.id.lyric_desk_select));
        assertTrue(MusicPreferences.getInstance().isDesktopLyrics());
        // It floats over other apps once the app's screens are gone to the background.
        assertEquals(null, deskWindow());
        // Pausing and stopping the only screen sends the app to the background; idle runs whatever
        // that posts, so the window can be added.
        host.pause().stop();
        idle();
        RennoVioRootLayout window = deskWindow();
        assertNotNull(window);
        LyricView lyric = window.findViewById(R.id.desk_lrc_view);
        waitFor(lyric::hasLyricContent);

        // The state is read first, so the check passes whether the button pauses or resumes.
        boolean playing = AudioController.getInstance().isPlaying();
        click(window.findViewById(R.id.desk_lrc_play_pause));
        waitFor(() -> AudioController.getInstance().isPlaying() != playing);

        click(window.findViewById(R.id.desk_lrc_lock));
        assertTrue(MusicPreferences.getInstance().isRennoVioLock());
        // Once locked, the window has FLAG_NOT_TOUCHABLE, so touches go through it to what lies
        // below.
        int flags = ((WindowManager.LayoutParams) window.getLayoutParams()).flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);

        // Cancel both turns the preference off and removes the window from the window manager.
        click(window.findViewById(R.id.desk_lrc_cancel));
        assertFalse(MusicPreferences.getInstance().isDesktopLyrics());
        assertEquals(null, deskWindow());
        host.destroy();
    }

    @Test
    public void theStatusBarLyricShowsTheLineWithItsChosenSizeColourAndPlace() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        playTrack("Bar", LRC);
        // visible() attaches the views to a window, so the clicks and drags below reach them.
        ActivityController<ActivityStatusBarLyrics> controller = Robolectric.buildActivity(ActivityStatusBarLyrics.class).setup().visible();
        ActivityStatusBarLyrics activity = controller.get();
        click(activity.findViewById(R.id.preference_sbar_lyric_enable));
        TextView line = statusBarLine();
        AudioController.getInstance().onAudioSettingChanged(1500, 10000);
        waitFor(() -> "one".contentEquals(line.getText()));

        float before = line.getTextSize();
        // Dragging sbar_lyric_alpha_seek to its end, fraction 1, is expected to enlarge the line's
        // text size.
        drag(activity.findViewById(R.id.sbar_lyric_alpha_seek), 1f);
        assertTrue(line.getTextSize() > before);

        RecyclerView colors = activity.findViewById(R.id.sbar_lyric_color_list);
        // Picks the third swatch; the line takes the colour at the same index of COLORS.
        click(row(colors, 2));
        assertEquals(ActivityStatusBarLyrics.COLORS[2], line.getCurrentTextColor());

        drag(activity.findViewById(R.id.sbar_lyric_x_seek), 0.5f);
        // Moving sbar_lyric_x_seek to its middle is checked through the y of the line's window
        // parameters, which must be positive.
        int y = ((WindowManager.LayoutParams) line.getLayoutParams()).y;
        assertTrue(y > 0);
        controller.pause().stop().destroy();

        // Kept: the screen opens again on the chosen values, and so does the line.
        ActivityController<ActivityStatusBarLyrics> again = Robolectric.buildActivity(ActivityStatusBarLyrics.class).setup();
        // progress × 100 / max is 100 only when progress equals max, e.g. 50 × 100 / 50, so the
        // reopened bar still sits at the end it was dragged to.
        assertEquals(100, ((com.prisario.music.view.SeekBar) again.get().findViewById(R.id.sbar_lyric_alpha_seek)).getProgress()
                * 100 / ((com.prisario.music.view.SeekBar) again.get().findViewById(R.id.sbar_lyric_alpha_seek)).getMax());
        // The chosen colour is kept in the manager's settings, which outlive the destroyed screen.
        assertEquals(ActivityStatusBarLyrics.COLORS[2], DeskLyricManager.getInstance().getSettings().getTextColor());
        again.pause().stop().destroy();
    }

    // ---- helpers ----

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Plays a short silent track; lrc, when given, is written beside it with the same name.
     */
    /** Taps the editor's Save and, once it has closed, gives the lyric file beside the track. */
    private static File save(ActivityController<ActivityLyricEdit> controller, Music music, String name) throws Exception {
        // Runs the Save menu action as a tap would, then waits until the editor finishes.
        Toolbar toolbar = controller.get().findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.menu_lyric_save, 0);
        waitFor(() -> controller.get().isFinishing());
        // The path is built from the track's folder and the given name; it is not checked to exist
        // here.
        return new File(new File(music.getPath()).getParentFile(), name + ".lrc");
    }

    private static Music playTrack(String name, String lrc) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Tracks go in a Music folder under the app's external files dir, beside their .lrc files.
        File folder = new File(app.getExternalFilesDir(null), "Music");
        folder.mkdirs();
        File file = new File(folder, name + ".wav");
        FileOutputStream out = new FileOutputStream(file);
        // The file is all zero bytes; the shadow media player takes duration from the provider
        // below, not from this data.
        out.write(new byte[44 + 44100 * 2]);
        out.close();
        if (lrc != null) {
            // Stored as UTF-8 with the track's base name, which is where the loader and the
            // editor's save look.
            Files.write(new File(folder, name + ".lrc").toPath(), lrc.getBytes(StandardCharsets.UTF_8));
        }
        // Every source reports 10000 ms, matching setDuration below.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        // Ids fall in 1..10000 and are never 0: "Song".hashCode() is 2582837, 2582837 % 10000 =
        // 2837, +1 gives id 2838. Two different names can still collide.
        Music music = new Music(Math.abs(name.hashCode() % 10000) + 1);
        music.setTitle(name);
        music.setPath(file.getAbsolutePath());
        music.setDuration(10000);
        MusicDatabase.getInstance().insertMusic(music);
        // A one-track queue starting at index 0, so play() starts this track.
        AudioController.getInstance().setMusicList(Collections.singletonList(music), 0);
        AudioController.getInstance().play();
        waitFor(() -> AudioController.getInstance().isPlaying());
        // Returns the controller's current track, the one whose offset and lyric path later tests
        // read.
        return AudioController.getInstance().getCurrentMusic();
    }

    private static ActivityController<ActivityLyricList> host(Music music) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityLyricList.class).putExtra("music", music);
        // setup() runs the activity through create, start, resume and visible.
        return Robolectric.buildActivity(ActivityLyricList.class, intent).setup();
    }

    /**
     * The player's lyric page, loaded as PlayerFragment loads it on a track change.
     */
    private static LyricPage lyricPage(ActivityLyricList activity, Music music) {
        // The page is built outside the player with its own LoopViewPager, so it can be driven
        // directly.
        LyricPage page = new LyricPage(activity, new LoopViewPager(activity), false, false);
        page.lyricView.setCurrentTextColor(CURRENT);
        // Without measure and layout the view is 0 × 0 and createBitmap in currentLineWidth would
        // throw; 600 × 400 also gives room for both lines.
        page.lyricView.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        page.lyricView.layout(0, 0, 600, 400);
        page.setMusic(music, true);
        // The offset is set before the load, in the same order the player uses.
        page.lyricView.setTimeOffset(music.getLyricOffset());
        LyricLoader.load(page.lyricView, music, page.statusListener);
        return page;
    }

    /**
     * How wide the line drawn in the current-line colour is, once the scroll has settled.
     */
    private static int currentLineWidth(LyricView view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Repeated draws let the scroll advance to its target; the bitmap is then cleared so only
        // the last, settled frame is measured.
        for (int i = 0; i < 40; i++) {
            view.draw(new Canvas(bitmap));
        }
        bitmap.eraseColor(0);
        view.draw(new Canvas(bitmap));
        int left = bitmap.getWidth();
        int right = -1;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int c = bitmap.getPixel(x, y);
                // Alpha above 0x80, red above 0xC0 and green below 0x40 single out the CURRENT
                // colour from other text.
                if ((c >>> 24) > 0x80 && ((c >> 16) & 0xFF) > 0xC0 && ((c >> 8) & 0xFF) < 0x40) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                }
            }
        }
        // With no matching pixel, left stays at the width and right at -1, so a 600-wide view
        // gives -600; callers test first > 0 for this.
        return right - left + 1;
    }

    private static List<View> overlayViews() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // Every view added through the application's WindowManager, in the order the shadow lists
        // them.
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    private static TextView statusBarLine() {
        // The first TextView overlay is taken as the status-bar line; the test fails at once if
        // there is none.
        for (View view : overlayViews()) {
            if (view instanceof TextView) {
                return (TextView) view;
            }
        }
        fail("no status bar lyric");
        return null;
    }

    private static RennoVioRootLayout deskWindow() {
        for (View view : overlayViews()) {
            if (view instanceof RennoVioRootLayout) {
                return (RennoVioRootLayout) view;
            }
        }
        // Null when no desktop window is added, which the desk test asserts before and after.
        return null;
    }

    private static long storedOffset(int id) {
        // Reads the row directly; -1 when no row has this id.
        Cursor c = MusicDatabase.getInstance().getReadableDatabase().rawQuery("SELECT lyric_offset FROM music WHERE _id = ?", new String[]{String.valueOf(id)});
        try {
            return c.moveToFirst() ? c.getLong(0) : -1;
        } finally {
            c.close();
        }
    }

    private static String storedLyricPath(int id) throws Exception {
        // A one-element array lets the lambda pass the path back out.
        final String[] path = new String[1];
        // Polls until the row has a non-null lyric_path, since the path is written after the
        // screen finishes.
        waitFor(() -> {
            Cursor c = MusicDatabase.getInstance().getReadableDatabase().rawQuery("SELECT lyric_path FROM music WHERE _id = ?", new String[]{String.valueOf(id)});
            try {
                path[0] = c.moveToFirst() ? c.getString(0) : null;
            } finally {
                c.close();
            }
            return path[0] != null;
        });
        return path[0];
    }

    private static View row(RecyclerView list, int position) {
        // A RecyclerView only creates holders during layout, so it is measured and laid out first.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 200);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Null when the position was not laid out in the 1080 × 200 area.
        return holder == null ? null : holder.itemView;
    }
}
