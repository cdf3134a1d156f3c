/*
 * Lets the user switch the current library page between list and grid layout. The check mark comes
 * from MusicPreferences.trackSortFlag for the view mode key given at construction. A choice is
 * passed as position 0 for list or 1 for grid to the LibraryFragment shown in the main activity.
 */
package app.music.popup;

import android.widget.AdapterView;

import com.prisario.base.activity.BActivity;
import com.prisario.music.activity.MainTestActivity;
import com.prisario.music.activity.base.BaseActivity;

import app.fragment2.LibraryFragment;

import java.util.ArrayList;
import java.util.List;

import mp3player.theme.music.player.R;

import app.settings2.MusicPreferences;

import base.MainFragment;
import base.MusicSetPopupBase;
import menu.OptionItem;

public class ViewModePopup extends MusicSetPopupBase implements AdapterView.OnItemClickListener {

    private int viewMode;

    public ViewModePopup(BaseActivity activity, int viewMode) {
        super(activity, false);
        this.viewMode = viewMode;
        initPopup();
    }

    private void setViewMode(int position) {
        BActivity fragmentActivity = activity;
        // Does nothing unless the activity is MainTestActivity and its current fragment is a
        // LibraryFragment; the choice is not written to preferences here.
        if (fragmentActivity instanceof MainTestActivity) {
            MainFragment fragment = ((MainTestActivity) fragmentActivity).getCurrentFragment();
            if (fragment instanceof LibraryFragment) {
                ((LibraryFragment) fragment).notifyChildPosition(position);
            }
        }
    }

    @Override
    protected List createItems() {
        ArrayList items = new ArrayList();
        // A stored flag of 0 checks list and 1 checks grid; any other value leaves both unchecked
        // under the title row.
        int selectPosition = MusicPreferences.getInstance().trackSortFlag(viewMode);
        items.add(OptionItem.createTitle(R.string.view_as));
        items.add(OptionItem.createChecked(R.string.view_as_list, selectPosition == 0));
        items.add(OptionItem.createChecked(R.string.view_as_grid, selectPosition == 1));
        return items;
    }


    @Override
    protected void onItemSelected(OptionItem item) {
        dismiss();
        switch (item.getId()) {
            case R.string.view_as_list:
                setViewMode(0);
                break;
            case R.string.view_as_grid:
                setViewMode(1);
                break;
        }
    }
}
