/*
 * Shows a small rounded, focusable popup laid out from popup_enable_equalizer below an anchor
 * view, filled with the color given at construction. When opened from a list, it first scrolls the
 * nearest scrollable ancestor to the top if the anchor sits above the screen. Otherwise it
 * dispatches an EnableEqualizerEvent through AudioController before showing.
 */
package app.music.popup;

import app.core.AudioController;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewParent;

import com.prisario.music.activity.base.BaseActivity;

import mp3player.theme.music.player.R;

import util.ResourceUtil;
import util.DensityUtil;
import util.ColorUtil;

import event.EnableEqualizerEvent;

import menu.DrawablePopupBase;

public class EnableEqualizerPopup extends DrawablePopupBase {

    private final int color;
    private final boolean fromList;

    public EnableEqualizerPopup(BaseActivity activity, int color, boolean fromList) {
        super(activity, true);
        this.color = color;
        this.fromList = fromList;
    }

    @Override
    protected int getPopupAnimStyle() {
        return R.style.EditMorePopupAnim;
    }

    @Override
    protected Drawable createBackground() {
        // Rounded background with a 4dp corner radius, filled with the constructor's color.
        return ColorUtil.createRoundDrawable(DensityUtil.dp2px(activity, 4), color);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_enable_equalizer;
    }

    @Override
    protected boolean isOutsideTouchable() {
        return false;
    }

    @Override
    protected boolean isFocusable() {
        return true;
    }

    @Override
    protected void showAt(View anchor) {
        int[] location = new int[2];
        // A negative y here means the anchor's top has scrolled above the visible screen.
        anchor.getLocationOnScreen(location);
        if (fromList) {
            // Anchor is above the screen: scroll the nearest vertically scrollable parent back to the top
            if (location[1] < 0) {
                View scrollView = anchor;
                // Walks up the parents and scrolls the first one that can still scroll up. The
                // walk ends with no scroll at a non-View parent.
                while (true) {
                    ViewParent parent = scrollView.getParent();
                    if (!(parent instanceof View)) {
                        break;
                    }
                    scrollView = (View) parent;
                    // canScrollVertically(-1) is true only while the view can still scroll up, so
                    // ancestors already at their top are skipped.
                    if (scrollView.canScrollVertically(-1)) {
                        scrollView.scrollTo(0, 0);
                        break;
                    }
                }
            }
        } else {
            // Only the non-list path dispatches the event; a list caller gets the scroll-back
            // instead.
            AudioController.getInstance().dispatchEvent(new EnableEqualizerEvent());
        }
        // Drops 8dp below the anchor; in right-to-left layouts the x offset is minus the anchor
        // width, shifting the popup left by that width.
        popupWindow.showAsDropDown(
                anchor, ResourceUtil.isRtl(activity) ? -anchor.getWidth() : 0,
                DensityUtil.dp2px(activity, 8));
    }
}
