package listener;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that lets one tap through and drops the taps that follow it too closely, so a
 * double tap does not run the action twice.
 */
public abstract class SingleClickListener implements View.OnClickListener {
    private static final long MIN_INTERVAL = 500;
    // Starts one interval back, so the very first tap always passes.
    private long lastClickTime = -MIN_INTERVAL;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onSingleClick(v);
    }

    protected abstract void onSingleClick(View v);
}
