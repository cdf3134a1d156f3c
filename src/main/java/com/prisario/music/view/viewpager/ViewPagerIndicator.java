/*
 * Draws one dot per real page of the attached LoopViewPager, centred in the view, with the current
 * page's dot opaque white and the others translucent white. It listens to the pager and redraws
 * when a page is selected or the scroll state changes; scroll offsets are ignored. The count comes
 * from the real adapter, not from the repeated pages.
 */
package com.prisario.music.view.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import util.DensityUtil;

/**
 * A row of dots under a LoopViewPager, one per page, the current page's dot bright.
 */
public class ViewPagerIndicator extends View implements LoopViewPager.OnPageChangeListener {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float gap;
    private LoopViewPager viewPager;

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Radius and gap are DensityUtil.dp2px of 3 and 8.
        radius = DensityUtil.dp2px(context, 3);
        gap = DensityUtil.dp2px(context, 8);
    }

    public void setViewPager(LoopViewPager pager) {
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        // The measured width depends on the page count, so the view is measured again.
        requestLayout();
        invalidate();
    }

    private int getCount() {
        return viewPager != null && viewPager.getAdapter() != null ? viewPager.getAdapter().getCount() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // With 5 pages, radius 6 and gap 16: 5 * 12 + 4 * 16 = 124 pixels plus padding.
        int width = (int) (count * radius * 2 + Math.max(0, count - 1) * gap) + getPaddingLeft() + getPaddingRight();
        int height = (int) (radius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        // A single page or none shows no dots.
        if (count <= 1) {
            return;
        }
        int current = viewPager.getCurrentItem();
        float total = count * radius * 2 + (count - 1) * gap;
        // The start is the first dot's centre, so the row sits centred even when the view is wider
        // than measured.
        float x = (getWidth() - total) / 2 + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? 0xFFFFFFFF : 0x66FFFFFF);
            canvas.drawCircle(x, y, radius, paint);
            x += radius * 2 + gap;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position, boolean fromUser) {
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        invalidate();
    }
}
