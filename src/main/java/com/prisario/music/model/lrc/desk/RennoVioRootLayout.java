/*
 * Watches keys and touches at the root of the desktop lyric window and reports Back, or a touch
 * outside the window, through onDragCancel. Without a listener, Back and all other keys take the
 * normal path. Touches outside the window are dropped whether or not a listener is set.
 */
package com.prisario.music.model.lrc.desk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Root of the desktop lyric window. While the controls show, the window takes every touch and the
 * keys, so a touch outside it or Back is reported to close them.
 */
public class RennoVioRootLayout extends FrameLayout {

    public interface ActionListener {
        void onDragCancel(View view);
    }

    private ActionListener listener;

    public RennoVioRootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnActionListener(ActionListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is consumed on both press and release while a listener is set. The listener is
        // called only on release, so one press gives one call.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && listener != null) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                listener.onDragCancel(this);
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The coordinates are relative to this view, so any point beyond its bounds counts as
        // outside.
        boolean outside = event.getX() < 0 || event.getY() < 0 || event.getX() > getWidth() || event.getY() > getHeight();
        if (event.getActionMasked() == MotionEvent.ACTION_OUTSIDE
                || (event.getActionMasked() == MotionEvent.ACTION_DOWN && outside)) {
            if (listener != null) {
                listener.onDragCancel(this);
            }
            // Returning false leaves the touch unconsumed, and a false on ACTION_DOWN means the
            // rest of that gesture is not delivered here.
            return false;
        }
        return super.dispatchTouchEvent(event);
    }
}
