/*
 * Deletes songs after a confirmation dialog, either from disk or only from the library. The
 * targets come from ActionParams in this order of precedence: a single song, then a whole set
 * whose songs are loaded in the background, then a song list. Disk deletion is used when the
 * action was built with deleteDirectory or the dialog's extra option is selected; otherwise songs
 * are marked with status 0 in the database. Both paths end by removing the songs from
 * AudioController and telling the host activity, if it is one of three editor screens, that songs
 * were deleted.
 */
package app.music.action;

import app.core.AudioController;

import android.app.Activity;
import android.content.Context;

import com.prisario.music.activity.ActivityDuplicatedFinder;
import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.entity.Music;

import java.util.List;

import mp3player.theme.music.player.R;

import util.MainThreadExecutor;
import util.ListUtils;
import util.ToastUtil;

import deletion.MusicDeleteHelper;
import deletion.MusicItemData;

import callback.ItemOperationCallback;

import operation.ListItemView;
import fileop.FileOperation;

import data.AsyncRunner;
import data.MusicDatabase;

import app.dialog.CommonDialog;

public class DeleteAction extends MusicAction {

    /**
     * True makes every confirmed delete a disk delete and hides the dialog's extra option;
     * MusicAction.create sets it for set id -16.
     */
    private boolean deleteDirectory;

    public DeleteAction(ActionParams params, boolean deleteDirectory) {
        super(params);
        this.deleteDirectory = deleteDirectory;
    }

    /**
     * Each item result is written back to the database right away: status 2 after a successful
     * delete, 0 after a failed one.
     */
    private void deleteFromDisk(final Activity activity, final List<Music> musics) {
        MusicDeleteHelper.delete(musics, new ItemOperationCallback() {
            @Override
            public void onItemResult(Context context, ListItemView listItemView, boolean success) {
                super.onItemResult(context, listItemView, success);
                Music delMusic = ((MusicItemData) listItemView.getData()).getMusic();
                delMusic.setStatus(success ? 2 : 0);
                MusicDatabase.getInstance().updateMusic(delMusic);
            }
        }, new FileOperation.DeleteCallback() {
            @Override
            public void onResult(List list, int successCount) {
                ToastUtil.show(activity, R.string.delete_success);
                AudioController.getInstance().removeMusics(musics);
                if (activity instanceof ActivityEdit) {
                    ((ActivityEdit) activity).onMusicDeleted();
                } else if (activity instanceof ActivityMusicSetEdit) {
                    ((ActivityMusicSetEdit) activity).onMusicDeleted();
                } else if (activity instanceof ActivityDuplicatedFinder) {
                    ((ActivityDuplicatedFinder) activity).onMusicDeleted();
                }
            }
        });
    }

    private void removeFromLibrary(final Activity activity, final List<Music> musics) {
        showWaiting(activity);
        // Statuses are set on the main thread before the background write, so the same objects are
        // what updateMusicList persists and what the player removes.
        for (Music music : musics) {
            music.setStatus(0);
        }
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                MusicDatabase.getInstance().updateMusicList(musics);
                MainThreadExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // The toast, player removal and activity callback run on the main thread
                        // after the database write completes.
                        refreshMusic();
                        ToastUtil.show(activity, R.string.delete_success);
                        AudioController.getInstance().removeMusics(musics);
                        if (activity instanceof ActivityEdit) {
                            ((ActivityEdit) activity).onMusicDeleted();
                        } else if (activity instanceof ActivityMusicSetEdit) {
                            ((ActivityMusicSetEdit) activity).onMusicDeleted();
                        } else if (activity instanceof ActivityDuplicatedFinder) {
                            ((ActivityDuplicatedFinder) activity).onMusicDeleted();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void setupDialog(CommonDialog dialog) {
        Context context = dialog.getHostActivity();
        // A single song wins over a set, which wins over a list; a list of one song uses the same
        // per-file message as a single song.
        if (params.getMusic() != null) {
            dialog.setMessageText(context.getString(R.string.delete_file_tip, params.getMusic().getTitle()));
        } else if (params.getMusicSet() != null) {
            dialog.setMessageText(context.getString(R.string.dlg_delete_album_tip, params.getMusicSet().getName()));
        } else {
            List<Music> musicList = params.getMusicList();
            if (musicList.size() == 1) {
                dialog.setMessageText(dialog.getString(R.string.delete_file_tip, musicList.get(0).getTitle()));
            } else {
                dialog.setMessageText(dialog.getString(R.string.delete_x_songs, musicList.size()));
            }
        }
        if (!deleteDirectory) {
            dialog.setTitle(R.string.delete);
        } else {
            dialog.setTitle(R.string.directory_delete);
        }
        // The extra option, whose selection onConfirm reads, is shown only when disk deletion is
        // not already forced.
        if (!deleteDirectory) {
            dialog.setExtraVisible(true);
        }
        dialog.setOkText(R.string.delete);
    }

    @Override
    public void onCancel(CommonDialog dialog) {

    }

    @Override
    public void onConfirm(final CommonDialog dialog) {
        dialog.dismiss();
        // An extra list stops the action here, after the dialog has closed.
        if (params.getExtraList() != null) {
            return;
        }
        // Read before any background work so the choice is fixed at the moment of confirmation.
        final boolean isDeleteDisk = deleteDirectory || dialog.getDeleteSelect().isSelected();
        List<Music> musicList = null;
        if (params.getMusic() != null) {
            musicList = ListUtils.asList(params.getMusic());
        } else if (params.getMusicSet() != null) {
            // the set's songs are loaded in the background first
            AsyncRunner.execute(() -> {
                final List<Music> list = MusicDatabase.getInstance().getMusicsInSet(params.getMusicSet());
                MainThreadExecutor.getInstance().post(() -> {
                    if (isDeleteDisk) {
                        deleteFromDisk(dialog.getHostActivity(), list);
                    } else {
                        removeFromLibrary(dialog.getHostActivity(), list);
                    }
                });
            });
            // Returns early because the set's songs arrive asynchronously; the shared tail below
            // would otherwise see a null list.
            return;
        } else {
            musicList = params.getMusicList();
        }
        if (isDeleteDisk) {
            deleteFromDisk(dialog.getHostActivity(), musicList);
        } else {
            removeFromLibrary(dialog.getHostActivity(), musicList);
        }
    }
}
