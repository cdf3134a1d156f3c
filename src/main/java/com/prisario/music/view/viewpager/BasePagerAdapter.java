package com.prisario.music.view.viewpager;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Base of the app's pager adapters. A subclass supplies the pages (getCount, instantiateItem,
 * destroyItem, isViewFromObject) as for any PagerAdapter; LoopViewPager shows it in a loop.
 */
public abstract class BasePagerAdapter extends PagerAdapter {
}
