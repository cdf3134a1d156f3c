/*
 * Dialog fragment that shows a subclass's content inside a rounded bottom sheet and treats hiding
 * the sheet as dismissal. onCreateView inflates a fixed container, attaches a BottomSheetBehavior
 * to the corner layout, applies configureBehavior, then adds the view from createContentView
 * anchored to the bottom. Taps outside the sheet and the accessibility dismiss action dismiss the
 * fragment when it is cancelable, and the behavior callback dismisses once the sheet reaches the
 * hidden state. Orientation changes resize the content through getContentWidth and
 * getContentHeight and rerun configureBehavior with changed set to true.
 */
package app.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.prisario.base.activity.BActivity;
import com.prisario.base.activity.BaseDialogFragment;
import com.prisario.music.view.square.CornerFrameLayout;
import com.lb.library.view.InterceptTouchCoordinatorLayout;

import app.util.ScreenUtil;

public abstract class BottomSheetFragment<T extends BActivity> extends BaseDialogFragment<T> {
    protected FrameLayout container;
    protected CornerFrameLayout cornerLayout;
    protected InterceptTouchCoordinatorLayout coordinatorLayout;
    protected BottomSheetBehavior behavior;
    protected View contentView;
    /**
     * Read only by performDismiss; when set, dismissal is routed through the sheet's hidden state
     * instead of closing the dialog directly.
     */
    protected boolean hideWhenCollapsed;
    /**
     * Kept as a field so onDestroyView removes the same instance that onCreateView added.
     */
    protected final BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            // Reaching STATE_HIDDEN, by drag or by performDismiss, dismisses the fragment; with
            // hideWhenCollapsed set, this second performDismiss call sees the hidden state and
            // falls through to the base dismissal.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                performDismiss();
            }
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {

        }
    };

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * Null keeps the corner layout's own radii; a non-null array is passed to setRadiusArray.
     */
    protected float[] getCornerRadii() {
        return null;
    }

    /**
     * When false, the coordinator intercepts touches and the sheet cannot be hidden by dragging,
     * and setCancelable never makes it hideable.
     */
    protected boolean isHideable() {
        return true;
    }

    /**
     * Asking the coordinator to disallow interception turns interception off, hence the negation.
     */
    protected void setTouchInterceptionEnabled(boolean interceptEnabled) {
        if (coordinatorLayout != null) {
            coordinatorLayout.requestDisallowInterceptTouchEvent(!interceptEnabled);
        }
    }

    protected int getContentWidth(Configuration configuration) {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    protected int getContentHeight(Configuration configuration) {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    protected void configureBehavior(BottomSheetBehavior behavior, boolean landscape, boolean changed) {
        // On first setup (changed false) the sheet opens expanded, and skipCollapsed makes a drag
        // down hide it rather than stop at a collapsed height; the default leaves the behavior
        // untouched on orientation changes.
        if (!changed) {
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            behavior.setPeekHeight(Integer.MAX_VALUE);
            behavior.setSkipCollapsed(true);
        }
    }

    @Override
    protected View getContentLayout(View view) {
        return cornerLayout;
    }

    @Override
    protected final int getWindowHeight(Configuration configuration) {
        return FrameLayout.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected final int getWindowWidth(Configuration configuration) {
        return FrameLayout.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected final boolean isFullScreen() {
        return true;
    }

    @Override
    protected boolean isTranslucentWindow() {
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Computed before super runs because the parent override updates landscape; calling super
        // first would make changed always false.
        boolean changed = ScreenUtil.isLandscape(newConfig) != landscape;
        // contentView is null until onCreateView has run.
        if (changed && contentView != null) {
            ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
            layoutParams.width = getContentWidth(newConfig);
            layoutParams.height = getContentHeight(newConfig);
            contentView.setLayoutParams(layoutParams);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Inflated without a parent; this container is returned as the dialog's root view.
        container = (FrameLayout) inflater.inflate(mp3player.theme.music.player.R.layout.fragment_bottom_sheet, null);
        coordinatorLayout = container.findViewById(mp3player.theme.music.player.R.id.coordinator);
        coordinatorLayout.setInterceptTouchEvent(!isHideable());
        cornerLayout = container.findViewById(mp3player.theme.music.player.R.id.bottom_sheet);
        behavior = BottomSheetBehavior.from(cornerLayout);
        // Hideable only when the subclass allows hiding and the dialog is cancelable;
        // setCancelable keeps this in sync afterwards.
        behavior.setHideable(isHideable() && isCancelable());
        behavior.addBottomSheetCallback(bottomSheetCallback);
        // Initial setup, so changed is false.
        configureBehavior(behavior, landscape, false);
        float radii[] = getCornerRadii();
        if (radii != null) {
            cornerLayout.setRadiusArray(radii);
        }
        contentView = createContentView(inflater, cornerLayout, savedInstanceState);
        // A subclass may attach the content to cornerLayout itself; only a detached view is added
        // here, sized by getContentWidth and getContentHeight and anchored to the bottom.
        if (contentView.getParent() == null) {
            Configuration configuration = activity.getResources().getConfiguration();
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getContentWidth(configuration), getContentHeight(configuration));
            layoutParams.gravity = Gravity.BOTTOM;
            cornerLayout.addView(contentView, layoutParams);
        }
        container.findViewById(mp3player.theme.music.player.R.id.touch_outside).setOnTouchListener((v, event) -> {
            if (isCancelable() && isResumed() && isCanceledOnTouchOutside()) {
                dismissAllowingStateLoss();
            }
            // Always consumes the touch so it never reaches views beneath, even when the dialog is
            // not cancelable.
            return true;
        });
        // Consumes touches on the sheet so taps on its empty areas stop there and are not passed
        // to views beneath it.
        cornerLayout.setOnTouchListener((v, event) -> true);
        // Exposes dismissal to accessibility services using the cancelable flag alone, without the
        // resumed and touch-outside checks of the outside tap.
        ViewCompat.setAccessibilityDelegate(cornerLayout, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (isCancelable()) {
                    info.addAction(AccessibilityNodeInfoCompat.ACTION_DISMISS);
                    info.setDismissable(true);
                } else {
                    info.setDismissable(false);
                }
            }

            @Override
            public boolean performAccessibilityAction(View host, int action, Bundle args) {
                if (action == AccessibilityNodeInfoCompat.ACTION_DISMISS && isCancelable()) {
                    dismissAllowingStateLoss();
                    return true;
                }
                return super.performAccessibilityAction(host, action, args);
            }
        });
        return container;
    }

    @Override
    public void onDestroyView() {
        // behavior is null if onCreateView never ran.
        if (behavior != null) {
            behavior.removeBottomSheetCallback(bottomSheetCallback);
        }
        super.onDestroyView();
    }

    @Override
    protected void onLandscapeChanged(boolean landscape) {
        super.onLandscapeChanged(landscape);
        if (behavior != null) {
            configureBehavior(behavior, landscape, true);
        }
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        // Updated only for hideable sheets, so a non-hideable sheet stays non-hideable whatever
        // the cancel state.
        if (behavior != null && isHideable()) {
            behavior.setHideable(cancelable);
        }
    }

    @Override
    protected void performDismiss() {
        // Hides the sheet first; the hidden-state callback then finishes the dismissal.
        if (behavior != null && hideWhenCollapsed && behavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            super.performDismiss();
        }
    }
}
