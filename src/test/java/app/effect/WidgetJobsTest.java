/*
 * Places app widgets on Robolectric's home screen and checks that they mirror the shared
 * controller and drive it back. Widgets are created through the shadow AppWidgetManager, and
 * player changes redraw them. Checks that follow a change therefore fetch the views again with
 * getViewFor, and button taps go through the fixture's click. The list widget's rows come from
 * WidgetQueueService's factory, fed into a plain adapter on the placed ListView. The gallery and
 * settings screens are built as activities, and the shadow's pin-support flag picks between
 * pinning and the tips dialog.
 */
package app.effect;

import static data.MediaStoreFixture.click;
import static data.MediaStoreFixture.idle;
import static data.MediaStoreFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import app.core.PlaybackTestBase;
import app.dialog.WidgetTipsDialog;

import com.prisario.music.activity.ActivityWidget;
import com.prisario.music.activity.ActivityWidgetConfig;
import com.prisario.music.model.player.widget.MusicWidgetProvider;
import com.prisario.music.model.player.widget.WidgetQueueService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import mp3player.theme.music.player.R;

/**
 * Widgets placed on Robolectric's home screen, driven by the player: what they show, what their
 * buttons do, the queue list, the gallery and the settings screen.
 */
@Config(shadows = WidgetJobsTest.PartialUpdates.class)
public class WidgetJobsTest extends PlaybackTestBase {

    /**
     * Robolectric leaves partiallyUpdateAppWidget out; a launcher merges the views into the placed
     * widget, as Robolectric's updateAppWidget does for the same layout.
     */
    @Implements(AppWidgetManager.class)
    public static class PartialUpdates extends ShadowAppWidgetManager {
        @Implementation
        protected void partiallyUpdateAppWidget(int[] ids, RemoteViews views) {
            // Partial updates are applied as full updates, so the widget read back shows the
            // merged views.
            updateAppWidget(ids, views);
        }
    }

    private ShadowAppWidgetManager home() {
        // The shadow manager holds the placed widgets and their current views.
        return shadowOf(AppWidgetManager.getInstance(app));
    }

    private String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    private int child(View widget, int id) {
        // In these tests, the flipper's shown child is 1 for playing or favourite, and 0
        // otherwise.
        return ((ViewFlipper) widget.findViewById(id)).getDisplayedChild();
    }

    @Test
    public void aPlacedWidgetShowsTheTrackAndItsButtonsActOnThePlayer() throws Exception {
        controller.setMusicList(library, 1);
        idle();
        // Creating the widget calls its provider, which draws the track already playing: Song B at
        // index 1.
        int id = home().createWidget(MusicWidgetProvider.Widget4x4.class, R.layout.widget_layout_large);
        idle();
        View widget = home().getViewFor(id);
        assertEquals("Song B", text(widget, R.id.widget_title));
        assertEquals("Artist", text(widget, R.id.widget_artist));
        assertEquals(1, child(widget, R.id.widget_flipper_play_pause));

        controller.next();
        idle();
        // The view is fetched again, since next redraws the widget.
        widget = home().getViewFor(id);
        assertEquals("Song C", text(widget, R.id.widget_title));

        // A tap on a button: the launcher sends the intent its PendingIntent carries.
        click(widget.findViewById(R.id.widget_flipper_play_pause));
        // The tap pauses at once, with no idle needed, and the redrawn button flips to child 0.
        assertFalse(controller.isPlaying());
        assertEquals(0, child(home().getViewFor(id), R.id.widget_flipper_play_pause));
        // The view fetched before the pause is clicked again, and its intent resumes track C.
        click(widget.findViewById(R.id.widget_flipper_play_pause));
        assertTrue(sounds(library.get(2)));

        click(widget.findViewById(R.id.widget_next));
        // Next moves to D and the title follows. Previous then returns to C.
        assertEquals(library.get(3), current());
        assertEquals("Song D", text(home().getViewFor(id), R.id.widget_title));
        click(widget.findViewById(R.id.widget_previous));
        assertEquals(library.get(2), current());

        int repeat = controller.getAudioMode().getRepeatMode();
        click(widget.findViewById(R.id.widget_mode_loop));
        // Only a change of repeat mode is checked, not which mode follows.
        assertNotEquals(repeat, controller.getAudioMode().getRepeatMode());

        click(widget.findViewById(R.id.widget_flipper_favorite));
        assertTrue(current().isFavorite());
        // The favourite flag flips at once, but the widget's heart and favourites set 1 update
        // asynchronously.
        waitFor(() -> child(home().getViewFor(id), R.id.widget_flipper_favorite) == 1);
        waitFor(() -> setMusics(1).contains(current()));
    }

    @Test
    public void theListWidgetShowsTheQueueAndATappedRowPlays() throws Exception {
        controller.setMusicList(library, 0);
        idle();
        int id = home().createWidget(MusicWidgetProvider.WidgetList.class, R.layout.widget_layout_list);
        idle();
        assertEquals("Song A", text(home().getViewFor(id), R.id.widget_title));

        // The launcher fills the widget's list from WidgetQueueService's factory.
        WidgetQueueService.QueueViewsFactory factory = new WidgetQueueService.QueueViewsFactory(app.getPackageName());
        factory.onCreate();
        assertEquals(5, factory.getCount());
        // addFlags is private on RemoteViews, so it is reached by reflection once and reused for
        // each row.
        Method addFlags = RemoteViews.class.getDeclaredMethod("addFlags", int.class);
        addFlags.setAccessible(true);
        ListView list = home().getViewFor(id).findViewById(R.id.widget_queue);
        // The adapter only forwards count, id and row views. Layout and clicks in this test use no
        // items, so getItem returns null.
        list.setAdapter(new BaseAdapter() {
            public int getCount() {
                return factory.getCount();
            }

            public Object getItem(int position) {
                return null;
            }

            public long getItemId(int position) {
                return factory.getItemId(position);
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                RemoteViews row = factory.getViewAt(position);
                try {
                    addFlags.invoke(row, 2); // FLAG_WIDGET_IS_COLLECTION_CHILD, as the launcher's adapter sets
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                // Applying the row inflates real views, so its texts and its click can be checked.
                return row.apply(app, parent);
            }
        });
        // Exact measure and layout at 1080 by 2000 make ListView create children for the visible
        // rows, including index 3.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        View row = list.getChildAt(3);
        // The position label is 1-based, so row 3 shows "4".
        assertEquals("4", text(row, R.id.widget_queue_item_position));
        assertEquals("Song D", text(row, R.id.widget_queue_item_title));
        assertEquals("Artist", text(row, R.id.widget_queue_item_artist));

        // Clicking the row plays the track at that queue position.
        list.performItemClick(row, 3, 3);
        idle();
        assertEquals(library.get(3), current());
        assertTrue(sounds(library.get(3)));
    }

    @Test
    public void theGalleryAsksToPinAWidgetOrShowsTheTips() {
        // With pinning supported, clicking the first gallery item pins a 4x1 widget at once and
        // shows a success toast with no dialog.
        home().setRequestPinAppWidgetSupported(true);
        ActivityWidget pinning = Robolectric.buildActivity(ActivityWidget.class).setup().get();
        RecyclerView items = pinning.findViewById(R.id.recycler_view);
        // Measuring with 0 (UNSPECIFIED) and laying out tall lets the RecyclerView bind the first
        // item's holder.
        items.measure(0, 0);
        items.layout(0, 0, 1080, 5000);
        items.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        assertEquals(1, AppWidgetManager.getInstance(app).getAppWidgetIds(
                new ComponentName(app, MusicWidgetProvider.Widget4x1.class)).length);
        assertEquals(app.getString(R.string.dlg_add_widget_success), ShadowToast.getTextOfLatestToast());
        assertTrue(pinning.getSupportFragmentManager().getFragments().isEmpty());

        // A launcher that cannot pin: the tips on adding a widget by hand.
        home().setRequestPinAppWidgetSupported(false);
        ActivityWidget gallery = Robolectric.buildActivity(ActivityWidget.class).setup().get();
        RecyclerView recycler = gallery.findViewById(R.id.recycler_view);
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1080, 5000);
        recycler.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        // Without pinning, the same click opens WidgetTipsDialog as the screen's first fragment.
        assertTrue(gallery.getSupportFragmentManager().getFragments().get(0) instanceof WidgetTipsDialog);
    }

    @Test
    public void aChangeInTheWidgetSettingsRedrawsTheWidget() {
        controller.setMusicList(library, 0);
        idle();
        int id = home().createWidget(MusicWidgetProvider.Widget4x4.class, R.layout.widget_layout_large);
        idle();
        // The title text starts in the default theme's colour, -1.
        assertEquals(-1, ((TextView) home().getViewFor(id).findViewById(R.id.widget_title)).getCurrentTextColor());

        // The widget's settings button opens the settings screen for its kind.
        home().getViewFor(id).findViewById(R.id.widget_setting).performClick();
        // The button's intent is the next started activity Robolectric recorded, and it names the
        // settings screen.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityWidgetConfig.class.getName(), open.getComponent().getClassName());
        // The screen is built with that exact intent, so it gets whatever the widget put in it.
        ActivityWidgetConfig config = Robolectric.buildActivity(ActivityWidgetConfig.class, open).setup().get();
        RecyclerView themes = config.findViewById(R.id.widget_theme_recycler);
        themes.measure(0, 0);
        themes.layout(0, 0, 1080, 400);
        // Picking theme 1 and saving finishes the screen and redraws the placed widget, whose
        // title takes the new colour.
        themes.findViewHolderForAdapterPosition(1).itemView.performClick();
        config.findViewById(R.id.widget_save).performClick();
        idle();
        assertTrue(config.isFinishing());
        assertEquals(-570425344, ((TextView) home().getViewFor(id).findViewById(R.id.widget_title)).getCurrentTextColor());
    }
}
