/*
 * Watches raw touch events and shows an EnableEqualizerPopup when the user taps a registered view
 * while the anchor SelectBox is unselected. A tap counts only when it starts inside a registered
 * view and outside the toolbar, and ends within the system touch slop of where it started. The
 * popup uses the colour override or the theme accent. onTouchEvent never consumes events, so
 * normal dispatch continues.
 */
package ui.equalizer;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import app.music.popup.EnableEqualizerPopup;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.SelectBox;

import java.util.ArrayList;
import java.util.List;

import app.theme.ThemeManager;

import mp3player.theme.music.player.R;

public class OutsideTouchDetector {

    private final BaseActivity activity;
    private final List<View> ignoredViews;
    private SelectBox anchor;
    /**
     * dismissOnTap is passed unchanged to each popup.
     */
    private boolean enabled = true, dismissOnTap = true, pressedInside;
    private float downX, downY;
    /**
     * Zero means no override, so the theme accent is used.
     */
    private int colorOverride;
    private View toolbarView;
    private final float touchSlop;

    public OutsideTouchDetector(BaseActivity activity) {
        this.activity = activity;
        ignoredViews = new ArrayList<>();
        // Scaled to the device density; used as the largest finger travel that still counts as a
        // tap.
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }

    private boolean isInsideIgnoredViews(float x, float y) {
        int[] loc = new int[2];
        for (View view : ignoredViews) {
            view.getLocationOnScreen(loc);
            // Screen-space bounds are inclusive on all edges and are compared against raw event
            // coordinates.
            int l = loc[0], r = l + view.getWidth(), t = loc[1], b = t + view.getHeight();
            if (x >= l && x <= r && y >= t && y <= b)
                return true;
        }
        return false;
    }

    private boolean isInsideToolbar(float x, float y) {
        View view = this.toolbarView;
        // When no toolbar view is set, the activity's toolbar is looked up again on every call.
        if (view == null && activity != null)
            view = activity.findViewById(R.id.toolbar);
        if (view != null) {
            int[] loc = new int[2];
            view.getLocationOnScreen(loc);
            int l = loc[0], r = l + view.getWidth(), t = loc[1], b = t + view.getHeight();
            if (x >= l && x <= r && y >= t && y <= b)
                return true;
        }
        return false;
    }

    public void addIgnoredViews(View... views) {
        for (View view : views)
            ignoredViews.add(view);
    }

    public void clearIgnoredViews() {
        ignoredViews.clear();
    }

    // Shows the enable popup when a tap on a registered view happens while the anchor is unselected
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled || anchor == null)
            return false;
        if (anchor.isSelected())
            return false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getRawX();
            downY = event.getRawY();
            // The toolbar takes precedence: a press there never counts, even where a registered
            // view overlaps it.
            pressedInside = isInsideToolbar(downX, downY) ? false : isInsideIgnoredViews(downX, downY);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (pressedInside) {
                float moveX = event.getRawX() - downX;
                float moveY = event.getRawY() - downY;
                // For example, down at (100, 200) and up at (103, 204) is a move of 5 px, which
                // counts as a tap when the slop is at least 5.
                if ((float) Math.sqrt(moveX * moveX + moveY * moveY) <= touchSlop) {
                    int color = colorOverride == 0 ? ThemeManager.getInstance().getCurrentTheme().getAccentColor() : colorOverride;
                    new EnableEqualizerPopup(activity, color, dismissOnTap).show(anchor);
                }
            }
        }
        // Always false, so the event continues to the views under it.
        return false;
    }

    public void setColorOverride(int override) {
        this.colorOverride = override;
    }

    /**
     * Until an anchor is set, onTouchEvent does nothing.
     */
    public void setAnchor(SelectBox anchor) {
        this.anchor = anchor;
    }
}
