// Stand-in for the maker's com.lb.library: ConfigurationLinearLayout (a LinearLayout that reports
// its size changes, e.g. after a rotation).
package com.lb.library.configuration;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class ConfigurationLinearLayout extends LinearLayout {

    /**
     * Told the new size each time the layout is given one, including the first layout.
     */
    public interface OnViewSizeChangeListener {
        void onViewSizeChanged(View view, int width, int height);
    }

    private OnViewSizeChangeListener onViewSizeChangeListener;

    public ConfigurationLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnViewSizeChangeListener(OnViewSizeChangeListener listener) {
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
