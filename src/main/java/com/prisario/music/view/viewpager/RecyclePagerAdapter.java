package com.prisario.music.view.viewpager;

import android.view.View;

import java.util.List;

/**
 * A pager adapter that works with item holders the way a RecyclerView adapter does: holders of
 * pages that leave the pager are kept and bound again for the next page, and after
 * notifyDataSetChanged a live page is rebound in place when hasChanged says so. The holder work is
 * LoopPagerAdapter's; this gives it the names its callers use.
 */
public abstract class RecyclePagerAdapter extends LoopPagerAdapter {

    public static class ItemHolder extends LoopPagerAdapter.ViewHolder {
        public ItemHolder(View itemView) {
            super(itemView);
        }
    }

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
        return (List) getViewHolders();
    }

    @Override
    public int getCount() {
        return getItemCount();
    }

    @Override
    public ViewHolder onCreateViewHolder(int viewType) {
        return createItemHolder(viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder) {
        bindItem((ItemHolder) holder);
    }

    @Override
    public boolean isItemChanged(ViewHolder holder) {
        return hasChanged((ItemHolder) holder);
    }
}
