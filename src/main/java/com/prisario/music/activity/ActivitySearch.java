/*
 * Search screen that hosts SearchFragment in the main container and two playback control fragments
 * in the banners, all inside a sliding-up panel. A back press goes to the panel first and closes
 * the activity only when the panel does not handle it.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.panel.SlidingPanelListener;
import com.prisario.music.view.panel.SlidingUpPanelLayout;
import com.lb.library.AndroidUtil;

import app.fragment2.MainControlFragment2;
import app.fragment2.SearchFragment;
import app.fragment2.ThemedBottomControlFragment;

import mp3player.theme.music.player.R;

import util.StatusBarUtil;

public class ActivitySearch extends BaseActivity {
    private SlidingUpPanelLayout slidingPanel;

    public static void launch(Context context) {
        AndroidUtil.start(context, ActivitySearch.class);
    }

    @Override
    public void onBackPressed() {
        // The panel gets the first chance at back presses, for example to collapse itself.
        if (!this.slidingPanel.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void initView(View view, Bundle bundle) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        this.slidingPanel = findViewById(R.id.main_sliding_up_panel);
        this.slidingPanel.addPanelSlideListener(new SlidingPanelListener(this.slidingPanel));
        // The fragments are added only on a fresh start; after recreation the fragment manager
        // restores them.
        if (bundle == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, SearchFragment.newInstance(), SearchFragment.class.getSimpleName()).replace(R.id.main_fragment_banner, MainControlFragment2.newInstance(), MainControlFragment2.class.getSimpleName()).replace(R.id.main_fragment_banner_2, ThemedBottomControlFragment.newInstance(), ThemedBottomControlFragment.class.getSimpleName()).commit();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }
}
