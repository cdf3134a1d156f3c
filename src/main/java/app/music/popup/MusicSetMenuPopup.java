/*
 * Builds the context menu for a single music set, showing each action only when the set's id and
 * state allow it, then carries out the chosen action after dismissing. Actions that need songs
 * check getMusicCount first and show a list_is_empty toast otherwise. Playing next loads the set's
 * songs off the main thread and posts the append back to it. Dialog-based actions are shown
 * through the activity's support fragment manager.
 */
package app.music.popup;

import app.core.AudioController;

import android.text.TextUtils;
import android.widget.AdapterView;

import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.ActivityMusicSelect;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import mp3player.theme.music.player.R;

import app.dialog.CommonDialog;
import app.dialog.NewPlaylistDialog;
import app.dialog.MusicSetSortDialog;

import app.music.action.ActionParams;

import util.MainThreadExecutor;
import util.ToastUtil;

import data.AsyncRunner;
import data.MusicDatabase;

import app.settings2.ShortcutUtil;
import app.settings2.AppUtils;

import shortcut.ShortcutSupport;

import base.MusicSetPopupBase;
import menu.OptionItem;

public class MusicSetMenuPopup extends MusicSetPopupBase implements AdapterView.OnItemClickListener {

    private MusicSet musicSet;

    public MusicSetMenuPopup(BaseActivity activity, MusicSet set) {
        super(activity, false);
        this.musicSet = set;
        initPopup();
    }

    @Override
    protected List createItems() {
        List items = new ArrayList();
        // Select and sort share one test: the set must not be a system set and its id must not be
        // -6.
        if (!AppUtils.isSystemSet(musicSet) && musicSet.getId() != -6)
            items.add(OptionItem.create(R.string.select));
        // A set with id -1 gets neither play next nor the home-screen shortcut.
        boolean canPlay = musicSet.getId() != -1;
        if (canPlay)
            items.add(OptionItem.create(R.string.play_next));
        String name = AppUtils.getClearSetTitle(activity, this.musicSet);
        // The clear item only appears when getClearSetTitle returns a non-empty label; that label
        // replaces the item's text while its id stays R.string.clear.
        if (!TextUtils.isEmpty(name))
            items.add(OptionItem.create(R.string.clear).setText(name));
        if (!AppUtils.isSystemSet(musicSet) && musicSet.getId() != -6)
            items.add(OptionItem.createSubMenu(R.string.sort_by));
        // Rename is offered for ids -5, -4 and -8 and for any id above 1; add to list below is
        // offered for -5, -4, -8 and -6.
        if (this.musicSet.getId() == -5 || this.musicSet.getId() == -4 ||
                this.musicSet.getId() == -8 || this.musicSet.getId() > 1) {
            items.add(OptionItem.create(R.string.rename));
        }
        if (this.musicSet.getId() == -5 || this.musicSet.getId() == -4 ||
                this.musicSet.getId() == -8 ||
                this.musicSet.getId() == -6) {
            items.add(OptionItem.create(R.string.add_to_list));
        }
        if (canPlay && ShortcutSupport.isPinShortcutSupported(activity)) {
            items.add(OptionItem.create(R.string.add_to_home_screen));
        }
        // Only sets with an id above 1 can be deleted, the same bound that enables rename.
        if (musicSet.getId() > 1)
            items.add(OptionItem.create(R.string.list_delete));
        return items;
    }


    @Override
    protected void onItemSelected(OptionItem item) {
        dismiss();
        switch (item.getId()) {
            case R.string.play_next:
                // The database read runs on AsyncRunner and the append is posted to the main
                // thread, so the queue is only changed there.
                AsyncRunner.execute(new Runnable() {
                    @Override
                    public void run() {
                        final ArrayList musics = MusicDatabase.getInstance()
                                .getMusicsInSet(musicSet);
                        MainThreadExecutor.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                AudioController.getInstance()
                                        .appendMusicsToNext(musics);
                            }
                        });
                    }
                });
                break;
            case R.string.clear:
                if (musicSet != null && musicSet.getMusicCount() != 0) {
                    // Clearing opens CommonDialog with code 4 and the set in ActionParams;
                    // deleting below uses code 3 with the same params and no empty check.
                    CommonDialog.newInstance(4,
                            new ActionParams().setMusicSet(musicSet)).show(
                            ((BaseActivity) activity).getSupportFragmentManager(), null);
                } else
                    ToastUtil.show(activity, R.string.list_is_empty);
                break;
            case R.string.sort_by:
                MusicSetSortDialog.newInstance(musicSet).show(((BaseActivity) activity).getSupportFragmentManager(), null);
                break;
            case R.string.select:
                if (musicSet != null && musicSet.getMusicCount() != 0)
                    ActivityEdit.open(activity, musicSet, null, 0);
                else
                    ToastUtil.show(activity, R.string.list_is_empty);
                break;
            case R.string.list_delete:
                CommonDialog.newInstance(3,
                        new ActionParams().setMusicSet(musicSet)).show(
                        ((BaseActivity) activity).getSupportFragmentManager(), null);
                break;
            case R.string.add_to_list:
                if (musicSet != null && musicSet.getMusicCount() != 0) {
                    ActivityPlaylistSelect.startWithSet(activity, musicSet);
                } else {
                    ToastUtil.show(activity, R.string.list_is_empty);
                }
                break;
            case R.string.add_songs:
                ActivityMusicSelect.start(activity, musicSet);
                break;
            case R.string.add_to_home_screen:
                ShortcutUtil.addToHomeScreen(activity, musicSet);
                break;
            case R.string.rename:
                // Rename reuses NewPlaylistDialog in set mode with argument 1, as
                // MusicSetSharePopup does.
                NewPlaylistDialog.newInstanceForSet(this.musicSet, 1).show(((BaseActivity) activity).getSupportFragmentManager(), null);
                break;
            case R.string.shuffle_all:
                if (musicSet != null && musicSet.getMusicCount() != 0)
                    AudioController.getInstance().playMusicSet(musicSet, null);
                else
                    ToastUtil.show(activity, R.string.list_is_empty);
                break;
        }
    }
}
