/*
 * Tests the now-playing screen in the main test activity, each test starting from the five-track
 * library and the reset app that PlayerTestBase sets up. The open helper grants the startup
 * permissions, builds the activity and starts the queue at a chosen index. The tests then act on
 * views and check the controller, the saved preferences and the music database. The view and page
 * helpers only look up the shown activity, so open must run before they do.
 */
package app.fragment2;

import static data.MediaStoreFixture.dialog;
import static data.MediaStoreFixture.DURATION;
import static data.MediaStoreFixture.drag;
import static data.MediaStoreFixture.findText;
import static data.MediaStoreFixture.idleFor;
import static data.MediaStoreFixture.waitFor;
import static data.MediaStoreFixture.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.audiofx.Visualizer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityAlbumSave;
import com.prisario.music.activity.ActivityVisualizerFull;
import com.prisario.music.activity.MainTestActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.glvisualizer.OpenGLVisualizer;
import com.prisario.music.view.CircleMenuLayout;
import com.prisario.music.view.RotationalView;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.viewpager.LoopViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import app.core.BannerHelper;
import app.core.MusicSupport;
import app.dialog.SoundEffectDialog;
import app.dialog.SpeedPitchPopup;
import app.drag.DragTouchViewHolder;
import app.mode.AudioMode;
import app.playpage.QueuePage;
import app.settings2.MusicPreferences;
import audio.AudioCapture;
import data.MusicDatabase;
import mp3player.theme.music.player.R;
import startup.StartupCheckTask;

/**
 * The now-playing screen as the user sees it in the main screen: the track, its progress and
 * cover, the click wheel and the mode keys, its four pages, the queue page, the tempo popup and
 * the visualizer.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerScreenTest extends PlayerTestBase {
    /**
     * Set by open; every view lookup in this class goes through it, so it is null until open has
     * run.
     */
    private MainTestActivity main;

    /**
     * Opens the main screen, then plays the library from the given track on.
     */
    private void open(int track) {
        // The permissions are granted before the activity is built, so the startup check already
        // finds them granted.
        shadowOf(app).grantPermissions(StartupCheckTask.PERMISSIONS);
        main = Robolectric.buildActivity(MainTestActivity.class).setup().get();
        idle();
        // The index is zero-based: open(1) plays library.get(1), shown as "Song B-Artist 2" and
        // counted as track 2 of 5 in the queue title.
        controller.setMusicList(library, track);
        // Lets queued main-thread work and 100 ms of the clock pass, so the player and the pages
        // show the new track before any check.
        idleFor(100);
    }

    private <T extends View> T view(int id) {
        return main.findViewById(id);
    }

    private LoopViewPager pager() {
        return view(R.id.play_pager);
    }

    private void showPage(int page) {
        // Passing false switches the page without smooth scrolling, so the idle that follows only
        // has to wait for the page's own work.
        pager().setCurrentItem(page, false);
        idleFor(100);
    }

    @Test
    public void showsThePlayingTrackAndItsButtonsWork() throws Exception {
        open(1);
        showPage(1);
        TextView title = view(R.id.play_title);
        assertEquals("Song B-Artist 2", title.getText().toString());
        assertEquals(MusicSupport.formatTime(DURATION), ((TextView) view(R.id.music_play_total_time)).getText().toString());
        idleFor(30_000);
        // The time shown follows the player's progress ticks, a second apart at most.
        String shown = ((TextView) view(R.id.music_play_curr_time)).getText().toString();
        int position = controller.getCurrentPosition();
        assertTrue(position >= 30_000);
        assertTrue(shown, shown.equals(MusicSupport.formatTime(position)) || shown.equals(MusicSupport.formatTime(position - 1000)));
        // The track has no cover: the album page shows the default picture.
        RotationalView cover = main.findViewById(R.id.musicplay_info_album);
        // sameAs compares the pixels of the two bitmaps, so the check passes only when the cover
        // shows exactly the default picture.
        Bitmap placeholder = ((BitmapDrawable) AppCompatResources.getDrawable(main, R.drawable.default_music_play_album)).getBitmap();
        assertTrue(((BitmapDrawable) cover.getDrawable()).getBitmap().sameAs(placeholder));

        SeekBar progress = view(R.id.music_play_progress);
        // The assertion below allows a gap of one twentieth of the duration around the midpoint,
        // because a drag lands on the bar's pixel steps rather than on an exact time.
        drag(progress, 0.5f);
        assertEquals(DURATION / 2, controller.getCurrentPosition(), DURATION / 20);

        CircleMenuLayout wheel = view(R.id.circle_menu_layout);
        float cx = wheel.getWidth() / 2f;
        float cy = wheel.getHeight() / 2f;
        // A tap at the centre of the wheel toggles play and pause, so a second tap at the same
        // point plays again.
        tap(wheel, cx, cy);
        assertFalse(controller.isPlaying());
        tap(wheel, cx, cy);
        assertTrue(controller.isPlaying());
        // A tap at 90% of the width moves to the next track, from index 1 to 2. The tap at 10%
        // below goes back to index 1.
        tap(wheel, wheel.getWidth() * 0.9f, cy);
        assertEquals(library.get(2), current());
        assertEquals("Song C-Artist 3", title.getText().toString());
        tap(wheel, wheel.getWidth() * 0.1f, cy);
        assertEquals(library.get(1), current());

        View left = view(R.id.control_menu_mode_left);
        // Both mode keys are tapped at their centres. The left key turns shuffle on, and the right
        // key moves the repeat mode to REPEAT_ONE from the fresh preferences of each test.
        tap(left, left.getWidth() / 2f, left.getHeight() / 2f);
        assertTrue(controller.getAudioMode().isShuffle());
        View right = view(R.id.control_menu_mode_right);
        tap(right, right.getWidth() / 2f, right.getHeight() / 2f);
        assertEquals(AudioMode.REPEAT_ONE, controller.getAudioMode().getRepeatMode());

        View favorite = view(R.id.play_favorite);
        assertEquals(View.VISIBLE, favorite.getVisibility());
        favorite.performClick();
        idle();
        assertTrue(current().isFavorite());
        // The button follows the queue's update, which comes after the write on a worker thread.
        waitFor(favorite::isSelected);
        // The favorite must reach set 1 in the database. waitFor keeps checking because the write
        // happens off the main thread.
        waitFor(() -> MusicDatabase.getInstance().getMusicsInSet(new MusicSet(1)).contains(library.get(1)));
    }

    @Test
    public void aLongPressOnTheShownCoverOpensTheCoverViewer() throws Exception {
        // A 64-by-64 opaque red image is saved as a PNG, so the cover page can be checked by the
        // colour of a single pixel.
        Bitmap red = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        File file = new File(app.getCacheDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The cover path is set on the library entry before open, so the track already has it when
        // it is queued.
        library.get(1).setCoverPath(file.getPath());
        open(1);
        showPage(1);
        RotationalView cover = main.findViewById(R.id.musicplay_info_album);
        // The cover loads asynchronously. The check waits until the drawable is a bitmap whose
        // centre pixel is red, which rules out the placeholder shown before it.
        waitFor(() -> {
            Bitmap shown = cover.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) cover.getDrawable()).getBitmap() : null;
            return shown != null && shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) == Color.RED;
        });
        assertTrue(cover.performLongClick());
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityAlbumSave.class.getName(), viewer.getComponent().getClassName());
        // The viewer receives the file path exactly as it was given to setCoverPath.
        assertEquals(file.getPath(), viewer.getStringExtra("KEY_IMAGE_URL"));
    }

    @Test
    public void itsPagesSwitch() {
        open(1);
        TextView title = view(R.id.play_title);
        // The last page used is opened again; a first start opens the queue.
        assertEquals(0, pager().getCurrentItem());
        // Page 0 is the queue. Its title counts from one, so track index 1 of the five-track
        // library reads "(2/5)".
        assertEquals(app.getString(R.string.playing_queue) + "(2/5)", title.getText().toString());
        assertEquals(View.VISIBLE, view(R.id.play_queue_clear).getVisibility());
        assertEquals(View.GONE, view(R.id.play_favorite).getVisibility());
        showPage(2);
        assertEquals("Song B-Artist 2", title.getText().toString());
        assertEquals(View.VISIBLE, view(R.id.play_favorite).getVisibility());
        assertEquals(View.GONE, view(R.id.play_queue_clear).getVisibility());
        // The test expects launchCount to equal the index of the page just shown: 2 after page 2,
        // then 1 after page 1.
        assertEquals(2, MainTestActivity.launchCount);
        showPage(1);
        assertEquals(1, MainTestActivity.launchCount);
    }

    @Test
    public void theQueuePageListsMarksPlaysRemovesAndMovesRows() throws Exception {
        open(1);
        RecyclerView list = pager().findViewById(R.id.recyclerview);
        assertEquals(5, list.getAdapter().getItemCount());
        // The adapter's playingColor is read here and used below to tell the playing row from the
        // others.
        int accent = ((QueuePage.QueueAdapter) list.getAdapter()).playingColor;
        assertEquals("Song B", rowTitle(list, 1).getText().toString());
        assertEquals(accent, rowTitle(list, 1).getCurrentTextColor());
        assertNotEquals(accent, rowTitle(list, 0).getCurrentTextColor());

        // Clicking a row plays that row's track. The accent colour then moves to row 3.
        row(list, 3).itemView.performClick();
        idle();
        assertEquals(library.get(3), current());
        assertEquals(accent, rowTitle(list, 3).getCurrentTextColor());

        // A drag moves the first row below the second; the queue is saved when it is dropped.
        QueuePage.QueueAdapter adapter = (QueuePage.QueueAdapter) list.getAdapter();
        // Moving 0 to 1 swaps the first two entries, so the queue begins B, A. The playing track
        // stays library.get(3), which shows that playback follows the track and not its position.
        adapter.onItemMove(0, 1);
        ((DragTouchViewHolder) row(list, 1)).onItemClear();
        idle();
        List<Music> queue = controller.getMusicList(false);
        assertEquals(library.get(1), queue.get(0));
        assertEquals(library.get(0), queue.get(1));
        assertEquals(library.get(3), current());
        // The database set -9 is where the test expects the reordered queue to be saved. The save
        // is asynchronous, so the check polls with waitFor.
        waitFor(() -> queue.equals(MusicDatabase.getInstance().getMusicsInSet(new MusicSet(-9))));

        // The row menu removes the song from the queue.
        row(list, 4).itemView.findViewById(R.id.music_item_menu).performClick();
        idle();
        // The menu opens as a dialog fragment. clickMenuItem finds the row by its text and clicks
        // it.
        clickMenuItem(app.getString(R.string.remove_from_queue));
        assertEquals(4, controller.getMusicList(false).size());
        assertFalse(controller.getMusicList(false).contains(library.get(4)));
        assertEquals(4, list.getAdapter().getItemCount());
    }

    @Test
    public void speedAndPitchChangeThroughThePopup() throws Exception {
        open(0);
        View tempo = view(R.id.music_play_tempo);
        tempo.performClick();
        idle();
        SpeedPitchPopup popup = dialog(main, SpeedPitchPopup.class);
        View content = popup.getDialog().getWindow().getDecorView();
        // The chosen speed option must reach both the controller and the saved preferences, each
        // as BannerHelper.toSpeed(1f).
        content.findViewById(R.id.popup_text_speed_4).performClick();
        idle();
        assertEquals(BannerHelper.toSpeed(1f), controller.getSpeed(), 0.001f);
        assertEquals(BannerHelper.toSpeed(1f), MusicPreferences.getInstance().getPlaySpeed(), 0.001f);
        drag(content.findViewById(R.id.popup_seek_pitch), 0.75f);
        // The expected pitch is computed the way the popup does it: the seek bar's progress
        // divided by 24, passed through BannerHelper.toPitch. A drag to 75% must therefore give a
        // value other than 1.
        float pitch = BannerHelper.toPitch(((SeekBar) content.findViewById(R.id.popup_seek_pitch)).getProgress() / 24f);
        assertNotEquals(1f, pitch, 0.001f);
        assertEquals(pitch, controller.getVolume(), 0.001f);
        // The tempo button is selected while a setting is changed. It is deselected below, once
        // both refresh buttons have set speed and pitch back to 1.
        assertTrue(tempo.isSelected());
        content.findViewById(R.id.popup_refresh_speed).performClick();
        content.findViewById(R.id.popup_refresh_pitch).performClick();
        idle();
        assertEquals(1f, controller.getSpeed(), 0.001f);
        assertEquals(1f, controller.getVolume(), 0.001f);
        assertFalse(tempo.isSelected());

        // The effects button next to it opens the sound effects.
        popup.dismiss();
        // The clock moves on 600 ms after the dismiss, so the effects button is pressed well after
        // the last press.
        idleFor(600);
        view(R.id.play_sound_effect).performClick();
        idle();
        assertNotNull(dialog(main, SoundEffectDialog.class).getDialog());
    }

    @Test
    public void theVisualizerPageAsksForTheMicrophoneAndDrawsTheSound() {
        open(0);
        showPage(3);
        // Opening page 3 requests RECORD_AUDIO. No capture exists until the request is answered,
        // as the check below confirms.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertNotNull(request);
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        assertNoCapture();

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Robolectric does not answer permission requests on its own, so the test passes the
        // granted result straight to the activity with the same request code.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        // The capture's Visualizer is kept in a static field of AudioCapture and is created only
        // after the grant.
        Visualizer visualizer = ReflectionHelpers.getStaticField(AudioCapture.class, "visualizer");
        assertNotNull(visualizer);
        ShadowVisualizer shadow = shadowOf(visualizer);
        shadow.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] waveform) {
                for (int i = 0; i < waveform.length; i++) {
                    // The source fills the buffer with a sine that goes 100 above and below 128,
                    // the midpoint of an 8-bit waveform. The cast wraps values of 128 and above
                    // into negative bytes: at i = 0 the value 128 becomes -128. A full wave spans
                    // about 50 samples.
                    waveform[i] = (byte) (128 + 100 * Math.sin(i / 8.0));
                }
                return Visualizer.SUCCESS;
            }
        });
        OpenGLVisualizer view = (OpenGLVisualizer) ((ViewGroup) view(R.id.play_visualizer_layout)).getChildAt(0);
        // Before any data is captured, the view paints nothing.
        assertEquals(0, drawnPixels(view));
        shadow.triggerDataCapture();
        idle();
        assertTrue(drawnPixels(view) > 0);

        // A tap on the picture changes its kind, which is kept; the corner button opens it full screen.
        int type = view.getType();
        view.performClick();
        // Each tap moves to the next of eight kinds and wraps around, so kind 7 becomes 0. The new
        // kind is also written to the preferences.
        assertEquals((type + 1) % 8, MusicPreferences.getInstance().getGlVisualizer());
        view(R.id.glvisualizer_full).performClick();
        assertEquals(ActivityVisualizerFull.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private void assertNoCapture() {
        // The capture is absent while the static field is still null, which TestMusicApplication
        // sets for every test.
        assertEquals(null, ReflectionHelpers.getStaticField(AudioCapture.class, "visualizer"));
    }

    /**
     * The pixels the view paints on a clear canvas of its size.
     */
    private static int drawnPixels(View view) {
        // The bitmap starts fully transparent, so any pixel that is not 0 was painted by the view.
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int count = 0;
        // Only every second column and row is checked, so the count covers about a quarter of the
        // pixels. It is only used as "zero" or "more than zero".
        for (int x = 0; x < bitmap.getWidth(); x += 2) {
            for (int y = 0; y < bitmap.getHeight(); y += 2) {
                if (bitmap.getPixel(x, y) != 0) count++;
            }
        }
        return count;
    }

    private static TextView rowTitle(RecyclerView list, int position) {
        return row(list, position).itemView.findViewById(R.id.music_item_title);
    }

    /**
     * Taps the row of the open menu dialog that shows text.
     */
    private void clickMenuItem(String text) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                View row = findText(((DialogFragment) fragment).getDialog().getWindow().getDecorView(), text);
                if (row != null) {
                    while (!row.hasOnClickListeners() && row.getParent() instanceof View) row = (View) row.getParent();
                    row.performClick();
                    idle();
                    return;
                }
            }
        }
        // Reached when no open dialog fragment shows the text, including when no dialog is open at
        // all.
        throw new AssertionError("no menu item " + text);
    }
}
