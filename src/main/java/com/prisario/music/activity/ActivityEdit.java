/*
 * Batch-edit screen for the songs of one music set. open() passes the set, an optional target song
 * and a scroll offset, and initView reads them. The list comes from reloadData, with prepareData
 * supplying the data that onDataLoaded binds; for set id -9, loadMusicList builds it synchronously
 * from AudioController instead. The adapter reports selection counts back through
 * onSelectionChanged, which sets the toolbar title and the select-all icon. afterTextChanged
 * filters the adapter and refreshes the index bar, the empty view and the select-all row.
 */
package com.prisario.music.activity;

import app.core.AudioController;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.theme.ThemeViewStyler;

import adapter.MusicEditAdapter;
import adapter.SelectionListener;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.DuplicateMusic;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.index.IndexBarHelper;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.recycle.MusicRecyclerView;

import data.MusicDatabase;

import dialog.AppDialog;

import config.AppFlags;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import mp3player.theme.music.player.R;

import theme.ThemeColors;
import app.theme.ThemeManager;

import ui.equalizer.EmptyViewHelper;
import ui.equalizer.MusicEditMenu;

import util.ArgumentStore;
import util.ColorUtil;
import util.ColorUtil2;
import app.settings2.ColorBrightness;
import util.DensityUtil;
import util.EditTextUtil;
import util.ListUtils;
import util.StatusBarUtil;
import util.StringUtils;
import util.ViewUtil;

public class ActivityEdit extends BaseActivity implements SelectionListener, TextWatcher {
    private MusicSet musicSet;
    private MusicEditAdapter musicAdapter;
    private MusicRecyclerView recyclerView;
    private EmptyViewHelper emptyViewHelper;
    private IndexBarHelper indexBarHelper;
    private EditText searchEdit;
    private ImageView searchClearButton;
    private Toolbar toolbar;
    private ImageView selectAllIcon;
    private View selectAllLayout;
    private boolean firstLoad = true;
    /**
     * List taken from ArgumentStore in initView; while non-null, prepareData reloads these songs
     * instead of the set's songs, and onDataLoaded nulls it so later loads read the set.
     */
    private List musicList;
    /**
     * Song passed to open(); it is preselected in initView and scrolled to on the first load only.
     */
    private Music targetMusic;
    /**
     * Offset from the top used with scrollToPositionWithOffset when scrolling to targetMusic on
     * the first load.
     */
    private int topOffset;

    /**
     * The extra keys "set", "music" and "topOffset" must match what initView reads; a null music
     * means nothing is preselected or scrolled to.
     */
    public static void open(Context context, MusicSet musicSet, Music music, int topOffset) {
        Intent intent = new Intent(context, ActivityEdit.class);
        intent.putExtra("set", musicSet);
        intent.putExtra("music", music);
        intent.putExtra("topOffset", topOffset);
        context.startActivity(intent);
    }

    @Override
    protected Object prepareData(Object params) {
        if (musicList != null) {
            return MusicDatabase.getInstance().reloadMusics(new ArrayList<>(musicList));
        }
        return MusicDatabase.getInstance().getMusicsInSet(musicSet);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The query is lowercased before it reaches the adapter, and empty text becomes the empty
        // filter.
        String filter = StringUtils.isEmpty(s) ? "" : s.toString().toLowerCase();
        musicAdapter.setFilter(filter);
        ViewUtil.setGone(searchClearButton, TextUtils.isEmpty(s));
        // Filtering changes which rows are displayed, so whether all of them are selected is
        // recomputed against the new rows.
        selectAllIcon.setSelected(musicAdapter.isAllSelected());
        indexBarHelper.updateIndex(musicSet, musicAdapter.getDisplayMusics());
        // With no rows left after filtering, the select-all row is hidden and the empty view is
        // shown; the same toggle runs after each load.
        if (musicAdapter.getItemCount() == 0) {
            emptyViewHelper.showEmpty();
            selectAllLayout.setVisibility(View.GONE);
        } else {
            emptyViewHelper.showRecycler();
            selectAllLayout.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onDataLoaded(Object tag, Object data) {
        // The stored list serves a single load; after this, reloads go back to the set.
        if (musicList != null) {
            musicList = null;
        }
        final List list = (List) data;
        // An empty result closes the screen instead of showing the empty view.
        if (ListUtils.isEmpty(list)) {
            finish();
            return;
        }
        musicAdapter.setData(list);
        // New data may change which songs are selected, so the title and the select-all icon are
        // refreshed.
        onSelectionChanged(musicAdapter.getSelectedMusics().size());
        // The jump to targetMusic happens only once, so later reloads keep the user's scroll
        // position.
        if (firstLoad) {
            firstLoad = false;
            if (targetMusic != null) {
                final int position = list.indexOf(targetMusic);
                // Position 0 is already at the top, and -1 (song not in the list) is skipped.
                if (position > 0) {
                    LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (lm != null) {
                        lm.scrollToPositionWithOffset(position, topOffset);
                        // The posted call runs after the current work on the main thread and
                        // scrolls to the same position again, without the offset.
                        recyclerView.post(() -> lm.scrollToPosition(position));
                    }
                }
            }
        }
        if (musicAdapter.getItemCount() == 0) {
            emptyViewHelper.showEmpty();
            selectAllLayout.setVisibility(View.GONE);
        } else {
            emptyViewHelper.showRecycler();
            selectAllLayout.setVisibility(View.VISIBLE);
        }
        // The index bar is built from the displayed rows, not the full list.
        indexBarHelper.updateIndex(musicSet, musicAdapter.getDisplayMusics());
    }

    public void loadMusicList() {
        // Set id -9 holds duplicates: wrap them directly instead of loading in the background
        if (musicSet.getId() == -9) {
            // Each song is wrapped in DuplicateMusic and handed straight to onDataLoaded, so
            // prepareData is not used; an empty list finishes the activity.
            List list = AudioController.getInstance().getMusicList(true);
            List duplicates = new ArrayList<>(list.size());
            for (Music music : (List<Music>) list) {
                duplicates.add(new DuplicateMusic(music));
            }
            onDataLoaded(null, duplicates);
            return;
        }
        reloadData();
    }

    @Override
    protected int getStatusBarColor(ThemeColors theme) {
        return AppFlags.getStatusBarColor(this, theme);
    }

    @Override
    protected boolean isLightStatusBar(ThemeColors theme) {
        int color = getStatusBarColor(theme);
        // A status bar colour with alpha below 204 of 255 lets the theme decide. For example,
        // alpha 128 uses theme.isLightTheme(), while an opaque colour is judged by its own
        // brightness.
        if (Color.alpha(color) < 204) {
            return theme.isLightTheme();
        }
        return ColorBrightness.isLightColor(color);
    }

    @Override
    public void onSelectionChanged(int selectCount) {
        selectAllIcon.setSelected(musicAdapter.isAllSelected());
        // Exactly one selected song uses the singular string; zero and counts above one use the
        // plural.
        if (selectCount == 1) {
            toolbar.setTitle(getString(R.string.select_music, selectCount));
        } else {
            toolbar.setTitle(getString(R.string.select_musics, selectCount));
        }
    }

    public Set getSelectedMusics() {
        return musicAdapter.getSelectedMusics();
    }

    /**
     * The icon is reset here directly, in addition to the adapter clearing its selection.
     */
    public void clearSelection() {
        selectAllIcon.setSelected(false);
        musicAdapter.clearSelection();
    }

    @Override
    public boolean applyThemeToView(ThemeColors theme, Object tag, View view) {
        if ("selectAll".equals(tag)) {
            // When primary equals accent, unselected uses the secondary text colour and selected
            // uses the text colour. Otherwise it goes from the text colour to the accent colour.
            final ColorStateList colorStateList = theme.getPrimaryColor() == theme.getAccentColor()
                    ? ColorUtil2.createSelectedColorList(theme.getSecondaryTextColor(), theme.getTextColor()) :
                    ColorUtil2.createSelectedColorList(theme.getTextColor(), theme.getAccentColor());
            ImageViewCompat.setImageTintList((ImageView) view, colorStateList);
        } else if ("bottomDivider".equals(tag)) {
            // On dark themes the divider keeps its existing background.
            if (theme.isLightTheme()) {
                view.setBackgroundColor(0x1a000000);
            }
        } else if ("bottomMenuItem".equals(tag)) {
            final Drawable drawable = ColorUtil.createPressedDrawable(0, theme.getPressedColor());
            ViewUtil.setBackground(view, drawable);
        } else if ("bottomMenuText".equals(tag)) {
            // The same state list is used as text colour for TextViews and as tint for ImageViews;
            // views of any other type are left unchanged.
            if (view instanceof TextView)
                ((TextView) view).setTextColor(ColorUtil2.createColorStateList(theme.getTextColor(), theme.getTextColor(), theme.getSecondaryTextColor()));
            else if (view instanceof ImageView)
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtil2.createColorStateList(theme.getTextColor(), theme.getTextColor(), theme.getSecondaryTextColor()));
        } else if ("editTextBackground".equals(tag)) {
            // Rounded background of 8dp radius whose fill depends on whether the theme is light or
            // dark.
            final int radius = DensityUtil.dp2px(view.getContext(), 8f);
            final Drawable drawable = ColorUtil.createRoundDrawable(radius, theme.isLightTheme() ? 0x14000000 : 0x14ffffff);
            ViewUtil.setBackground(view, drawable);
        } else if ("titleColor".equals(tag)) {
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setTextColor(theme.getTextColor());
                // The hint uses the text colour at alpha 128, half opacity.
                textView.setHintTextColor(androidx.core.graphics.ColorUtils.setAlphaComponent(theme.getTextColor(), 128));
            } else if (view instanceof ImageView) {
                final ImageView imageView = (ImageView) view;
                ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(theme.getTextColor()));
            }
        } else {
            // Tags not handled here go to the base class; the handled ones return true.
            return super.applyThemeToView(theme, tag, view);
        }
        return true;
    }

    @Override
    public void onThemeChanged(ThemeColors theme) {
        super.onThemeChanged(theme);
        // Reapplies the recycler divider styling after the base theme change.
        ThemeManager.getInstance().applyTheme(recyclerView, ThemeViewStyler.instance, "TAG_RECYCLER_DIVIDER");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK clears the selection; other results leave it as is.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                clearSelection();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Released only if initView created it.
        if (indexBarHelper != null)
            indexBarHelper.release();
        // Dismisses all dialogs opened through AppDialog so none are left open after the activity
        // is gone.
        AppDialog.dismissAll();
        super.onDestroy();
    }

    @Override
    protected void initView(final View view, Bundle savedInstanceState) {

        musicSet = getIntent().getParcelableExtra("set");
        topOffset =  getIntent().getIntExtra("topOffset",0);
        // A missing set defaults to id -1. That id is not positive, so the adapter receives false
        // as its last argument.
        if (musicSet == null) {
            musicSet = new MusicSet(-1);
        }
        // The stored list (key "EditMusicList") is used by prepareData on the first load.
        musicList = (List) ArgumentStore.get("EditMusicList", true);
        targetMusic = getIntent().getParcelableExtra("music");
        StatusBarUtil.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.batch_edit);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        selectAllIcon = findViewById(R.id.main_info_selectall);
        selectAllLayout = findViewById(R.id.layout_select_all);
        selectAllLayout.setOnClickListener(v -> {
            // Ignored while no rows are shown. Otherwise the icon's state, flipped, goes to the layout and the
            // adapter selects or clears every row to match.
            if (musicAdapter.getItemCount() == 0) {
                return;
            }
            v.setSelected(!selectAllIcon.isSelected());
            musicAdapter.selectAll(v.isSelected());
        });

        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The last argument is true only for sets with a positive id.
        musicAdapter = new MusicEditAdapter(recyclerView, getLayoutInflater(), musicSet, musicSet.getId() > 0);
        musicAdapter.setSelectionListener(this);
        // The target song is selected before the adapter is attached and before any data loads.
        if (targetMusic != null) {
            musicAdapter.selectMusic(targetMusic);
        }
        recyclerView.setAdapter(musicAdapter);
        RecyclerIndexBar recyclerIndexBar = view.findViewById(R.id.recyclerview_index);
        indexBarHelper = new IndexBarHelper(recyclerView, recyclerIndexBar);

        emptyViewHelper = new EmptyViewHelper(recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        emptyViewHelper.setEmptyText(getString(R.string.music_empty));

        searchClearButton = findViewById(R.id.search_edit_clear);
        // Clearing the text runs afterTextChanged, which resets the filter and hides this button.
        searchClearButton.setOnClickListener(v -> searchEdit.setText(""));
        searchEdit = view.findViewById(R.id.search_edit_text);
        // The search query is limited to 120 characters.
        EditTextUtil.setMaxLength(searchEdit, 120);
        searchEdit.addTextChangedListener(this);

        new MusicEditMenu(this, musicSet, (ViewGroup) findViewById(R.id.music_edit_layout)).bindItems();

        // For set id -9 the data is already bound when this returns; the following call then sets
        // the initial title from the current selection.
        loadMusicList();
        onSelectionChanged(musicAdapter.getSelectedMusics().size());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_edit;
    }


}
