/*
 * Entry point for shortcut intents. The shuffle and play actions start playback and finish without
 * showing any screen. The search, recent-added and extra-based intents show a fragment inside a
 * sliding-up panel with playback controls. onPreCreate catches the two playback actions on a fresh
 * launch. handleIntent covers the same actions plus the fragment cases, both from initView and
 * from onNewIntent when the activity is already running. A music set from the extras may be
 * checked against the database, and the screen closes when the set no longer exists.
 */
package com.prisario.music.activity;

import app.core.AudioController;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.panel.SlidingPanelListener;
import com.prisario.music.view.panel.SlidingUpPanelLayout;

import app.fragment.BaseFragment;

import app.fragment2.AlbumMusicFragment;
import app.fragment2.MainControlFragment2;
import app.fragment2.MusicSetDetailFragment;
import app.fragment2.SearchFragment;
import app.fragment2.ThemedBottomControlFragment;

import base.MainFragment;

import mp3player.theme.music.player.R;

import app.theme.ThemeManager;

import util.StatusBarUtil;
import util.ToastUtil;

import app.settings2.AdManager;
import app.settings2.AppUtils;
import app.settings2.MusicSetUtil;
import app.settings2.ViewHelper;

import data.MusicDatabase;

public class ActivityShortcutLauncher extends BaseActivity {
    private SlidingUpPanelLayout slidingPanel;

    private void handleIntent(Intent intent) {
        MusicSet musicSet;
        MainFragment mainFragment;
        String action = intent.getAction();
        // The shuffle and play actions repeat the onPreCreate handling for intents that reach an
        // existing instance through onNewIntent.
        if ("com.prisario.music.ACTION_SHUFFLE".equals(action)) {
            AudioController.getInstance().playMusicSet(MusicSetUtil.createTracksSet(this), null);
            finish();
            return;
        } else if ("com.prisario.music.ACTION_PLAY".equals(action)) {
            AudioController.getInstance().play();
            finish();
            return;
        } else if ("com.prisario.music.ACTION_SEARCH".equals(action)) {
            mainFragment = SearchFragment.newInstance();
        } else if ("com.prisario.music.ACTION_RECENT_ADDED".equals(action)) {
            mainFragment = AlbumMusicFragment.newInstance(MusicSetUtil.createRecentAddSet(this));
        } else {
            String stringExtra = intent.getStringExtra("extra_type");
            String stringExtra2 = intent.getStringExtra("extra_data");
            // Only the extra type "music_set" parses extra_data. Any other type, or a missing one,
            // leaves the set null, so the recent-added set is shown instead.
            if (!"music_set".equals(stringExtra)) {
                musicSet = null;
            } else {
                musicSet = MusicSetUtil.parseMusicSet(stringExtra2);
                // Sets with an id above 1 are checked for existence through loadData.
                // prepareData and onDataLoaded close the screen when the set is gone.
                if (musicSet.getId() > 1) {
                    loadData(musicSet);
                }
            }
            if (musicSet == null) {
                musicSet = MusicSetUtil.createRecentAddSet(this);
            }
            // System sets and the set with id -6 open MusicSetDetailFragment; every other set
            // opens AlbumMusicFragment.
            mainFragment = (AppUtils.isSystemSet(musicSet) || musicSet.getId() == -6) ? MusicSetDetailFragment.newInstance(musicSet) : AlbumMusicFragment.newInstance(musicSet);
        }
        // Replaces the main container without a back-stack entry.
        showFragment(mainFragment, false, false);
    }

    /**
     * Builds the explicit intent read by handleIntent: the type goes in extra_type and the data in
     * extra_data.
     */
    public static void startWithExtras(Context context, String type, String data) {
        Intent intent = new Intent(context, ActivityShortcutLauncher.class);
        intent.putExtra("extra_type", type);
        intent.putExtra("extra_data", data);
        context.startActivity(intent);
    }

    @Override
    protected Object prepareData(Object data) {
        if (data instanceof MusicSet) {
            return MusicDatabase.getInstance().isMusicSetExist((MusicSet) data);
        }
        return super.prepareData(data);
    }

    @Override
    protected void onDataLoaded(Object data, Object result) {
        // Only an explicit false closes the screen. A non-Boolean result does not.
        if ((data instanceof MusicSet) && (result instanceof Boolean) && !((Boolean) result).booleanValue()) {
            ToastUtil.show(this, R.string.playlist_not_exit);
            finish();
        }
        super.onDataLoaded(data, result);
    }

    /**
     * With addToBackStack, the current fragment is hidden and the new one is added on top, so a
     * back press brings the old one back. Without it, the new fragment replaces the container
     * contents. The animate flag is not read.
     */
    public void showFragment(BaseFragment baseFragment, boolean addToBackStack, boolean animate) {
        String simpleName = baseFragment.getClass().getSimpleName();
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        if (addToBackStack) {
            Fragment findFragmentById = getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
            if (findFragmentById != null) {
                beginTransaction.hide(findFragmentById);
            }
            beginTransaction.add(R.id.main_fragment_container, baseFragment, simpleName);
        } else {
            beginTransaction.replace(R.id.main_fragment_container, baseFragment, simpleName);
        }
        if (addToBackStack) {
            beginTransaction.addToBackStack(null);
        }
        beginTransaction.commitAllowingStateLoss();
        // Every fragment change also sets AdManager's pending-interstitial flag.
        AdManager.setPendingInterstitial(true);
    }

    @Override
    public void onBackPressed() {
        if (!this.slidingPanel.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Runs the intent dispatch again for an instance that is already running.
        handleIntent(intent);
    }

    @Override
    protected void initView(View view, Bundle bundle) {
        ViewHelper.findViews(findViewById(R.id.main_layout), R.id.main_fragment_container);
        StatusBarUtil.setLightStatusBar(this, ThemeManager.getInstance().getCurrentTheme().isLightTheme());
        this.slidingPanel = findViewById(R.id.main_sliding_up_panel);
        this.slidingPanel.addPanelSlideListener(new SlidingPanelListener(this.slidingPanel));
        // The intent is dispatched and the control fragments are added only on a fresh start.
        // After recreation the fragment manager restores them.
        if (bundle == null) {
            handleIntent(getIntent());
            getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_banner, MainControlFragment2.newInstance(), MainControlFragment2.class.getSimpleName()).replace(R.id.main_fragment_banner_2, ThemedBottomControlFragment.newInstance(), ThemedBottomControlFragment.class.getSimpleName()).commit();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shortcut_launcher;
    }

    @Override
    protected boolean onPreCreate(Bundle bundle) {
        String action = getIntent().getAction();
        if ("com.prisario.music.ACTION_SHUFFLE".equals(action)) {
            AudioController.getInstance().playMusicSet(MusicSetUtil.createTracksSet(this), null);
            finish();
            return true;
        } else if ("com.prisario.music.ACTION_PLAY".equals(action)) {
            AudioController.getInstance().play();
            finish();
            return true;
        } else {
            return super.onPreCreate(bundle);
        }
    }
}
