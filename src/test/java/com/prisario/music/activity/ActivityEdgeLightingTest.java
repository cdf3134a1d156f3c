/*
 * Drives ActivityEdgeLighting under Robolectric through three user flows and checks each one
 * against MusicPreferences, EdgeLightingManager listeners, the window manager's shadow and
 * EdgeEntityStore. Every test builds the screen with open(), which waits until the list's header
 * row is bound. Rows are read through row(), which forces a measure and layout pass first, so view
 * holders exist before they are looked up. The singletons outlive a single test, so each test
 * destroys its controllers, and the one test that adds a listener removes it again.
 */
package com.prisario.music.activity;

import static data.MediaStoreFixture.dialog;
import static data.MediaStoreFixture.click;
import static data.MediaStoreFixture.drag;
import static data.MediaStoreFixture.idle;
import static data.MediaStoreFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.EdgeEntity;
import com.prisario.music.view.EdgeLightingView;
import com.prisario.music.view.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import app.core.AudioController;
import app.data.EdgeEntityStore;
import app.settings2.MusicPreferences;
import data.MediaStoreFixture;
import jalnetor.EdgeLightingListener;
import jalnetor.EdgeLightingManager;
import mp3player.theme.music.player.R;
import util.DensityUtil;

/**
 * The edge-lighting screen (drawer entry) as the user drives it: the switch and the "over other
 * apps" box put the lighting window over the screen while music plays in the background; the
 * header's bars change the lighting and are kept; colours are added, recoloured, renamed and
 * deleted, and the list follows each change.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1800dp")
public class ActivityEdgeLightingTest {

    @Test
    public void lightingWindowShowsOverOtherAppsWhileMusicPlays() throws Exception {
        // With the overlay permission refused, the first tick of the box has to take the
        // permission-prompt path.
        ShadowSettings.setCanDrawOverlays(false);
        ActivityController<ActivityEdgeLighting> controller = open();
        ActivityEdgeLighting activity = controller.get();

        click(activity.findViewById(R.id.title_toggle));
        assertTrue(MusicPreferences.getInstance().isLightingEnable());

        // Without the overlay permission the box asks for it and stays unticked.
        View box = header(activity).findViewById(R.id.header_checkbox);
        click(box);
        // The latest dialog is the permission prompt. Its title is matched with contains, so extra
        // words around the resource string do not break the check.
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText()
                .toString().contains(activity.getString(R.string.float_window_permission_title)));
        ShadowDialog.getLatestDialog().dismiss();
        // The dismissal is handled through the main looper, so idle() must run before the box
        // state is read.
        idle();
        assertFalse(((android.widget.CheckBox) box).isChecked());
        assertFalse(MusicPreferences.getInstance().isAllowedApps());

        // Once the shadow reports the permission as granted, the same click goes through and the
        // choice is stored.
        ShadowSettings.setCanDrawOverlays(true);
        click(box);
        assertTrue(MusicPreferences.getInstance().isAllowedApps());

        // playTrack returns only after AudioController reports playing, so the overlay checks
        // below never race the start of playback.
        playTrack();
        // Lighting shows only when no screen of the app is visible.
        assertTrue(overlayViews().isEmpty());
        // Pausing and stopping the controller takes the screen out of view. idle() then lets the
        // app react and add its window.
        controller.pause().stop();
        idle();
        List<View> views = overlayViews();
        // overlayViews keeps only windows holding the lighting view, so a count of exactly 1 means
        // a single overlay and no duplicate.
        assertEquals(1, views.size());
        EdgeLightingView lighting = views.get(0).findViewById(R.id.lighting);
        assertNotNull(lighting);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) views.get(0).getLayoutParams();
        // TYPE_APPLICATION_OVERLAY is the window type the platform requires for drawing over other
        // apps.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);

        // Paused music takes the window away again.
        AudioController.getInstance().pause();
        // The window may be removed in posted work, so the test polls with waitFor rather than
        // checking once.
        waitFor(() -> overlayViews().isEmpty());
        controller.destroy();
    }

    @Test
    public void headerBarsChangeTheLightingAndAreKept() throws Exception {
        ActivityController<ActivityEdgeLighting> controller = open();
        // A one-element array lets the anonymous listener write a value that the test reads
        // afterwards. The -1 marks that no callback has come yet.
        final int[] width = {-1};
        // RecordingListener gives empty bodies for the other callbacks, so only the width callback
        // has to be overridden here.
        EdgeLightingListener listener = new RecordingListener() {
            @Override
            public void onEdgeWidthChanged(int value) {
                width[0] = value;
            }
        };
        EdgeLightingManager.getInstance().addListener(listener);

        // The width bar sits in the lighting_header_05 row. The lookup is nested so the seek bar
        // is found inside that row and not in another header row.
        SeekBar widthBar = header(controller.get()).findViewById(R.id.lighting_header_05).findViewById(R.id.header_item_seekBar);
        // Dragging to the fraction 1f moves the bar to its far end.
        drag(widthBar, 1f);
        assertEquals(100, widthBar.getProgress());
        assertEquals(100, MusicPreferences.getInstance().getEdgeWidth());
        // Preferences keep the raw progress, 100, while listeners receive pixels: 12dp converted
        // by DensityUtil at the test's density.
        assertEquals(DensityUtil.dp2px(RuntimeEnvironment.getApplication(), 12f), width[0]);
        // EdgeLightingManager is a singleton, so a listener left attached would record into later
        // tests.
        EdgeLightingManager.getInstance().removeListener(listener);
        controller.pause().stop().destroy();

        // A fresh screen has to rebuild the bar from the stored width, which shows that the value
        // was kept.
        ActivityController<ActivityEdgeLighting> again = open();
        View row = header(again.get()).findViewById(R.id.lighting_header_05);
        assertEquals(100, ((SeekBar) row.findViewById(R.id.header_item_seekBar)).getProgress());
        // At progress 100 the size label reads "11", so the shown number is not the raw progress.
        assertEquals("11", ((TextView) row.findViewById(R.id.header_item_size)).getText().toString());
        again.pause().stop().destroy();
    }

    @Test
    public void coloursAreAddedRecolouredRenamedAndDeleted() throws Exception {
        ActivityController<ActivityEdgeLighting> controller = open();
        final ActivityEdgeLighting activity = controller.get();
        // list is final so that the waitFor lambdas below can capture it.
        final RecyclerView list = activity.findViewById(R.id.recyclerView);
        click(activity.findViewById(R.id.title_toggle));
        // Header, the two first colours, the add row.
        waitFor(() -> list.getAdapter().getItemCount() == 4 && row(list, 1) != null);
        // The two starting colours have no visible delete button, so they cannot be removed from
        // the list.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.edge_item_delete).getVisibility());
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.edge_item_delete).getVisibility());

        // Add: the picker opens on red; a typed hex colour is taken.
        click(row(list, 3));
        View picker = dialog(activity, DialogFragment.class).getView();
        // The hex field takes ARGB digits, so "FF00FF00" is read back as the int 0xFF00FF00 below.
        typeHex(picker, "FF00FF00");
        click(picker.findViewById(R.id.dialog_button_select));
        // The new colour takes position 3 and pushes the add row to 4. The row and its name view
        // are checked before name() is called, because name() casts the name view without a null
        // check. The default name is the edge_color string plus " 3".
        waitFor(() -> list.getAdapter().getItemCount() == 5 && row(list, 3) != null
                && row(list, 3).findViewById(R.id.edge_item_name) != null
                && name(list, 3).equals(activity.getString(R.string.edge_color) + " 3"));
        assertEquals(0xFF00FF00, colour(list, 3));
        // Colours the user added show a delete button, unlike the two starting ones.
        assertEquals(View.VISIBLE, row(list, 3).findViewById(R.id.edge_item_delete).getVisibility());

        // Recolour.
        click(row(list, 3).findViewById(R.id.edge_item_color));
        picker = dialog(activity, DialogFragment.class).getView();
        typeHex(picker, "FF0000FF");
        click(picker.findViewById(R.id.dialog_button_select));
        // colour() reads the swatch's ColorDrawable, and it returns 0 for a missing row, which
        // never equals an opaque colour.
        waitFor(() -> colour(list, 3) == 0xFF0000FF);

        // Rename: a blank name is refused and the dialog stays; a new one is taken.
        click(row(list, 3).findViewById(R.id.edge_item_name));
        View rename = dialog(activity, DialogFragment.class).getView();
        ((EditText) rename.findViewById(R.id.dialog_edittext)).setText("   ");
        // Three spaces are blank, so the rename is refused with the input-error toast and the
        // dialog stays open.
        click(rename.findViewById(R.id.dialog_button_rename));
        assertEquals(activity.getString(R.string.equalizer_edit_input_error), ShadowToast.getTextOfLatestToast());
        assertNotNull(dialog(activity, DialogFragment.class));
        ((EditText) rename.findViewById(R.id.dialog_edittext)).setText("Sunset");
        click(rename.findViewById(R.id.dialog_button_rename));
        waitFor(() -> "Sunset".equals(name(list, 3)));

        // Delete, after the confirmation.
        click(row(list, 3).findViewById(R.id.edge_item_delete));
        // The confirmation is a plain Dialog rather than a fragment, so it is found through
        // ShadowDialog.
        Dialog confirm = ShadowDialog.getLatestDialog();
        click(confirm.findViewById(R.id.dialog_button_positive));
        waitFor(() -> list.getAdapter().getItemCount() == 4);

        // The store is checked directly, so the deletion is shown to reach storage and not just
        // the list.
        List<EdgeEntity> stored = EdgeEntityStore.getInstance().queryEdges();
        assertEquals(2, stored.size());
        assertFalse(EdgeEntityStore.getInstance().containsName("Sunset"));
        controller.pause().stop().destroy();
    }

    // ---- helpers ----

    private static ActivityController<ActivityEdgeLighting> open() throws Exception {
        // setup() takes the activity through create, start, resume and visible.
        ActivityController<ActivityEdgeLighting> controller = Robolectric.buildActivity(ActivityEdgeLighting.class).setup();
        final RecyclerView list = controller.get().findViewById(R.id.recyclerView);
        // The list is filled after setup returns, so open() waits for the header row to be bound.
        waitFor(() -> row(list, 0) != null);
        return controller;
    }

    private static View header(ActivityEdgeLighting activity) {
        return row((RecyclerView) activity.findViewById(R.id.recyclerView), 0);
    }

    private static View row(RecyclerView list, int position) {
        // The list is measured at exactly its current size and laid out at its current bounds, so
        // pending adapter changes are bound before the holder lookup. The lookup gives null for a
        // position that is not bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static String name(RecyclerView list, int position) {
        View row = row(list, position);
        // Returns null when the row is not bound, so waitFor conditions can be polled safely
        // before the row exists.
        return row == null ? null : ((TextView) row.findViewById(R.id.edge_item_name)).getText().toString();
    }

    private static int colour(RecyclerView list, int position) {
        View row = row(list, position);
        return row == null ? 0 : ((ColorDrawable) row.findViewById(R.id.edge_item_color).getBackground()).getColor();
    }

    private static void typeHex(View picker, String hex) {
        EditText field = picker.findViewById(R.id.cpv_hex);
        field.requestFocus();
        field.setText(hex);
    }

    /**
     * A track in the library, played through the player as a tap on it would; Robolectric's
     * MediaPlayer stands for the device's.
     */
    private static void playTrack() throws Exception {
        AudioController.getInstance().setMusicList(MediaStoreFixture.addTracks(1, false), 0);
        AudioController.getInstance().play();
        waitFor(() -> AudioController.getInstance().isPlaying());
    }

    /**
     * The windows that hold the lighting view (the screen's own window aside).
     */
    private static List<View> overlayViews() {
        // Overlay windows are added through the application's window manager, not the activity's.
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<View> views = new ArrayList<>();
        // Shadow.extract returns the Robolectric shadow, which records every view added as a
        // window.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            // instanceof is false for null, so windows without a lighting view are skipped.
            if (view.findViewById(R.id.lighting) instanceof EdgeLightingView) views.add(view);
        }
        return views;
    }

    /**
     * No-op listener: a test subclasses it and overrides only the callback it records.
     */
    private static class RecordingListener implements EdgeLightingListener {
        public void onAnimationSpeedChanged(int value) {
        }

        public void onEdgeWidthChanged(int value) {
        }

        public void onGradientColorsChanged(int[] colors) {
        }

        public void onInDownRadiiChanged(int value) {
        }

        public void onInTopRadiiChanged(int value) {
        }

        public void onLightingEnabledChanged(boolean enabled) {
        }

        public void onOutDownRadiiChanged(int value) {
        }

        public void onOutTopRadiiChanged(int value) {
        }

        public void onRefresh() {
        }
    }
}
