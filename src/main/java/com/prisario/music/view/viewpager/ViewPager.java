package com.prisario.music.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * A ViewPager that also tells its own listeners when it has settled on a page: onPageSettled
 * (position, true) once it rests on it, (position, false) when a page is picked while the pager is
 * still moving.
 */
public class ViewPager extends androidx.viewpager.widget.ViewPager {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageScrollStateChanged(int state);

        void onPageSettled(int position, boolean settled);
    }

    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private int scrollState = SCROLL_STATE_IDLE;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.addOnPageChangeListener(new androidx.viewpager.widget.ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                    listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // A jump without scrolling (setCurrentItem without animation) is settled at once.
                boolean settled = scrollState == SCROLL_STATE_IDLE;
                for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                    listener.onPageSettled(position, settled);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
                for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                    listener.onPageScrollStateChanged(state);
                }
                if (state == SCROLL_STATE_IDLE) {
                    for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                        listener.onPageSettled(getCurrentItem(), true);
                    }
                }
            }
        });
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
}
