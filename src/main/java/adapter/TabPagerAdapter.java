/*
 * Base FragmentStateAdapter whose subclasses give each page a title. attachTabs links a TabLayout
 * to the ViewPager2 and labels each tab through getTabTitle.
 */
package adapter;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

public abstract class TabPagerAdapter extends FragmentStateAdapter {


    public TabPagerAdapter(Fragment fragment) {
        super(fragment);
    }

    public void attachTabs(TabLayout tabLayout, ViewPager2 viewPager) {
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> tab.setText(getTabTitle(position))).attach();
    }

    public abstract String getTabTitle(int position);

    public String createFragmentTag(int viewPagerId, int position) {
        // Builds "f" followed by the item id; the view pager id argument is ignored.
        return "f" + getItemId(position);
    }
}
