// Stand-in for the maker's base library com.prisario.base.activity.BaseDialogFragment: a dialog
// fragment whose window (background, dim, size, full screen, system bars) the subclass describes
// through overridable hooks, and which tells the subclass when the orientation flips.
package com.prisario.base.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.DialogFragment;

public abstract class BaseDialogFragment<T extends BActivity> extends DialogFragment {
    // Public: the dialogs' helper classes (RenameClickListener, HideFolderRunnable) read it.
    public T activity;
    protected boolean landscape;

    // Caps the content at getMaxHeight while it is sized by its own content
    private final View.OnLayoutChangeListener maxHeightListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            int maxHeight = getMaxHeight(v.getResources().getConfiguration());
            ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
            if (maxHeight > 0 && layoutParams != null && layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT && bottom - top > maxHeight) {
                layoutParams.height = maxHeight;
                // Not during the layout pass that reported the size
                v.post(() -> v.setLayoutParams(layoutParams));
            }
        }
    };
    private View maxHeightView;

    @Override
    @SuppressWarnings("unchecked")
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (T) context;
        landscape = isLandscape(context.getResources().getConfiguration());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A full-screen dialog uses a window that is not floating, so it can fill the screen.
        setStyle(STYLE_NO_TITLE, isFullScreen() ? android.R.style.Theme_Translucent_NoTitleBar : 0);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside());
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (window == null) {
            return;
        }
        Drawable background = createBackground();
        window.setBackgroundDrawable(background != null ? background : new ColorDrawable(Color.TRANSPARENT));
        float dimAmount = getDimAmount();
        if (dimAmount > 0) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(dimAmount);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        applyWindowSize(window, getResources().getConfiguration());
        configureWindow(dialog, window);
        applyMaxHeight();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean newLandscape = isLandscape(newConfig);
        if (newLandscape != landscape) {
            landscape = newLandscape;
            onLandscapeChanged(newLandscape);
        }
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            applyWindowSize(dialog.getWindow(), newConfig);
        }
        // The cap may differ in the new orientation: let the content size itself again.
        if (maxHeightView != null && maxHeightView.getLayoutParams() != null && getMaxHeight(newConfig) > 0) {
            ViewGroup.LayoutParams layoutParams = maxHeightView.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            maxHeightView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onDestroyView() {
        if (maxHeightView != null) {
            maxHeightView.removeOnLayoutChangeListener(maxHeightListener);
            maxHeightView = null;
        }
        super.onDestroyView();
    }

    /**
     * Window background; null leaves the window transparent, so only the content shows.
     */
    protected Drawable createBackground() {
        return null;
    }

    protected float getDimAmount() {
        return 0.5f;
    }

    /**
     * Size of a dialog that is not full screen.
     */
    protected int getWindowWidth(Configuration configuration) {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    protected int getWindowHeight(Configuration configuration) {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    protected boolean isFullScreen() {
        return false;
    }

    /**
     * Whether the window is laid out under the status and navigation bars.
     */
    protected boolean isTranslucentWindow() {
        return false;
    }

    /**
     * Highest the content layout may grow while it wraps its content; 0 for no limit.
     */
    protected int getMaxHeight(Configuration configuration) {
        return 0;
    }

    /**
     * The view that getMaxHeight limits: the whole content by default.
     */
    protected View getContentLayout(View view) {
        return view;
    }

    /**
     * Whether configureWindow colours the system bars; a full-screen window covers them.
     */
    protected boolean shouldStyleSystemBars() {
        return isFullScreen();
    }

    protected int getStatusBarColor() {
        return Color.TRANSPARENT;
    }

    protected int getNavigationBarColor() {
        return Color.TRANSPARENT;
    }

    protected boolean isLightStatusBar() {
        return false;
    }

    protected boolean isLightNavigationBar() {
        return false;
    }

    protected boolean isNavigationBarTranslucent() {
        return isTranslucentWindow();
    }

    /**
     * Last step of the window set-up; by default it colours the system bars.
     */
    protected void configureWindow(Dialog dialog, Window window) {
        if (!shouldStyleSystemBars()) {
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getStatusBarColor());
        window.setNavigationBarColor(getNavigationBarColor());
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
        controller.setAppearanceLightStatusBars(isLightStatusBar());
        controller.setAppearanceLightNavigationBars(isLightNavigationBar());
    }

    /**
     * Called after the orientation flipped; landscape already holds the new value.
     */
    protected void onLandscapeChanged(boolean landscape) {
    }

    /**
     * Closes the dialog; subclasses may play an exit animation first and call this at its end.
     */
    protected void performDismiss() {
        dismissAllowingStateLoss();
    }

    /**
     * Whether a touch outside the window closes a cancelable dialog.
     */
    protected boolean isCanceledOnTouchOutside() {
        return true;
    }

    private void applyWindowSize(Window window, Configuration configuration) {
        if (isFullScreen()) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            window.setLayout(getWindowWidth(configuration), getWindowHeight(configuration));
        }
        if (isTranslucentWindow()) {
            WindowCompat.setDecorFitsSystemWindows(window, false);
        }
    }

    private void applyMaxHeight() {
        View root = getView();
        View content = root == null ? null : getContentLayout(root);
        if (content == null || content == maxHeightView) {
            return;
        }
        if (maxHeightView != null) {
            maxHeightView.removeOnLayoutChangeListener(maxHeightListener);
        }
        maxHeightView = content;
        content.addOnLayoutChangeListener(maxHeightListener);
    }

    private static boolean isLandscape(Configuration configuration) {
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
