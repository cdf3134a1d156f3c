/*
 * Search screen that loads five sections (songs of the default set, albums, artists, folders and
 * playlists) and filters them as the user types. initViews builds the toolbar SearchView, adapter
 * and empty-view helper, then calls reload. reloadData passes a copy of the current sections to
 * loadData, which rebuilds them while keeping each section's expanded state by position.
 * onDataLoaded installs the result. Each query change filters the adapter and toggles a row that
 * opens ActivityYoutubeMusic with the typed text. Clicking a song plays it with a queue taken from
 * the songs section, and clicking a set opens it or its menu.
 */
package app.fragment2;

import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityYoutubeMusic;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.SearchView;
import com.prisario.music.view.recycle.MusicRecyclerView;

import java.util.ArrayList;
import java.util.List;

import base.MainFragment;
import app.musiclist.MusicListAdapter;
import app.musiclist.ListItem;
import app.musiclist.MusicItem;
import app.musiclist.MusicSetItem;
import app.musiclist.Section;

import mp3player.theme.music.player.R;

import app.dialog.MusicMenuDialog;
import app.dialog.MusicSetOperationDialog;
import app.core.AudioController;
import app.settings2.MusicPreferences;
import app.theme.ThemeViewApplier;

import data.MusicDatabase;
import theme.ThemeColors;
import app.theme.ThemeManager;

import util.ListUtils;
import util.ColorUtil;
import util.EditTextUtil;
import app.util.KeyboardUtils;
import util.ViewUtil;

import ui.equalizer.EmptyViewHelper;

public class SearchFragment extends MainFragment implements SearchView.QueryTextListener, MusicListAdapter.OnItemClickListener {
    private EmptyViewHelper listEmptyHelper;
    private SearchView searchView;
    private MusicListAdapter adapter;
    private View youtubeItem;
    private TextView desText;
    private MusicSet musicSet = MusicSet.getDefault();

    /**
     * Nothing happens before initViews creates the adapter. After that, the item count left by the
     * current filter picks the list or the empty view.
     */
    private void updateEmptyState() {
        if (adapter != null) {
            if (adapter.getItemCount() > 0) {
                listEmptyHelper.showRecycler();
            } else {
                listEmptyHelper.showEmpty();
            }
        }
    }

    // Returns the musics of the first section, or null when it holds no music items
    private List getSectionItems(MusicListAdapter adapter, boolean startFromTop) {
        // Section 0 is the songs section built first in loadData. startFromTop takes only the
        // items left by the current filter, otherwise all items. Only the first item's type is
        // checked before the whole list is cast.
        List<Section> sections = adapter.getSourceSections();
        if (ListUtils.size(sections) == 0) {
            return null;
        }
        Section section = sections.get(0);
        List<ListItem> listItems = startFromTop ? section.getFilteredItems() : section.getItems();
        if (ListUtils.size(listItems) == 0 || !(listItems.get(0) instanceof MusicItem)) {
            return null;
        }
        return ListUtils.map(listItems, listItem -> ((MusicItem) listItem).getMusic());
    }

    @Override
    public void onMusicChanged(Music music) {
        // Every row is rebound, then focus is cleared from the content root 50 ms later.
        adapter.notifyItemRangeChanged(0, adapter.getItemCount());
        final ViewGroup content = (ViewGroup) ((BaseActivity) activity).findViewById(android.R.id.content);
        content.postDelayed(new Runnable() {
            @Override
            public void run() {
                content.clearFocus();
            }
        }, 50);
    }

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    @Override
    public void reload() {
        reloadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    public void reloadData() {
        // Before the first load the adapter has no sections, so loadData gets an empty list and
        // expands every section.
        List<Section> items = new ArrayList<>();
        if (adapter.getSectionCount() > 0) {
            items.addAll(adapter.getSourceSections());
        }
        runInBackground(items);
    }

    @Override
    protected Object loadData(Object object) {
        List<Section> parentSections = (List<Section>) object;
        List<Section> sections = new ArrayList<>(4);
        Section section = new Section(R.string.songs);
        section.setMusics(MusicDatabase.getInstance().getMusicsInSet(musicSet));
        // Expanded state is copied by index, which relies on the fixed order songs, albums,
        // artists, folders, playlists. For example, with five old sections where index 1 is
        // collapsed, albums is rebuilt collapsed, while an empty list expands all five.
        section.setExpanded(parentSections.size() <= 0 || parentSections.get(0).getExpanded());
        sections.add(section);

        section = new Section(R.string.albums);
        List<MusicSet> list = MusicDatabase.getInstance().getMusicSets(-5);
        section.setMusicSets(list);
        section.setExpanded(parentSections.size() <= 1 || parentSections.get(1).getExpanded());
        sections.add(section);

        section = new Section(R.string.artists);
        list = MusicDatabase.getInstance().getMusicSets(-4);
        section.setMusicSets(list);
        section.setExpanded(parentSections.size() <= 2 || parentSections.get(2).getExpanded());
        sections.add(section);

        section = new Section(R.string.folders);
        list = MusicDatabase.getInstance().getMusicSets(-6);
        section.setMusicSets(list);
        section.setExpanded(parentSections.size() <= 3 || parentSections.get(3).getExpanded());
        sections.add(section);

        section = new Section(R.string.playlists);
        // Playlists come from getPlaylists(true) rather than getMusicSets.
        list = MusicDatabase.getInstance().getPlaylists(true);
        section.setMusicSets(list);
        section.setExpanded(parentSections.size() <= 4 || parentSections.get(4).getExpanded());
        sections.add(section);
        return sections;
    }

    @Override
    public void goBack() {
        // The keyboard is hidden before leaving so it does not stay open over the previous screen.
        KeyboardUtils.hideKeyboard(searchView.getEditText(), activity);
        super.goBack();
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                goBack();
            }
        });
        youtubeItem = view.findViewById(R.id.item_youtube);
        desText = youtubeItem.findViewById(R.id.item_des);
        // The row passes whatever is in the search field when it is tapped.
        youtubeItem.setOnClickListener(v -> ActivityYoutubeMusic.start(activity, EditTextUtil.getText(searchView.getEditText(), false)));
        searchView = new SearchView(activity);
        searchView.setOnQueryTextListener(this);
        toolbar.addView(searchView, new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Focus and the keyboard are requested 100 ms later, after the SearchView has been added
        // to the toolbar.
        searchView.postDelayed(new Runnable() {
            @Override
            public void run() {
                View editText = searchView.getEditText();
                editText.requestFocus();
                KeyboardUtils.showKeyboard(editText, activity);
            }
        }, 100);
        MusicRecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        adapter = new MusicListAdapter(activity);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        listEmptyHelper = new EmptyViewHelper(recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        // The progress indicator stays visible until onDataLoaded hides it.
        listEmptyHelper.setProgressVisible(true);
        reload();
    }

    @Override
    protected void onDataLoaded(Object object, Object result) {
        listEmptyHelper.setProgressVisible(false);
        List<Section> list = (List<Section>) result;
        adapter.setSourceSections(list);
        updateEmptyState();
    }

    @Override
    public boolean applyViewTheme(ThemeColors themeColors, Object source, View view) {
        if ("editTextBackground".equals(source)) {
            view.getBackground().setColorFilter(new LightingColorFilter(themeColors.getAccentColor(), 1));
        } else if ("editText".equals(source)) {
            ((ThemeViewApplier) ThemeManager.getInstance().getListener()).applyEditTextColors((EditText) view, themeColors);
        } else if ("youtubeItemView".equals(source)) {
            // A corner radius of 1000 gives a pill shape. The fill is faint black on light themes
            // and faint white on dark ones, with an accent-coloured outline.
            view.setBackground(ColorUtil.createRoundDrawable(themeColors.isLightTheme() ? 0x0d000000 : 0x0dffffff, themeColors.getAccentColor(), 1000.0f));
        } else {
            // Any other source returns false; the three handled sources return true.
            return false;
        }
        return true;
    }

    @Override
    public void onThemeChanged(ThemeColors themeColors) {
        super.onThemeChanged(themeColors);
        // Every row is rebound so it picks up the new theme colours.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // The description shows the raw text, while the filter gets it trimmed and lowercased; for
        // example "  Rock " filters by "rock". An empty query hides the row that opens
        // ActivityYoutubeMusic.
        desText.setText(newText);
        ViewUtil.setGone(youtubeItem, newText.isEmpty());
        adapter.filter(newText.trim().toLowerCase());
        updateEmptyState();
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // The keyboard is only hidden, because filtering already happened on each text change.
        KeyboardUtils.hideKeyboard(searchView.getEditText(), activity);
        return false;
    }

    @Override
    public void onEvent(Object musicEvent) {
    }


    @Override
    public void onItemClick(View view, ListItem listItem) {
        KeyboardUtils.hideKeyboard(searchView.getEditText(), activity);
        if (listItem.isMusic()) {
            Music music = ((MusicItem) listItem).getMusic();
            if (view.getId() == R.id.music_item_menu) {
                MusicMenuDialog.newInstance(music, musicSet).show(((BaseActivity) activity).getSupportFragmentManager(), null);
            } else {
                // Queue mode 1 builds the queue from the filtered songs only. getSectionItems can
                // return null, for example when the songs section is empty, and that value goes to
                // setMusicAt unchanged.
                boolean startFromTop = MusicPreferences.getInstance().getQueueForSearchingMode() == 1;
                List<Music> items = getSectionItems(adapter, startFromTop);
                AudioController.getInstance().setMusicAt(items, music, 2);
            }
        } else {
            // Any non-music item is cast to MusicSetItem. Its menu dialog uses
            // getActivityFragmentManager, while the song menu uses the activity's support manager.
            MusicSet set = ((MusicSetItem) listItem).getMusicSet();
            if (view.getId() == R.id.music_item_menu) {
                MusicSetOperationDialog.newInstance(set).show(getActivityFragmentManager(), null);
            } else {
                ActivityAlbumMusic.launch(activity, set, false, true);
            }
        }
    }
}
