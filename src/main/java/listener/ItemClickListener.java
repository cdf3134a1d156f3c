package listener;

import android.view.View;

/**
 * Told which item of a list or grid was tapped: the item, its view and its position.
 */
public interface ItemClickListener {
    void onItemClick(Object item, View view, int position);
}
