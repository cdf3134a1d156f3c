/*
 * Adds horizontal spacing around RecyclerView items: the first item gets edgeSpacing on its
 * leading side, the last gets it on its trailing side, and all other sides get innerSpacing. When
 * isRtl is true, left and right are swapped.
 */
package app.effect;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends
        RecyclerView.ItemDecoration {
    private final boolean isRtl;
    private final int edgeSpacing;
    private final int innerSpacing;

    public SpacingItemDecoration(int edgeSpacing, int innerSpacing, boolean isRtl) {
        this.edgeSpacing = edgeSpacing;
        this.innerSpacing = innerSpacing;
        this.isRtl = isRtl;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        // Without an adapter the last index is -2, which no adapter position matches, so no item
        // gets the trailing edge.
        int lastItemIndex = parent.getAdapter() != null ? parent.getAdapter().getItemCount() - 1 : -2;
        // In a one-item list only this branch runs, so the trailing side gets innerSpacing rather
        // than edgeSpacing.
        if (position == 0) {
            if (isRtl) {
                outRect.left = innerSpacing;
                outRect.right = edgeSpacing;
            } else {
                outRect.left = edgeSpacing;
                outRect.right = innerSpacing;
            }
        } else if (position == lastItemIndex) {
            if (isRtl) {
                outRect.left = edgeSpacing;
                outRect.right = innerSpacing;
            } else {
                outRect.left = innerSpacing;
                outRect.right = edgeSpacing;
            }
        } else {
            // Two neighbours each add innerSpacing, so the gap between them is twice that value;
            // an innerSpacing of 8 gives 16 pixels.
            outRect.right = (outRect.left = innerSpacing);
        }
    }
}
