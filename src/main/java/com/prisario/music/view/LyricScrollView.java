package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * A scroll view that grows with its content up to a maximum height, and tells a listener about
 * every touch event it gets (so a dialog can tell when the user is touching the lyric text).
 */
public class LyricScrollView extends ScrollView {

    public interface OnDispatchTouchListener {
        void onDispatchTouch(View view, MotionEvent event);
    }

    private int maxHeight;
    private OnDispatchTouchListener dispatchTouchListener;

    public LyricScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 0 or less: no limit.
     */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }

    public void setOnDispatchTouchListener(OnDispatchTouchListener listener) {
        dispatchTouchListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight > 0) {
            int size = MeasureSpec.getSize(heightMeasureSpec);
            int mode = MeasureSpec.getMode(heightMeasureSpec);
            if (mode == MeasureSpec.UNSPECIFIED || size > maxHeight) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (dispatchTouchListener != null) {
            dispatchTouchListener.onDispatchTouch(this, event);
        }
        return super.dispatchTouchEvent(event);
    }
}
