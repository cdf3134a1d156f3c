/*
 * Forwards RecyclerView's three adapter callbacks one-to-one to abstract methods and keeps no
 * state of its own, so counts and positions are whatever the subclass reports.
 */
package recycler;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list adapter over BaseViewHolders whose subclasses give the count, the holders and the
 * binding through getItemCount2, onCreateItemHolder and onBindViewHolder2.
 */
public abstract class BaseAdapter2 extends RecyclerView.Adapter<BaseAdapter2.BaseViewHolder> {

    /**
     * Holds only the item view; subclasses can extend it to keep references to their own child
     * views.
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    public abstract int getItemCount2();

    public abstract BaseViewHolder onCreateItemHolder(ViewGroup parent, int viewType);

    public abstract void onBindViewHolder2(BaseViewHolder holder, int position);

    /**
     * RecyclerView bounds the positions it passes to binding by this count, so the subclass count
     * must match its data at each layout.
     */
    @Override
    public int getItemCount() {
        return getItemCount2();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        onBindViewHolder2(holder, position);
    }
}
