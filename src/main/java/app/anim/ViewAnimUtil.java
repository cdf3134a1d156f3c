package app.anim;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Small view animations.
 */
public abstract class ViewAnimUtil {

    /**
     * Fades the view in when it becomes visible and out (then gone) when it becomes hidden; a view
     * already in that state is left alone.
     */
    public static void animateVisible(final View view, boolean visible) {
        boolean shown = view.getVisibility() == View.VISIBLE;
        if (visible == shown && (!visible || view.getAlpha() == 1f)) return;
        view.animate().cancel();
        if (visible) {
            if (!shown) view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
            view.animate().alpha(1f).setDuration(200).setListener(null);
        } else {
            view.animate().alpha(0f).setDuration(200).withEndAction(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.GONE);
                    view.setAlpha(1f);
                }
            });
        }
    }

    /**
     * Whether the app bar of the layout follows the list's scrolling and can be dragged.
     */
    public static void setScrollEnabled(CoordinatorLayout layout, final boolean enabled) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) child.getLayoutParams()).getBehavior();
            if (behavior instanceof AppBarLayout.Behavior) {
                ((AppBarLayout.Behavior) behavior).setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                    @Override
                    public boolean canDrag(AppBarLayout appBarLayout) {
                        return enabled;
                    }
                });
            } else {
                child.setNestedScrollingEnabled(enabled);
            }
        }
    }
}
