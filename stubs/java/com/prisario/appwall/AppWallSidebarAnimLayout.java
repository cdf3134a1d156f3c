// Stand-in for the maker's app-wall library view com.prisario.appwall.AppWallSidebarAnimLayout: the
// gift entry in the side menu, which gives a short bounce when the menu opens.
package com.prisario.appwall;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AppWallSidebarAnimLayout extends FrameLayout {
    private ObjectAnimator animator;

    public AppWallSidebarAnimLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void playAnimation() {
        if (getVisibility() != VISIBLE) {
            return;
        }
        if (animator == null) {
            animator = ObjectAnimator.ofPropertyValuesHolder(this,
                    PropertyValuesHolder.ofFloat(SCALE_X, 1f, 1.15f, 0.95f, 1f),
                    PropertyValuesHolder.ofFloat(SCALE_Y, 1f, 1.15f, 0.95f, 1f));
            animator.setDuration(600);
        }
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
