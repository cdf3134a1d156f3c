/*
 * Menu dialog of actions on a MusicSet: play, queue, rename, artwork, home-screen shortcut, share,
 * hide folder and delete. createMenuItems picks entries from the set's numeric id, and
 * onMenuItemClick dispatches on each entry's title string id, so both methods must use the same
 * string resources. The set arrives under "set" through readArguments. Track lists are loaded from
 * MusicDatabase on AsyncRunner and handed to AudioController on the main thread through
 * MainThreadExecutor. HideFolderRunnable reads musicSet and activity from this dialog through
 * package access.
 */
package app.dialog;

import app.core.AudioController;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;

import base.MenuAdapter.MenuItem2;
import base.BaseMenuDialog;

import java.util.ArrayList;
import java.util.List;

import mp3player.theme.music.player.R;

import util.MainThreadExecutor;
import util.ToastUtil;

import app.settings2.AccessChecker;
import app.settings2.AppUtils;
import app.settings2.MusicSetUtil;
import app.settings2.ShortcutUtil;

import app.music.action.ActionParams;

import data.AsyncRunner;
import data.MusicDatabase;

import shortcut.ShortcutSupport;

public class MusicSetOperationDialog extends BaseMenuDialog {

    /**
     * Package-visible so HideFolderRunnable can read it; set from the "set" argument in
     * readArguments.
     */
    MusicSet musicSet;

    /**
     * Passing null yields a fragment with no arguments bundle.
     */
    public static MusicSetOperationDialog newInstance(MusicSet musicSet) {
        MusicSetOperationDialog fragment = new MusicSetOperationDialog();
        if (musicSet != null) {
            Bundle args = new Bundle();
            args.putParcelable("set", musicSet);
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * Entries depend only on the set's id. For example, id 5 with pin support gets play, play
     * next, enqueue, list rename, artwork, home screen, share and list delete. Id 1 gets add-to,
     * home screen when pinning is supported, and share. Ids not matched below, such as 0 or -1,
     * get only the first three entries.
     */
    @Override
    protected List<MenuItem2> createMenuItems() {
        List<MenuItem2> list = new ArrayList<>();
        list.add(MenuItem2.create(R.string.operation_play, R.drawable.ic_menu_play));
        list.add(MenuItem2.create(R.string.play_next_2, R.drawable.ic_menu_next_play));
        list.add(MenuItem2.create(R.string.operation_enqueue, R.drawable.ic_menu_enqueue));

        if (musicSet.getId() > 1) {
            list.add(MenuItem2.create(R.string.list_rename, R.drawable.ic_menu_rename));
        }
        if (musicSet.getId() == -5 || musicSet.getId() == -6 ||
                musicSet.getId() == -4 || musicSet.getId() == -8 ||
                musicSet.getId() == -3 || musicSet.getId() == -2 ||
                musicSet.getId() == -11 || musicSet.getId() == 1) {
            list.add(MenuItem2.create(R.string.add_to, R.drawable.ic_menu_add));
        }

        if (musicSet.getId() == -5 || musicSet.getId() == -6 ||
                musicSet.getId() == -4 || musicSet.getId() == -8 ||
                musicSet.getId() > 1) {
            list.add(MenuItem2.create(R.string.dlg_manage_artwork, R.drawable.ic_menu_artwork));
        }

        // When pinned shortcuts are unsupported, this slot falls back by id: share for -6, rename
        // for -5, -4 and -8, add-to for ids above 1, and nothing for the rest. For -6 this is its
        // only share entry, because the share block below excludes -6.
        if (musicSet.getId() == -5 || musicSet.getId() == -3 ||
                musicSet.getId() == -2 || musicSet.getId() == -11 ||
                musicSet.getId() == -6 || musicSet.getId() == -4 ||
                musicSet.getId() == -8 || musicSet.getId() >= 1) {
            if (ShortcutSupport.isPinShortcutSupported(activity)) {
                list.add(MenuItem2.create(R.string.home_screen, R.drawable.ic_menu_home));
            } else if (musicSet.getId() == -6) {
                list.add(MenuItem2.create(R.string.share, R.drawable.ic_menu_share));
            } else if (musicSet.getId() == -5 || musicSet.getId() == -4 || musicSet.getId() == -8) {
                list.add(MenuItem2.create(R.string.rename, R.drawable.ic_menu_rename));
            } else if (musicSet.getId() > 1) {
                list.add(MenuItem2.create(R.string.add_to, R.drawable.ic_menu_add));
            }
        }

        // Hiding is offered only for id -6, the same id whose header opens sharing in bindHeader.
        if (musicSet.getId() == -6) {
            list.add(MenuItem2.create(R.string.dlg_hide_folder, R.drawable.ic_menu_hide_folder));
        }

        if (musicSet.getId() == -5 || musicSet.getId() == -4 ||
                musicSet.getId() == -8 || musicSet.getId() == -3 ||
                musicSet.getId() == -2 || musicSet.getId() == -11 ||
                musicSet.getId() > 0) {
            list.add(MenuItem2.create(R.string.share, R.drawable.ic_menu_share));
        }

        // List delete covers ids above 1, and the plain delete below covers -5, -6, -4 and -8.
        // Both open CommonDialog with 3.
        if (musicSet.getId() > 1) {
            list.add(MenuItem2.create(R.string.list_delete, R.drawable.ic_menu_delete));
        }

        if (musicSet.getId() == -5 || musicSet.getId() == -6 ||
                musicSet.getId() == -4 || musicSet.getId() == -8) {
            list.add(MenuItem2.create(R.string.delete, R.drawable.ic_menu_delete));
        }

        return list;
    }

    /**
     * Closes the menu before acting, then dispatches on the entry's title id. Any title created in
     * createMenuItems needs a case here; a title without one falls to default and does nothing.
     */
    @Override
    protected void onMenuItemClick(MenuItem2 item) {
        dismiss();
        switch (item.getTitleId()) {
            case R.string.add_to:
                // Playlist selection starts only when AccessChecker allows it and the set reports
                // at least one track.
                if (AccessChecker.isAllowed()) {
                    if (musicSet.getMusicCount() == 0) {
                        ToastUtil.show(activity, R.string.list_is_empty);
                    } else {
                        ActivityPlaylistSelect.startWithSet(activity, musicSet);
                    }
                }
                break;

            // Opens the same CommonDialog as list_delete, but through the activity's fragment
            // manager instead of getHostFragmentManager.
            case R.string.delete:
                CommonDialog.newInstance(3, new ActionParams().setMusicSet(musicSet)).show(((BaseActivity) activity).getSupportFragmentManager(), null);
                break;

            case R.string.dlg_hide_folder:
                // The database update and queue removal run through AsyncRunner; see
                // HideFolderRunnable.
                AsyncRunner.execute(new HideFolderRunnable(this));
                break;

            case R.string.dlg_manage_artwork:
                ArtworkManageDialog.newInstance(ArtworkRequest.create(musicSet))
                        .show(((BaseActivity) activity).getSupportFragmentManager(), null);
                break;

            case R.string.home_screen:
                ShortcutUtil.addToHomeScreen(activity, musicSet);
                break;

            case R.string.list_delete:
                CommonDialog.newInstance(3, new ActionParams().setMusicSet(musicSet)).show(getHostFragmentManager(), null);
                break;

            // Both rename titles open NewPlaylistDialog for this set with 1.
            case R.string.list_rename:
            case R.string.rename:
                NewPlaylistDialog.newInstanceForSet(musicSet, 1).show(getHostFragmentManager(), null);
                break;

            // Enqueue, play and play next share one pattern: fetch the set's tracks through
            // AsyncRunner, stop with a toast when none are found, otherwise post the
            // AudioController call to the main thread. They differ only in the call: appendMusics,
            // setMusicList from index 0, or appendMusicsToNext.
            case R.string.operation_enqueue:
                AsyncRunner.execute(new Runnable() {
                    @Override
                    public void run() {
                        final ArrayList musics = MusicDatabase.getInstance().getMusicsInSet(musicSet);
                        if (musics.isEmpty()) {
                            ToastUtil.show(activity, R.string.list_is_empty);
                            return;
                        }
                        MainThreadExecutor.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                AudioController.getInstance().appendMusics(musics);
                            }
                        });
                    }
                });
                break;

            case R.string.operation_play:
                AsyncRunner.execute(new Runnable() {
                    @Override
                    public void run() {
                        final ArrayList musics = MusicDatabase.getInstance().getMusicsInSet(musicSet);
                        if (musics.isEmpty()) {
                            ToastUtil.show(activity, R.string.list_is_empty);
                            return;
                        }
                        MainThreadExecutor.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                AudioController.getInstance().setMusicList(musics, 0);
                            }
                        });
                    }
                });
                break;

            case R.string.play_next_2:
                AsyncRunner.execute(new Runnable() {
                    @Override
                    public void run() {
                        final ArrayList musics = MusicDatabase.getInstance().getMusicsInSet(musicSet);
                        if (musics.isEmpty()) {
                            ToastUtil.show(activity, R.string.list_is_empty);
                            return;
                        }
                        MainThreadExecutor.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                AudioController.getInstance().appendMusicsToNext(musics);
                            }
                        });
                    }
                });
                break;

            case R.string.share:
                shareMusicSet();
                break;

            default:
                break;
        }
    }

    @Override
    public void readArguments(Bundle arguments) {
        // The bundle key must match the one written in newInstance.
        musicSet = arguments.getParcelable("set");
    }

    /**
     * For id -6, the title and icon both share the set; for artist or album sets they open the tag
     * editor; other sets get no click handling here. Each handler dismisses the menu before
     * acting.
     */
    @Override
    protected void bindHeader(View headerView, TextView titleText, ImageView iconView) {
        titleText.setText(MusicSetUtil.getTitle(musicSet));
        if (musicSet.getId() == -6) {
            iconView.setImageResource(R.drawable.ic_menu_share_2);
            iconView.setVisibility(View.VISIBLE);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    shareMusicSet();
                }
            };
            titleText.setOnClickListener(listener);
            iconView.setOnClickListener(listener);
        } else if (MusicSetUtil.isArtistOrAlbumSet(musicSet)) {
            iconView.setImageResource(R.drawable.ic_menu_edit_tags);
            iconView.setVisibility(View.VISIBLE);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    ActivityEditTags.open(activity, musicSet);
                }
            };
            titleText.setOnClickListener(listener);
            iconView.setOnClickListener(listener);
        }
    }

    /**
     * Loads the set's tracks on the calling thread and shares all of them, or shows the empty-list
     * toast when none are found.
     */
    private void shareMusicSet() {
        ArrayList musics = MusicDatabase.getInstance().getMusicsInSet(musicSet);
        if (musics.isEmpty()) {
            ToastUtil.show(activity, R.string.list_is_empty);
        } else {
            AppUtils.shareMusics(activity, musics);
        }
    }
}
