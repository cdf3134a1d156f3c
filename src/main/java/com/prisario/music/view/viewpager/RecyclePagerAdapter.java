package com.prisario.music.view.viewpager;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager adapter that works with item holders the way a RecyclerView adapter does: holders of
 * pages that leave the pager are kept and bound again for the next page, and after
 * notifyDataSetChanged a live page is rebound in place when hasChanged says so.
 */
public abstract class RecyclePagerAdapter extends BasePagerAdapter {

    public static class ItemHolder {
        public final View itemView;
        private int position;

        public ItemHolder(View itemView) {
            this.itemView = itemView;
        }

        /**
         * The page this holder shows.
         */
        public int getPosition() {
            return position;
        }
    }

    private final List<ItemHolder> holders = new ArrayList<>();
    private final List<ItemHolder> recycled = new ArrayList<>();

    public abstract int getItemCount();

    public abstract ItemHolder createItemHolder(int viewType);

    public abstract void bindItem(ItemHolder holder);

    /**
     * Whether a live page no longer shows the data now at its position.
     */
    public boolean hasChanged(ItemHolder holder) {
        return false;
    }

    /**
     * The holders of the pages that are live in the pager now.
     */
    public List<ItemHolder> getItemHolders() {
        return holders;
    }

    @Override
    public int getCount() {
        return getItemCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ItemHolder holder = recycled.isEmpty() ? createItemHolder(0) : recycled.remove(recycled.size() - 1);
        holder.position = position;
        bindItem(holder);
        container.addView(holder.itemView);
        holders.add(holder);
        return holder;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ItemHolder holder = (ItemHolder) object;
        container.removeView(holder.itemView);
        holders.remove(holder);
        recycled.add(holder);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((ItemHolder) object).itemView == view;
    }

    @Override
    public int getItemPosition(Object object) {
        ItemHolder holder = (ItemHolder) object;
        if (holder.position >= getCount()) {
            return POSITION_NONE;
        }
        if (hasChanged(holder)) {
            bindItem(holder);
        }
        return POSITION_UNCHANGED;
    }
}
