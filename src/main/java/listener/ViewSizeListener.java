package listener;

import android.view.View;

/**
 * Told the new size of a view after it changed.
 */
public interface ViewSizeListener {
    void onViewSizeChanged(View view, int width, int height);
}
