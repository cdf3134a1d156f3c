/*
 * Builds an options menu for a music set list whose items depend on the set type given at
 * construction, and routes each choice to the matching screen, popup, dialog or playback call. The
 * music list passed in is only handed to the multi-select screen.
 */
package app.music.popup;

import app.core.AudioController;

import android.widget.AdapterView;

import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import mp3player.theme.music.player.R;

import app.dialog.SortMenuDialog;

import app.settings2.MusicSetUtil;

import base.MusicSetPopupBase;
import menu.OptionItem;

public class MusicSetEditPopup extends MusicSetPopupBase implements AdapterView.OnItemClickListener {

    private int type;
    private List musics;

    public MusicSetEditPopup(BaseActivity activity, int type, List musics) {
        super(activity, false);
        this.type = type;
        this.musics = musics;
        initPopup();
    }

    @Override
    protected List createItems() {
        List items = new ArrayList();
        items.add(OptionItem.create(R.string.select));
        // Types -5, -4 and -8 get shuffle, view mode and sort; type -6 gets shuffle and sort but
        // no view mode; any other type gets only select.
        if (type == -5 || type == -4 || type == -8) {
            items.add(OptionItem.create(R.string.shuffle_all));
            items.add(OptionItem.createSubMenu(R.string.view_as));
            items.add(OptionItem.createSubMenu(R.string.sort_by));
        } else if (type == -6) {
            items.add(OptionItem.create(R.string.shuffle_all));
            items.add(OptionItem.createSubMenu(R.string.sort_by));
        }
        return items;
    }

    @Override
    protected void onItemSelected(OptionItem item) {
        dismiss();
        switch (item.getId()) {
            case R.string.select:
                ActivityMusicSetEdit.start(activity, type, musics, null, 0);
                break;
            case R.string.view_as:
                // Opens the view-mode popup at the same anchor this one used, with the set type as
                // its view mode key.
                ViewModePopup popup = new ViewModePopup((BaseActivity) activity, type);
                popup.show(anchorView);
                break;
            case R.string.sort_by:
                SortMenuDialog.newInstance(type).show(((BaseActivity) activity).getSupportFragmentManager(), null);
                break;
            case R.string.shuffle_all:
                // Shuffle builds a fresh set from MusicSetUtil.createTracksSet rather than from
                // the music list held here, whatever the type.
                MusicSet set = MusicSetUtil.createTracksSet(activity);
                AudioController.getInstance().playMusicSet(set, null);
                break;
        }
    }
}
