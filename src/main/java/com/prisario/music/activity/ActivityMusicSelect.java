/*
 * Lets the user check songs to add to the music set passed in the launching intent, then writes
 * the checked songs into that set and returns the set as the activity result. One RecyclerView is
 * shared by two adapters: a checkable song list and a list of sets loaded with getMusicSets(-6).
 * Which adapter is in currentAdapter decides the mode, and each mode change goes through
 * refreshList, which restores that adapter's search keyword and calls reloadData. Loads and saves
 * both go through loadData: prepareData turns a request object into a result, and onDataLoaded
 * applies it, choosing the branch by the request's type. The spinner sets currentSet, and savedSet
 * keeps the song-mode set while the folder list is showing.
 */
package com.prisario.music.activity;

import app.core.AudioController;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomSpinner;
import com.prisario.music.view.index.IndexController;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.recycle.MusicRecyclerView;

import java.util.ArrayList;
import java.util.List;

import adapter.SearchableMusicAdapter;
import adapter.MusicSelectAdapter;
import adapter.MusicSelectAdapter2;
import adapter.SelectionListener;

import app.settings2.MusicPreferences;
import app.settings2.MusicSetUtil;
import app.settings2.ToolbarUtils;
import app.theme.ThemeViewStyler;

import progress.ProgressDialogs;

import theme.ThemeColors;
import app.theme.ThemeManager;

import listener.ItemClickListener;

import mp3player.theme.music.player.R;

import util.ColorUtil;
import util.ColorUtil2;
import util.DensityUtil;
import util.EditTextUtil;
import util.FeatureCheck;
import app.util.KeyboardUtils;
import util.Logger;
import util.MainThreadExecutor;
import util.StatusBarUtil;
import util.StringUtils;
import util.ToastUtil;
import util.ViewUtil;

import config.AppFlags;

import data.MusicDatabase;

import ui.equalizer.EmptyViewHelper;

import dialog.AppDialog;

/**
 * Handles three kinds of input: clicks on the clear and select-all buttons, search text edits, and
 * picks in the set spinner.
 */
public class ActivityMusicSelect extends BaseActivity implements View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener {
    private EditText searchEdit;
    private ImageView clearButton, selectAllButton;
    private Toolbar toolbar;
    private TextView confirmButton;
    private MusicRecyclerView recyclerView;
    private View selectAllBanner;
    private EmptyViewHelper emptyView;
    private MusicSelectAdapter musicAdapter;
    private MusicSelectAdapter2 folderAdapter;
    private SearchableMusicAdapter currentAdapter;
    private MenuItem switchMenuItem;
    private MenuItem sortMenuItem;
    private CustomSpinner spinner;
    /**
     * MusicSet entries kept in the same order as the spinner's titles, so a picked position
     * indexes this list directly.
     */
    private final List spinnerSets = new ArrayList();
    private IndexController indexController;
    private View selectAllGroup;
    /**
     * Song-mode set to go back to when leaving folder mode; the menu switch writes it on the way
     * into folder mode.
     */
    private MusicSet savedSet;
    private MusicSet currentSet; // 当前歌单
    private MusicSet initialSet; // 初始歌单
    /**
     * musicAdapter calls this whenever checks change; it syncs the select-all icon, the toolbar
     * count and the confirm button.
     */
    private final SelectionListener selectionListener = new SelectionListener() {
        @Override
        public void onSelectionChanged(int count) {
            selectAllButton.setSelected(musicAdapter.isAllChecked());
            int checkedCount = musicAdapter.getCheckedCount();
            // Picks singular or plural wording: a count of 1 uses select_music, while 0 or 3 use
            // select_musics.
            if (checkedCount == 1) {
                toolbar.setTitle(getString(R.string.select_music, checkedCount));
            } else {
                toolbar.setTitle(getString(R.string.select_musics, checkedCount));
            }
            ToolbarUtils.limitTitleToTwoLines(toolbar);
            // The confirm button is hidden only while the count passed in is zero.
            ViewUtil.setGone(confirmButton, count == 0);
        }
    };
    /**
     * In folder mode, tapping a set switches to song mode and shows that set's songs.
     */
    private final ItemClickListener folderClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(Object item, View v, int index) {
            onMusicSetClick((MusicSet) item, v, index);
        }

        public void onMusicSetClick(MusicSet set, View view, int position) {
            // When FeatureCheck.isAvailable() is false, the tap does nothing and the folder list
            // stays.
            if (FeatureCheck.isAvailable()) {
                if (!currentSet.equals(set)) {
                    currentSet = set;
                }
                // Empties the song list before refreshList reloads, so the previous set's songs
                // are not shown until the new load arrives.
                musicAdapter.setMusics(new ArrayList<>());
                currentAdapter = musicAdapter;
                refreshList();
            }
        }
    };

    /**
     * Snapshot of the mode and sets at request time; onDataLoaded checks this snapshot, not the
     * live fields, against the current mode.
     */
    private static class LoadRequest {
        MusicSet currentSet;
        MusicSet initialSet;
        boolean folderMode;
    }

    /**
     * A folder-mode load fills only folderList; a song-mode load fills the other three fields.
     */
    private static class LoadResult {
        List folderList;
        List initialMusics;
        List currentMusics;
        List setList;
    }

    /**
     * count is the number of saved songs and sets the delay before the queue is notified.
     */
    private static class SelectResult {
        int count;
        boolean success;
    }

    /**
     * Holds a copy of the checked songs and the set they are written into, which is always
     * initialSet.
     */
    private static class SaveRequest {
        List musics;
        MusicSet set;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_select;
    }

    @Override
    protected boolean onPreCreate(Bundle savedInstanceState) {
        // Both fields start on the tracks set, so the song list first shows that set and switching
        // back from folders restores it.
        savedSet = currentSet = MusicSetUtil.createTracksSet(this);
        if (getIntent() != null) {
            initialSet = getIntent().getParcelableExtra("KEY_MUSIC_SET");
        }
        // With no set in the intent, this returns true directly and the base class's pre-create
        // step is skipped.
        if (initialSet == null) {
            return true;
        }
        return super.onPreCreate(savedInstanceState);
    }

    /**
     * Mode comes from the identity of currentAdapter; no separate flag is kept.
     */
    private boolean inFolderMode() {
        return currentAdapter == folderAdapter;
    }

    private boolean isAllSongsSet() {
        return currentSet != null && currentSet.getId() == -6;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.add_songs);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        toolbar.inflateMenu(R.menu.menu_activity_music_select);
        switchMenuItem = toolbar.getMenu().findItem(R.id.menu_switch);
        sortMenuItem = toolbar.getMenu().findItem(R.id.menu_sort);
        switchMenuItem.setIcon(R.drawable.vector_menu_switch_folder);
        toolbar.setOnMenuItemClickListener(item -> {
            if (R.id.menu_switch == item.getItemId()) {
                // The switch returns to song mode and restores savedSet when folders are showing
                // or currentSet has id -6; otherwise it saves currentSet and shows the folder
                // list.
                if (inFolderMode() || isAllSongsSet()) {
                    currentAdapter = musicAdapter;
                    currentSet = savedSet;
                } else {
                    currentAdapter = folderAdapter;
                    savedSet = currentSet;
                }
                refreshList();
                KeyboardUtils.hideKeyboard(searchEdit, this);
            } else if (item.getItemId() == R.id.menu_sort) {
                // The popup is anchored to the sort item's own view; if that view is not found, no
                // popup is shown.
                View anchor = toolbar.findViewById(item.getItemId());
                if (anchor != null) {
                    showSortPopup(anchor);
                }
            }
            return true;
        });
        selectAllBanner = rootView.findViewById(R.id.select_all_banner);
        selectAllGroup = rootView.findViewById(R.id.select_all_group);

        confirmButton = rootView.findViewById(R.id.button_confirm);
        confirmButton.setOnClickListener(v -> {
            if (FeatureCheck.isAvailable()) {
                confirmSelection();
            }
        });
        //Default List
        musicAdapter = new MusicSelectAdapter(getLayoutInflater());
        folderAdapter = new MusicSelectAdapter2(getLayoutInflater());
        currentAdapter = musicAdapter;
        recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(currentAdapter);
        musicAdapter.setSelectionListener(selectionListener);
        folderAdapter.setOnItemClickListener(folderClickListener);
        emptyView = new EmptyViewHelper(recyclerView, (ViewStub) rootView.findViewById(R.id.layout_list_empty));
        selectAllButton = rootView.findViewById(R.id.main_info_selectall);
        selectAllButton.setOnClickListener(this);
        clearButton = ((ImageView) findViewById(R.id.search_edit_clear));
        clearButton.setOnClickListener(this);
        searchEdit = rootView.findViewById(R.id.search_edit_text);
        // The search text is capped at 120 characters.
        EditTextUtil.setMaxLength(searchEdit, 120);
        searchEdit.addTextChangedListener(this);

        searchEdit.setOnEditorActionListener((v, actionId, event) -> {
             if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                KeyboardUtils.hideKeyboard(searchEdit, this);
            }
            // Returning false leaves the editor's default handling of the action in place after
            // the keyboard is hidden.
            return false;
        });
        // Spinner
        spinner = rootView.findViewById(R.id.main_info_spinner);
        // Fills the spinner before any data has loaded, with no playlists yet; each song-mode load
        // result rebuilds it with the loaded set list.
        setSpinnerEntries(null, currentSet.getId() == -6);
        spinner.setOnItemClickListener(this);

        RecyclerIndexBar indexBar = rootView.findViewById(R.id.recyclerview_index);
        indexController = new IndexController(recyclerView, indexBar);
        reloadData();
    }

    private void showSortPopup(View v) {
        if (inFolderMode()) {
            AppFlags.showFolderSortMenu(this, v);
        } else {
            AppFlags.showMusicSortMenu(this, currentSet, v);
        }
    }

    /**
     * Requires at least one checked song, then shows a progress dialog and sends a SaveRequest
     * through the same loadData path as list loads.
     */
    private void confirmSelection() {
        SaveRequest request = new SaveRequest();
        if (musicAdapter.getCheckedCount() == 0) {
            ToastUtil.show(this, R.string.select_musics_empty);
            return;
        }
        // The checked songs are copied into a new list, so later changes to the checks do not
        // alter the request.
        request.musics = new ArrayList<>(musicAdapter.getCheckedMusics());
        request.set = initialSet;
        // The save path closes this dialog with AppDialog.dismissAll() in onDataLoaded.
        ProgressDialogs.show(ActivityMusicSelect.this, getString(R.string.common_waiting));
        loadData(request);
    }

    /**
     * The sort item is always visible for folders, and visible for songs only when the current set
     * passes isSelectableSet.
     */
    private void updateSortMenuVisibility() {
        if (inFolderMode()) {
            sortMenuItem.setVisible(true);
        } else {
            sortMenuItem.setVisible(MusicSetUtil.isSelectableSet(currentSet));
        }
    }

    private void updateIndexBar() {
        if (inFolderMode()) {
            indexController.updateIndexById(-6, MusicPreferences.getInstance().getFolderSortStyle(true), true);
        } else {
            // Sets that fail isSelectableSet get a null sort style, matching the null style that
            // onDataLoaded sorts them with.
            indexController.updateIndex(currentSet, MusicSetUtil.isSelectableSet(currentSet) ? MusicPreferences.getInstance().getSortStyle(currentSet.getId(), true) : null, true);
        }
    }

    /**
     * Updates the banner, empty-state art, switch icon and search box for the current mode, puts
     * the adapter in place, then reloads.
     */
    private void refreshList() {
        if (inFolderMode()) {
            selectAllBanner.setVisibility(View.GONE);
            emptyView.setEmptyImage(R.drawable.folder_empty_image);
            emptyView.setEmptyText(getString(R.string.folder_is_empty));
        } else {
            selectAllBanner.setVisibility(View.VISIBLE);
            emptyView.setEmptyImage(R.drawable.music_empty_image);
            emptyView.setEmptyText(getString(R.string.music_empty));
        }
        // The switch icon shows the target mode: the music icon whenever pressing it would lead
        // back to songs.
        if (inFolderMode() || isAllSongsSet()) {
            switchMenuItem.setIcon(R.drawable.vector_menu_switch_music);
        } else {
            switchMenuItem.setIcon(R.drawable.vector_menu_switch_folder);
        }
        // The watcher is detached while the box is set to the new adapter's keyword, so
        // afterTextChanged does not filter again and touch the empty view and index bar
        // mid-switch.
        searchEdit.removeTextChangedListener(this);
        searchEdit.setText(currentAdapter.getKeyword());
        // Moves the cursor to the end of the restored keyword.
        searchEdit.setSelection(searchEdit.getText().length());
        searchEdit.addTextChangedListener(this);
        ViewUtil.setGone(clearButton, TextUtils.isEmpty(searchEdit.getText()));
        if (Logger.enabled) {
            RecyclerView.Adapter a = recyclerView.getAdapter();
            if (a != musicAdapter && a != folderAdapter) {
                ToastUtil.showText(this, "此处有问题，需要修改");
            }
        }
        // The adapter is swapped only when it differs, so the list is not rebound when the mode
        // has not changed.
        if (recyclerView.getAdapter() != currentAdapter) {
            recyclerView.setAdapter(currentAdapter);
        }
        // The empty view stays hidden until the load result decides whether the list is empty.
        emptyView.setEmptyVisible(false);
        updateSortMenuVisibility(); // sort menu depends on current mode
        reloadData();
    }

    public static void start(Context context, MusicSet set) {
        Intent intent = new Intent(context, ActivityMusicSelect.class);
        intent.putExtra("KEY_MUSIC_SET", set);
        context.startActivity(intent);
    }

    /**
     * When playingExist is true, only the loaded list is shown; otherwise four fixed sets come
     * first, then the loaded list, and initialSet is removed.
     */
    private void setSpinnerEntries(List list, boolean playingExist) {
        spinnerSets.clear();
        if (playingExist) {
            if (list != null) {
                spinnerSets.addAll(list);
            }
        } else {
            MusicSet set = MusicSetUtil.createTracksSet(this);
            set.setName(getString(R.string.all_songs));
            spinnerSets.add(set);
            spinnerSets.add(MusicSetUtil.createRecentPlaySet(this));
            spinnerSets.add(MusicSetUtil.createRecentAddSet(this));
            spinnerSets.add(MusicSetUtil.createMostPlayedSet(this));
            if (list != null) {
                spinnerSets.addAll(list);
            }
            // The set being added to is not listed as a source; if it is not present, remove
            // leaves the list unchanged.
            spinnerSets.remove(initialSet);
        }
        String[] data = new String[spinnerSets.size()];
        // Stays -1 when currentSet matches no entry; if several entries match, the last one wins,
        // e.g. matches at 0 and 4 select 4.
        int select = -1;
        for (int i = 0; i < spinnerSets.size(); i++) {
            data[i] = MusicSetUtil.getTitle((MusicSet) spinnerSets.get(i));
            if (StringUtils.isEqual(currentSet, spinnerSets.get(i))) {
                select = i;
            }
        }
        spinner.setEntries(data);
        spinner.setSelection(select);
    }

    @Override
    protected Object prepareData(Object data) {
        if (data instanceof LoadRequest) {
            LoadRequest request = (LoadRequest) data;
            LoadResult result = new LoadResult();
            if (request.folderMode) {
                result.folderList = MusicDatabase.getInstance().getMusicSets(-6);
                return result;
            }
            result.initialMusics = MusicDatabase.getInstance().getMusicsInSet(request.initialSet);
            result.currentMusics = MusicDatabase.getInstance().getMusicsInSet(request.currentSet);
            // A current set with id -6 lists the sets from getMusicSets(-6) in the spinner; any
            // other set lists the playlists.
            if (request.currentSet.getId() == -6) {
                result.setList = MusicDatabase.getInstance().getMusicSets(-6);
            } else {
                result.setList = MusicDatabase.getInstance().getPlaylists(true);
            }
            return result;
        }
        if (data instanceof SaveRequest) {
            SaveRequest request = (SaveRequest) data;
            SelectResult result = new SelectResult();
            MusicDatabase.getInstance().updateMusicSet(request.musics, request.set);
            // When the target set's id is 1, each saved song is also flagged favorite and the
            // changed songs are passed to AudioController.
            if (request.set.getId() == 1) {
                for (Music music : (List<Music>) request.musics) {
                    music.setFavorite(true);
                }
                AudioController.getInstance().updateMusics(request.musics);
            }
            result.success = true;
            result.count = request.musics.size();
            return result;
        }
        return super.prepareData(data);
    }

    @Override
    protected void onDataLoaded(Object param, Object data) {
        if (param instanceof LoadRequest) {
            LoadRequest request = (LoadRequest) param;
            LoadResult result = (LoadResult) data;
            if (request.folderMode) {
                if (inFolderMode()) {
                    folderAdapter.setMusics(result.folderList);
                    emptyView.setEmptyVisible(currentAdapter.getItemCount() == 0);
                }
            } else if (!inFolderMode()) {
                // saved sort style only for sortable sets; otherwise default sort
                String sortStyle = MusicSetUtil.isSelectableSet(request.currentSet)
                    ? MusicPreferences.getInstance().getSortStyle(request.currentSet.getId(), true)
                    : null;
                musicAdapter.setItemsSortedBy(result.currentMusics, sortStyle);
                // Songs already in the target set come up checked, so saving writes the full
                // checked list for that set.
                musicAdapter.setChecked(result.initialMusics);
                emptyView.setEmptyVisible(currentAdapter.getItemCount() == 0);
                ViewUtil.setGone(selectAllGroup, currentAdapter.getItemCount() == 0);
                // Rebuilding the spinner here uses the request's set, not the live field.
                setSpinnerEntries(result.setList, request.currentSet.getId() == -6);
            }
            updateIndexBar();
        } else if (param instanceof SaveRequest) {
            // Closes the progress dialog opened by confirmSelection.
            AppDialog.dismissAll();
            if (initialSet != null) {
                Intent intent = new Intent();
                intent.putExtra("KEY_MUSIC_SET", initialSet);
                setResult(Activity.RESULT_OK, intent);
            }
            finish();
            // finish() does not stop this method, so the delayed notification below is still
            // posted.
            SelectResult result = (SelectResult) data;
            if (result.success) {
                // The delay is 1000 ms when more than 1000 songs were saved and 0 otherwise, e.g.
                // 1500 songs wait 1000 ms and exactly 1000 songs do not wait.
                MainThreadExecutor.getInstance().postDelayed(() -> AudioController.getInstance().notifyQueueChanged(), result.count > 1000 ? 1000 : 0);
            }
        }
    }

    /**
     * Snapshots the mode and both sets, so onDataLoaded can compare them with the state when the
     * result arrives.
     */
    @Override
    public void reloadData() {
        LoadRequest request = new LoadRequest();
        request.folderMode = inFolderMode();
        request.currentSet = currentSet;
        request.initialSet = initialSet;
        loadData(request);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Filtering uses a lower-cased keyword; null or empty text becomes "", which the adapter
        // receives as an empty filter.
        String keyword = StringUtils.isEmpty(s) ? "" : s.toString().toLowerCase();
        currentAdapter.filter(keyword);
        ViewUtil.setGone(clearButton, TextUtils.isEmpty(s));
        emptyView.setEmptyVisible(currentAdapter.getItemCount() == 0);
        ViewUtil.setGone(selectAllGroup, currentAdapter.getItemCount() == 0);
        updateIndexBar();
    }

    @Override
    public boolean applyThemeToView(ThemeColors themeColors, Object tag, View view) {
        if ("selectAll".equals(tag)) {
            // When primary and accent colors are equal, the select-all icon is tinted with the
            // text color instead of the accent.
            if (themeColors.getPrimaryColor() == themeColors.getAccentColor()) {
                int resId = AppFlags.getIconRes(themeColors.isLightTheme());
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtil2.createColorStateList(resId, themeColors.getTextColor(), resId));
            } else {
                int resId = AppFlags.getIconRes(themeColors.isLightTheme());
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtil2.createColorStateList(resId, themeColors.getAccentColor(), resId));
            }
            return true;
        }
        if ("editTextBackground".equals(tag)) {
            int color = themeColors.isLightTheme() ? 0x14000000 : 0x14FFFFFF;
            ViewUtil.setBackground(view, ColorUtil.createRoundDrawable(DensityUtil.dp2px(view.getContext(), 8.0f), color));
            return true;
        }
        if ("titleColor".equals(tag)) {
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                tv.setTextColor(themeColors.getTextColor());
                // The hint uses the text color at alpha 128 of 255, about half opacity.
                tv.setHintTextColor(ColorUtils.setAlphaComponent(themeColors.getTextColor(), 128));
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(themeColors.getTextColor()));
            }
            return true;
        }
        if ("selectBox".equals(tag)) {
            if (view instanceof ImageView) {
                int resId = AppFlags.getIconRes(themeColors.isLightTheme());
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtil2.createColorStateList(resId, themeColors.getAccentColor(), resId));
            }
            return true;
        }
        if ("buttonConfirm".equals(tag)) {
            ViewUtil.setBackground(view, ColorUtil.createRoundDrawable(themeColors.getAccentColor(), 0x33FFFFFF, 1000.0f));
            return true;
        }
        return super.applyThemeToView(themeColors, tag, view);
    }

    @Override
    public void onThemeChanged(ThemeColors themeColors) {
        super.onThemeChanged(themeColors);
        emptyView.applyTheme(themeColors);
        ThemeManager.getInstance().applyTheme(recyclerView, ThemeViewStyler.instance, "TAG_RECYCLER_DIVIDER");
    }

    @Override
    public void onBackPressed() {
        // In song mode on the set with id -6, back opens the folder list instead of closing;
        // currentSet is left unchanged.
        if (inFolderMode() || currentSet.getId() != -6) {
            super.onBackPressed();
        } else {
            currentAdapter = folderAdapter;
            refreshList();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.search_edit_clear) {
            // Clearing the text triggers afterTextChanged, which filters with "" and updates the
            // empty view and index bar.
            searchEdit.setText("");
        } else if (id == R.id.main_info_selectall) {
            // Toggles the button's selected state and then checks or unchecks every song to match.
            v.setSelected(!v.isSelected());
            musicAdapter.selectAll(v.isSelected());
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses any dialog still open; indexController is null if initView never ran, since it
        // is only assigned there.
        AppDialog.dismissAll();
        if (indexController != null) {
            indexController.release();
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The spinner position maps straight into spinnerSets, which setSpinnerEntries keeps in
        // the same order as the titles.
        currentSet = (MusicSet) spinnerSets.get(position);
        updateSortMenuVisibility();
        reloadData();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Hides the keyboard whenever the window loses focus, e.g. when a popup or dialog opens.
        if (!hasFocus) {
            KeyboardUtils.hideKeyboard(searchEdit, this);
        }
    }
}
