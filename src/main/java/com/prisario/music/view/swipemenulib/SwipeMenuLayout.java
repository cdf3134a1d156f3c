/*
 * Opens and closes the menu by scrolling the whole layout sideways: scrollX runs from 0, closed,
 * to the summed width of the visible menu children, open. onInterceptTouchEvent decides when to
 * take a gesture from the children, onTouchEvent drags the scroll offset with the finger, and on
 * release or cancel the row settles open or closed. An OverScroller run advanced in computeScroll
 * drives that settle. Both touch handlers share downX, downY, lastX and dragging, so whichever
 * sees the down event first sets up the gesture.
 */
package com.prisario.music.view.swipemenulib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

/**
 * A list row whose menu (e.g. a delete button) is revealed by swiping the row to the left. The
 * first child is the row's content, as wide as the layout; the other children are the menu, laid
 * out to its right. A tap on the content of an open row closes it.
 */
public class SwipeMenuLayout extends ViewGroup {
    /**
     * Animates the settle to 0 or to the menu width; read back frame by frame in computeScroll.
     */
    private final OverScroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    /**
     * downX and downY mark where the gesture began and are used for the slop test; lastX is the
     * previous move's x, so each move scrolls only by its own delta.
     */
    private float downX, downY, lastX;
    private boolean dragging;

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    /**
     * Counts the same children onLayout places to the content's right, so scrolling this far shows
     * the menu exactly.
     */
    private int getMenuWidth() {
        int width = 0;
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                width += child.getMeasuredWidth();
            }
        }
        return width;
    }

    public boolean isOpen() {
        return getScrollX() > 0;
    }

    public void close() {
        smoothScrollTo(0);
    }

    public void open() {
        smoothScrollTo(getMenuWidth());
    }

    /**
     * A run still going is stopped first, so the new one starts from the real current offset
     * rather than jumping.
     */
    private void smoothScrollTo(int x) {
        scroller.forceFinished(true);
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 250);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        // Returns true while the run lasts; each frame scrolls and asks for another frame until it
        // ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (getChildCount() > 0) {
            View content = getChildAt(0);
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            height = content.getMeasuredHeight();
            // With no width limit the row takes the content's own width.
            if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
                width = content.getMeasuredWidth();
            }
        }
        // The menu is as tall as the content.
        int menuHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            // Each menu child may be at most as wide as the row and gets its own layout width
            // inside that.
            child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), 0, lp.width), menuHeightSpec);
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        int height = getMeasuredHeight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // The content fills the row; the menu follows off its right edge.
            int width = i == 0 ? getMeasuredWidth() : child.getMeasuredWidth();
            child.layout(left, 0, left + width, height);
            left += width;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Recording here as well as in onTouchEvent matters because a child usually takes
                // the down event and onTouchEvent never sees it.
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // A finger landing mid-settle holds the row where it is.
                scroller.forceFinished(true);
                // A tap on the content of an open row closes it instead of reaching the content.
                return isOpen() && ev.getX() < getWidth() - getScrollX();
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // Only a mostly horizontal move past the slop takes the gesture, so vertical
                // scrolling of the surrounding list still works.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    dragging = true;
                    // Resetting lastX here makes the drag start from this point, with no jump by
                    // the slop distance.
                    lastX = ev.getX();
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Obtained lazily and given back in recycleTracker at the end of each gesture.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    // Moving the finger left raises the offset: from scrollX 40, lastX 200 and x
                    // 180 the target is 60, then clamped to 0 through the menu width.
                    int x = (int) (getScrollX() + lastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(getMenuWidth(), x)), 0);
                }
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
                // Velocity in pixels per second; negative means a leftward fling, which opens.
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getXVelocity();
                if (!dragging) {
                    // A tap on an open row's content.
                    close();
                } else if (Math.abs(velocity) > minFlingVelocity) {
                    if (velocity < 0) {
                        open();
                    } else {
                        close();
                    }
                } else if (getScrollX() > getMenuWidth() / 2) {
                    open();
                } else {
                    close();
                }
                recycleTracker();
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                recycleTracker();
                dragging = false;
                // A cancelled gesture has no usable velocity, so only the halfway rule decides.
                if (getScrollX() > getMenuWidth() / 2) {
                    open();
                } else {
                    close();
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * Nulling the field makes the next gesture obtain a fresh tracker.
     */
    private void recycleTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
