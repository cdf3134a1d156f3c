/*
 * Displays the songs of one MusicSet passed in the launching intent under "KEY_MUSIC_SET".
 * onPreCreate reads the set, and initView builds the toolbar, sliding panel, floating button and
 * location view, places a MusicListFragment plus two control fragments, then triggers a data
 * reload. prepareData asks MusicDatabase to refresh the set, and onDataLoaded adjusts the add
 * action from the set's song count. Toolbar action views send search, more and add clicks to
 * onClick, and updateLocationView lets the list fragment drive the floating button and location
 * view.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import base.MainFragment;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.panel.SlidingPanelListener;
import com.prisario.music.view.panel.SlidingUpPanelLayout;

import data.MusicDatabase;

import app.fragment2.MainControlFragment2;
import app.fragment2.MusicListFragment;
import app.fragment2.ThemedBottomControlFragment;

import app.settings2.AccessChecker;
import app.settings2.ToolbarUtils;

import mp3player.theme.music.player.R;

import app.music.popup.MusicSetMenuPopup;

import util.FileUtils;
import util.StatusBarUtil;

public class ActivityPlaylistMusic extends BaseActivity implements View.OnClickListener {
    /**
     * 需要展示的歌曲集合
     */
    private MusicSet musicSet;
    private SlidingUpPanelLayout slidingPanel;
    private CustomFloatingActionButton floatingButton;
    private RecyclerLocationView locationView;
    /**
     * Set in initView and read again in onDataLoaded to toggle the add action.
     */
    private MenuItem addMenuItem;

    /**
     * Asks the database to refresh musicSet and returns that same object; the extra argument is
     * ignored.
     */
    @Override
    protected Object prepareData(Object extra) {
        MusicDatabase.getInstance().refreshMusicSet(musicSet);
        return musicSet;
    }

    @Override
    protected void onDataLoaded(Object extra, Object data) {
        // Only sets with id 1 or above get the add action, and it is hidden when the count is 0.
        // For example, a set with id 3 and no songs shows the item after initView, then loses it
        // here.
        if (musicSet.getId() >= 1) {
            addMenuItem.setVisible(musicSet.getMusicCount() > 0);
        }
    }

    /**
     * Queue changes are answered by reloading this screen's data, so the set's count and the add
     * action follow them.
     */
    @Override
    public void updateQueueView() {
        reloadData();
    }

    public void updateLocationView() {
        if (contentView != null) {
            // Posting to the content view defers the check, so the fragment committed just before
            // in initView can be found. Nothing happens while contentView is null.
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    MainFragment fragment = getMainFragment();
                    if (fragment != null) {
                        fragment.onIndexChanged(floatingButton, locationView);
                    } else {
                        // With no fragment in the container, the button is unbound and the
                        // location view stays hidden.
                        floatingButton.bind(null, null);
                        locationView.setAllowShown(false);
                    }
                }
            });
        }
    }

    /**
     * Returns null when the container holds nothing; the cast throws if it holds a fragment that
     * is not a MainFragment.
     */
    public MainFragment getMainFragment() {
        return (MainFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
    }

    @Override
    public void onBackPressed() {
        // The sliding panel gets the first chance at back; when it returns true the press is
        // consumed and the activity stays open.
        if (slidingPanel.handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.menu_search) {
            // Search opens only when AccessChecker allows it; otherwise the tap does nothing.
            if (AccessChecker.isAllowed()) {
                ActivitySearch.launch(this);
            }
        } else if (v.getId() == R.id.menu_more) {
            MainFragment fragment = getMainFragment();
            // The menu popup is offered only while the container shows a MusicListFragment.
            if (fragment instanceof MusicListFragment) {
                // The fragment shows this activity's musicSet, whose count prepareData keeps current.
                new MusicSetMenuPopup(this, musicSet).show(v);
            }
        } else if (v.getId() == R.id.menu_add) {
            ActivityMusicSelect.start(this, musicSet);
        }
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        slidingPanel = findViewById(R.id.main_sliding_up_panel);
        slidingPanel.addPanelSlideListener(new SlidingPanelListener(slidingPanel));

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        // For a set with id -6, the title is the name passed through FileUtils.getFileName; every
        // other set shows its name as is.
        if (musicSet.getId() == -6) {
            toolbar.setTitle(FileUtils.getFileName(musicSet.getName()));
        } else {
            toolbar.setTitle(musicSet.getName());
        }
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.menu_playlist_music);
        toolbar.getMenu().findItem(R.id.menu_search).getActionView().setOnClickListener(this);
        toolbar.getMenu().findItem(R.id.menu_more).getActionView().setOnClickListener(this);

        addMenuItem = toolbar.getMenu().findItem(R.id.menu_add);
        // Only ids of 1 and up show the add item and get a click listener; onDataLoaded may hide
        // it again when the set is empty.
        if (musicSet.getId() >= 1) {
            addMenuItem.setVisible(true);
            addMenuItem.getActionView().setOnClickListener(this);
        } else {
            addMenuItem.setVisible(false);
        }
        ToolbarUtils.limitTitleToTwoLines(toolbar);

        floatingButton = findViewById(R.id.main_float_button);
        floatingButton.hideAnimated(false);

        locationView = findViewById(R.id.recyclerview_location);
        locationView.setAllowShown(false);

        // On recreation the fragment manager restores these fragments itself, so they are added
        // only on a fresh start; replacing them again would rebuild them needlessly.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.main_fragment_container, MusicListFragment.newInstance(musicSet), MusicListFragment.class.getSimpleName())
                    .replace(R.id.main_fragment_banner, MainControlFragment2.newInstance(), MainControlFragment2.class.getSimpleName())
                    .replace(R.id.main_fragment_banner_2, ThemedBottomControlFragment.newInstance(), ThemedBottomControlFragment.class.getSimpleName())
                    .commit();
        }
        // The banner is hidden only when the extra is explicitly false; a missing extra counts as
        // true.
        if (!getIntent().getBooleanExtra("KEY_SHOW_BANNER_AD", true)) {
            View bannerLayout = findViewById(R.id.main_adv_banner_layout);
            if (bannerLayout != null) {
                bannerLayout.setVisibility(View.GONE);
            }
        }
        // Runs after every view above is assigned, since the reload and the posted index check
        // both use them.
        updateQueueView();
        updateLocationView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_playlist_music;
    }

    @Override
    protected boolean onPreCreate(Bundle savedInstanceState) {
        // With no intent or no set there is nothing to show. A null musicSet returns true without
        // calling the base method; otherwise the base method decides.
        if (getIntent() != null) {
            musicSet = getIntent().getParcelableExtra("KEY_MUSIC_SET");
        }
        return musicSet == null || super.onPreCreate(savedInstanceState);
    }
}
