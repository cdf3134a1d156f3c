package app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowInsets;

/**
 * A strip at the bottom of a screen, as tall as the navigation bar drawn over it, that paints the
 * colour the navigation bar should show.
 */
public class NavBarColorHost extends View {
    private int navigationBarHeight;

    public NavBarColorHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNavigationBarColor(int color) {
        setBackgroundColor(color);
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        int height = insets.getSystemWindowInsetBottom();
        if (height != navigationBarHeight) {
            navigationBarHeight = height;
            requestLayout();
        }
        return insets;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), navigationBarHeight);
    }
}
