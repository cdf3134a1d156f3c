/*
 * Shows one music set under a collapsing toolbar and hosts a MusicListFragment as a child in
 * main_child_fragment_container to list its tracks. initViews reads the set from the arguments,
 * wires the toolbar menu and views, then calls updateUi. updateUi sets the title, sets up the art
 * header for some set ids, starts a reload and installs the child. loadData refreshes the set
 * through MusicDatabase, and onDataLoaded shows the content only when the set has tracks. The
 * float button and index view are handed to the child from a posted runnable, because the child is
 * only found once the committed transaction has run.
 */
package app.fragment2;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.prisario.libfloatingbutton.FloatingActionButton;
import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityMusicSelect;
import com.prisario.music.activity.ActivitySearch;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.CustomFloatingActionButton2;
import com.prisario.music.view.MaskImageView;
import com.prisario.music.view.MusicSetBindable;
import com.prisario.music.view.index.RecyclerLocationView;

import mp3player.theme.music.player.R;

import base.MainFragment;
import image.AlbumArtLoader;
import theme.ThemeColors;
import app.theme.ThemeManager;
import app.theme.ThemeViewApplier;
import app.settings2.AccessChecker;
import app.settings2.MusicSetUtil;
import app.settings2.ToolbarUtils;
import app.music.popup.MusicSetMenuPopup;
import data.MusicDatabase;
import dialog.AppDialog;
import app.anim.ViewAnimUtil;
import app.util.ScreenUtil;
import util.StatusBarUtil;
import app.event.MusicSetChangedEvent;

public class AlbumMusicFragment extends MainFragment implements AppBarLayout.OnOffsetChangedListener, View.OnClickListener {
    private CoordinatorLayout coordinatorLayout;
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;
    private MaskImageView maskImageView;
    private CustomFloatingActionButton2 floatButton;
    private RecyclerLocationView locationView;
    private AppBarLayout appBarLayout;
    private View childContainer;
    private MusicSet musicSet;

    /**
     * Stores the set under "KEY_MUSIC_SET", the same key getMusicSetArgument reads, so the two
     * strings must stay identical.
     */
    public static AlbumMusicFragment newInstance(MusicSet musicSet) {
        AlbumMusicFragment fragment = new AlbumMusicFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("KEY_MUSIC_SET", musicSet);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * When there are no arguments or no parcel under the key, it falls back to
     * MusicSetUtil.createTracksSet, so a fragment built without newInstance still gets a set.
     */
    private MusicSet getMusicSetArgument() {
        Bundle arguments = getArguments();
        MusicSet musicSet = arguments != null ? arguments.<MusicSet>getParcelable("KEY_MUSIC_SET") : null;
        return musicSet == null ? MusicSetUtil.createTracksSet(activity) : musicSet;
    }

    /**
     * Only ids -5, -4 and -8 get the expanded collapsing title. The returned flag also decides
     * whether updateUi and onLandscapeChanged set up the art header, and applyViewTheme checks the
     * same three ids.
     */
    private boolean updateTitleEnabled() {
        boolean visible = false;
        if (musicSet.getId() == -5 || musicSet.getId() == -4 || musicSet.getId() == -8) {
            visible = true;
        }
        collapsingToolbar.setTitleEnabled(visible);
        return visible;
    }

    /**
     * The height is always 60% of the screen height, whatever the landscape argument is. For
     * example, a 2000 px tall screen gives a 1200 px header.
     */
    private void updateToolbarHeight(boolean landscape) {
        AppBarLayout.LayoutParams toolbarLayoutParams = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
        toolbarLayoutParams.height = (int) (ScreenUtil.getScreenHeight(activity) * 0.6f);
        collapsingToolbar.setLayoutParams(toolbarLayoutParams);
    }

    private void updateUi() {
        toolbar.setTitle(MusicSetUtil.getSetTitle(musicSet));
        if (updateTitleEnabled()) {
            // The offset listener is added only for header sets, so the art fade and status-bar
            // switching in onOffsetChanged happen only there.
            appBarLayout.addOnOffsetChangedListener(this);
            StatusBarUtil.setLightStatusBar(activity, false);
            updateToolbarHeight(ScreenUtil.isLandscape(activity));
            // The mask is translucent black, so the toolbar title stays readable over the album
            // art.
            maskImageView.setMaskColor(0x33000000);
            AlbumArtLoader.loadSetArt(maskImageView, musicSet, image.ImageOptions.getDefaultImage(-5, true), false);
        }
        reload();
        // The child fragment manager can only be used while the fragment is attached to a host.
        // Without a host, the child list and index binding are skipped.
        if (getHost() != null) {
            // replace, rather than add, keeps at most one list child in the container if updateUi
            // runs again.
            getChildFragmentManager().beginTransaction().replace(R.id.main_child_fragment_container, MusicListFragment.newInstance(musicSet), MusicListFragment.class.getSimpleName()).commit();
            onIndexChanged(floatButton, locationView);
        }
    }

    @Override
    public void reload() {
        reloadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_album_music;
    }

    /**
     * Refreshes the existing musicSet object and returns that same object. onDataLoaded therefore
     * reads the field and ignores its data parameter.
     */
    @Override
    protected Object loadData(Object object) {
        MusicDatabase.getInstance().refreshMusicSet(musicSet);
        return musicSet;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        musicSet = getMusicSetArgument();
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });
        toolbar.inflateMenu(R.menu.menu_fragment_music);
        toolbar.getMenu().findItem(R.id.menu_more).getActionView().setOnClickListener(this);
        toolbar.getMenu().findItem(R.id.menu_search).getActionView().setOnClickListener(this);
        ToolbarUtils.limitTitleToTwoLines(toolbar);
        coordinatorLayout = view.findViewById(R.id.coordinator_layout);
        collapsingToolbar = view.findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setContentScrimColor(Color.TRANSPARENT);
        collapsingToolbar.setStatusBarScrimColor(Color.TRANSPARENT);
        appBarLayout = view.findViewById(R.id.appbar_layout);
        maskImageView = view.findViewById(R.id.musicset_album);
        floatButton = view.findViewById(R.id.main_float_button);
        floatButton.hide();
        locationView = view.findViewById(R.id.recyclerview_location);
        locationView.setAllowShown(false);
        childContainer = view.findViewById(R.id.main_child_fragment_container);
        updateUi();
    }

    @Override
    protected void onDataLoaded(Object object, Object data) {
        toolbar.setTitle(MusicSetUtil.getSetTitle(musicSet));
        // Fades the whole coordinator in only when the refreshed set has at least one track, and
        // out when it has none.
        ViewAnimUtil.animateVisible(coordinatorLayout, musicSet.getMusicCount() > 0);
    }

    /**
     * After rotation it re-evaluates the title flag and recomputes the header height for header
     * sets only.
     */
    @Override
    protected void onLandscapeChanged(boolean landscape) {
        super.onLandscapeChanged(landscape);
        if (updateTitleEnabled()) {
            updateToolbarHeight(landscape);
        }
    }

    @Override
    public void onIndexChanged(final MusicSetBindable bindable, final RecyclerLocationView locationView) {
        // Without a handler or a host, nothing is bound. The work is posted so that it runs after
        // the child transaction committed in updateUi.
        if (handler == null || getHost() == null) {
            return;
        }
        // Delegate the float button and location view to the child fragment once it is attached
        handler.post(new Runnable() {
            @Override
            public void run() {
                MainFragment childFragment = getChildFragment();
                if (childFragment != null) {
                    // The bindable and locationView parameters are not used. This fragment's own
                    // floatButton field and locationView field are always forwarded to the child.
                    childFragment.onIndexChanged(floatButton, AlbumMusicFragment.this.locationView);
                } else {
                    // With no child attached yet, the button is unbound and the index view kept
                    // hidden.
                    floatButton.bind(null, null);
                    AlbumMusicFragment.this.locationView.setAllowShown(false);
                }
            }
        });
    }

    @Override
    public boolean applyViewTheme(ThemeColors themeColors, Object source, View view) {
        // The foreground is white when the host is ActivityAlbumMusic or the set id is -5, -4 or
        // -8, and the theme title colour otherwise. For example, id -4 in another activity gives
        // white, while id 3 in another activity gives the title colour.
        if ("toolbarWhite".equals(source)) {
            int foreground = !(activity instanceof ActivityAlbumMusic) && musicSet.getId() != -5 && musicSet.getId() != -4 && musicSet.getId() != -8 ? themeColors.getTitleColor() : Color.WHITE;
            int accentColor = themeColors.getAccentColor();
            ((ThemeViewApplier) ThemeManager.getInstance().getListener()).applyToolbarChildren(toolbar, foreground, accentColor);
            return true;
        }
        if ("floatingButton".equals(source)) {
            // Only CustomFloatingActionButton views get the accent colour. The source is still
            // reported as handled for any other view.
            if (view instanceof CustomFloatingActionButton) {
                FloatingActionButton floatingActionButton = (CustomFloatingActionButton) view;
                floatingActionButton.setNormalColor(themeColors.getAccentColor());
                floatingActionButton.setPressedColor(themeColors.getAccentColor());
            }
            return true;
        }
        if ("titleBackgroundColor".equals(source)) {
            // On dark themes the background is left unchanged, but the source still counts as
            // handled.
            if (themeColors.isLightTheme()) {
                view.setBackgroundColor(0x33000000);
            }
            return true;
        }
        return false;
    }

    /**
     * Whatever sits in the container is cast to MainFragment. updateUi places a MusicListFragment
     * there, and the result is null before that transaction runs.
     */
    public MainFragment getChildFragment() {
        return (MainFragment) getChildFragmentManager().findFragmentById(R.id.main_child_fragment_container);
    }

    @Override
    public void onThemeChanged(ThemeColors themeColors) {
        super.onThemeChanged(themeColors);
    }

    @Override
    public void onClick(View view) {
        // menu_search does nothing unless AccessChecker allows it. menu_add opens the track
        // selector for this set.
        switch (view.getId()) {
            case R.id.menu_add: {
                ActivityMusicSelect.start(activity, musicSet);
                break;
            }
            case R.id.menu_more: {
                new MusicSetMenuPopup((BaseActivity) activity, musicSet).show(view);
                break;
            }
            case R.id.menu_search: {
                if (!AccessChecker.isAllowed()) {
                    break;
                }
                ActivitySearch.launch(activity);
                break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Open app dialogs are dismissed before the view hierarchy is torn down.
        AppDialog.dismissAll();
        super.onDestroyView();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        // The offset is zero when the bar is fully expanded and grows more negative as it
        // collapses, so its absolute value measures how far it has collapsed. For example, with a
        // 600 px range and an offset of -300, progress is 0.5 and the art alpha is 0.5.
        offset = Math.abs(offset);
        float progress = 0;
        float totalScrollRange = appBarLayout.getTotalScrollRange();
        // A zero scroll range would divide by zero, so progress stays 0 and the art stays fully
        // opaque.
        if (totalScrollRange > 0.0f) {
            progress = Math.abs(offset) / totalScrollRange;
        }
        maskImageView.setAlpha(1f - progress);
        // Only when fully collapsed does the status bar follow the theme's light setting.
        // Otherwise it stays dark-content-off to suit the art.
        if (progress >= 1f) {
            StatusBarUtil.setLightStatusBar(activity, ThemeManager.getInstance().getCurrentTheme().isLightTheme());
        } else {
            StatusBarUtil.setLightStatusBar(activity, false);
        }
    }

    @Override
    public void onEvent(Object event) {
        if (event instanceof MusicSetChangedEvent) {
            MusicSetChangedEvent event1 = (MusicSetChangedEvent) event;
            MusicSet oldSet = event1.getOld();
            MusicSet newSet = event1.getNew();
            // The event matches whether the old or the new set equals this one. Only the name is
            // copied, and both toolbar titles are refreshed.
            if (oldSet.equals(musicSet) || newSet.equals(musicSet)) {
                musicSet.setName(newSet.getName());
                toolbar.setTitle(MusicSetUtil.getSetTitle(musicSet));
                collapsingToolbar.setTitle(toolbar.getTitle());
            }
        }
    }
}
