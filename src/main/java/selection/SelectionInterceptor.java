/*
 * Lets a caller veto a click-driven selection of the view at a given index.
 */
package selection;

import android.view.View;

public interface SelectionInterceptor {

    boolean shouldSelect(View view, int index);
}
