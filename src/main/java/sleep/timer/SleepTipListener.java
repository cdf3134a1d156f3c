/*
 * Callback that shows the user the sleep timer's remaining milliseconds.
 */
package sleep.timer;

import android.content.Context;

public interface SleepTipListener {
    void showTip(Context context, long millis);
}
