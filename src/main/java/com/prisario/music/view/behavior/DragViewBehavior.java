package com.prisario.music.view.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

/**
 * The scrolling-view behaviour of a list under an app bar, with dragging that can be switched
 * off: while off (e.g. the list is empty), vertical drags on the view are taken here, so they
 * neither scroll the view nor collapse the app bar. Taps still reach the view.
 */
public class DragViewBehavior extends AppBarLayout.ScrollingViewBehavior {
    private boolean dragEnable = true;
    private boolean tracking;
    private float downY;
    private int touchSlop = -1;

    public DragViewBehavior() {
    }

    public DragViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragEnable(boolean enable) {
        dragEnable = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, View child, MotionEvent ev) {
        if (dragEnable) {
            tracking = false;
            return super.onInterceptTouchEvent(parent, child, ev);
        }
        if (touchSlop < 0) {
            touchSlop = ViewConfiguration.get(parent.getContext()).getScaledTouchSlop();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tracking = parent.isPointInChildBounds(child, (int) ev.getX(), (int) ev.getY());
                downY = ev.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                return tracking && Math.abs(ev.getY() - downY) > touchSlop;
            default:
                tracking = false;
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, View child, MotionEvent ev) {
        if (!dragEnable) {
            // The rest of a drag taken above ends here.
            return true;
        }
        return super.onTouchEvent(parent, child, ev);
    }
}
