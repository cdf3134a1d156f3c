package callback;

import android.content.Context;

import operation.ListItemView;

/**
 * Told each item's result while a batch operation (MusicDeleteHelper) works through its list.
 * Subclasses record the result for the item's data and call super first.
 */
public abstract class ItemOperationCallback {

    public void onItemResult(Context context, ListItemView itemView, boolean success) {
    }
}
