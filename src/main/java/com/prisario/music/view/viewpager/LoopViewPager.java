package com.prisario.music.view.viewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager whose pages wrap around: past the last page comes the first again, in both directions.
 * Positions seen from outside (getCurrentItem, setCurrentItem, the listener) are the adapter's
 * real positions. Inside, a ViewPager shows the adapter's pages repeated many times and starts in
 * the middle. A disabled pager does not swipe.
 */
public class LoopViewPager extends FrameLayout {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        /**
         * fromUser: the page was reached by a swipe rather than by setCurrentItem.
         */
        void onPageSelected(int position, boolean fromUser);

        void onPageScrollStateChanged(int state);
    }

    // The pages are repeated this often, but never beyond MAX_VIRTUAL_COUNT pages in all, so that
    // the scroll offsets stay far from int overflow.
    private static final int LOOP_ROUNDS = 1000;
    private static final int MAX_VIRTUAL_COUNT = 100000;

    private final ViewPager pager;
    private final LoopAdapter loopAdapter = new LoopAdapter();
    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private PagerAdapter adapter;
    private int realCount;
    private int lastPosition;
    private boolean userScroll;
    /**
     * Set while a jump passes pages on its way, which are not announced.
     */
    private boolean passing;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            onDataSetChanged();
        }
    };

    public LoopViewPager(Context context) {
        this(context, null);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                return LoopViewPager.this.isEnabled() && super.onInterceptTouchEvent(ev);
            }

            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                return LoopViewPager.this.isEnabled() && super.onTouchEvent(ev);
            }
        };
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                int real = toReal(position);
                for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                    listener.onPageScrolled(real, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                int real = toReal(position);
                // Moving to the same page one loop further is no change of page.
                if (real != lastPosition) {
                    lastPosition = real;
                    if (passing) {
                        return;
                    }
                    for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                        listener.onPageSelected(real, userScroll);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    userScroll = true;
                }
                for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                    listener.onPageScrollStateChanged(state);
                }
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    userScroll = false;
                }
            }
        });
    }

    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
            pager.setAdapter(null);
        }
        this.adapter = adapter;
        realCount = adapter != null ? adapter.getCount() : 0;
        lastPosition = 0;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        pager.setAdapter(adapter != null ? loopAdapter : null);
        pager.setCurrentItem(toVirtualStart(0), false);
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return toReal(pager.getCurrentItem());
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    /**
     * Goes to the real page item the short way round, so from the last page to the first is one
     * step forward.
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (realCount <= 0) {
            return;
        }
        item = Math.max(0, Math.min(realCount - 1, item));
        int current = pager.getCurrentItem();
        int diff = item - toReal(current);
        if (isLooping()) {
            // A tie goes forward, where the pages being left are let go before new ones are made.
            if (diff > realCount / 2) {
                diff -= realCount;
            } else if (diff <= -(realCount + 1) / 2) {
                diff += realCount;
            }
        }
        if (isLooping() && !(adapter instanceof LoopPagerAdapter) && Math.abs(diff) > 1) {
            // ViewPager keeps the pages it leaves until a jump of more than one page ends, and a
            // page view can stand in it only once: such a jump goes a page at a time.
            int step = diff > 0 ? 1 : -1;
            passing = true;
            for (int i = step; i != diff; i += step) {
                pager.setCurrentItem(current + i, false);
            }
            passing = false;
            pager.setCurrentItem(current + diff, false);
            return;
        }
        pager.setCurrentItem(current + diff, smoothScroll);
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        pager.setEnabled(enabled);
    }

    /**
     * Holder adapters loop from two pages on. An adapter with one view per page loops only from
     * four pages on: the current page and its two neighbours are live at once, and a view can
     * stand in the pager only once.
     */
    private boolean isLooping() {
        return adapter instanceof LoopPagerAdapter ? realCount > 1 : realCount > 3;
    }

    private int getVirtualCount() {
        if (!isLooping()) {
            return realCount;
        }
        return realCount * Math.max(3, Math.min(LOOP_ROUNDS, MAX_VIRTUAL_COUNT / realCount));
    }

    /**
     * The virtual position of the real page in the middle round.
     */
    private int toVirtualStart(int real) {
        if (!isLooping()) {
            return real;
        }
        int rounds = getVirtualCount() / realCount;
        return realCount * (rounds / 2) + real;
    }

    private int toReal(int virtual) {
        return realCount > 0 ? virtual % realCount : 0;
    }

    private void onDataSetChanged() {
        int newCount = adapter.getCount();
        if (newCount != realCount) {
            // The repeat pattern changes with the count, so the pages are rebuilt around the
            // page that was shown.
            int current = getCurrentItem();
            realCount = newCount;
            pager.setAdapter(loopAdapter);
            int real = Math.max(0, Math.min(current, newCount - 1));
            lastPosition = real;
            pager.setCurrentItem(toVirtualStart(real), false);
        } else {
            loopAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the real adapter's pages at virtual positions, page = position % count.
     */
    private class LoopAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return getVirtualCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return adapter.instantiateItem(container, toReal(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            adapter.destroyItem(container, toReal(position), object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return adapter.isViewFromObject(view, object);
        }

        @Override
        public int getItemPosition(Object object) {
            // A page the real adapter drops is rebuilt; any other keeps its virtual position.
            return adapter.getItemPosition(object) == POSITION_NONE ? POSITION_NONE : POSITION_UNCHANGED;
        }

        @Override
        public void startUpdate(ViewGroup container) {
            adapter.startUpdate(container);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            adapter.setPrimaryItem(container, toReal(position), object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            adapter.finishUpdate(container);
        }

        @Override
        public Parcelable saveState() {
            return adapter.saveState();
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            adapter.restoreState(state, loader);
        }
    }
}
