/*
 * Robolectric tests that drive the song menu, the set menu and the pick, edit and main screens
 * through their real views. They then check the outcome in MusicDatabase, the AudioController play
 * queue, storage or system services. setUp runs before each test and installs and scans three
 * tracks, so every test starts with Alpha, Beta and Gamma in the default set. Tests open a screen,
 * wait until a row is drawn, and click through the private helpers, which find dialogs and menu
 * entries by their shown text. Outcomes are polled with waitFor, so a change that lands after the
 * click returns still passes.
 */
package data;

import static data.MediaStoreFixture.clickListEntry;
import static data.MediaStoreFixture.findText;
import static data.MediaStoreFixture.click;
import static data.MediaStoreFixture.dialog;
import static data.MediaStoreFixture.idle;
import static data.MediaStoreFixture.names;
import static data.MediaStoreFixture.next;
import static data.MediaStoreFixture.row;
import static data.MediaStoreFixture.songList;
import static data.MediaStoreFixture.titles;
import static data.MediaStoreFixture.titlesOf;
import static data.MediaStoreFixture.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.AppOpsManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.format.Formatter;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.ActivityMusicSelect;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.ActivityShortcutLauncher;
import com.prisario.music.activity.MainTestActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.scan.MusicScanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import app.core.AudioController;
import app.dialog.CommonDialog;
import app.dialog.MusicDetailDialog;
import app.dialog.MusicMenuDialog;
import app.dialog.MusicSetOperationDialog;
import app.dialog.NewPlaylistDialog;
import app.dialog.SortMenuDialog;
import app.fragment2.MusicSetListFragment;
import app.fragment2.PlayerFragment;
import app.settings2.MusicPreferences;
import mp3player.theme.music.player.R;
import recycler.DragCallback;

/**
 * The song and set menus, driven from the screen that opens them: a playlist's song list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class MenuJobsTest {
    /**
     * The application under test, used for strings, system services and intents.
     */
    private Application app;
    /**
     * The database singleton, taken in setUp only after the scan has filled it.
     */
    private MusicDatabase db;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // setGide(false) is applied before every test, so each test starts from the same setting.
        MusicPreferences.getInstance().setGide(false);
        // Every media source the shadow player meets reports a 10000 ms duration and no prepare
        // delay, so playing from the queue never blocks on real media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        MediaStoreFixture.installThreeTracks();
        // The scan must report 3, matching the three tracks the fixture installs; otherwise the
        // fixed titles used by every test would not hold.
        assertEquals(3, new MusicScanner(app).scan(null));
        db = MusicDatabase.getInstance();
    }

    /**
     * Creates a playlist holding the library songs whose titles are listed. Songs are added in the
     * default set's order, not in the argument order. Titles that match nothing are skipped, so
     * playlist("Other") yields an empty list.
     */
    private MusicSet playlist(String name, String... titles) {
        MusicSet set = db.insertPlaylist(name);
        List<Music> musics = new ArrayList<>();
        for (Music music : db.getMusicsInSet(MusicSet.getDefault())) {
            if (Arrays.asList(titles).contains(music.getTitle())) musics.add(music);
        }
        db.addMusicsToSet(musics, set.getId());
        // Stores the "custom" sort style for the new set's id, so its screen uses that style
        // rather than a default one.
        MusicPreferences.getInstance().setSortStyle(set.getId(), "custom", false);
        return set;
    }

    @Test
    public void playNextAndAddToQueue() throws Exception {
        // Tapping Alpha in a one-song playlist makes the queue exactly [Alpha], a known start for
        // the menu checks that follow.
        ActivityAlbumMusic one = open(playlist("One", "Alpha"));
        RecyclerView oneList = songList(one);
        waitFor(() -> row(oneList, "Alpha") != null);
        click(row(oneList, "Alpha"));
        waitFor(() -> queueTitles().equals(Arrays.asList("Alpha")));

        ActivityAlbumMusic mix = open(playlist("Mix", "Alpha", "Beta", "Gamma"));
        RecyclerView songs = songList(mix);
        waitFor(() -> row(songs, "Gamma") != null);
        // Play next puts Gamma right after the playing Alpha, giving [Alpha, Gamma]. Enqueue then
        // appends Beta, giving [Alpha, Gamma, Beta].
        songMenu(mix, songs, "Gamma", R.string.play_next_2);
        waitFor(() -> queueTitles().equals(Arrays.asList("Alpha", "Gamma")));
        songMenu(mix, songs, "Beta", R.string.operation_enqueue);
        waitFor(() -> queueTitles().equals(Arrays.asList("Alpha", "Gamma", "Beta")));
    }

    @Test
    public void favouriteAndRemoveFromAPlaylist() throws Exception {
        MusicSet mix = playlist("Mix", "Alpha", "Beta", "Gamma");
        ActivityAlbumMusic screen = open(mix);
        RecyclerView songs = songList(screen);
        waitFor(() -> row(songs, "Beta") != null);

        // The row's menu icon opens the MusicMenuDialog; its title icon is then clicked directly,
        // since it has no text entry to search for.
        click(row(songs, "Beta").findViewById(R.id.music_item_menu));
        MusicMenuDialog menu = dialog(screen, MusicMenuDialog.class);
        click(menu.getDialog().getWindow().getDecorView().findViewById(R.id.bottom_menu_title_icon));
        // Waits until the set with id 1 holds only Beta.
        waitFor(() -> titlesOf(db.getMusicsInSet(new MusicSet(1))).equals(Arrays.asList("Beta")));
        // The menu is dismissed and the looper idled before songMenu opens another dialog of the
        // same class.
        menu.dismiss();
        idle();

        songMenu(screen, songs, "Beta", R.string.remove);
        confirm(screen);
        // Both the database and the drawn list must lose Beta; the row check shows the screen
        // redrew after the removal.
        waitFor(() -> titlesOf(db.getMusicsInSet(mix)).equals(Arrays.asList("Alpha", "Gamma")));
        waitFor(() -> row(songs, "Beta") == null);
    }

    @Test
    public void deleteASongFromTheLibrary() throws Exception {
        ActivityAlbumMusic screen = open(MusicSet.getDefault());
        RecyclerView songs = songList(screen);
        waitFor(() -> row(songs, "Beta") != null);
        // Delete from the default set, confirmed without the extra option, removes Beta from the
        // library's song list.
        songMenu(screen, songs, "Beta", R.string.delete);
        confirm(screen);
        waitFor(() -> titlesOf(db.getMusicsInSet(MusicSet.getDefault())).equals(Arrays.asList("Alpha", "Gamma")));
    }

    @Test
    public void addASongToAnExistingAndToANewPlaylist() throws Exception {
        MusicSet mix = playlist("Mix", "Alpha");
        ActivityAlbumMusic screen = open(mix);
        RecyclerView songs = songList(screen);
        waitFor(() -> row(songs, "Alpha") != null);
        // Other is created after the screen is open but before add_to, so the pick screen, built
        // later, lists it.
        MusicSet other = playlist("Other");
        songMenu(screen, songs, "Alpha", R.string.add_to);

        // next fetches the ActivityPlaylistSelect started by the menu entry.
        ActivityPlaylistSelect select = next(screen, ActivityPlaylistSelect.class);
        RecyclerView sets = (RecyclerView) select.findViewById(R.id.recyclerview);
        waitFor(() -> row(sets, "Other") != null);
        // A row is chosen first, then add_to_list applies the choice; the song lands only in
        // Other.
        click(row(sets, "Other"));
        click(select.findViewById(R.id.add_to_list));
        waitFor(() -> titlesOf(db.getMusicsInSet(other)).equals(Arrays.asList("Alpha")));

        // A new playlist made from the pick screen is selected there and gets the song.
        songMenu(screen, songs, "Alpha", R.string.add_to);
        select = next(screen, ActivityPlaylistSelect.class);
        RecyclerView picks = (RecyclerView) select.findViewById(R.id.recyclerview);
        waitFor(() -> row(picks, app.getString(R.string.new_list)) != null);
        click(row(picks, app.getString(R.string.new_list)));
        NewPlaylistDialog create = dialog(select, NewPlaylistDialog.class);
        // OK is pressed without typing, so the dialog keeps its offered name.
        click(create.getView().findViewById(R.id.dialog_button_ok));
        click(select.findViewById(R.id.add_to_list));
        // The expected name is the new_list string followed by " 1", the name the test expects for
        // the first list made this way.
        String name = app.getString(R.string.new_list) + " 1";
        // Returns true only once a playlist with that name exists and holds exactly [Alpha].
        // Before that the loop falls through to false and waitFor retries.
        waitFor(() -> {
            for (MusicSet set : db.getPlaylists(false)) {
                if (name.equals(set.getName())) return titlesOf(db.getMusicsInSet(set)).equals(Arrays.asList("Alpha"));
            }
            return false;
        });
    }

    @Test
    public void createRenameAndDeleteAPlaylist() throws Exception {
        ActivityAlbumMusic screen = open(MusicSet.getDefault());
        songList(screen);
        // Create: an empty name is refused, a name is kept.
        NewPlaylistDialog.newInstanceForTarget(3).show(screen.getSupportFragmentManager(), null);
        NewPlaylistDialog create = dialog(screen, NewPlaylistDialog.class);
        EditText name = (EditText) create.getView().findViewById(R.id.new_playlist_edittext);
        name.setText("");
        click(create.getView().findViewById(R.id.dialog_button_ok));
        // Checked at once, not polled: after the refused empty name the dialog is still added and
        // no playlist was made.
        assertTrue(create.isAdded());
        assertEquals(0, db.getPlaylists(false).size());
        name.setText("Road");
        click(create.getView().findViewById(R.id.dialog_button_ok));
        waitFor(() -> names(db.getPlaylists(false)).equals(Arrays.asList("Road")));

        // Rename and delete through the set's menu.
        MusicSet road = db.getPlaylists(false).get(0);
        // setMenu shows the set's operation dialog for road directly and clicks the rename entry.
        setMenu(screen, road, R.string.list_rename);
        NewPlaylistDialog rename = dialog(screen, NewPlaylistDialog.class);
        ((EditText) rename.getView().findViewById(R.id.new_playlist_edittext)).setText("Trip");
        click(rename.getView().findViewById(R.id.dialog_button_ok));
        waitFor(() -> names(db.getPlaylists(false)).equals(Arrays.asList("Trip")));

        // The list is fetched again because the rename changed its name, and the road object was
        // read before that.
        setMenu(screen, db.getPlaylists(false).get(0), R.string.list_delete);
        confirm(screen);
        waitFor(() -> db.getPlaylists(false).isEmpty());
    }

    @Test
    public void pinASetsShortcutAndOpenIt() throws Exception {
        MusicSet mix = playlist("Mix", "Alpha", "Beta");
        ActivityAlbumMusic screen = open(mix);
        songList(screen);
        // Sets this object's song count to 2, matching its two songs, before it is passed to the
        // set menu.
        mix.setMusicCount(2);
        setMenu(screen, mix, R.string.home_screen);
        ShortcutManager manager = app.getSystemService(ShortcutManager.class);
        // Polls the shortcut manager until the home_screen entry has pinned a shortcut.
        waitFor(() -> !manager.getPinnedShortcuts().isEmpty());
        ShortcutInfo pinned = manager.getPinnedShortcuts().get(0);
        // The launcher is built from the pinned shortcut's own intent, so the test follows what
        // tapping the shortcut would start.
        ActivityShortcutLauncher launcher = Robolectric.buildActivity(ActivityShortcutLauncher.class, pinned.getIntent()).setup().get();
        RecyclerView songs = songList(launcher);
        // containsAll is used, so extra rows or a different order still pass.
        waitFor(() -> titles(songs).containsAll(Arrays.asList("Alpha", "Beta")));
    }

    @Test
    public void multiSelectThenAddPlayAndDelete() throws Exception {
        // Pick songs into a playlist.
        MusicSet mix = playlist("Mix");
        // The picker is opened for the empty Mix playlist; select all then confirm must add all
        // three library songs.
        ActivityMusicSelect pick = Robolectric.buildActivity(ActivityMusicSelect.class,
                new Intent(app, ActivityMusicSelect.class).putExtra("KEY_MUSIC_SET", mix)).setup().get();
        RecyclerView pickList = (RecyclerView) pick.findViewById(R.id.recyclerview);
        waitFor(() -> row(pickList, "Gamma") != null);
        click(pick.findViewById(R.id.main_info_selectall));
        click(pick.findViewById(R.id.button_confirm));
        waitFor(() -> titlesOf(db.getMusicsInSet(mix)).size() == 3);

        // The batch-edit screen: select all, play them, then delete them from the library.
        ActivityEdit edit = Robolectric.buildActivity(ActivityEdit.class, new Intent(app, ActivityEdit.class)
                .putExtra("set", MusicSet.getDefault())).setup().get();
        RecyclerView editList = (RecyclerView) edit.findViewById(R.id.recyclerview);
        waitFor(() -> row(editList, "Gamma") != null);
        // The edit screen lists the default set, so select all covers three songs.
        click(edit.findViewById(R.id.layout_select_all));
        // A row cleared by hand turns the select-all icon off: the next tap selects all again.
        click(row(editList, "Gamma"));
        click(edit.findViewById(R.id.layout_select_all));
        assertEquals(3, edit.getSelectedMusics().size());
        // editAction finds the bar entry by its title and clicks its direct child of the bar.
        editAction(edit, R.string.operation_play);
        waitFor(() -> queueTitles().size() == 3);
        editAction(edit, R.string.more);
        // More opens a popup window; its delete entry is found in the latest popup's content view.
        clickItem(shadowOf(app).getLatestPopupWindow().getContentView(), R.string.delete);
        confirm(edit);
        waitFor(() -> db.getMusicsInSet(MusicSet.getDefault()).isEmpty());
    }

    @Test
    public void aSongDraggedInTheEditScreenKeepsItsPlaceWhenTheRowsAreRedrawn() throws Exception {
        MusicSet mix = playlist("Mix", "Alpha", "Beta", "Gamma");
        ActivityEdit edit = Robolectric.buildActivity(ActivityEdit.class, new Intent(app, ActivityEdit.class)
                .putExtra("set", mix)).setup().get();
        RecyclerView editList = (RecyclerView) edit.findViewById(R.id.recyclerview);
        waitFor(() -> titles(editList).size() == 3);
        List<String> before = titles(editList);
        // Swaps the rows at adapter positions 0 and 1. For before [A, B, C] the expected order
        // becomes [B, A, C].
        new DragCallback(null).onMove(editList, editList.findViewHolderForAdapterPosition(0), editList.findViewHolderForAdapterPosition(1));
        // Selecting all redraws every row from the adapter's list.
        click(edit.findViewById(R.id.layout_select_all));
        assertEquals(Arrays.asList(before.get(1), before.get(0), before.get(2)), titles(editList));
    }

    @Test
    public void detailsShowTheTracksFacts() throws Exception {
        ActivityAlbumMusic screen = open(MusicSet.getDefault());
        RecyclerView songs = songList(screen);
        waitFor(() -> row(songs, "Gamma") != null);
        click(row(songs, "Gamma").findViewById(R.id.music_item_menu));
        // The second title icon of the song menu opens the details dialog.
        click(dialog(screen, MusicMenuDialog.class).getDialog().getWindow().getDecorView().findViewById(R.id.bottom_menu_title_icon_2));
        View details = dialog(screen, MusicDetailDialog.class).getView();
        File file = track("Music/Jazz/c.wav");
        // Field ids in the same order as the expected values below: name, album, artist, genre,
        // path, duration, size.
        int[] ids = {R.id.music_edit_name, R.id.music_edit_album, R.id.music_edit_artist, R.id.music_edit_genre,
                R.id.tv_music_detail_path, R.id.tv_music_detail_duration, R.id.tv_music_detail_size};
        List<String> shown = new ArrayList<>();
        for (int id : ids) shown.add(((TextView) details.findViewById(id)).getText().toString());
        assertEquals(Arrays.asList("Gamma", "Second", "Bob", "Jazz", file.getAbsolutePath(), "0:01",
                Formatter.formatFileSize(screen, file.length())), shown);
    }

    @Test
    public void deleteTheFile() throws Exception {
        File file = track("Music/Rock/b.wav");
        ActivityAlbumMusic screen = open(MusicSet.getDefault());
        RecyclerView songs = songList(screen);
        waitFor(() -> row(songs, "Beta") != null);
        songMenu(screen, songs, "Beta", R.string.delete);
        CommonDialog dialog = dialog(screen, CommonDialog.class);
        // The dialog's extra row is clicked before OK; the wait below then requires the file
        // itself to be gone from storage.
        click(dialog.getView().findViewById(R.id.dialog_commen_extra_layout));
        click(dialog.getView().findViewById(R.id.dialog_button_ok));
        // One wait covers both the removed file and the database row, so neither is checked too
        // early.
        waitFor(() -> !file.exists() && titlesOf(db.getMusicsInSet(MusicSet.getDefault())).equals(Arrays.asList("Alpha", "Gamma")));
        // Gone from storage, so not kept in the recycle bin either.
        assertTrue(db.getMusicsInSet(new MusicSet(-15)).isEmpty());
        waitFor(() -> row(songs, "Beta") == null);
    }

    @Test
    public void sortTheAlbumsTabAndKeepTheOrder() throws Exception {
        RecyclerView albums = albumTab();
        waitFor(() -> titles(albums).equals(Arrays.asList("First", "Second")));
        // The sort icon is in the list's first child view.
        click(albums.getChildAt(0).findViewById(R.id.image_sort_by));
        // The list lives in a fragment inside MainTestActivity, and the activity is reached
        // through that fragment since albumTab returns only the list.
        FragmentActivity main = androidx.fragment.app.FragmentManager.findFragment(albums).requireActivity();
        clickMenuItem(dialog(main, SortMenuDialog.class), R.string.sort_title_reverse);
        waitFor(() -> titles(albums).equals(Arrays.asList("Second", "First")));

        // The choice is stored: the next start of the app shows the same order.
        setUp();
        RecyclerView again = albumTab();
        waitFor(() -> titles(again).equals(Arrays.asList("Second", "First")));
    }

    @Test
    public void setAsRingtoneAfterWriteSettingsAccess() throws Exception {
        // The controller is kept, not just the activity, so the screen can later be paused and
        // resumed.
        ActivityController<ActivityAlbumMusic> controller = Robolectric.buildActivity(ActivityAlbumMusic.class,
                new Intent(app, ActivityAlbumMusic.class).putExtra("KEY_MUSIC_SET", MusicSet.getDefault())).setup();
        ActivityAlbumMusic screen = controller.get();
        RecyclerView songs = songList(screen);
        waitFor(() -> row(songs, "Gamma") != null);
        // Without access the system's write-settings screen opens for this app, and nothing is set.
        writeSettings(AppOpsManager.MODE_ERRORED);
        songMenu(screen, songs, "Gamma", R.string.dlg_ringtone_2);
        confirm(screen);
        // The request goes out as a start for a result. Its action and package: data show that it
        // targets this app's write-settings screen.
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, asked.intent.getAction());
        assertEquals("package:" + app.getPackageName(), asked.intent.getDataString());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));

        // Granted there, the waiting ringtone is set when the screen comes back.
        writeSettings(AppOpsManager.MODE_ALLOWED);
        // Pausing and resuming makes the screen come back, which is when the pending ringtone is
        // applied.
        controller.pause().resume();
        // The media store uri that the default ringtone must end up equal to.
        Uri gamma = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "13");
        waitFor(() -> gamma.equals(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE)));
        waitFor(() -> app.getString(R.string.dlg_ringtone_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void shareASong() throws Exception {
        ActivityAlbumMusic screen = open(MusicSet.getDefault());
        RecyclerView songs = songList(screen);
        waitFor(() -> row(songs, "Gamma") != null);
        songMenu(screen, songs, "Gamma", R.string.dlg_share_music);
        // Share starts a chooser whose EXTRA_INTENT holds the real ACTION_SEND intent.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The receiving app reads the track's bytes through the uri.
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The size read through the shared uri must equal the c.wav file length, so the uri
        // resolves to that track's data.
        assertEquals(track("Music/Jazz/c.wav").length(), app.getContentResolver().openFileDescriptor(uri, "r").getStatSize());
    }

    /**
     * Resolves a path below the external storage directory.
     */
    private static File track(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    /**
     * Sets the write-settings app op for this process's uid and package in Robolectric's shadow
     * AppOpsManager.
     */
    private void writeSettings(int mode) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), app.getPackageName(), mode);
    }

    /** The albums tab of the library, opened from the main screen's player as the user does. */
    private RecyclerView albumTab() throws Exception {
        // Idling after setup and after the menu click lets posted work finish before the next view
        // lookup.
        MainTestActivity main = Robolectric.buildActivity(MainTestActivity.class).setup().get();
        idle();
        ((PlayerFragment) main.getCurrentFragment()).onMenuClick(main.findViewById(R.id.control_menu_list));
        idle();
        View tabs = main.findViewById(R.id.tab_layout);
        // Clicks the tab view at index 2 inside the tab layout's first child.
        click(((ViewGroup) ((ViewGroup) tabs).getChildAt(0)).getChildAt(2));
        // A one-slot array lets the lambda store the list it finds, since a lambda cannot assign a
        // local variable.
        RecyclerView[] found = new RecyclerView[1];
        waitFor(() -> (found[0] = setList(main.getSupportFragmentManager().getFragments())) != null);
        return found[0];
    }

    /**
     * Depth-first search through resumed fragments that have a view. Returns the list of the
     * MusicSetListFragment whose setId argument is -5, or null so waitFor retries.
     */
    private static RecyclerView setList(List<Fragment> fragments) {
        for (Fragment fragment : fragments) {
            if (!fragment.isResumed() || fragment.getView() == null) continue;
            if (fragment instanceof MusicSetListFragment && fragment.getArguments().getInt("setId") == -5) {
                return (RecyclerView) fragment.getView().findViewById(R.id.recyclerview);
            }
            // Fragments nested in child fragment managers are searched too; a null from a branch
            // moves on to the next sibling.
            RecyclerView found = setList(fragment.getChildFragmentManager().getFragments());
            if (found != null) return found;
        }
        return null;
    }

    private void editAction(ActivityEdit edit, int titleId) {
        ViewGroup bar = (ViewGroup) edit.findViewById(R.id.music_edit_layout);
        View view = findText(bar, app.getString(titleId));
        assertNotNull(view);
        while (view.getParent() != bar) view = (View) view.getParent();
        click(view);
    }

    // ---------------------------------------------------------------- helpers

    private ActivityAlbumMusic open(MusicSet set) {
        // Opens the set's song screen with the set passed as KEY_MUSIC_SET, then idles so posted
        // work runs before rows are looked up.
        ActivityAlbumMusic screen = Robolectric.buildActivity(ActivityAlbumMusic.class,
                new Intent(app, ActivityAlbumMusic.class).putExtra("KEY_MUSIC_SET", set)).setup().get();
        idle();
        return screen;
    }

    private void songMenu(FragmentActivity screen, RecyclerView songs, String title, int item) throws Exception {
        // The row must already be drawn, or row returns null and this throws; callers wait for the
        // row first.
        click(row(songs, title).findViewById(R.id.music_item_menu));
        clickMenuItem(dialog(screen, MusicMenuDialog.class), item);
    }

    private void setMenu(FragmentActivity screen, MusicSet set, int item) throws Exception {
        // Shows the set's operation dialog directly instead of opening it through a view.
        MusicSetOperationDialog.newInstance(set).show(screen.getSupportFragmentManager(), null);
        clickMenuItem(dialog(screen, MusicSetOperationDialog.class), item);
    }

    private void confirm(FragmentActivity screen) throws Exception {
        // Accepts the open CommonDialog with its OK button, with no extra option chosen.
        CommonDialog dialog = dialog(screen, CommonDialog.class);
        click(dialog.getView().findViewById(R.id.dialog_button_ok));
    }

    private void clickMenuItem(DialogFragment menu, int titleId) throws Exception {
        // Searches the whole dialog window from its decor view, so entries anywhere in the dialog
        // are found.
        clickItem(menu.getDialog().getWindow().getDecorView(), titleId);
    }

    private void clickItem(View root, int titleId) throws Exception {
        View view = findText(root, app.getString(titleId));
        // The failure message is the entry's title, so a failed lookup names the text that was not
        // found.
        assertNotNull(app.getString(titleId), view);
        clickListEntry(view);
    }

    private static List<String> queueTitles() {
        // Titles of the AudioController's music list, in list order.
        return titlesOf(AudioController.getInstance().getMusicList(false));
    }



}
