/*
 * Hosts the track list for one music set, chosen at launch, inside a sliding-up panel with two
 * control fragments. launch packs the set and a banner-ad flag into the intent. initView reads
 * them, finishes when no set came in, and on a fresh start adds the list and control fragments in
 * one transaction. Back presses go to the panel first, and a MusicSetEvent naming the shown set
 * closes the screen.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.prisario.adv.BannerAdsContainer;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.panel.SlidingPanelListener;
import com.prisario.music.view.panel.SlidingUpPanelLayout;

import event.MusicSetEvent;

import app.fragment2.AlbumMusicFragment;
import app.fragment2.MainControlFragment2;
import app.fragment2.MusicSetDetailFragment;
import app.fragment2.ThemedBottomControlFragment;

import base.MainFragment;

import app.settings2.AppUtils;
import app.settings2.ViewHelper;

import mp3player.theme.music.player.R;

public class ActivityAlbumMusic extends BaseActivity {
    private MusicSet musicSet;
    private SlidingUpPanelLayout slidingPanel;

    public static void launch(Context context, MusicSet musicSet, boolean clearTop, boolean showBanner) {
        Intent intent = new Intent(context, ActivityAlbumMusic.class);
        intent.putExtra("KEY_MUSIC_SET", musicSet);
        if (clearTop) {
            intent.setFlags(67108864);
        }
        intent.putExtra("KEY_SHOW_BANNER_AD", showBanner);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // The panel takes the back press when it can handle it; only otherwise does the activity
        // close.
        if (!this.slidingPanel.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        this.slidingPanel = findViewById(R.id.main_sliding_up_panel);
        this.slidingPanel.addPanelSlideListener(new SlidingPanelListener(this.slidingPanel));
        ViewHelper.findViews(findViewById(R.id.container_layout), R.id.main_fragment_container);
        // Fragments are added only on a fresh start, since the fragment manager restores them
        // after recreation. musicSet is also only read here, so after recreation it stays null and
        // onEvent no longer matches.
        if (savedInstanceState == null) {
            this.musicSet = (MusicSet) getIntent().getParcelableExtra("KEY_MUSIC_SET");
            if (this.musicSet == null) {
                finish();
                return;
            }
            Log.d("TAG", "bindView: " + (this.musicSet.getId() == -6));
            // System sets and the set with id -6 get the detail fragment, and every other set gets
            // the album fragment. Each fragment is tagged with its class's simple name.
            MainFragment fragment = AppUtils.isSystemSet(this.musicSet) || this.musicSet.getId() == -6
                    ? MusicSetDetailFragment.newInstance(this.musicSet) : AlbumMusicFragment.newInstance(this.musicSet);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_container, fragment, fragment.getClass().getSimpleName())
                    .replace(R.id.main_fragment_banner, MainControlFragment2.newInstance(), MainControlFragment2.class.getSimpleName())
                    .replace(R.id.main_fragment_banner_2, ThemedBottomControlFragment.newInstance(),
                            ThemedBottomControlFragment.class.getSimpleName())
                    .commit();
        }
        // A missing extra counts as true, so banner ads are turned off only when launch passed
        // false.
        if (!getIntent().getBooleanExtra("KEY_SHOW_BANNER_AD", true)) {
            BannerAdsContainer container = findViewById(R.id.main_adv_banner_layout);
            if (container != null) {
                container.setAdEnable(false);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album_music;
    }

    @Override
    public void onEvent(Object object) {
        super.onEvent(object);
        // Closes only when the event's set equals the one shown here; MusicSet.equals decides the
        // match.
        if (object instanceof MusicSetEvent && this.musicSet != null && this.musicSet.equals(((MusicSetEvent) object).getMusicSet())) {
            finish();
        }
    }
}
