/*
 * Shows a caller-supplied list of option items in a popup placed above an anchor, and forwards the
 * tapped item to an ItemClickListener after dismissing.
 */
package app.music.popup;

import android.view.Gravity;
import android.view.View;

import com.prisario.music.activity.base.BaseActivity;

import java.util.List;

import mp3player.theme.music.player.R;

import util.DensityUtil;
import util.ListUtils;
import util.ResourceUtil;

import menu.ListPopup;
import menu.OptionItem;
import listener.ItemClickListener;

public class ListItemPopup extends ListPopup {

    private final List items;
    private final ItemClickListener listener;

    public ListItemPopup(BaseActivity activity, List item, ItemClickListener listener) {
        super(activity, false);
        this.items = item;
        this.listener = listener;
        initPopup();
    }

    @Override
    protected List createItems() {
        return items;
    }

    @Override
    protected void onItemSelected(OptionItem item) {
        dismiss();
        // The listener receives the item with a null view and position 0, so it must identify the
        // choice from the item itself.
        listener.onItemClick(item, null, 0);
    }

    @Override
    protected int getPopupAnimStyle() {
        return R.style.EditMorePopupAnim;
    }

    @Override
    protected int getGravity() {
        // Pins to the right edge, or the left in right-to-left layouts, measured from the top.
        return (ResourceUtil.isRtl(activity) ? Gravity.LEFT : Gravity.RIGHT)
                | Gravity.TOP;
    }

    // Places the popup above the anchor, one 48dp row per item
    @Override
    protected int[] getLocation(View anchorView) {
        // With 3 items at 2px per dp this is 96 * 3 + 10 = 298px. x is reset to 0 because the
        // gravity supplies the horizontal edge.
        int height = DensityUtil.dp2px(activity, 48) * ListUtils.size(items) + 10;
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        location[0] = 0;
        location[1] -= height;
        return location;
    }
}
