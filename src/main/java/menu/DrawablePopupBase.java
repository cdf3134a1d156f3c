package menu;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.prisario.music.activity.base.BaseActivity;

/**
 * A popup that shows a layout on a background drawable, dropped below its anchor by default.
 * Subclasses give the layout and the background and may change how it shows.
 */
public abstract class DrawablePopupBase {
    protected final BaseActivity activity;
    protected PopupWindow popupWindow;
    private final boolean dismissOnTap;

    /**
     * dismissOnTap: a tap on the popup closes it.
     */
    public DrawablePopupBase(BaseActivity activity, boolean dismissOnTap) {
        this.activity = activity;
        this.dismissOnTap = dismissOnTap;
    }

    /**
     * Builds the popup on first use, after the subclass's own fields are set.
     */
    public void show(View anchor) {
        if (activity.isFinishing() || anchor.getWindowToken() == null) {
            return;
        }
        if (popupWindow == null) {
            View content = activity.getLayoutInflater().inflate(getLayoutId(), null);
            content.setBackground(createBackground());
            if (dismissOnTap) {
                content.setOnClickListener(v -> dismiss());
            }
            popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, isFocusable());
            // The window's own background is clear; the content draws the background.
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            popupWindow.setOutsideTouchable(isOutsideTouchable());
            int animStyle = getPopupAnimStyle();
            if (animStyle != 0) {
                popupWindow.setAnimationStyle(animStyle);
            }
        }
        showAt(anchor);
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    protected abstract int getLayoutId();

    protected Drawable createBackground() {
        return null;
    }

    protected int getPopupAnimStyle() {
        return 0;
    }

    protected boolean isFocusable() {
        return false;
    }

    protected boolean isOutsideTouchable() {
        return true;
    }

    protected void showAt(View anchor) {
        popupWindow.showAsDropDown(anchor);
    }
}
