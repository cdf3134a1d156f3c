package com.prisario.music.view.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * A DragViewBehavior for a view with a footer at its bottom: the scrolling-view behaviour pushes
 * the view down under an expanded app bar, past the screen's bottom; the part that hangs below
 * is given back as bottom padding, so the footer stays on screen.
 */
public class FixScrollingFooterBehavior extends DragViewBehavior {

    public FixScrollingFooterBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        boolean changed = super.onDependentViewChanged(parent, child, dependency);
        int hidden = Math.max(0, child.getBottom() - parent.getHeight());
        if (child.getPaddingBottom() != hidden) {
            child.setPadding(child.getPaddingLeft(), child.getPaddingTop(), child.getPaddingRight(), hidden);
            return true;
        }
        return changed;
    }
}
