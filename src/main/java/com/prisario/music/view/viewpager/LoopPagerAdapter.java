package com.prisario.music.view.viewpager;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter of a LoopViewPager whose pages are built from view holders. getCount is the number
 * of real pages; LoopViewPager repeats them. One position can be live in two holders at once (the
 * same page on both sides of the loop), so holders are never shared between pages. Holders of
 * pages that leave are bound again for new pages, and after notifyDataSetChanged a live page is
 * rebound in place when isItemChanged says so.
 */
public abstract class LoopPagerAdapter extends BasePagerAdapter {

    public static class ViewHolder {
        public final View itemView;
        private int position;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /**
         * The real page this holder shows (0 to getCount() - 1).
         */
        public int getPosition() {
            return position;
        }
    }

    private final List<ViewHolder> holders = new ArrayList<>();
    private final List<ViewHolder> recycled = new ArrayList<>();

    public abstract ViewHolder onCreateViewHolder(int viewType);

    public abstract void onBindViewHolder(ViewHolder holder);

    /**
     * Whether a live page no longer shows the data now at its position.
     */
    public boolean isItemChanged(ViewHolder holder) {
        return false;
    }

    /**
     * The holders of the pages that are live in the pager now.
     */
    public List<ViewHolder> getViewHolders() {
        return holders;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewHolder holder = recycled.isEmpty() ? onCreateViewHolder(0) : recycled.remove(recycled.size() - 1);
        holder.position = position;
        onBindViewHolder(holder);
        container.addView(holder.itemView);
        holders.add(holder);
        return holder;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ViewHolder holder = (ViewHolder) object;
        container.removeView(holder.itemView);
        holders.remove(holder);
        recycled.add(holder);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((ViewHolder) object).itemView == view;
    }

    @Override
    public int getItemPosition(Object object) {
        ViewHolder holder = (ViewHolder) object;
        if (holder.position >= getCount()) {
            return POSITION_NONE;
        }
        if (isItemChanged(holder)) {
            onBindViewHolder(holder);
        }
        return POSITION_UNCHANGED;
    }
}
