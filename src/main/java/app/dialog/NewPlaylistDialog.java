/*
 * Creates a playlist or renames a music set through a single name field, with the integer target
 * argument choosing the mode: 1 renames the set passed in, 2 creates a playlist and adds the
 * passed list to it, and 0 creates a playlist and passes it on for selection. The factories put
 * target and the set in the argument Bundle, but the list goes through ArgumentStore under a fixed
 * key. onCreateView reads that key back and onSaveInstanceState puts it there again. onClick
 * checks the name, changes the database, dispatches a ReloadEvent and dismisses.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;

import app.core.AudioController;
import app.core.PlayQueue;

import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import app.base.BaseDialog2;

import app.event.MusicSetChangedEvent;
import app.event.ReloadEvent;

import java.util.ArrayList;
import java.util.List;

import theme.ThemeColors;

import mp3player.theme.music.player.R;

import util.ArgumentStore;
import util.EditTextUtil;
import app.util.KeyboardUtils;
import util.ToastUtil;

import data.MusicDatabase;

public class NewPlaylistDialog extends BaseDialog2 implements View.OnClickListener {
    /**
     * The factory, onCreateView and onSaveInstanceState all use this key to store and fetch the
     * list in ArgumentStore.
     */
    private static final String FLAG_PLAY_LIST_NAME = "DialogNewPlayList";
    private EditText nameEdit;
    /**
     * Holds 0 (create and select), 1 (rename musicSet) or 2 (create and add playlistNames). It is
     * read in onCreateView and defaults to 0 when no value is stored.
     */
    private int target;
    /**
     * Set only when the arguments carry a "set" parcelable, which only newInstanceForSet does, and
     * only for target 1. Both the rename branch of onCreateView and the rename branch of onClick
     * use it.
     */
    private MusicSet musicSet;
    /**
     * Raw list that target 2 hands to addMusicsToSet as the items to add to the new playlist.
     */
    private List playlistNames;

    /**
     * The list goes into ArgumentStore and not into the Bundle; only target is stored in the
     * Bundle.
     */
    public static NewPlaylistDialog newInstanceWithNames(List playlistNames, int target) {
        NewPlaylistDialog playlistDialog = new NewPlaylistDialog();
        Bundle bundle = new Bundle();
        ArgumentStore.put(FLAG_PLAY_LIST_NAME, playlistNames);
        bundle.putInt("target", target);
        playlistDialog.setArguments(bundle);
        return playlistDialog;
    }

    /**
     * Stores no list, so it suits targets that do not add items to the new playlist.
     */
    public static NewPlaylistDialog newInstanceForTarget(int target) {
        NewPlaylistDialog playlistDialog = new NewPlaylistDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("target", target);
        playlistDialog.setArguments(bundle);
        return playlistDialog;
    }

    /**
     * For any target except 1, the set's music is loaded from the database and passed on as the
     * list, and the set itself is not kept. Only a rename stores the set as a parcelable.
     */
    public static NewPlaylistDialog newInstanceForSet(MusicSet musicSet, int target) {
        if (target != 1)
            return newInstanceWithNames(MusicDatabase.getInstance().getMusicsInSet(musicSet), target);
        NewPlaylistDialog playlistDialog = new NewPlaylistDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("target", target);
        bundle.putParcelable("set", musicSet);
        playlistDialog.setArguments(bundle);
        return playlistDialog;
    }

    @Override
    protected int getDialogType() {
        return 37;
    }

    @Override
    public boolean applyTheme(ThemeColors color, Object viewType, View view) {
        // Colors the edit text tagged "dialogEditText" from the theme's text and accent colors and
        // returns true. Every other tag goes to the base implementation.
        if ("dialogEditText".equals(viewType)) {
            EditTextUtil.applyColors((EditText) view, color.getTextColor(), color.getAccentColor());
            return true;
        }
        return super.applyTheme(color, viewType, view);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.dialog_button_cancel) {
            dismiss();
        } else if (id == R.id.dialog_button_ok) {
            String listName = EditTextUtil.getText(nameEdit, false);
            // On an empty name or a name that containsPlaylist reports as taken, the method shows
            // a toast and returns early, so the dialog stays open for another try.
            if (TextUtils.isEmpty(listName)) {
                ToastUtil.show(activity, R.string.equalizer_edit_input_error);
                return;
            }
            if (MusicDatabase.getInstance().containsPlaylist(listName)) {
                ToastUtil.show(activity, R.string.name_exist);
                return;
            }
            if (1 == target) {
                // The copy is taken before the rename so it keeps the old name and id. The
                // renamers below match on that old name, and the event gets it as the old value.
                MusicSet set = new MusicSet();
                set.copyFrom(musicSet);
                // The database row is renamed first and the in-memory set after it. From here on,
                // musicSet carries the new name.
                MusicDatabase.getInstance().renameMusicSet(musicSet, listName);
                musicSet.setName(listName);
                ToastUtil.show(activity, R.string.rename_success);
                // The set id picks which Music field is matched: -5 albums, -4 artists, -8 genres.
                // Only values exactly equal to the old name are replaced. Other ids rename just
                // the set.
                if (set.getId() == -5) {
                    // The second argument is null, so nothing is called back when the update
                    // finishes.
                    AudioController.getInstance().updateMusicWithCallback(new MusicAlbumRenamer(set.getName(), listName), null);
                } else if (set.getId() == -4) {
                    AudioController.getInstance().updateMusicWithCallback(new MusicArtistRenamer(set.getName(), listName), null);
                } else if (set.getId() == -8) {
                    AudioController.getInstance().updateMusicWithCallback((item, index) -> { if (!set.getName().equals(((Music) item).getGenre())) return false; ((Music) item).setGenre(listName); return true; }, null);
                }
                // The event carries the copy from before the rename and the renamed set, so
                // listeners get both the old and the new state.
                AudioController.getInstance().dispatchEvent(new MusicSetChangedEvent(set, musicSet));
            } else {
                // Every target other than 1 inserts a playlist first. A target that is neither 0
                // nor 2 just leaves that new playlist empty.
                MusicSet set = MusicDatabase.getInstance().insertPlaylist(listName);
                if (2 == target) {
                    // A false result shows the list_contains_music message in place of the success
                    // toast, but the new playlist is kept either way.
                    boolean succeed = MusicDatabase.getInstance().addMusicsToSet(playlistNames, set.getId());
                    ToastUtil.show(activity, succeed ? R.string.succeed : R.string.list_contains_music);
                } else if (target == 0) {
                    // The keyboard is hidden before handing off to the next screen.
                    KeyboardUtils.hideKeyboard(nameEdit, activity);
                    if (activity instanceof ActivityPlaylistSelect) {
                        ((ActivityPlaylistSelect) activity).selectPlaylist(set);
                    } else {
                        // Waits 100 ms and then asks the host for the launcher under 100. If the
                        // host returns null, nothing is launched.
                        view.postDelayed(() -> {
                            ActivityResultLauncher launcher = ((BaseActivity) activity).getResultLauncher(100);
                            if (launcher != null)
                                launcher.launch(set);
                        }, 100);
                    }
                }
            }
            // Reached on every path that passed validation, for both rename and create. Listeners
            // are told to reload and then the dialog closes.
            AudioController.getInstance().dispatchEvent(new ReloadEvent());
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments, target stays 0 and musicSet stays null.
        if (getArguments() != null) {
            target = getArguments().getInt("target", 0);
            musicSet = getArguments().getParcelable("set");
        }

        playlistNames = (List) ArgumentStore.get(FLAG_PLAY_LIST_NAME, true);
        View contentView = inflater.inflate(R.layout.dialog_new_playlist, null);
        contentView.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        contentView.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        nameEdit = contentView.findViewById(R.id.new_playlist_edittext);
        // Names are capped at 120 characters.
        EditTextUtil.setMaxLength(nameEdit, 120);
        KeyboardUtils.showKeyboard(nameEdit, activity);

        if (1 == target) {
            ((TextView) contentView.findViewById(R.id.new_playlist_title)).setText(R.string.list_rename);
            nameEdit.setText(musicSet.getName());
        } else {
            // Collects the names of existing playlists so the suggested default name does not
            // clash with any of them.
            List musicSets = MusicDatabase.getInstance().getPlaylists(true);
            List musicSetNames = new ArrayList(musicSets.size());

            for (MusicSet set : (List<MusicSet>) musicSets) {
                musicSetNames.add(set.getName());
            }

            String playlistName = ((BaseActivity) activity).getString(R.string.new_list) + " ";

            // first free "<name> N" suffix, starting at 1
            int index = 1;
            for (; musicSetNames.contains(playlistName + index); ++index) {
            }

            // Example: if "X 1" and "X 2" exist, the loop stops at 3 and suggests "X 3". If only
            // "X 2" exists, it suggests "X 1".
            playlistName = playlistName + index;
            nameEdit.setText(playlistName);
        }
        // Clears focus on the activity's content view from a posted runnable, so it runs after
        // onCreateView has returned.
        ViewGroup container1 = ((BaseActivity) activity).findViewById(android.R.id.content);
        container1.post(new Runnable() {
            @Override
            public void run() {
                container1.clearFocus();
            }
        });
        return contentView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The keyboard opened in onCreateView is hidden on every dismiss, whatever the path.
        KeyboardUtils.hideKeyboard(nameEdit, activity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Puts the list back under the key so that onCreateView in the recreated dialog can read
        // it again.
        ArgumentStore.put(FLAG_PLAY_LIST_NAME, playlistNames);
    }

    /**
     * Filter that renames every Music whose title equals oldName. test returns true only for items
     * it changed; the artist and album renamers below work the same way on their own field.
     */
    private static class MusicTitleRenamer implements PlayQueue.IndexFilter {

        private final String oldName;
        private final String newName;

        @Override
        public boolean test(Object item, int index) {
            return updateTitle((Music) item, index);
        }

        public boolean updateTitle(Music item, int index) {
            if (this.oldName.equals(item.getTitle())) {
                item.setTitle(this.newName);
                return true;
            }
            return false;
        }

        private MusicTitleRenamer(String oldName, String newName) {
            this.oldName = oldName;
            this.newName = newName;
        }
    }

    private static class MusicArtistRenamer implements PlayQueue.IndexFilter {

        private final String oldName;
        private final String newName;

        @Override
        public boolean test(Object item, int index) {
            return updateArtist((Music) item, index);
        }

        public boolean updateArtist(Music item, int index) {
            if (this.oldName.equals(item.getArtist())) {
                item.setArtist(this.newName);
                return true;
            }
            return false;
        }

        private MusicArtistRenamer(String oldName, String newName) {
            this.oldName = oldName;
            this.newName = newName;
        }
    }

    private static class MusicAlbumRenamer implements PlayQueue.IndexFilter {

        private final String oldName;
        private final String newName;

        @Override
        public boolean test(Object item, int index) {
            return updateAlbum((Music) item, index);
        }

        public boolean updateAlbum(Music item, int index) {
            if (this.oldName.equals(item.getAlbum())) {
                item.setAlbum(this.newName);
                return true;
            }
            return false;
        }

        private MusicAlbumRenamer(String oldName, String newName) {
            this.oldName = oldName;
            this.newName = newName;
        }
    }
}
