/*
 * Base for bottom-sheet sort menus. It adds a sort title header unless showTitle is cleared, uses
 * 44dp rows, and builds options that carry the single-select menu icon.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import app.base.BaseBottomDialog;

import mp3player.theme.music.player.R;

import util.DensityUtil;

public abstract class BottomSortDialog extends BaseBottomDialog {
    /**
     * addSortTitle reads this flag, so a subclass must clear it before the header is built to
     * leave the title out.
     */
    protected boolean showTitle = true;

    @Override
    protected void addSortTitle(LayoutInflater inflater, LinearLayout linearLayout) {
        // The base step runs first, so anything it adds comes before the sort title.
        super.addSortTitle(inflater, linearLayout);
        if (showTitle)
            inflater.inflate(R.layout.dialog_bottom_sort_title, linearLayout, true);
    }

    @Override
    protected int getItemHeight(Context context) {
        return DensityUtil.dp2px(context, 44f);
    }

    protected static class SortOption extends BottomOption {
        /**
         * Shorthand for create with no vip drawable.
         */
        public static SortOption forIndex(int index) {
            return create(index, false);
        }

        public static SortOption create(int textIndex, boolean vipDrawable) {
            SortOption option = new SortOption();
            option.textIndex = textIndex;
            option.vipDrawable = vipDrawable;
            option.iconRes = R.drawable.b_vector_menu_single_selector;
            return option;
        }
    }
}
