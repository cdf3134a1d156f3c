/*
 * Hosts the music library screen: a toolbar with back and search actions above a tab strip whose
 * pages are fragments built from the saved tab list. initViews builds the pager, restores the last
 * tab by its stored id, and runs the tab-selected logic once for that tab. onPause writes the
 * current tab id back to preferences so the next initViews can restore it. Index changes and sort
 * modes are passed on to whichever page fragment is current, found by its pager tag.
 */
package app.fragment2;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.prisario.music.activity.ActivitySearch;
import com.prisario.music.activity.MainTestActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.MusicSetBindable;
import com.prisario.music.view.index.RecyclerLocationView;
import com.lb.library.AndroidUtil;

import java.util.List;

import mp3player.theme.music.player.R;

import adapter.TabPagerAdapter;

import app.settings2.AccessChecker;
import app.settings2.MusicPreferences;
import app.settings2.ToolbarUtils;

import base.MainFragment;

import theme.ThemeColors;

import util.DensityUtil;
import util.ListUtils;
import util.Logger;
import util.ViewUtil;

import ui.equalizer.MainTabHelper;

public class LibraryFragment extends MainFragment implements View.OnClickListener, TabLayout.OnTabSelectedListener {

	/**
	 * Builds titles and fragments once in the constructor; a position indexes both lists in
	 * parallel, and the item count comes from the fragment list.
	 */
	private static final class LibraryPagerAdapter extends TabPagerAdapter {

		private List<? extends Fragment> fragments;
		private List<String> titles;

		public LibraryPagerAdapter(BaseActivity activity, Fragment holder, List<MainTabHelper.TabItem> categories) {
			super(holder);
			titles = MainTabHelper.getTabNames(activity, categories);
			fragments = MainTabHelper.getTabFragments(activity, categories);
		}

		@Override
		public String getTabTitle(int position) {
			return this.titles.get(position);
		}

		@Override
		public Fragment createFragment(int position) {
			// Returns the prebuilt instance for the position rather than creating a new fragment.
			return fragments.get(position);
		}

		@Override
		public int getItemCount() {
			return ListUtils.size(fragments);
		}
	}

	public static LibraryFragment newInstance() {
		return new LibraryFragment();
    }

	private LibraryPagerAdapter pagerAdapter;
	private TabLayout tabLayout;
	private ViewPager2 viewPager;
	/**
	 * Tab list from MainTabHelper; converts between a stored tab id and a visible position in both
	 * directions.
	 */
	private List categories;
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_main;
	}

	@Override
	protected void initViews(View contentView, LayoutInflater layoutInflater, Bundle savedInstanceState) {
		Toolbar toolbar = contentView.findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.library);
		toolbar.setNavigationIcon(R.drawable.vector_menu_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the library is the start screen there may be nothing to go back to, so back
				// opens MainTestActivity and ends this activity instead.
				if(MusicPreferences.getInstance().isStartMusicLibrary()) {
					AndroidUtil.start(activity, MainTestActivity.class);
					AndroidUtil.end(activity);
				}else{
					goBack();
				}
			}
		});
		toolbar.inflateMenu(R.menu.menu_fragment_music);
		toolbar.getMenu().findItem(R.id.menu_more).setVisible(false);
		// The search action view sends its clicks to onClick.
		toolbar.getMenu().findItem(R.id.menu_search).getActionView().setOnClickListener(this);
		ToolbarUtils.applyTheme(toolbar, app.theme.ThemeManager.getInstance().getCurrentTheme());

		tabLayout = contentView.findViewById(R.id.tab_layout);
		tabLayout.setSelectedTabIndicator(R.drawable.tab_indicator_drawable);
		tabLayout.setSelectedTabIndicatorHeight(DensityUtil.dp2px(activity, 3));
		viewPager = contentView.findViewById(R.id.view_pager);
		categories = MainTabHelper.loadTabList();
		pagerAdapter = new LibraryPagerAdapter((BaseActivity) activity, this, categories);
		viewPager.setAdapter(pagerAdapter);
		pagerAdapter.attachTabs(tabLayout, viewPager);
		tabLayout.addOnTabSelectedListener(this);
		// Restores the saved tab: the stored id becomes a visible index, and passing false jumps
		// there without a page animation.
		int id = MusicPreferences.getInstance().getTabId();
		int position = MainTabHelper.getVisibleIndex(categories, id);
		viewPager.setCurrentItem(position, false);
		// Posted so it runs after the pager and tabs settle; it calls onTabSelected directly for
		// the restored page, so page-changed and guide handling also happen for that page.
		viewPager.post(new Runnable() {
			@Override
			public void run() {
				onTabSelected(tabLayout.getTabAt(viewPager.getCurrentItem()));
			}
		});
	}


	@Override
	protected void onVisibilityChanged(boolean isShow) {
		super.onVisibilityChanged(isShow);
		if (tabLayout != null) {
			// After the tab strip lays out, selects the tab matching the current page so the strip
			// and pager agree when the fragment is shown again.
			TabLayout.Tab tab = tabLayout.getTabAt(viewPager.getCurrentItem());
			if (tab != null) {
				ViewUtil.doOnLayout(tabLayout, () -> tab.select());
			}
		}
	}

	@Override
	public void onIndexChanged(MusicSetBindable bindable, RecyclerLocationView view) {
		super.onIndexChanged(bindable, view);
		if (viewPager == null) {
			return;
		}
		viewPager.post(new Runnable() {
			@Override
			public void run() {
				try {
					// retry until the current page fragment is attached
					MainFragment fragment = currentFragment();
					if (fragment == null || !fragment.isAdded()) {
						// Each retry waits 50 ms; an exception is caught and logged, which ends
						// the retries.
						viewPager.postDelayed(this, 50);
					} else {
						fragment.onIndexChanged(bindable, view);
					}
					if (Logger.enabled) {
						Log.i("FragmentMain", "resetFloatingViewState:" + viewPager.getCurrentItem());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Looks up the current page fragment by the tag the adapter gives to the pager id plus
	 * position; returns null when nothing is found or any exception, including a failed cast,
	 * occurs.
	 */
	private MainFragment currentFragment() {
		try {
			return (MainFragment) getChildFragmentManager().findFragmentByTag(
					pagerAdapter.createFragmentTag(viewPager.getId(), viewPager.getCurrentItem()));
		} catch (Exception e) {
		}
		return null;
	}

	public void notifyChildPosition(int sortMode) {
		MainFragment fragment = currentFragment();
		// Only a MusicSetListFragment page takes the sort mode; for any other page, or none,
		// nothing happens.
		if (fragment instanceof MusicSetListFragment) {
			((MusicSetListFragment) fragment).setSortMode(sortMode);
		}
	}

	@Override
	public void onThemeChanged(ThemeColors themeColors) {
		super.onThemeChanged(themeColors);
		if (Logger.enabled) {
			Log.e("jdoe", "FragmentMain.onThemeChanged" + this.getClass().getSimpleName());
		}
	}

	@Override
	public void onEvent(Object msg) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_search:
			// Search opens only when AccessChecker allows it; otherwise the click does nothing.
			if (AccessChecker.isAllowed())
				ActivitySearch.launch(activity);
			break;
		case R.id.menu_more:
			currentFragment().showMenu(v);
			break;
		default:
			break;
		}
	}


	@Override
	public void onPause() {
		super.onPause();
		int position = viewPager.getCurrentItem();
		if (categories != null) {
			// Stores the tab id, not the position, so the choice survives changes in which tabs
			// are visible.
			int id = MainTabHelper.getVisibleTabId(categories, position);
			MusicPreferences.getInstance().setTabId(id);
		}
	}

	@Override
	public void onTabSelected(TabLayout.Tab tab) {
		((BaseActivity) activity).onPageChanged();
		// For the tab with id 0, the isGide flag is cleared before the guide shows, so the guide
		// appears at most once; the flag is cleared even when the host is not MainTestActivity.
		if (categories != null && MainTabHelper.getVisibleTabId(categories, tab.getPosition()) == 0) {
			if (MusicPreferences.getInstance().isGide()) {
				MusicPreferences.getInstance().setGide(false);
				if (activity instanceof MainTestActivity) {
					((MainTestActivity) activity).showGuide();
				}
			}
		}
	}

	@Override
	public void onTabUnselected(TabLayout.Tab tab) {
	}

	@Override
	public void onTabReselected(TabLayout.Tab tab) {
	}

}
