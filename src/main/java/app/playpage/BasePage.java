/*
 * Inflates one pager page's layout without attaching it to the pager, and keeps the activity for
 * subclasses. getView hands that root view to the adapter.
 */
package app.playpage;

import android.view.View;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.viewpager.LoopViewPager;

public abstract class BasePage {
    protected BaseActivity activity;
    protected View rootView;

    public BasePage(BaseActivity activity, LoopViewPager parent, int layoutId) {
        this.activity = activity;
        rootView = activity.getLayoutInflater().inflate(layoutId, parent, false);
    }

    public View getView() {
        return rootView;
    }
}
