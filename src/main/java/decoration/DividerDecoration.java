/*
 * Draws a solid line below each list row except the last, indented from the start edge and
 * mirrored for right-to-left layouts. getItemOffsets reserves size pixels under each such row and
 * onDraw paints a rectangle of that height into the gap, so both must skip the same rows. Builder
 * collects the colour, thickness and indent, and build creates the decoration from them.
 */
package decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A line of one colour under every row of a vertical list but the last, indented from the start
 * edge. Built with Builder (ThemeViewStyler's "TAG_RECYCLER_DIVIDER").
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int size;
    private final int marginStart;

    private DividerDecoration(int color, int size, int marginStart) {
        paint.setColor(color);
        this.size = size;
        this.marginStart = marginStart;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A row at NO_POSITION gets no gap, the same rule onDraw uses to skip it.
        boolean last = position == RecyclerView.NO_POSITION || position == state.getItemCount() - 1;
        outRect.set(0, 0, 0, last ? 0 : size);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        boolean rtl = parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        // The indent goes on the left in left-to-right layouts and on the right otherwise. For a
        // 1080px list with no padding and marginStart 48, left-to-right draws from 48 to 1080 and
        // right-to-left from 0 to 1032.
        int left = parent.getPaddingLeft() + (rtl ? 0 : marginStart);
        int right = parent.getWidth() - parent.getPaddingRight() - (rtl ? marginStart : 0);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position == state.getItemCount() - 1) {
                continue;
            }
            // Adding translationY keeps the line under the row while an animation moves it.
            int top = child.getBottom() + Math.round(child.getTranslationY());
            canvas.drawRect(left, top, right, top + size, paint);
        }
    }

    public static class Builder {
        private int color;
        /**
         * The line defaults to 1px. color stays 0, which is fully transparent, unless setColor is
         * called.
         */
        private int size = 1;
        private int marginStart;

        public Builder(Context context) {
        }

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        /** Thickness in pixels. */
        public Builder setSize(int size) {
            this.size = size;
            return this;
        }

        /** Indent from the start edge in pixels. */
        public Builder setMarginStart(int marginStart) {
            this.marginStart = marginStart;
            return this;
        }

        public DividerDecoration build() {
            return new DividerDecoration(color, size, marginStart);
        }
    }
}
