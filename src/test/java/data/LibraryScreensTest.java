/*
 * Drives the real activities and fragments under Robolectric over the fixture library. Most tests
 * scan first, open the main screen's library through the player's list button, pick a tab by
 * clicking its tab view, and use waitFor to wait until the lists show the expected titles. Taps go
 * through MediaStoreFixture's click helpers. Drags call the list's ItemTouchHelper callback
 * directly, and playback is checked through AudioController's current track and queue. The screen
 * is 360 by 2000 dp.
 */
package data;

import static data.MediaStoreFixture.clickListEntry;
import static data.MediaStoreFixture.findEditText;
import static data.MediaStoreFixture.findText;
import static data.MediaStoreFixture.click;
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
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityHiddenFolders;
import com.prisario.music.activity.ActivityMusicDirectory;
import com.prisario.music.activity.ActivityPlaylistEdit;
import com.prisario.music.activity.ActivitySearch;
import com.prisario.music.activity.MainTestActivity;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.scan.MusicScanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import app.core.AudioController;
import app.fragment2.LibraryFragment;
import app.fragment2.MusicListFragment;
import app.fragment2.MusicSetListFragment;
import app.fragment2.PlaylistFragment;
import app.fragment2.SearchFragment;
import app.settings2.MusicPreferences;
import app.settings2.MusicSetUtil;
import executor.BackgroundExecutor;
import mp3player.theme.music.player.R;

/**
 * The library screens over a small scanned library, driven as the user does: the tabs of the main
 * screen's library, a set's songs, the playlists and search.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class LibraryScreensTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MusicPreferences.getInstance().setGide(false);
        // Each data source reports a 10000 ms duration and prepares with no delay, so playback can
        // start in the tests.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        MediaStoreFixture.installThreeTracks();
    }

    private void scanLibrary() {
        // Fills the library from the fixture's store, asserting that three tracks were taken.
        assertEquals(3, new MusicScanner(app).scan(null));
    }

    // ---------------------------------------------------------------- the tabs

    @Test
    public void songsTabListsTheTracksAndATapPlaysIt() throws Exception {
        scanLibrary();
        LibraryFragment library = openLibrary();
        // Tab 1 is the songs list.
        RecyclerView list = tabList(library, 1);
        waitFor(() -> titles(list).equals(Arrays.asList("Alpha", "Beta", "Gamma")));

        click(row(list, "Beta"));
        // Tapping a song plays it, with all three songs of the list as the queue.
        waitFor(() -> current() != null && "Beta".equals(current().getTitle()));
        assertEquals(3, AudioController.getInstance().getMusicList(false).size());
    }

    @Test
    public void shuffleAllQueuesEveryTrack() throws Exception {
        scanLibrary();
        RecyclerView list = tabList(openLibrary(), 1);
        waitFor(() -> titles(list).size() == 3);

        // The shuffle control sits in the list's first row, the header.
        click(header(list).findViewById(R.id.shuffle_layout));
        waitFor(() -> AudioController.getInstance().getMusicList(false).size() == 3 && current() != null);
    }

    @Test
    public void sortingChangesTheOrder() throws Exception {
        scanLibrary();
        LibraryFragment library = openLibrary();
        RecyclerView list = tabList(library, 1);
        waitFor(() -> titles(list).size() == 3);

        // The header's second icon opens the sort choices, and reverse title order turns the list
        // around.
        click(header(list).findViewById(R.id.image_icon2));
        clickMenuItem(library.getActivity(), R.string.sort_title_reverse);
        waitFor(() -> titles(list).equals(Arrays.asList("Gamma", "Beta", "Alpha")));
    }

    @Test
    public void setTabsListTheirSetsAndATapOpensTheSetsSongs() throws Exception {
        scanLibrary();
        LibraryFragment library = openLibrary();
        // tab id, a set of that tab, its songs (an artist's page shows the artist's albums first)
        Object[][] tabs = {
                {2, "First", Arrays.asList("Alpha", "Beta")},
                {3, "Bob", Arrays.asList("Second", "Gamma")},
                {4, "Jazz", Arrays.asList("Gamma")},
                {5, "Rock", Arrays.asList("Alpha", "Beta")},
        };
        // For each tab, the test waits for the set's row, taps it, and reads the songs page that
        // opens. For artist Bob, the album Second comes before the song Gamma.
        for (Object[] tab : tabs) {
            RecyclerView list = tabList(library, (Integer) tab[0]);
            waitFor(() -> row(list, (String) tab[1]) != null);
            click(row(list, (String) tab[1]));

            ActivityAlbumMusic screen = next(library.getActivity(), ActivityAlbumMusic.class);
            RecyclerView songs = songList(screen);
            waitFor(() -> titles(songs).equals(tab[2]));
        }
    }

    @Test
    public void renamingAnAlbumOnItsPageKeepsItsSongCount() throws Exception {
        scanLibrary();
        LibraryFragment library = openLibrary();
        RecyclerView albums = tabList(library, 2);
        waitFor(() -> row(albums, "First") != null);
        click(row(albums, "First"));
        ActivityAlbumMusic screen = next(library.getActivity(), ActivityAlbumMusic.class);
        waitFor(() -> titles(songList(screen)).size() == 2);

        // The more menu's rename opens NewPlaylistDialog on the album page, and the new name is
        // typed and confirmed.
        click(screen.findViewById(R.id.menu_more));
        clickMenuItem(screen, R.string.rename);
        Fragment rename = screen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof app.dialog.NewPlaylistDialog).findFirst().get();
        ((EditText) rename.getView().findViewById(R.id.new_playlist_edittext)).setText("Debut");
        click(rename.getView().findViewById(R.id.dialog_button_ok));
        idle();
        // The page's title reads the set again: the header row is no song.
        androidx.appcompat.widget.Toolbar toolbar = (androidx.appcompat.widget.Toolbar) screen.findViewById(R.id.toolbar);
        // After the rename the toolbar shows the album's artist and 2 tracks. Counting the header
        // row as a song would give 3.
        assertEquals("Ann | " + MusicSetUtil.getTrackCountText(2), String.valueOf(toolbar.getTitle()));
    }

    @Test
    public void listOrGridAsChosen() throws Exception {
        scanLibrary();
        LibraryFragment library = openLibrary();
        RecyclerView albums = tabList(library, 2);
        waitFor(() -> row(albums, "First") != null);
        // Albums show as a grid unless the user chose otherwise.
        assertTrue(albums.getLayoutManager() instanceof GridLayoutManager);

        MusicSetListFragment albumTab = (MusicSetListFragment) fragmentOf(albums);
        // The album tab's menu offers view as, and its list choice swaps the grid for a plain
        // list.
        albumTab.showMenu(albums);
        clickMenuItem(library.getActivity(), R.string.view_as);
        clickMenuItem(library.getActivity(), R.string.view_as_list);
        waitFor(() -> !(albums.getLayoutManager() instanceof GridLayoutManager) && row(albums, "First") != null);

        // The choice is kept for the tab.
        assertEquals(0, MusicPreferences.getInstance().trackSortFlag(-5));
    }

    @Test
    public void anEmptyLibraryOffersTheScanWhichFillsTheSongsTab() throws Exception {
        // With no scan, the songs tab shows its empty state and a scan button.
        LibraryFragment library = openLibrary();
        RecyclerView list = tabList(library, 1);
        View empty = ((View) list.getParent()).findViewById(R.id.empty_button);
        waitFor(() -> empty.isShown());
        click(empty);

        ScanMusicActivity scan = next(library.getActivity(), ScanMusicActivity.class);
        TextView status = (TextView) scan.findViewById(R.id.empty_text);
        String found = MusicSetUtil.getSongCountText(3);
        // The scan screen reports three songs found, and the songs tab behind it fills without
        // being reopened.
        waitFor(() -> found.contentEquals(status.getText()));
        waitFor(() -> titles(list).equals(Arrays.asList("Alpha", "Beta", "Gamma")));
    }

    @Test
    public void theFoldersTabOpensTheMusicFolderAndTheHiddenFolders() throws Exception {
        scanLibrary();
        LibraryFragment library = openLibrary();
        RecyclerView folders = tabList(library, 5);
        String musicFolder = app.getString(R.string.music_directory);
        String hiddenFolders = app.getString(R.string.hidden_folders);
        // The folders tab begins with the music folder entry and ends with the hidden folders
        // entry, with the folders in between.
        waitFor(() -> titles(folders).equals(Arrays.asList(musicFolder, "Jazz", "Rock", hiddenFolders)));

        // The music folder: the folders that hold songs, then a folder's songs; a song plays.
        click(row(folders, musicFolder));
        ActivityMusicDirectory directory = next(library.getActivity(), ActivityMusicDirectory.class);
        RecyclerView entries = (RecyclerView) directory.findViewById(R.id.recyclerview);
        waitFor(() -> titles(entries).equals(Arrays.asList("Jazz", "Rock")));
        // Tapping a folder replaces the folder list with its songs in the same list, and back
        // returns to the folders.
        click(row(entries, "Rock"));
        waitFor(() -> titles(entries).equals(Arrays.asList("Alpha", "Beta")));
        click(row(entries, "Beta"));
        waitFor(() -> current() != null && "Beta".equals(current().getTitle()));
        directory.onBackPressed();
        waitFor(() -> titles(entries).equals(Arrays.asList("Jazz", "Rock")));

        // A hidden folder leaves the tab and is listed under hidden folders, whose row button
        // shows it in the library again. The loads that the song change started end first, so
        // that none of their lists lands after the hide's.
        ThreadPoolExecutor workers = (ThreadPoolExecutor) BackgroundExecutor.getExecutor();
        waitFor(() -> workers.getActiveCount() == 0);
        // Index 1 of the name-sorted folder sets is Rock. The test hides it in the database
        // directly, then calls notifyQueueChanged and waits for the tab to drop it.
        MusicDatabase.getInstance().setFolderHidden(MusicDatabase.getInstance().getMusicSets(-6).get(1), true);
        AudioController.getInstance().notifyQueueChanged();
        waitFor(() -> titles(folders).equals(Arrays.asList(musicFolder, "Jazz", hiddenFolders)));
        click(row(folders, hiddenFolders));
        ActivityHiddenFolders hidden = next(library.getActivity(), ActivityHiddenFolders.class);
        RecyclerView hiddenList = (RecyclerView) hidden.findViewById(R.id.recyclerview);
        waitFor(() -> titles(hiddenList).equals(Arrays.asList("Rock")));
        // The row's button unhides the folder, which leaves the hidden list and comes back in the
        // tab.
        click(row(hiddenList, "Rock").findViewById(R.id.music_item_menu));
        waitFor(() -> titles(hiddenList).isEmpty());
        waitFor(() -> titles(folders).equals(Arrays.asList(musicFolder, "Jazz", "Rock", hiddenFolders)));
    }

    // ---------------------------------------------------------------- playlists

    @Test
    public void playlistsTabShowsSystemAndUserPlaylistsAndATapOpensOne() throws Exception {
        scanLibrary();
        MusicSet mix = MusicDatabase.getInstance().insertPlaylist("Mix");
        // Mix gets songs 1 and 2 of the three, Beta and Gamma. The first song, found by its path,
        // goes into set 1.
        MusicDatabase.getInstance().addMusicsToSet(MusicDatabase.getInstance().getMusicsInSet(MusicSet.getDefault()).subList(1, 3), mix.getId());
        MusicDatabase.getInstance().addFavorite(MusicDatabase.getInstance().findMusicId(
                MusicDatabase.getInstance().getMusicsInSet(MusicSet.getDefault()).get(0).getPath()), 1);

        LibraryFragment library = openLibrary();
        RecyclerView list = tabList(library, 0);
        String favourite = app.getString(R.string.my_favorite);
        // The four built-in lists come first, in this order, then the user playlists.
        waitFor(() -> titles(list).equals(Arrays.asList(favourite, app.getString(R.string.recent_add),
                app.getString(R.string.recent_play), app.getString(R.string.most_play), "Mix")));

        click(row(list, "Mix"));
        ActivityAlbumMusic screen = next(library.getActivity(), ActivityAlbumMusic.class);
        RecyclerView songs = songList(screen);
        waitFor(() -> titles(songs).equals(Arrays.asList("Beta", "Gamma")));
    }

    @Test
    public void reorderingPlaylistsByDragIsSaved() throws Exception {
        scanLibrary();
        MusicDatabase.getInstance().insertPlaylist("One");
        MusicDatabase.getInstance().insertPlaylist("Two");
        LibraryFragment library = openLibrary();
        RecyclerView list = tabList(library, 0);
        waitFor(() -> row(list, "Two") != null);

        // Dragging Two onto One saves the playlists in the order Two, One.
        drag(list, row(list, "Two"), row(list, "One"));
        waitFor(() -> names(MusicDatabase.getInstance().getPlaylists(false)).equals(Arrays.asList("Two", "One")));
    }

    @Test
    public void theSelectScreenReordersAndDeletesPlaylists() throws Exception {
        scanLibrary();
        MusicDatabase.getInstance().insertPlaylist("One");
        MusicDatabase.getInstance().insertPlaylist("Two");
        LibraryFragment library = openLibrary();
        RecyclerView tab = tabList(library, 0);
        waitFor(() -> row(tab, "Two") != null);
        ((PlaylistFragment) fragmentOf(tab)).showMenu(tab);
        clickMenuItem(library.getActivity(), R.string.select);
        ActivityPlaylistEdit edit = next(library.getActivity(), ActivityPlaylistEdit.class);
        RecyclerView list = (RecyclerView) edit.findViewById(R.id.recyclerview);

        // The user playlists stand under their header and only they have a drag handle.
        waitFor(() -> row(list, "Two") != null);
        // The header above the user playlists shows their count, 2.
        assertEquals("(2)", ((TextView) list.findViewById(R.id.item_count)).getText().toString());
        assertTrue(row(list, "Two").findViewById(R.id.music_item_drag).isShown());
        assertTrue(!row(list, app.getString(R.string.my_favorite)).findViewById(R.id.music_item_drag).isShown());
        drag(list, row(list, "Two"), row(list, "One"));
        // The new order is saved a moment after the drag.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        waitFor(() -> names(MusicDatabase.getInstance().getPlaylists(false)).equals(Arrays.asList("Two", "One")));
        // The Playlists tab behind shows the new order, and below the deletion.
        waitFor(() -> titles(tab).indexOf("Two") == titles(tab).indexOf("One") - 1);

        // Select all and delete: the user playlists go, the built-in sets stay.
        click(edit.findViewById(R.id.layout_select_all));
        click(edit.findViewById(R.id.main_info_delete));
        // Confirms the delete dialog.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_positive));
        waitFor(() -> MusicDatabase.getInstance().getPlaylists(false).isEmpty() && row(list, "Two") == null);
        // The built-in rows stay, and with no user playlists the count header is gone.
        assertTrue(row(list, app.getString(R.string.my_favorite)) != null && list.findViewById(R.id.item_count) == null);
        waitFor(() -> row(tab, "Two") == null && row(tab, "One") == null);
    }

    @Test
    public void reorderingAPlaylistsSongsByDragIsSaved() throws Exception {
        scanLibrary();
        MusicSet mix = MusicDatabase.getInstance().insertPlaylist("Mix");
        MusicDatabase.getInstance().addMusicsToSet(MusicDatabase.getInstance().getMusicsInSet(MusicSet.getDefault()), mix.getId());
        // Custom order for Mix is set before the page opens, so its song list can be reordered by
        // drag.
        MusicPreferences.getInstance().setSortStyle(mix.getId(), "custom", false);
        // The page is opened directly with the set passed as the KEY_MUSIC_SET extra, skipping the
        // library.
        ActivityAlbumMusic screen = Robolectric.buildActivity(ActivityAlbumMusic.class,
                new Intent(app, ActivityAlbumMusic.class).putExtra("KEY_MUSIC_SET", mix)).setup().get();
        RecyclerView songs = songList(screen);
        waitFor(() -> titles(songs).equals(Arrays.asList("Alpha", "Beta", "Gamma")));

        drag(songs, row(songs, "Gamma"), row(songs, "Alpha"));
        waitFor(() -> titlesOf(MusicDatabase.getInstance().getMusicsInSet(mix)).get(0).equals("Gamma"));
    }

    // ---------------------------------------------------------------- search

    @Test
    public void searchFindsASongByPartOfItsTitleAndATapPlaysIt() throws Exception {
        scanLibrary();
        ActivitySearch screen = Robolectric.buildActivity(ActivitySearch.class).setup().get();
        SearchFragment search = (SearchFragment) screen.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        RecyclerView list = (RecyclerView) search.getView().findViewById(R.id.recyclerview);
        EditText query = findEditText(search.getView());
        // Before any query, the list already holds a Gamma row.
        waitFor(() -> row(list, "Gamma") != null);

        query.setText("amm");
        idle();
        // "amm" matches only Gamma, shown under a songs header row.
        waitFor(() -> titles(list).equals(Arrays.asList(app.getString(R.string.songs), "Gamma")));
        click(row(list, "Gamma"));
        waitFor(() -> current() != null && "Gamma".equals(current().getTitle()));

        // A query that matches nothing shows the empty state and no rows.
        query.setText("zzz");
        idle();
        // A query with no match leaves the adapter empty and shows the empty text.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, search.getView().findViewById(R.id.empty_text).getVisibility());
    }

    // ---------------------------------------------------------------- helpers

    /**
     * The main screen, started as the launcher starts it; the player's list button opens its library.
     */
    private LibraryFragment openLibrary() throws Exception {
        // Each idle lets the screen's posted work run, first after start and again after the list
        // button is tapped.
        MainTestActivity main = Robolectric.buildActivity(MainTestActivity.class).setup().get();
        idle();
        ((app.fragment2.PlayerFragment) main.getCurrentFragment()).onMenuClick(main.findViewById(R.id.control_menu_list));
        idle();
        LibraryFragment library = findLibrary(main.getSupportFragmentManager().getFragments());
        assertNotNull(library);
        return library;
    }

    /**
     * Depth-first search that looks into child fragments of added fragments only, returning the
     * first LibraryFragment found, or null.
     */
    private static LibraryFragment findLibrary(List<Fragment> fragments) {
        for (Fragment fragment : fragments) {
            if (fragment instanceof LibraryFragment) return (LibraryFragment) fragment;
            LibraryFragment found = fragment.isAdded() ? findLibrary(fragment.getChildFragmentManager().getFragments()) : null;
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Selects the tab of this id (0 playlists, 1 tracks, 2 albums, 3 artists, 4 genres, 5 folders,
     * the default order) and returns its list.
     */
    private RecyclerView tabList(LibraryFragment library, int tabId) throws Exception {
        // The tab strip's first child holds the tab views in tab order, so the tab id is also the
        // child index.
        TabLayout tabs = (TabLayout) library.getView().findViewById(R.id.tab_layout);
        click(((ViewGroup) tabs.getChildAt(0)).getChildAt(tabId));
        ViewPager2 pager = (ViewPager2) library.getView().findViewById(R.id.view_pager);
        // The test waits both for the pager to reach the page and for that page's fragment to be
        // resumed with a view.
        waitFor(() -> pager.getCurrentItem() == tabId && pageList(library, tabId) != null);
        return pageList(library, tabId);
    }

    /**
     * Pages 0 and 1 are matched by fragment class. The rest are MusicSetListFragments matched by
     * their setId argument through the table, for example position 4 to -8. Fragments without a
     * view or not resumed are skipped.
     */
    private static RecyclerView pageList(LibraryFragment library, int position) {
        for (Fragment child : library.getChildFragmentManager().getFragments()) {
            if (child.getView() == null || !child.isResumed()) continue;
            boolean wanted = position == 0 ? child instanceof PlaylistFragment
                    : position == 1 ? child instanceof MusicListFragment : child instanceof MusicSetListFragment
                    && child.getArguments().getInt("setId") == new int[]{0, 0, -5, -4, -8, -6}[position];
            if (wanted) return (RecyclerView) child.getView().findViewById(R.id.recyclerview);
        }
        return null;
    }

    private static Fragment fragmentOf(View view) {
        // Finds the fragment whose view holds this view, walking up the view tree.
        return androidx.fragment.app.FragmentManager.findFragment(view);
    }

    private static Music current() {
        return AudioController.getInstance().getCurrentMusic();
    }

    /**
     * The title texts of the rows the list shows, in order (headers with a title included).
     */
    private static View header(RecyclerView list) {
        // Returns the list's first child view, the header row, after running titles on the list.
        titles(list);
        return list.getChildAt(0);
    }

    /**
     * Picks an entry of the menu on screen: a sort dialog's list or a popup menu.
     */
    private void clickMenuItem(FragmentActivity activity, int titleId) throws Exception {
        String title = app.getString(titleId);
        View[] item = new View[1];
        // The one-element array carries the found view out of the lambda, which can't assign a
        // local. The test waits until a popup or dialog shows the entry.
        waitFor(() -> (item[0] = findMenuItem(activity, title)) != null);
        View view = item[0];
        clickListEntry(view);
    }

    private static View findMenuItem(FragmentActivity activity, String title) {
        // The latest popup window that is still showing is searched first. After it, the dialogs
        // of the activity's dialog fragments are searched.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            View found = findText(popup.getContentView(), title);
            if (found != null) return found;
        }
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                View found = findText(((DialogFragment) fragment).getDialog().getWindow().getDecorView(), title);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Drags a row onto another through the list's drag helper: picked up, moved, dropped.
     */
    private static void drag(RecyclerView list, View from, View to) throws Exception {
        // ItemTouchHelper attaches itself as an item decoration, and its callback is read from the
        // private mCallback field. If there are several, the last one found is used.
        ItemTouchHelper.Callback callback = null;
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
                field.setAccessible(true);
                callback = (ItemTouchHelper.Callback) field.get(list.getItemDecorationAt(i));
            }
        }
        assertNotNull(callback);
        RecyclerView.ViewHolder dragged = list.getChildViewHolder(from);
        RecyclerView.ViewHolder target = list.getChildViewHolder(to);
        // The calls follow a real drag: checks, then selection for drag, one onMove, back to idle,
        // clearView, and idle so the work each step posts can run.
        assertTrue(callback.getMovementFlags(list, dragged) != 0);
        assertTrue(callback.canDropOver(list, dragged, target));
        callback.onSelectedChanged(dragged, ItemTouchHelper.ACTION_STATE_DRAG);
        callback.onMove(list, dragged, target);
        callback.onSelectedChanged(null, ItemTouchHelper.ACTION_STATE_IDLE);
        callback.clearView(list, dragged);
        idle();
    }



}
