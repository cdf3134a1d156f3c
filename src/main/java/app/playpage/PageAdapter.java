package app.playpage;

import android.view.View;
import android.view.ViewGroup;

import com.prisario.music.view.viewpager.BasePagerAdapter;

import java.util.List;

/**
 * Pager adapter over pages built in advance. A page is never created here, only its existing view
 * is attached or detached.
 */
public class PageAdapter extends BasePagerAdapter {
    private final List pages;

    public PageAdapter(List pages) {
        this.pages = pages;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        BasePage basePage = (BasePage) object;
        container.removeView(basePage.getView());
    }

    @Override
    public int getCount() {
        return pages != null ? pages.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BasePage page = (BasePage) pages.get(position);
        // Adding a view that still has a parent throws, so a page must be removed before it is
        // instantiated again.
        container.addView(page.getView());
        return page;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object is the pager key and is matched to its view by identity.
        return view == ((BasePage) object).getView();
    }
}
