// Stand-in for the maker's com.lb.library: InterceptTouchCoordinatorLayout (a CoordinatorLayout whose
// interception of its children's touches, used by behaviors such as a bottom sheet's drag, can be
// switched off).
package com.lb.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class InterceptTouchCoordinatorLayout extends CoordinatorLayout {

    private boolean interceptTouchEvent = true;

    public InterceptTouchCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * When false, touches always go to the children and no behavior can take over a gesture by
     * interception (nested scrolling still reaches the behaviors).
     */
    public void setInterceptTouchEvent(boolean interceptTouchEvent) {
        this.interceptTouchEvent = interceptTouchEvent;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return interceptTouchEvent && super.onInterceptTouchEvent(ev);
    }
}
