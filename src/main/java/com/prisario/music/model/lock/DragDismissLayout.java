package com.prisario.music.model.lock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Lets the user drag its content sideways: let go past a third of the width, the content slides
 * off and the listener is told; short of that, it slides back.
 */
public class DragDismissLayout extends FrameLayout {

    public interface OnSlideCompleteListener {
        void onSlideComplete(View view);
    }

    private static final int SETTLE_MILLIS = 200;

    private final int touchSlop;
    private float downX, downY;
    private boolean dragging;
    private boolean dragDisabled;
    private OnSlideCompleteListener listener;

    public DragDismissLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Twice a child's slop, so a child that drags sideways itself (the seek bar) takes the
        // touch first and keeps it.
        touchSlop = 2 * ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSlideCompleteListener(OnSlideCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * While true (a seek bar is held), touches go to the children and no drag starts.
     */
    public void setDisallowInterceptTouchEvent(boolean disallow) {
        dragDisabled = disallow;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (dragDisabled) return false;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = Math.abs(event.getX() - downX);
            dragging = dx > touchSlop && dx > Math.abs(event.getY() - downY);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragDisabled) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Nothing under the finger took the touch: follow it from here.
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                dragging = true;
                setContentTranslation(event.getX() - downX);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                settle(event.getActionMasked() == MotionEvent.ACTION_UP ? event.getX() - downX : 0);
                return true;
        }
        return false;
    }

    private void setContentTranslation(float x) {
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).setTranslationX(x);
    }

    private void settle(float dx) {
        boolean dismiss = Math.abs(dx) > getWidth() / 3f;
        float target = dismiss ? Math.signum(dx) * getWidth() : 0;
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).animate().translationX(target).setDuration(SETTLE_MILLIS);
        if (dismiss) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onSlideComplete(DragDismissLayout.this);
                }
            }, SETTLE_MILLIS);
        }
    }
}
