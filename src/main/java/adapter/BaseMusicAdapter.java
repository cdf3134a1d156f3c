package adapter;

import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import listener.ItemClickListener;

/**
 * A list adapter over dataList whose rows are BaseMusicHolders: a row is bound with its item, a
 * tap on it (or on any view the holder sends to onClick) goes to the item click listener, and
 * refresh redraws only the check state of the rows.
 */
public abstract class BaseMusicAdapter extends BaseRecyclerAdapter {
    // The payload of a rebind that only updates the check (selection) state.
    private static final Object PAYLOAD_CHECK_STATE = "checkState";

    protected LayoutInflater inflater;
    protected List dataList;
    private ItemClickListener itemClickListener;

    public BaseMusicAdapter() {
    }

    public BaseMusicAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public void setItems(List items) {
        dataList = items;
        notifyDataSetChanged();
    }

    public List getItems() {
        return dataList;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Redraws the check state of every row.
     */
    public void refresh() {
        notifyItemRangeChanged(0, getItemCount(), PAYLOAD_CHECK_STATE);
    }

    /**
     * Redraws the check state of one row.
     */
    public void onItemChanged(int position) {
        if (position >= 0 && position < getItemCount()) {
            notifyItemChanged(position, PAYLOAD_CHECK_STATE);
        }
    }

    @Override
    public int getItemCount() {
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BaseMusicHolder) {
            BaseMusicHolder musicHolder = (BaseMusicHolder) holder;
            musicHolder.item = dataList.get(position);
            musicHolder.bind(musicHolder.item);
            musicHolder.updateCheckState();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (holder instanceof BaseMusicHolder && payloads.contains(PAYLOAD_CHECK_STATE)) {
            ((BaseMusicHolder) holder).updateCheckState();
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof BaseMusicHolder) {
            ((BaseMusicHolder) holder).clear();
        }
    }

    public abstract static class BaseMusicHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final BaseMusicAdapter adapter;
        /**
         * The item this row shows, set before bind.
         */
        public Object item;

        public BaseMusicHolder(BaseMusicAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
            itemView.setOnClickListener(this);
        }

        public BaseMusicAdapter getAdapter() {
            return adapter;
        }

        public abstract void bind(Object item);

        /**
         * Shows whether the item is selected; rows without a check state do nothing.
         */
        public void updateCheckState() {
        }

        /**
         * Lets go of what the row holds (e.g. an image load) when it is recycled.
         */
        public void clear() {
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (adapter.itemClickListener != null && position != RecyclerView.NO_POSITION) {
                adapter.itemClickListener.onItemClick(item, v, position);
            }
        }
    }
}
