package toast;

import android.view.Gravity;

/**
 * Where a styled toast shows: a Gravity value and a vertical offset in pixels from that edge.
 */
public class ToastPosition {
    private int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    private int offsetY;

    public ToastPosition setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public ToastPosition setOffsetY(int offsetY) {
        this.offsetY = offsetY;
        return this;
    }

    public int getGravity() {
        return gravity;
    }

    public int getOffsetY() {
        return offsetY;
    }
}
