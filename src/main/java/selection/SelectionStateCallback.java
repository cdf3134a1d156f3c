/*
 * Receives each item's selected or unselected state whenever a selector refreshes its views.
 */
package selection;

import android.view.View;

public interface SelectionStateCallback {

    void onSelectionChanged(View view, boolean isSelected);
}
