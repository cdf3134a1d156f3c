/*
 * Tests the queue screen and the mini players over the five-track library from PlayerTestBase.
 * Each test first starts the queue at index 2 and then builds ActivityQueueList. The first test
 * checks the rows, the counter, deleting and moving rows, the mode menu and clearing the queue.
 * The second checks the swipe bar in the screen's banner slot and a ThemedBottomControlFragment
 * added by hand, both acting on the same controller.
 */
package app.fragment2;

import static data.MediaStoreFixture.idleFor;
import static data.MediaStoreFixture.swipe;
import static data.MediaStoreFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityQueueList;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import app.dialog.CommonDialog;
import app.drag.DragTouchViewHolder;
import app.drag.ItemMoveListener;
import app.mode.AudioMode;
import app.settings2.MusicPreferences;
import app.theme.ThemeManager;
import data.MusicDatabase;
import mp3player.theme.music.player.R;

/**
 * The queue screen and the mini players: the list of the queue with the playing row marked, rows
 * played, deleted and moved, the mode keys, the queue cleared, and the bars that show the track and
 * play or pause.
 */
public class QueueScreenTest extends PlayerTestBase {
    /**
     * Set by open and used for every lookup. The queue has to be set before open, so the screen
     * shows it from the start.
     */
    private ActivityQueueList screen;

    private void open() {
        screen = Robolectric.buildActivity(ActivityQueueList.class).setup().get();
        // Lets 100 ms pass so the list's first layout and the playing marker are done before any
        // check.
        idleFor(100);
    }

    private static TextView title(RecyclerView.ViewHolder holder) {
        return holder.itemView.findViewById(R.id.musicplay_list_item_title);
    }

    @Test
    public void listsMarksPlaysDeletesAndMovesRows() {
        controller.setMusicList(library, 2);
        idle();
        open();
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        assertEquals(5, list.getAdapter().getItemCount());
        // The playing row takes the theme's accent colour, read from the current theme, not from
        // the adapter.
        int accent = ThemeManager.getInstance().getCurrentTheme().getAccentColor();
        assertEquals("Song C", title(row(list, 2)).getText().toString());
        assertEquals(accent, title(row(list, 2)).getCurrentTextColor());
        assertFalse(accent == title(row(list, 1)).getCurrentTextColor());
        TextView info = screen.findViewById(R.id.queue_info);
        // The counter counts from one: index 2 of five reads "3/5", and after the last row is
        // played it reads "5/5".
        assertEquals("3/5", info.getText().toString());

        row(list, 4).itemView.findViewById(R.id.item_view).performClick();
        idle();
        assertEquals(library.get(4), current());
        assertEquals("5/5", info.getText().toString());
        assertEquals(accent, title(row(list, 4)).getCurrentTextColor());

        // Deleting row 0 leaves B, C, D, E. Song B moves up to row 0 and the count drops to 4.
        row(list, 0).itemView.findViewById(R.id.btnDelete).performClick();
        idle();
        assertEquals(4, controller.getMusicList(false).size());
        assertFalse(controller.getMusicList(false).contains(library.get(0)));
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Song B", title(row(list, 0)).getText().toString());

        // A drag of the first row onto the second, then the drop.
        ((ItemMoveListener) list.getAdapter()).onItemMove(0, 1);
        ((DragTouchViewHolder) row(list, 1)).onItemClear();
        idle();
        // The move swapped the first two entries of B, C, D, E, so the queue now begins C, B,
        // which are library entries 2 and 1. The playing track is still library.get(4).
        List<Music> queue = controller.getMusicList(false);
        assertEquals(library.get(2), queue.get(0));
        assertEquals(library.get(1), queue.get(1));
        assertEquals(library.get(4), current());

        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        // The toolbar items are fired through the menu, the same path a tap on the item takes.
        // They must turn on shuffle and then REPEAT_ONE.
        toolbar.getMenu().performIdentifierAction(R.id.menu_random_mode, 0);
        idle();
        assertTrue(controller.getAudioMode().isShuffle());
        toolbar.getMenu().performIdentifierAction(R.id.menu_loop_mode, 0);
        idle();
        assertEquals(AudioMode.REPEAT_ONE, controller.getAudioMode().getRepeatMode());

        // Clearing the queue after the drag leaves no count in the title.
        idleFor(600);
        screen.findViewById(R.id.queue_clear).performClick();
        idle();
        // Clearing asks for confirmation in a CommonDialog. Its OK button has to be pressed before
        // the list empties.
        screen.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof CommonDialog)
                .findFirst().get().getView().findViewById(R.id.dialog_button_ok).performClick();
        idle();
        assertEquals(0, list.getAdapter().getItemCount());
        // With the queue empty, the toolbar shows only the plain playing_queue_2 string.
        assertEquals(screen.getString(R.string.playing_queue_2), String.valueOf(toolbar.getTitle()));
    }

    @Test
    public void theMiniPlayersShowTheTrackAndPlayOrPause() throws Exception {
        controller.setMusicList(library, 2);
        idle();
        open();
        // The banner slot holds a MainControlFragment2. Its play button is selected while the
        // controller is playing.
        Fragment swipeBar = screen.getSupportFragmentManager().findFragmentById(R.id.main_fragment_banner);
        assertTrue(swipeBar instanceof MainControlFragment2);
        assertNotNull(findShown(swipeBar.getView(), "Song C"));
        View play = swipeBar.getView().findViewById(R.id.main_control_play_pause);
        assertTrue(play.isSelected());
        play.performClick();
        idle();
        assertFalse(controller.isPlaying());
        assertFalse(play.isSelected());
        play.performClick();
        idle();
        assertTrue(controller.isPlaying());
        swipeBar.getView().findViewById(R.id.main_control_next).performClick();
        idle();
        assertEquals(library.get(3), current());
        assertNotNull(findShown(swipeBar.getView(), "Song D"));

        // A swipe to the next page plays the next track.
        View pager = swipeBar.getView().findViewById(R.id.main_control_pager);
        // The swipe runs from 90% to 10% of the pager's width at half its height, which moves it
        // to the next page. The second of idle lets the page settle before the track is checked.
        swipe(pager, pager.getWidth() * 0.9f, pager.getWidth() * 0.1f, pager.getHeight() / 2f);
        idleFor(1000);
        assertEquals(library.get(4), current());
        // The first swipe ends the "swipe to switch" hint.
        assertFalse(MusicPreferences.getInstance().isSwipeHintEnabled());

        ThemedBottomControlFragment panel = ThemedBottomControlFragment.newInstance();
        // commitNow adds the panel at once, so its view exists for the lookups right after.
        screen.getSupportFragmentManager().beginTransaction().add(R.id.coordinator_layout, panel).commitNow();
        idle();
        View panelView = panel.getView();
        // The panel shows track index 4 as its title and artist in two separate views, unlike the
        // swipe bar's single text.
        assertEquals("Song E", ((TextView) panelView.findViewById(R.id.main_control_title)).getText().toString());
        assertEquals("Artist 5", ((TextView) panelView.findViewById(R.id.main_control_artist)).getText().toString());
        panelView.findViewById(R.id.main_control_play_pause).performClick();
        idle();
        assertFalse(controller.isPlaying());
        // The left button marks the playing track as a favorite. It is then expected in set 1 of
        // the database, the same set PlayerScreenTest checks.
        panelView.findViewById(R.id.main_control_left).performClick();
        idle();
        assertTrue(current().isFavorite());
        waitFor(() -> MusicDatabase.getInstance().getMusicsInSet(new MusicSet(1)).contains(library.get(4)));
    }

    /**
     * A shown text view that reads text, inside the view.
     */
    private static View findShown(View view, String text) {
        // The text must match exactly and the view must be shown. The x-position check also drops
        // views laid out beyond the screen's left or right edge, such as neighbouring pages of the
        // pager.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            int[] at = new int[2];
            view.getLocationOnScreen(at);
            if (at[0] >= 0 && at[0] < view.getResources().getDisplayMetrics().widthPixels) return view;
        }
        // The search is depth-first and returns the first match in child order, or null when no
        // view qualifies.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findShown(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
