/*
 * Builds the option bar of the multi-select edit screen and carries out the chosen action on the
 * selected tracks. bindItems builds an option list that depends on the edited set's id and binds
 * one option to each child of the container, sending taps to handleOperation. Overflow options
 * from index 5 on open in a popup that calls back through onItemClick into the same method.
 * handleOperation reads the activity's current selection, copies or deduplicates it through
 * collectMusics, then hands it to the player controller, a confirmation dialog, the database or a
 * sharing helper.
 */
package ui.equalizer;

import app.core.AudioController;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mp3player.theme.music.player.R;

import util.ToastUtil;

import app.settings2.AppUtils;

import listener.ItemClickListener;

import menu.OptionItem;

import app.music.popup.ListItemPopup;
import app.dialog.CommonDialog;
import app.music.action.ActionParams;

import data.AsyncRunner;
import data.MusicDatabase;

import dialog.AppDialog;

import progress.ProgressDialogs;

public class MusicEditMenu implements ItemClickListener{
    private final MusicSet musicSet;
    private final ViewGroup container;
    private final ActivityEdit activity;
    private List items;

    public MusicEditMenu(ActivityEdit activityEdit, MusicSet musicSet, ViewGroup container) {
        this.activity = activityEdit;
        this.musicSet = musicSet;
        this.container = container;
    }

    /**
     * The id decides the options. Set 1 gets five entries and no "more" entry. Set -9 and every
     * other set get "more" at index 4, followed by the overflow entries that the popup shows.
     * Other sets get "remove from list" instead of "delete" for ids -11, -2 and any positive id.
     */
    private List buildMenuItems() {
        List list = new ArrayList();
        if (musicSet.getId() == 1) {
            list.add(OptionItem.create(R.string.operation_play).setIcon(R.drawable.vector_edit_play));
            list.add(OptionItem.create(R.string.add_to).setIcon(R.drawable.vector_editor_add));
            list.add(OptionItem.create(R.string.operation_enqueue).setIcon(R.drawable.vector_editor_enqueue));
            list.add(OptionItem.create(R.string.remove).setIcon(R.drawable.vector_editor_remove));
            list.add(OptionItem.create(R.string.share).setIcon(R.drawable.vector_editor_share));
        } else if (musicSet.getId() == -9) {
            list.add(OptionItem.create(R.string.play_next_2).setIcon(R.drawable.vector_editor_play_next));
            list.add(OptionItem.create(R.string.add_to).setIcon(R.drawable.vector_editor_add));
            list.add(OptionItem.create(R.string.remove).setIcon(R.drawable.vector_editor_remove));
            list.add(OptionItem.create(R.string.add_to_favourite_2).setIcon(R.drawable.vector_editor_favorite));
            list.add(OptionItem.create(R.string.more).setIcon(R.drawable.vector_more));
            list.add(OptionItem.create(R.string.hide_music));
            list.add(OptionItem.create(R.string.delete));
        } else {
            list.add(OptionItem.create(R.string.operation_play).setIcon(R.drawable.vector_edit_play));
            list.add(OptionItem.create(R.string.add_to).setIcon(R.drawable.vector_editor_add));
            list.add(OptionItem.create(R.string.operation_enqueue).setIcon(R.drawable.vector_editor_enqueue));
            list.add(OptionItem.create(R.string.add_to_favourite_2).setIcon(R.drawable.vector_editor_favorite));
            list.add(OptionItem.create(R.string.more).setIcon(R.drawable.vector_more));
            if (musicSet.getId() == -11 || musicSet.getId() == -2 || musicSet.getId() > 0) {
                list.add(OptionItem.create(R.string.remove_from_list));
            }else {
                list.add(OptionItem.create(R.string.delete));
            }
            list.add(OptionItem.create(R.string.hide_music));
            list.add(OptionItem.create(R.string.share));
        }
        return list;
    }

    /**
     * Only set -9 gets copies. With isCopy each copy keeps its queue id and duplicates stay.
     * Without it, copies that a HashSet treats as equal are kept once. For other sets the selected
     * objects themselves are returned in the set's iteration order.
     */
    private List collectMusics(Set<Music> selected, boolean isCopy) {
        List musics = new ArrayList();
        if (musicSet.getId() == -9) {
            if (isCopy) {
                for (Music music : selected) {
                    Music clone = music.copy();
                    clone.setQueueId(music.getQueueId());
                    musics.add(clone);
                }
            } else {
                Set<Music> hashSet = new HashSet();
                for (Music music : selected) {
                    Music clone = music.copy();
                    if (hashSet.add(clone)) {
                        musics.add(clone);
                    }
                }
            }
            return musics;
        }
        musics.addAll(selected);
        return musics;
    }

    public void handleOperation(OptionItem optionItem, View anchorView, int position) {
        int title = optionItem.getTitle();
        // Handled before the selection check, so the overflow popup opens even with nothing
        // selected.
        if (title == R.string.more) {
            new ListItemPopup(activity, items.subList(5, items.size()), this).show(anchorView);
            return;
        }
        Set<Music> selected = activity.getSelectedMusics();
        // Every branch below relies on a non-empty selection, for example musics.get(0) when
        // sharing a single track.
        if(selected.isEmpty()) {
            ToastUtil.show(activity, R.string.select_musics_empty);
            return;
        }
        if (title == R.string.remove_from_list || title == R.string.remove) {
            // In set -9 the copies keep their queue ids and the tracks are removed from the list
            // directly. Other sets go through a confirmation dialog of type 2 that also receives
            // the set.
            if (musicSet.getId() == -9) {
                List<Music> musics = collectMusics(selected, true);
                AudioController.getInstance().removeMusicsInList(musics);
                return;
            }
            List<Music> musics = collectMusics(selected, false);
            CommonDialog.newInstance(2, new ActionParams().setMusicList(musics).setMusicSet(musicSet)).show(activity.getSupportFragmentManager(), null);
        } else if (title == R.string.delete) {
            List<Music> musics = collectMusics(selected, false);
            CommonDialog.newInstance(1, new ActionParams().setMusicList(musics)).show(activity.getSupportFragmentManager(), null);
        } else if (title == R.string.share) {
            List<Music> musics = collectMusics(selected, false);
            if (musics.size() > 1) {
                AppUtils.shareMusics(activity, musics);
            } else {
                AppUtils.shareMusic(activity, musics.get(0));
            }
        } else if (title == R.string.hide_music) {
            List<Music> musics = collectMusics(selected, false);
            // The hide runs through AsyncRunner, marking the tracks hidden in the database before
            // removing them from the player controller.
            AsyncRunner.execute(() -> {
                MusicDatabase.getInstance().setHidden(musics, true);
                AudioController.getInstance().removeMusics(musics);
                ToastUtil.show(activity, R.string.hidden_folders_tips);
            });
        } else if (title == R.string.operation_play) {
            List<Music> musics = collectMusics(selected, true);
            // The toast count is taken from the collected list, which for set -9 keeps duplicate
            // selections.
            ToastUtil.showText(activity, activity.getString(R.string.edit_play_tips, musics.size()));
            AudioController.getInstance().setMusicListAt((List) musics, 0, 5);
        } else if (title == R.string.play_next_2) {
            List<Music> musics = collectMusics(selected, true);
            AudioController.getInstance().appendMusicsToNext((List) musics);
        } else if (title == R.string.add_to) {
            List<Music> musics = collectMusics(selected, false);
            ActivityPlaylistSelect.startForResult(activity, musics, 1);
        } else if (title == R.string.operation_enqueue) {
            List<Music> musics = collectMusics(selected, true);
            ToastUtil.showText(activity, activity.getString(R.string.enqueue_msg_count, musics.size()));
            AudioController.getInstance().appendMusics(musics);
        } else if (title == R.string.add_to_favourite_2) {
            final List<Music> list = collectMusics(selected, false);
            // The waiting dialog opened here is closed on the UI thread once the database insert
            // and the controller updates finish. A false result from addMusicsToSet shows the
            // "list contains music" message instead of success.
            ProgressDialogs.show(activity, activity.getString(R.string.common_waiting));
            AsyncRunner.execute(() -> {
                boolean success = MusicDatabase.getInstance().addMusicsToSet(list, 1);
                for (Music music : list) {
                    // The flag is set on the same objects passed to updateMusics, so the
                    // controller receives tracks already marked as favourites.
                    music.setFavorite(true);
                }
                AudioController.getInstance().updateMusics(list);
                AudioController.getInstance().notifyQueueChanged();
                activity.runOnUiThread(() -> {
                    ToastUtil.show(activity, success ? R.string.succeed : R.string.list_contains_music);
                    AppDialog.dismiss();
                });
            });
        }
    }

    /**
     * Receives the overflow popup's choices; the popup position is not used.
     */
    @Override
    public void onItemClick(Object object, View view, int position) {
        handleOperation((OptionItem) object, view, position);
    }

    /**
     * Child i of the container gets option i, so the container must not have more children than
     * the built list. Each child must hold an ImageView at index 0 and a TextView at index 1.
     */
    public void bindItems() {
        items = buildMenuItems();
        int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            ViewGroup child = (ViewGroup) container.getChildAt(i);
            OptionItem optionItem = (OptionItem) items.get(i);
            ((ImageView) child.getChildAt(0)).setImageResource(optionItem.getIcon());
            ((TextView) child.getChildAt(1)).setText(optionItem.getTitle(activity));
            // Each listener captures its own option, and 0 is passed as the position since
            // handleOperation does not use it.
            child.setOnClickListener((view) -> handleOperation(optionItem, view, 0));
        }
    }
}
