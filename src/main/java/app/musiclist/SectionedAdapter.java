/*
 * Maps a RecyclerView's flat positions onto sections, where each section is a header row followed
 * by getChildCount child rows. Subclasses supply the counts and create and bind the holders. This
 * class works out the item count, the view types and each position's pair of section and child
 * index, and caches them in a SparseArray keyed by position. clearCache or refresh must be called
 * whenever section or child counts change, or the old mappings keep being returned.
 */
package app.musiclist;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class SectionedAdapter extends RecyclerView.Adapter {

    /**
     * Values are int[2] arrays holding section and child index; key -10 holds the total item count
     * in slot 0 and cannot clash with a real position.
     */
    private final SparseArray cache = new SparseArray();

    /**
     * Walks the sections and adds up header-plus-children sizes; index -1 marks a header. Example:
     * with 2 and 3 children, position 0 is header 0, positions 1 and 2 are its children, position
     * 3 is header 1, and position 4 gives {1, 0}.
     */
    protected int[] getPositionInfo(int position) {
        int[] info = (int[]) cache.get(position);
        if (info == null) {
            info = new int[2];
            int count = 0;
            int section = 0;
            int index = 0;
            int html = getSectionCount();
            for (int i = 0; i < html; i++) {
                if (position == count) {
                    section = i;
                    index = -1;
                    break;
                }
                int tmp = getChildCount(i);
                int childIndex = position - count - 1;
                if (childIndex < tmp) {
                    section = i;
                    index = childIndex;
                    break;
                }
                count = count + tmp + 1;
            }
            info[0] = section;
            info[1] = index;
            cache.put(position, info);
        }
        return info;
    }

    /**
     * Returns the position of the section's header, which is the header and child rows of all
     * earlier sections added up; in the example above, section 1 gives 3.
     */
    protected int getFlatOffset(int section) {
        int offset = 0;
        int html = getSectionCount();
        for (int i = 0; i < html; i++) {
            if (i < section) {
                int a = getChildCount(i);
                offset = offset + a + 1;
            }
        }

        return offset;
    }

    protected void clearCache() {
        cache.clear();
    }

    @Override
    public int getItemCount() {
        // The total is one header per section plus the children of expanded sections; sections
        // with 2 and 3 children, both expanded, give 2 + 5 = 7.
        int[] info = (int[]) cache.get(-10);
        if (info == null) {
            int count = 0;
            int i = getSectionCount();
            for (int ab = 0; ab < i; ab++) {
                count = count + getChildCount(ab);
            }
            info = new int[2];
            info[0] = i + count;
            cache.put(-10, info);
        }
        return info[0];
    }

    @Override
    public int getItemViewType(int position) {
        int[] info = getPositionInfo(position);
        // 1 marks a header and 2 a child; onCreateViewHolder uses the same codes.
        return info[1] == -1 ? 1 : 2;
    }

    public void refresh() {
        // Drops every cached mapping before the full change notice, so the new counts are used
        // when positions are worked out again.
        clearCache();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int[] info = getPositionInfo(position);
        if (viewHolder.getItemViewType() == 1) {
            // Binding without payloads passes null, which the subclass treats as a full bind.
            bindSectionHeader(viewHolder, info[0], null);
        } else {
            bindChildViewHolder(viewHolder, info[0], info[1], null);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == 1) {
            return createSectionHeaderViewHolder(viewGroup);
        } else {
            return createChildViewHolder(viewGroup);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewsHolder, int position, List payloads) {
        int[] info = getPositionInfo(position);
        if (viewsHolder.getItemViewType() == 1) {
            bindSectionHeader(viewsHolder, info[0], payloads);
        } else {
            bindChildViewHolder(viewsHolder, info[0], info[1], payloads);
        }
    }

    public abstract int getChildCount(int section);

    public abstract int getSectionCount();

    public abstract RecyclerView.ViewHolder createSectionHeaderViewHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder createChildViewHolder(ViewGroup parent);

    public abstract void bindSectionHeader(RecyclerView.ViewHolder viewHolder, int section, List payloads);

    public abstract void bindChildViewHolder(RecyclerView.ViewHolder viewHolder, int section, int childIndex, List payloads);
}
