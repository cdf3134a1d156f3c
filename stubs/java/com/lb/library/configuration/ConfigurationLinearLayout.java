// Stand-in for the maker's com.lb.library: ConfigurationLinearLayout (a LinearLayout that reports
// its size changes, e.g. after a rotation).
package com.lb.library.configuration;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import listener.ViewSizeListener;

public class ConfigurationLinearLayout extends LinearLayout {

    private ViewSizeListener onViewSizeChangeListener;

    public ConfigurationLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The listener is told the new size each time the layout is given one, including the first.
     */
    public void setOnViewSizeChangeListener(ViewSizeListener listener) {
        this.onViewSizeChangeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (onViewSizeChangeListener != null) {
            onViewSizeChangeListener.onViewSizeChanged(this, w, h);
        }
    }
}
