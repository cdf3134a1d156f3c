package app.widget;

import android.view.View;

/**
 * A view registered with a ViewContainer, with the padding it had before the container added the
 * window insets to it.
 */
public class ViewWrapper {
    private final View view;
    private final int paddingLeft, paddingTop, paddingRight, paddingBottom;

    public ViewWrapper(View view) {
        this.view = view;
        paddingLeft = view != null ? view.getPaddingLeft() : 0;
        paddingTop = view != null ? view.getPaddingTop() : 0;
        paddingRight = view != null ? view.getPaddingRight() : 0;
        paddingBottom = view != null ? view.getPaddingBottom() : 0;
    }

    /**
     * Sets the view's padding to its own plus the insets.
     */
    void applyInsets(int left, int top, int right, int bottom) {
        if (view != null) {
            view.setPadding(paddingLeft + left, paddingTop + top, paddingRight + right, paddingBottom + bottom);
        }
    }
}
