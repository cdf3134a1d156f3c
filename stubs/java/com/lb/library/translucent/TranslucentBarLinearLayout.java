// Stand-in for the maker's com.lb.library: TranslucentBarLinearLayout (a LinearLayout that keeps its
// content above a translucent navigation bar by padding its bottom).
package com.lb.library.translucent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.LinearLayout;

public class TranslucentBarLinearLayout extends LinearLayout {

    private final int basePaddingBottom;
    private boolean allowNavigationBarPaddingBottom = true;

    public TranslucentBarLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        basePaddingBottom = getPaddingBottom();
    }

    /**
     * False while the navigation bar is hidden, so no empty strip is left where it was.
     */
    public void setAllowNavigationBarPaddingBottom(boolean allow) {
        if (allowNavigationBarPaddingBottom != allow) {
            allowNavigationBarPaddingBottom = allow;
            requestApplyInsets();
        }
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        int navigationBar = allowNavigationBarPaddingBottom ? insets.getSystemWindowInsetBottom() : 0;
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), basePaddingBottom + navigationBar);
        // The bottom inset taken here is consumed, so children do not pad for it a second time.
        return super.onApplyWindowInsets(insets.replaceSystemWindowInsets(insets.getSystemWindowInsetLeft(),
                insets.getSystemWindowInsetTop(), insets.getSystemWindowInsetRight(),
                insets.getSystemWindowInsetBottom() - navigationBar));
    }
}
