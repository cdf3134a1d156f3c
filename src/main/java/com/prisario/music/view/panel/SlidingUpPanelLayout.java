/*
 * Lays out two children, a content view above and a full-height panel, and moves the panel with a
 * ViewDragHelper between its collapsed top and the layout's top. The slide offset is the one
 * shared state. onLayout places the panel from it, drags write it back through
 * onViewPositionChanged, and setSlideOffset clamps it and passes it to every listener. Animated
 * slides and releases run through settleStep, which steps the helper once per frame. Touches are
 * taken only when they start on the panel.
 */
package com.prisario.music.view.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.List;

import util.DensityUtil;

/**
 * A screen with a panel at the bottom that can be dragged up over it. The first child is the
 * screen's content; the second is the panel, as tall as the layout. Collapsed, only the top of
 * the panel shows (as tall as the panel's first child, e.g. the mini player bar) under the
 * content; dragged up it covers the whole layout. Listeners follow the slide from 0 (collapsed)
 * to 1 (expanded).
 */
public class SlidingUpPanelLayout extends ViewGroup {
    private final ViewDragHelper dragHelper;
    private final List<SlidingPanelListener> listeners = new ArrayList<>();
    /**
     * This height applies when the panel is not a ViewGroup with children; collapsedHeight is
     * recomputed on each measure.
     */
    private final int defaultCollapsedHeight;
    private int collapsedHeight;
    /**
     * The offset is kept between layouts, so a relayout puts the panel back where it was.
     */
    private float slideOffset;
    // Moves a released or programmatically slid panel a step per frame until it rests.
    private final Runnable settleStep = new Runnable() {
        @Override
        public void run() {
            // continueSettling moves the panel one step, which calls onViewPositionChanged, and
            // returns true while distance remains.
            if (dragHelper.continueSettling(false)) {
                ViewCompat.postOnAnimation(SlidingUpPanelLayout.this, this);
            }
        }
    };

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        defaultCollapsedHeight = DensityUtil.dp2px(context, 64);
        dragHelper = ViewDragHelper.create(this, 1f, new DragCallback());
    }

    public void addPanelSlideListener(SlidingPanelListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
            // A new listener gets the current offset at once, so its views match the panel before
            // any slide.
            listener.onPanelSlide(getPanel(), slideOffset);
        }
    }

    /**
     * 0 collapsed, 1 expanded.
     */
    public float getSlideOffset() {
        return slideOffset;
    }

    public boolean isExpanded() {
        // A partly open panel counts as expanded, so back collapses it too.
        return slideOffset > 0f;
    }

    public void collapse() {
        slideTo(0f);
    }

    public void expand() {
        slideTo(1f);
    }

    /**
     * Back collapses an open panel first; true when it did.
     */
    public boolean handleBackPressed() {
        if (isExpanded()) {
            collapse();
            return true;
        }
        return false;
    }

    private View getPanel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    /**
     * This is the distance the panel top travels. A 1000 px inner height with a 64 px collapsed
     * height gives 936. It is 0 before measuring or when the collapsed strip fills the layout.
     */
    private int getSlideRange() {
        return Math.max(0, getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - collapsedHeight);
    }

    /**
     * With the numbers above, offset 0 puts the top at 936, where only the collapsed strip shows.
     * Offset 1 puts it at the top padding, and 0.5 puts it at 468.
     */
    private int getPanelTop(float offset) {
        return getPaddingTop() + (int) (getSlideRange() * (1f - offset));
    }

    private void slideTo(float offset) {
        View panel = getPanel();
        if (panel == null) {
            return;
        }
        // smoothSlideViewTo returns false when the panel already rests at the target. In that
        // case, or before the first layout, the offset is set directly and the next layout places
        // the panel.
        if (isLaidOut() && dragHelper.smoothSlideViewTo(panel, panel.getLeft(), getPanelTop(offset))) {
            ViewCompat.postOnAnimation(this, settleStep);
        } else {
            setSlideOffset(offset);
            requestLayout();
        }
    }

    private void setSlideOffset(float offset) {
        // The offset is clamped to 0..1. Listeners are called over a copy, so one may add a
        // listener while it is being called.
        slideOffset = Math.max(0f, Math.min(1f, offset));
        View panel = getPanel();
        for (SlidingPanelListener listener : new ArrayList<>(listeners)) {
            listener.onPanelSlide(panel, slideOffset);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        View panel = getPanel();
        // This is reset on each pass, so a gone panel leaves the whole height to the content.
        collapsedHeight = 0;
        if (panel != null && panel.getVisibility() != GONE) {
            panel.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY));
            collapsedHeight = defaultCollapsedHeight;
            if (panel instanceof ViewGroup && ((ViewGroup) panel).getChildCount() > 0) {
                // The panel is measured first, so its first child's height is known here; that
                // strip stays visible when collapsed.
                collapsedHeight = ((ViewGroup) panel).getChildAt(0).getMeasuredHeight();
            }
        }
        if (getChildCount() > 0) {
            // The content ends where the collapsed strip begins, so none of it sits under the
            // collapsed panel.
            getChildAt(0).measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, innerHeight - collapsedHeight), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        if (getChildCount() > 0) {
            View content = getChildAt(0);
            content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());
        }
        View panel = getPanel();
        if (panel != null) {
            // The panel is as tall as the inner height, so while collapsed it extends below the
            // bottom edge.
            int panelTop = getPanelTop(slideOffset);
            panel.layout(left, panelTop, left + panel.getMeasuredWidth(), panelTop + panel.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View panel = getPanel();
        if (panel == null || !isEnabled()) {
            return false;
        }
        // A down outside the panel resets the helper and leaves the gesture to the content.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN
                && !dragHelper.isViewUnder(panel, (int) ev.getX(), (int) ev.getY())) {
            dragHelper.cancel();
            return false;
        }
        // Otherwise the helper intercepts once a drag on the panel passes the touch slop, taking
        // the gesture from the panel's children.
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View panel = getPanel();
        if (panel == null || !isEnabled()) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN
                && !dragHelper.isViewUnder(panel, (int) ev.getX(), (int) ev.getY())) {
            return false;
        }
        // Returning true keeps the whole gesture coming, so the helper sees the moves and the up.
        dragHelper.processTouchEvent(ev);
        return true;
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the panel can be captured; the content stays fixed.
            return child == getPanel();
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // A nonzero range lets the helper start vertical drags that begin on clickable
            // children of the panel.
            return getSlideRange();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // getPanelTop(1f) is the smaller top, so the panel stays between fully open and
            // collapsed.
            return Math.max(getPanelTop(1f), Math.min(getPanelTop(0f), top));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            int range = getSlideRange();
            // This is the inverse of getPanelTop: a top of 468 with a range of 936 gives 1 -
            // 468/936 = 0.5.
            setSlideOffset(range > 0 ? 1f - (float) (top - getPaddingTop()) / range : 0f);
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // A fling decides; a slow release goes to the nearer end.
            boolean expand = yvel < 0 || (yvel == 0 && slideOffset > 0.5f);
            // A negative velocity means upward, toward expanded. settleCapturedViewAt returns true
            // while motion remains, and settleStep then finishes it frame by frame.
            if (dragHelper.settleCapturedViewAt(releasedChild.getLeft(), getPanelTop(expand ? 1f : 0f))) {
                ViewCompat.postOnAnimation(SlidingUpPanelLayout.this, settleStep);
            }
        }
    }
}
