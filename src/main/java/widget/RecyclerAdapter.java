package widget;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The adapter of a list that a FloatingActionButton follows (attachToRecyclerView); the button
 * hides and shows with the list's scrolling whatever the adapter.
 */
public abstract class RecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
}
