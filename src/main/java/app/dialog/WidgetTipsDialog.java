/*
 * Walks the user through four widget tips in a ViewPager. Each page is an image, and its caption
 * appears in a shared text view. Arrow clicks move the pager, and every page change reaches
 * onPageSelected. That method moves the indicator dots, changes the caption and enables an arrow
 * only when a neighbouring page exists. The root frame's ratio follows orientation and is
 * reapplied on every configuration change.
 */
package app.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.base.BaseDialog2;
import dialog.AppDialog;
import app.skin.SkinManager;
import theme.ThemeColors;
import util.ColorUtil2;
import util.DensityUtil;
import app.util.ScreenUtil;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.square.SquareColors;
import com.prisario.music.view.square.SquareFrameLayout;

import java.util.ArrayList;
import java.util.List;

import mp3player.theme.music.player.R;

public class WidgetTipsDialog extends BaseDialog2 implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private ViewPager pager;
    private LinearLayout indicatorLayout;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private TextView tipText;
    private List tips;
    private SquareFrameLayout frame;

    /**
     * Landscape and portrait each use one fixed ratio, passed with 0 to SquareColors.of. Does
     * nothing before onCreateView sets the frame.
     */
    private void applySquareRatio(Configuration configuration) {
        if (frame != null) {
            float ratio;
            if (ScreenUtil.isLandscape(configuration)) {
                ratio = 0.5625f;
            } else {
                ratio = 1.56f;
            }
            com.prisario.music.view.square.SquareRatio squareRatio = SquareColors.of(0, ratio);
            frame.setSquare(squareRatio);
        }
    }

    @Override
    public boolean applyTheme(ThemeColors themeColors, Object object, View view) {
        if ("dialogArrow".equals(object)) {
            int tint = themeColors.getIconColor();
            int highlightTint = themeColors.getAccentColor();
            // The arrow tint is built from the accent and icon colours through a disabled-state
            // list. Other tags go to the base class.
            ImageViewCompat.setImageTintList((ImageView) view, ColorUtil2.createDisabledColorList(highlightTint, tint));
            return true;
        }
        return super.applyTheme(themeColors, object, view);
    }

    @Override
    public void onClick(View v) {
        // Bounds checks: on page 0 the left arrow does nothing, and with four tips the right arrow
        // does nothing on page 3.
        int selectedPosition = pager.getCurrentItem();
        if (v.getId() == R.id.dialog_widget_left) {
            if (selectedPosition - 1 >= 0) {
                pager.setCurrentItem(selectedPosition - 1);
            }
        } else if (v.getId() == R.id.dialog_widget_right) {
            if (selectedPosition + 1 < tips.size()) {
                pager.setCurrentItem(selectedPosition + 1);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applySquareRatio(newConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_widget, container, false);
        // The layout root must be a SquareFrameLayout. The ratio is applied once here from the
        // activity's current configuration.
        frame = (SquareFrameLayout) contentView;
        applySquareRatio(((BaseActivity) activity).getResources().getConfiguration());

        tipText = contentView.findViewById(R.id.tips);
        leftArrow = contentView.findViewById(R.id.dialog_widget_left);
        leftArrow.setOnClickListener(this);
        rightArrow = contentView.findViewById(R.id.dialog_widget_right);
        rightArrow.setOnClickListener(this);
        pager = contentView.findViewById(R.id.dialog_widget_pager);
        pager.addOnPageChangeListener(this);
        WidgetPagerAdapter pagerAdapter = new WidgetPagerAdapter();
        pager.setAdapter(pagerAdapter);
        // tips is filled after the adapter is set, and the adapter copies it in setItems. onClick
        // and onPageSelected read this list for its size and captions.
        tips = new ArrayList();
        tips.add(new WidgetTip(R.string.dlg_add_widget_tips_1, R.drawable.widget_tips_01));
        tips.add(new WidgetTip(R.string.dlg_add_widget_tips_2, R.drawable.widget_tips_02));
        tips.add(new WidgetTip(R.string.dlg_add_widget_tips_3, R.drawable.widget_tips_03));
        tips.add(new WidgetTip(R.string.dlg_add_widget_tips_4, R.drawable.widget_tips_04));
        pagerAdapter.setItems(tips);
        indicatorLayout = contentView.findViewById(R.id.dialog_widget_indicator);
        int indicatorWidth = DensityUtil.dp2px(activity, 6);
        int indicatorSpace = DensityUtil.dp2px(activity, 10);
        // One dot per tip, 6 dp square, with a 10 dp gap before every dot except the first.
        // Unselected dots use the text colour and the selected one the icon colour.
        for (int i = 0; i < tips.size(); i++) {
            AppCompatImageView appCompatImageView = new AppCompatImageView(activity);
            appCompatImageView.setImageResource(R.drawable.shape_indicator_circle);
            ImageViewCompat.setImageTintList(appCompatImageView, ColorUtil2.createSelectedColorList(SkinManager.getInstance().getCurrentTheme().getTextColor(), SkinManager.getInstance().getCurrentTheme().getIconColor()));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(indicatorWidth, indicatorWidth);
            if (i != 0) {
                layoutParams.leftMargin = indicatorSpace;
            }
            indicatorLayout.addView(appCompatImageView, layoutParams);
        }
        // Sets the first page's state directly. It must come last because it uses the dots,
        // caption and arrows set up above.
        onPageSelected(0);
        return contentView;
    }

    @Override
    public void onDestroyView() {
        // Calls AppDialog.dismissAll for the activity whenever this view is destroyed.
        AppDialog.dismissAll(activity);
        super.onDestroyView();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Only the dot at the given position is selected.
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            indicatorLayout.getChildAt(i).setSelected(i == position);
        }
        tipText.setText(((WidgetTip) tips.get(position)).textRes);
        leftArrow.setEnabled(position > 0);
        // With four tips, position 3 disables the right arrow and position 0 the left.
        rightArrow.setEnabled(position < tips.size() - 1);
    }

    private class WidgetPagerAdapter extends PagerAdapter {
        /**
         * The adapter keeps its own copy of the items, so the page count changes only through
         * setItems.
         */
        private final List items = new ArrayList();

        public void setItems(List items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            WidgetTip widgetTip = (WidgetTip) items.get(position);
            // The item layout's root is an ImageView. The view itself is the page key:
            // isViewFromObject matches it by identity and destroyItem removes it.
            View contentView = getLayoutInflater().inflate(R.layout.dialog_widget_item, container, false);
            ImageView imageView = (ImageView) contentView;
            imageView.setImageResource(widgetTip.imageRes);
            container.addView(contentView);
            return contentView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private class WidgetTip {
        private int imageRes;
        private int textRes;

        /**
         * Takes the caption first and the image second, the reverse of the field order.
         */
        public WidgetTip(int textRes, int imageRes) {
            this.textRes = textRes;
            this.imageRes = imageRes;
        }
    }

}
