/*
 * Default selection callback, mapping the selected state onto the view's own selected flag.
 */
package selection;

import android.view.View;

public class ViewSelectedSetter implements SelectionStateCallback {
    @Override
    public void onSelectionChanged(View view, boolean isSelected) {
        view.setSelected(isSelected);
    }
}
