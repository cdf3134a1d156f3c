/*
 * Drives the app's custom views directly with synthetic touch events inside a Robolectric
 * activity. setUp builds an activity whose FrameLayout root each test adds its view to. layout()
 * forces an exact size, so touch coordinates land on known pixels, and event() builds
 * single-pointer events. The tests check how SeekBar maps a touch to progress and in what order it
 * calls its listener, how LoopViewPager's real positions relate to its inner pager's, how the
 * index bar scrolls through a PositionMapper that shifts rows past a header, how DragCallback
 * filters rows, and the sliding panel's collapsed and expanded layout.
 */
package com.prisario.music.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.index.IndexController;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.viewpager.LoopViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import adapter.PositionMapper;
import app.drag.ItemMoveListener;
import app.settings2.MusicPreferences;
import recycler.DragCallback;
import util.AppContext;

/**
 * The rules the screens rest on: the seek bar turns a touch into progress, the loop pager wraps
 * and reports real positions, the index bar scrolls to a letter's first row past header rows,
 * and a drag is filtered and handed to the adapter.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewRulesTest {
    private Activity activity;
    private FrameLayout root;

    @Before
    public void setUp() {
        // AppContext gets the application first in every test, before any view or preferences
        // singleton is touched.
        AppContext.init(RuntimeEnvironment.getApplication());
        // setup() takes the activity through create, start and resume, so views added to root are
        // attached to a live window.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
    }

    /**
     * EXACTLY specs force the view to exactly width by height whatever it would ask for, and
     * laying it out at 0,0 makes event coordinates the same as view-local ones.
     */
    private void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /**
     * Down time and event time are both now and meta state is 0, so every call yields a fresh
     * single-pointer event at x, y.
     */
    private static MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    @Test
    public void seekBarTouchSetsProgressAndReportsTheDrag() {
        // SeekBar is this package's own class, not android.widget.SeekBar; its listener reports
        // progress with a fromUser flag.
        SeekBar seekBar = new SeekBar(activity, null);
        root.addView(seekBar);
        seekBar.setMax(1000);
        final List<String> calls = new ArrayList<>();
        seekBar.setOnSeekBarChangeListener(new SeekBar.SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // The pressed state goes into the record too, so the expected list shows whether
                // the bar counts as pressed while each progress call arrives.
                calls.add("progress " + progress + " " + fromUser + " " + bar.isPressed());
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                calls.add("start");
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                calls.add("stop");
            }
        });
        layout(seekBar, 1016, 40);
        // The track runs between the thumb centres: 8 px (half a 16 px thumb at density 1) in
        // from each side, so it is 1000 px long.
        float trackLeft = (1016 - 1000) / 2f;
        // The expected calls show that, without click-directly, the press only starts tracking and
        // reports no progress for its 250 px position; the move and the release then report 500
        // and 750, each being px into the 1000 px track times max 1000 / 1000.
        seekBar.onTouchEvent(event(MotionEvent.ACTION_DOWN, trackLeft + 250, 20));
        seekBar.onTouchEvent(event(MotionEvent.ACTION_MOVE, trackLeft + 500, 20));
        seekBar.onTouchEvent(event(MotionEvent.ACTION_UP, trackLeft + 750, 20));
        assertEquals(750, seekBar.getProgress());
        assertEquals(Arrays.asList("start", "progress 500 true true", "progress 750 true true", "stop"), calls);
        // Releasing the touch clears the pressed state.
        assertFalse(seekBar.isPressed());

        // Past the end is clamped; a programmatic set is reported with fromUser false.
        calls.clear();
        // x 5000 lies far past the track's right end, so the progress clamps to max 1000 rather
        // than overflowing it.
        seekBar.onTouchEvent(event(MotionEvent.ACTION_DOWN, 5000, 20));
        seekBar.onTouchEvent(event(MotionEvent.ACTION_UP, 5000, 20));
        assertEquals(1000, seekBar.getProgress());
        // A call from code is reported with fromUser false and pressed false, which the last
        // recorded entry shows.
        seekBar.setProgress(10);
        assertEquals("progress 10 false false", calls.get(calls.size() - 1));

        // A disabled bar ignores touches.
        seekBar.setEnabled(false);
        // With the bar disabled, the down and up at the track start leave progress at the 10 set
        // above.
        seekBar.onTouchEvent(event(MotionEvent.ACTION_DOWN, trackLeft, 20));
        seekBar.onTouchEvent(event(MotionEvent.ACTION_UP, trackLeft, 20));
        assertEquals(10, seekBar.getProgress());
    }

    @Test
    public void clickDirectlyJumpsOnPress() {
        SeekBar seekBar = new SeekBar(activity, null);
        root.addView(seekBar);
        seekBar.setMax(100);
        // Click-directly makes the press itself move the thumb. A 216 px bar less 8 px at each
        // side gives a 200 px track, and a touch 50 px in gives 50 / 200 × 100 = 25.
        seekBar.setClickDirectly(true);
        layout(seekBar, 216, 40);
        seekBar.onTouchEvent(event(MotionEvent.ACTION_DOWN, 8 + 50, 20));
        assertEquals(25, seekBar.getProgress());
        assertTrue(seekBar.isPressed());
    }

    /**
     * Each page is a TextView that is added to the container and removed again on destroy, and the
     * view itself is the page key. pages is a mutable copy, so a test can shrink it and call
     * notifyDataSetChanged.
     */
    private static class TextPagerAdapter extends PagerAdapter {
        final List<String> pages;

        TextPagerAdapter(String... pages) {
            this.pages = new ArrayList<>(Arrays.asList(pages));
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TextView view = new TextView(container.getContext());
            view.setText(pages.get(position));
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    @Test
    public void loopViewPagerWrapsAndReportsRealPositions() {
        // The pager keeps an inner androidx ViewPager as its child 0, which the test reads to
        // compare inner positions with the real ones.
        LoopViewPager pager = new LoopViewPager(activity, null);
        root.addView(pager, new FrameLayout.LayoutParams(400, 400));
        final List<String> selected = new ArrayList<>();
        pager.addOnPageChangeListener(new LoopViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position, boolean fromUser) {
                selected.add(position + " " + fromUser);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        TextPagerAdapter adapter = new TextPagerAdapter("a", "b", "c", "d");
        pager.setAdapter(adapter);
        layout(pager, 400, 400);
        assertEquals(0, pager.getCurrentItem());
        // Setting the adapter starts on page 0 without a selection.
        assertTrue(selected.isEmpty());

        // start is the inner position on which real page 0 sits after setAdapter; the inner pager
        // offsets real pages rather than using their numbers.
        ViewGroup inner = (ViewGroup) pager.getChildAt(0);
        androidx.viewpager.widget.ViewPager viewPager = (androidx.viewpager.widget.ViewPager) inner;
        int start = viewPager.getCurrentItem();
        // Back from the first page is the last page, one step to the left.
        pager.setCurrentItem(3, false);
        assertEquals(3, pager.getCurrentItem());
        // Real page 3 sits one inner step to the left of start, so going from page 0 to page 3
        // moves back one page instead of forward three.
        assertEquals(start - 1, viewPager.getCurrentItem());
        // Forward from the last page is the first page again.
        pager.setCurrentItem(0, false);
        assertEquals(0, pager.getCurrentItem());
        // Going from page 3 to page 0 returns to the same inner position start, not to one further
        // on.
        assertEquals(start, viewPager.getCurrentItem());
        pager.setCurrentItem(2, false);
        // Each setCurrentItem with smooth scrolling off reports the real position with fromUser
        // false; the setAdapter call added nothing.
        assertEquals(Arrays.asList("3 false", "0 false", "2 false"), selected);

        // The count is the real one and a shrunk adapter keeps a valid page.
        adapter.pages.remove(3);
        adapter.pages.remove(2);
        adapter.notifyDataSetChanged();
        // The pager sat on page 2 and the adapter shrank from 4 pages to 2, so the pager falls
        // back to 1, the last valid page.
        assertEquals(1, pager.getCurrentItem());

        // One page does not loop.
        LoopViewPager single = new LoopViewPager(activity, null);
        root.addView(single);
        single.setAdapter(new TextPagerAdapter("only"));
        androidx.viewpager.widget.ViewPager singleInner = (androidx.viewpager.widget.ViewPager) single.getChildAt(0);
        // With a single page the inner adapter's count stays 1, so no extra wrap pages are added.
        assertEquals(1, singleInner.getAdapter().getCount());
        assertEquals(0, single.getCurrentItem());
    }

    @Test
    public void loopViewPagerLetsGoOfItsAdapter() {
        LoopViewPager pager = new LoopViewPager(activity, null);
        root.addView(pager, new FrameLayout.LayoutParams(400, 400));
        pager.setAdapter(new TextPagerAdapter("a", "b", "c", "d"));
        layout(pager, 400, 400);
        pager.setAdapter(null);
        // Clearing the adapter removes every page view from the inner pager.
        assertEquals(0, ((ViewGroup) pager.getChildAt(0)).getChildCount());
    }

    private static Music music(int id, String title) {
        Music music = new Music(id);
        music.setTitle(title);
        return music;
    }

    /**
     * Rows are 50 px TextViews with nothing bound to them, so a 100 px list shows two rows and the
     * first visible row tells where a scroll went.
     */
    private static class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final int count;

        RowAdapter(int count) {
            this.count = count;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return count;
        }
    }

    @Test
    public void indexBarScrollsToTheFirstRowOfALetter() {
        // Sorting set -1 by title gives the bar its letters; sorting by date further down hides
        // the bar.
        MusicPreferences.getInstance().setSortStyle(-1, "title");
        List<Music> musics = new ArrayList<>();
        // The titles are already in title order. The first starts with a digit and goes under #,
        // and the accented one falls between C and E.
        String[] titles = {"1999", "Abba", "Alone", "Beat", "Blue", "Bright", "Calm", "\u00C9clair", "Echo", "Zen"};
        for (int i = 0; i < titles.length; i++) {
            musics.add(music(i + 1, titles[i]));
        }
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // One header row before the songs.
        recyclerView.setAdapter(new RowAdapter(musics.size() + 1));
        root.addView(recyclerView, new FrameLayout.LayoutParams(300, 100));
        RecyclerIndexBar bar = new RecyclerIndexBar(activity, null);
        root.addView(bar, new FrameLayout.LayoutParams(20, 600));
        IndexController controller = new IndexController(recyclerView, bar);
        // Data index i maps to adapter row i + 1 because of the header. Negative data positions
        // pass through unchanged, and adapter row 0, the header, maps back to data -1.
        controller.setPositionMapper(new PositionMapper() {
            @Override
            public int toAdapterPosition(int dataPosition) {
                return dataPosition < 0 ? dataPosition : dataPosition + 1;
            }

            @Override
            public int toDataPosition(int adapterPosition) {
                return adapterPosition - 1;
            }
        });
        MusicSet set = new MusicSet(-1);
        controller.updateIndex(set, musics);
        assertEquals(View.VISIBLE, bar.getVisibility());
        layout(recyclerView, 300, 100);
        layout(bar, 20, 600);

        // Letters in list order: #, A, B, C, E (an accented E counts as E), Z; 20 px each (20dp at
        // density 1), centred on the 600 px bar, so they start at 240.
        bar.onTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 330));
        // The letters fill 6 × 20 = 120 px, starting at (600 − 120) / 2 = 240. y 330 is (330 −
        // 240) / 20 = 4.5 slots down, which is slot 4, E. Its first song is data 7, adapter row 8,
        // and this relayout applies the scroll.
        layout(recyclerView, 300, 100);
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // The accented "Eclair" is song 7, adapter row 8.
        assertEquals(8, layoutManager.findFirstVisibleItemPosition());
        // y 290 is (290 − 240) / 20 = 2.5, which is slot 2, B. Its first song is Beat, data 3, row
        // 4, so moving the finger scrolls again without a new press.
        bar.onTouchEvent(event(MotionEvent.ACTION_MOVE, 10, 290));
        layout(recyclerView, 300, 100);
        // "Beat" is song 3, adapter row 4.
        assertEquals(4, layoutManager.findFirstVisibleItemPosition());
        bar.onTouchEvent(event(MotionEvent.ACTION_UP, 10, 290));

        // Sorted by date there is no index.
        MusicPreferences.getInstance().setSortStyle(-1, "date");
        controller.updateIndex(set, musics);
        assertEquals(View.GONE, bar.getVisibility());
        // The controller is released at the end, after which the bar no longer serves this list.
        controller.release();
    }

    @Test
    public void dragFollowsTheFilterAndMovesTheAdapterRows() {
        final List<String> moves = new ArrayList<>();
        // Five rows whose moves are logged as "from>to", so the test can see what the callback
        // hands to the adapter.
        class MoveAdapter extends RowAdapter implements ItemMoveListener {
            MoveAdapter() {
                super(5);
            }

            @Override
            public void onItemMove(int fromPosition, int toPosition) {
                moves.add(fromPosition + ">" + toPosition);
            }
        }
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(new MoveAdapter());
        root.addView(recyclerView, new FrameLayout.LayoutParams(300, 300));
        layout(recyclerView, 300, 300);
        // Row 0 is a header that cannot be dragged or dropped onto.
        DragCallback callback = new DragCallback(position -> position >= 1);
        // Holders exist for rows 0 to 2 because the 300 px list was laid out with 50 px rows,
        // showing six slots for the five rows.
        RecyclerView.ViewHolder header = recyclerView.findViewHolderForAdapterPosition(0);
        RecyclerView.ViewHolder row1 = recyclerView.findViewHolderForAdapterPosition(1);
        RecyclerView.ViewHolder row2 = recyclerView.findViewHolderForAdapterPosition(2);
        // The filter rejects position 0, so the header gets no movement flags at all and cannot be
        // picked up.
        assertEquals(0, callback.getMovementFlags(recyclerView, header));
        assertTrue(callback.getMovementFlags(recyclerView, row1) != 0);
        // A row can't be dropped onto the header either, since the same filter covers drop
        // targets.
        assertFalse(callback.canDropOver(recyclerView, row1, header));
        // onMove hands the two adapter positions to the adapter's onItemMove and returns true.
        assertTrue(callback.onMove(recyclerView, row1, row2));
        assertEquals(Arrays.asList("1>2"), moves);
        // With long press off a row still moves when its handle starts the drag.
        callback.setLongPressDragEnabled(false);
        assertTrue(callback.getMovementFlags(recyclerView, row1) != 0);
        assertFalse(callback.isLongPressDragEnabled());
        // Runs any work still posted to the main looper before the test ends.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void slidingPanelShowsItsBarCollapsedAndBackCollapsesIt() {
        // The first child is the content and the second is the panel, whose top 60 px is the bar
        // shown while collapsed.
        com.prisario.music.view.panel.SlidingUpPanelLayout panelLayout =
                new com.prisario.music.view.panel.SlidingUpPanelLayout(activity, null);
        View content = new View(activity);
        android.widget.LinearLayout panel = new android.widget.LinearLayout(activity);
        panel.setOrientation(android.widget.LinearLayout.VERTICAL);
        View bar = new View(activity);
        panel.addView(bar, new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 60));
        panel.addView(new View(activity), new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
        panelLayout.addView(content);
        panelLayout.addView(panel);
        root.addView(panelLayout);
        layout(panelLayout, 400, 800);
        // Collapsed: the content ends where the panel's bar begins.
        assertEquals(740, content.getHeight());
        // At 800 px tall with the 60 px bar showing, the panel's top is 800 − 60 = 740, and the
        // content fills the 740 px above it.
        assertEquals(740, panel.getTop());
        // Back on a collapsed panel is not consumed, so it returns false.
        assertFalse(panelLayout.handleBackPressed());

        panelLayout.expand();
        // One second of looper time lets the expand animation finish before the relayout.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        layout(panelLayout, 400, 800);
        assertEquals(0, panel.getTop());
        assertEquals(1f, panelLayout.getSlideOffset(), 0.001f);
        // Back on an expanded panel is consumed and starts the collapse, which after another
        // second brings the top back to 740.
        assertTrue(panelLayout.handleBackPressed());
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        layout(panelLayout, 400, 800);
        assertEquals(740, panel.getTop());
    }
}
