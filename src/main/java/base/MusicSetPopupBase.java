package base;

import android.view.View;

import com.prisario.music.activity.base.BaseActivity;

import menu.ListPopup;

/**
 * The option menus of the library screens. They remember the view they were shown at, so a
 * sub-menu can open at the same place.
 */
public abstract class MusicSetPopupBase extends ListPopup {
    protected View anchorView;

    public MusicSetPopupBase(BaseActivity activity, boolean initNow) {
        super(activity, initNow);
    }

    @Override
    public void initPopup() {
        super.initPopup();
        popupWindow.setFocusable(isFocusable());
        popupWindow.setOutsideTouchable(isOutsideTouchable());
    }

    protected boolean isFocusable() {
        return true;
    }

    protected boolean isOutsideTouchable() {
        return true;
    }

    @Override
    public void show(View anchor) {
        anchorView = anchor;
        super.show(anchor);
    }
}
