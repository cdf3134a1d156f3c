/*
 * Shows one music set as a header (album art and title in a collapsing app bar) above a child
 * MusicListFragment that lists its tracks. initViews reads the set from the arguments and wires
 * the toolbar and app bar, then refreshContent loads the art, starts a data reload and installs
 * the child list. When loadData has refreshed the set through MusicDatabase, onDataLoaded retitles
 * it and calls setCollapsed, which locks or unlocks dragging of the app bar and its scrolling
 * siblings depending on whether the set has tracks. Index changes and the more-menu are forwarded
 * to the child list, and bus events rename the set or finish the host activity.
 */
package app.fragment2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.prisario.music.activity.ActivitySearch;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.MusicSetBindable;
import com.prisario.music.view.behavior.DragViewBehavior;
import com.prisario.music.view.behavior.FixScrollingFooterBehavior;
import com.prisario.music.view.index.RecyclerLocationView;

import mp3player.theme.music.player.R;

import util.FeatureCheck;

import app.settings2.MusicSetUtil;

import data.MusicDatabase;
import event.MusicSetEvent;
import app.event.MusicSetChangedEvent;
import base.MainFragment;
import image.AlbumArtLoader;
import image.ImageOptions;
import dialog.AppDialog;

public class MusicSetDetailFragment extends MainFragment implements View.OnClickListener {
    private MusicSet musicSet;
    private boolean expanded = true;
    private CoordinatorLayout coordinatorLayout;
    private AppBarLayout appBar;
    private Toolbar toolbar;
    private ImageView albumImage;
    private TextView titleView;
    private TextView toolbarTitle;
    private RecyclerLocationView locationView;

    /**
     * Receives true when the set has tracks: dragging is unlocked, and the bar is expanded again
     * only if an earlier false call collapsed it. Because of the expanded flag, repeated true
     * calls never re-expand a bar the user has scrolled away. False collapses the bar at once,
     * without animation, and locks dragging.
     */
    private void setCollapsed(boolean collapsed) {
        // The behavior changes are posted, so they land after the expand or collapse request
        // below.
        updateBehaviors(coordinatorLayout, collapsed);
        if (!collapsed) {
            appBar.setExpanded(false, false);
            expanded = false;
        } else if (!expanded) {
            expanded = true;
            appBar.setExpanded(true, false);
        }
    }

    /**
     * The child list is added only while the fragment has a host, since the child fragment manager
     * needs one. Because replace drops any earlier child, repeated calls never stack lists.
     */
    private void refreshContent() {
        this.titleView.setText(MusicSetUtil.getTitle(musicSet));
        this.toolbarTitle.setText(MusicSetUtil.getTitle(musicSet));
        AlbumArtLoader.loadSetArt(this.albumImage, musicSet, ImageOptions.getDefaultImage(musicSet.getId(), true), false);
        reload();
        if (getHost() != null) {
            getChildFragmentManager().beginTransaction().replace(R.id.main_child_fragment_container, MusicListFragment.newInstance(musicSet),
                    MusicListFragment.class.getSimpleName()).commit();
            onIndexChanged(null, locationView);
        }
    }

    public static MusicSetDetailFragment newInstance(MusicSet musicSet) {
        final MusicSetDetailFragment fragment = new MusicSetDetailFragment();
        final Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_MUSIC_SET", musicSet);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * With no arguments, or no set stored in them, the screen falls back to the set returned by
     * MusicSetUtil.createTracksSet.
     */
    private MusicSet getMusicSetArgument() {
        Bundle arguments = getArguments();
        MusicSet set = arguments != null ? (MusicSet) arguments.getParcelable("KEY_MUSIC_SET") : null;
        if (set == null) {
            set = MusicSetUtil.createTracksSet(activity);
        }
        return set;
    }

    /**
     * With added true the app bar drag callback is cleared and the other behaviors are enabled.
     * With false the app bar gets a DetailDragCallback, whose canDrag returns false, and the other
     * behaviors are disabled. A plain ScrollingViewBehavior is swapped for a DragViewBehavior on
     * the first pass, so later passes reach the DragViewBehavior branch and only flip its flag.
     */
    private void updateBehaviors(CoordinatorLayout coordinatorLayout, boolean added) {
        if (coordinatorLayout == null) return;
        coordinatorLayout.post(() -> {
            int size = coordinatorLayout.getChildCount();
            for (int i = 0; i < size; i++) {
                View child = coordinatorLayout.getChildAt(i);
                CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
                CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
                if (behavior instanceof AppBarLayout.Behavior) {
                    ((AppBarLayout.Behavior) behavior).setDragCallback(added ? null : new DetailDragCallback(MusicSetDetailFragment.this));
                } else if (behavior instanceof DragViewBehavior) {
                    ((DragViewBehavior) behavior).setDragEnable(added);
                } else if (behavior instanceof FixScrollingFooterBehavior) {
                    ((FixScrollingFooterBehavior) behavior).setDragEnable(added);
                } else if (behavior instanceof AppBarLayout.ScrollingViewBehavior) {
                    DragViewBehavior dragBehavior = new DragViewBehavior();
                    dragBehavior.setDragEnable(added);
                    layoutParams.setBehavior(dragBehavior);
                }
            }
        });
    }

    @Override
    public void reload() {
        reloadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_playlist_music;
    }

    @Override
    protected Object loadData(Object o) {
        MusicDatabase.getInstance().refreshMusicSet(musicSet);
        return musicSet;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        musicSet = getMusicSetArgument();
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> goBack());
        toolbar.inflateMenu(R.menu.menu_fragment_music);
        toolbar.getMenu().findItem(R.id.menu_more).getActionView().setOnClickListener(this);
        toolbar.getMenu().findItem(R.id.menu_search).getActionView().setOnClickListener(this);
        coordinatorLayout = view.findViewById(R.id.coordinator_layout);
        albumImage = view.findViewById(R.id.musicset_album);
        titleView = view.findViewById(R.id.musicset_title);
        toolbarTitle = view.findViewById(R.id.toolbar_title);
        appBar = view.findViewById(R.id.appbar_layout);
        // Fades the header out and the toolbar title in as the bar scrolls. Example: with a range
        // of 300 and an offset of -150, alpha is 0.5; at -300 the title is fully shown and the bar
        // fully transparent. A zero range gives alpha 0 and avoids dividing by zero.
        appBar.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, offset) -> {
            offset = Math.abs(offset);
            float totalScrollRange = appBarLayout.getTotalScrollRange();
            float alpha = totalScrollRange > 0 ? Math.abs(offset) / totalScrollRange : 0;
            toolbarTitle.setAlpha(alpha);
            appBar.setAlpha(1 - alpha);
        });
        locationView = view.findViewById(R.id.recyclerview_location);
        locationView.setAllowShown(false);
        // The location view keeps its own click handling and also collapses the app bar without
        // animation.
        locationView.setOnClickListener(v -> {
            locationView.onClick(locationView);
            appBar.setExpanded(false, false);
        });
        refreshContent();
    }

    @Override
    protected void onDataLoaded(Object loadingParam, Object result) {
        this.titleView.setText(MusicSetUtil.getTitle(musicSet));
        this.toolbarTitle.setText(MusicSetUtil.getTitle(musicSet));
        // A set with at least one track unlocks dragging; an empty set keeps the header collapsed
        // and locked.
        setCollapsed(musicSet.getMusicCount() > 0);
    }

    @Override
    public void onIndexChanged(MusicSetBindable bindable, RecyclerLocationView locationView) {
        // The work is posted to the root view and rechecks attachment when it runs. It is handed
        // to the child list with this screen's own location view, not the one passed in; with no
        // child list the bindable is cleared and the location view hidden.
        if (rootView != null) {
            rootView.post(() -> {
                if (getHost() != null) {
                    MainFragment fragment = getChildListFragment();
                    if (fragment != null) {
                        fragment.onIndexChanged(bindable, this.locationView);
                    } else {
                        if (bindable != null) {
                            bindable.bind(null, null);
                        }
                        this.locationView.setAllowShown(false);
                    }
                }
            });
        }
    }

    public MainFragment getChildListFragment() {
        return (MainFragment) getChildFragmentManager().findFragmentById(R.id.main_child_fragment_container);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.menu_more) {
            MainFragment listFragment = getChildListFragment();
            if (listFragment instanceof MusicListFragment) {
                ((MusicListFragment) listFragment).showMenu(v);
            }
        } else if (id == R.id.menu_search) {
            if (FeatureCheck.isAvailable()) {
                ActivitySearch.launch(activity);
            }
        }
    }

    @Override
    public void onDestroyView() {
        AppDialog.dismissAll();
        super.onDestroyView();
    }

    @Override
    public void onEvent(Object message) {
        super.onEvent(message);
        // A change whose old or new set equals this one copies the new name and retitles both
        // title views. A MusicSetEvent for this set closes the host activity.
        if (message instanceof MusicSetChangedEvent) {
            MusicSetChangedEvent event = (MusicSetChangedEvent) message;
            MusicSet olsSet = event.getOld();
            MusicSet newSet = event.getNew();
            if (olsSet.equals(musicSet) || newSet.equals(musicSet)) {
                musicSet.setName(newSet.getName());
                titleView.setText(MusicSetUtil.getTitle(musicSet));
                toolbarTitle.setText(MusicSetUtil.getTitle(musicSet));
            }
        } else if (message instanceof MusicSetEvent) {
            if (((MusicSetEvent) message).getMusicSet().equals(musicSet)) {
                ((BaseActivity) activity).finish();
            }
        }
    }
}
