package util;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.core.view.ViewCompat;

/**
 * Small view operations: visibility, selection, enabled state over a whole subtree, backgrounds
 * and tints, and walking the view tree.
 */
public class ViewUtil {

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    public static void setBackgroundTint(View view, int color) {
        ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(color));
    }

    public static void setTint(View view, ColorStateList tint) {
        ViewCompat.setBackgroundTintList(view, tint);
    }

    /**
     * Recolors the view's ripple, or puts a ripple over its present background if it has none.
     */
    public static void setRippleColor(View view, int color) {
        Drawable background = view.getBackground();
        if (background instanceof RippleDrawable) {
            ((RippleDrawable) background).setColor(ColorStateList.valueOf(color));
        } else {
            view.setBackground(new RippleDrawable(ColorStateList.valueOf(color), background,
                    background == null ? new ColorDrawable(Color.WHITE) : null));
        }
    }

    /**
     * GONE when gone is true, VISIBLE otherwise.
     */
    public static void setGone(View view, boolean gone) {
        view.setVisibility(gone ? View.GONE : View.VISIBLE);
    }

    /**
     * INVISIBLE when hidden is true, so the view keeps its place in the layout; VISIBLE otherwise.
     */
    public static void setHidden(View view, boolean hidden) {
        view.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * VISIBLE when visible is true, GONE otherwise.
     */
    public static void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static void setSelected(View view, boolean selected) {
        view.setSelected(selected);
    }

    public static boolean isChecked(View view) {
        return view.isSelected();
    }

    /**
     * Enables or disables the view and everything inside it, so disabled colors show on every
     * child.
     */
    public static void setEnabledState(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setEnabledState(group.getChildAt(i), enabled);
            }
        }
    }

    /**
     * Detaches the view from its parent group, if it still has one, so it can be added again.
     */
    public static void release(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Runs the action once after the view's next layout, or at once if it is already laid out.
     */
    public static void doOnLayout(final View view, final Runnable action) {
        if (ViewCompat.isLaidOut(view) && !view.isLayoutRequested()) {
            action.run();
            return;
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                action.run();
            }
        });
    }

    /**
     * Visits the view and its descendants depth first. When the callback accepts a view, its
     * children are not visited.
     */
    public static void traverse(View view, ViewCallback callback) {
        boolean isGroup = view instanceof ViewGroup;
        if (callback.accept(view, isGroup) || !isGroup) {
            return;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            traverse(group.getChildAt(i), callback);
        }
    }

    public interface ViewCallback {
        /**
         * Returns true to take the view, which also stops the walk from going into it.
         */
        boolean accept(View view, boolean isGroup);
    }

    /**
     * Lets a caller leave out views (and, for groups, their children) from a walk over a tree.
     */
    public interface ViewFilter {
        boolean shouldSkip(View view, boolean isGroup);
    }
}
