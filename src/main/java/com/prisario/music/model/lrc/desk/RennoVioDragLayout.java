/*
 * Turns every touch on the lyric area into drag or tap callbacks once a listener is set. Without a
 * listener it acts as a plain FrameLayout. Drag moves are measured in screen coordinates and
 * reported step by step, so the listener can move the window by each offset in turn.
 */
package com.prisario.music.model.lrc.desk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * The lyric area of the desktop lyric window: a vertical drag moves the window, a tap shows or
 * hides its controls.
 */
public class RennoVioDragLayout extends FrameLayout {

    public interface DragListener {
        void onDragStart(View view);

        /**
         * offsetY is the finger's move in pixels since the last call.
         */
        void onDragMove(View view, float offsetY);

        void onDragRelease(View view);

        void onSingleTap(View view);
    }

    private final int touchSlop;
    private DragListener listener;
    private float downY;
    private float lastY;
    private boolean dragging;

    public RennoVioDragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnTouchAndClickListener(DragListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Once a listener is set, every event is taken from the children, ACTION_DOWN included, so
        // onTouchEvent below sees the whole gesture.
        return listener != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null) {
            return super.onTouchEvent(event);
        }
        // Screen coordinates, since the window moves under the finger.
        float y = event.getRawY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag starts once the finger has moved more than the slop from the down point,
                // either up or down.
                if (!dragging && Math.abs(y - downY) > touchSlop) {
                    dragging = true;
                    listener.onDragStart(this);
                }
                if (dragging) {
                    // The offset is measured from the previous event, not from the down point. For
                    // example, with lastY at 500 and the finger now at 520, the listener gets 20.
                    listener.onDragMove(this, y - lastY);
                }
                // lastY is updated before the drag starts as well, so the first reported move is
                // only the last step and not the whole distance from the down point.
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    listener.onDragRelease(this);
                } else {
                    // A release that never passed the slop counts as a tap.
                    listener.onSingleTap(this);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture ends any drag but never counts as a tap.
                if (dragging) {
                    listener.onDragRelease(this);
                }
                break;
        }
        // Every event is consumed, so the rest of the gesture keeps arriving here.
        return true;
    }
}
