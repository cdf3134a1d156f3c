package app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A frame drawn behind the status and navigation bars, whose registered views (wrappers) keep
 * their content clear of those bars: each gets the window insets added to its padding.
 */
public class ViewContainer extends FrameLayout {
    private final List<ViewWrapper> wrappers = new ArrayList<>();
    private WindowInsets lastInsets;

    public ViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addWrapper(ViewWrapper wrapper) {
        wrappers.add(wrapper);
        if (lastInsets != null) {
            apply(wrapper, lastInsets);
        } else {
            requestApplyInsets();
        }
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        lastInsets = insets;
        for (ViewWrapper wrapper : wrappers) {
            apply(wrapper, insets);
        }
        return super.onApplyWindowInsets(insets);
    }

    private static void apply(ViewWrapper wrapper, WindowInsets insets) {
        wrapper.applyInsets(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
    }
}
