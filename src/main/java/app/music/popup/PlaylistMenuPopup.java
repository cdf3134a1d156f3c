/*
 * Shows the menu for the playlist overview with four fixed actions: multi-select, backup, restore
 * and deleting empty playlists. The playlist list passed in is only used by the multi-select
 * screen. Deleting empty playlists scans the database off the main thread, removes each returned
 * playlist with id above 1 and no songs, and reports the outcome with a toast.
 */
package app.music.popup;

import app.core.AudioController;

import android.widget.AdapterView;

import com.prisario.music.activity.ActivityPlaylistEdit;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import mp3player.theme.music.player.R;

import app.dialog.RecoveryListDialog;
import app.dialog.NewPlaylistDialog;

import util.ToastUtil;

import app.backup.BackupManager;

import data.AsyncRunner;
import data.MusicDatabase;

import base.MusicSetPopupBase;
import menu.OptionItem;

public class PlaylistMenuPopup extends MusicSetPopupBase implements AdapterView.OnItemClickListener {

    private List playlists;

    public PlaylistMenuPopup(BaseActivity activity, List playlists) {
        super(activity, true);
        this.playlists = playlists;
    }

    @Override
    protected List createItems() {
        List items = new ArrayList();
        items.add(OptionItem.create(R.string.select));
        items.add(OptionItem.create(R.string.list_backup));
        items.add(OptionItem.create(R.string.list_recovery));
        items.add(OptionItem.create(R.string.list_delete_empty));
        return items;
    }


    @Override
    protected void onItemSelected(OptionItem item) {
        dismiss();
        switch (item.getId()) {
            case R.string.select:
                // Hands the playlists given at construction to the edit screen, not a fresh
                // database read.
                ActivityPlaylistEdit.start(activity, playlists);
                break;
            case R.string.new_list:
                NewPlaylistDialog.newInstanceForTarget(0).show(((BaseActivity) activity).getSupportFragmentManager(), null);
                break;
            case R.string.list_backup:
                BackupManager.getInstance().backup();
                break;
            case R.string.list_recovery:
                RecoveryListDialog.newInstance().show(((BaseActivity) activity)
                        .getSupportFragmentManager(), null);
                break;
            case R.string.list_delete_empty:
                AsyncRunner.execute(new Runnable() {
                    @Override
                    public void run() {
                        MusicDatabase mMusicDatabase = MusicDatabase
                                .getInstance();
                        boolean hasDelete = false;
                        // The result of getPlaylists(false) is cast to ArrayList<MusicSet>, so
                        // that call has to return that type.
                        ArrayList<MusicSet> sets = (ArrayList<MusicSet>) mMusicDatabase
                                .getPlaylists(false);
                        for (MusicSet set : sets) {
                            // Playlists with an id of 1 or below are never deleted even when
                            // empty; each match is deleted on its own and sets the flag.
                            if (set.getId() > 1
                                    && set.getMusicCount() == 0) {
                                MusicDatabase.getInstance()
                                        .deleteMusicSet(set);
                                hasDelete = true;
                            }
                        }
                        // notifyQueueChanged runs only after at least one deletion; when no
                        // playlist matched, the list_delete_empty_failed toast is shown instead.
                        if (hasDelete) {
                            ToastUtil.show(activity, R.string.delete_success);
                            AudioController.getInstance().notifyQueueChanged();
                        } else {
                            ToastUtil.show(activity, R.string.list_delete_empty_failed);
                        }
                    }
                });
                break;
        }
    }

    @Override
    protected boolean isOutsideTouchable() {
        return false;
    }

    @Override
    protected boolean isFocusable() {
        return false;
    }
}
