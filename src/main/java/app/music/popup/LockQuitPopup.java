/*
 * Offers two actions in a popup: open the lock-screen dialog or quit the app. Each item's id is
 * its string resource, and onItemSelected switches on that id after dismissing.
 */
package app.music.popup;

import com.prisario.music.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import mp3player.theme.music.player.R;

import app.settings2.AdManager;
import common.AppExiter;
import lockscreen.LockScreenClock;

import menu.ListPopup;
import menu.OptionItem;

public class LockQuitPopup extends ListPopup {

    public LockQuitPopup(BaseActivity activity) {
        super(activity, true);
    }

    @Override
    protected List createItems() {
        List items = new ArrayList(2);
        items.add(OptionItem.create(R.string.lock_dialog_title));
        items.add(OptionItem.create(R.string.adv_quit));
        return items;
    }

    @Override
    protected void onItemSelected(OptionItem item) {
        dismiss();
        switch (item.getId()) {
            case R.string.adv_quit:
                // Quit goes through AdManager.showProDialog with the app exit passed as the
                // callback, so when the exit happens depends on that dialog.
                AdManager.showProDialog(activity, new Runnable() {
                    @Override
                    public void run() {
                        new AppExiter().exit();
                    }
                });
                break;
            case R.string.lock_dialog_title:
                LockScreenClock.showLockDialog(activity);
                break;
        }
    }
}
