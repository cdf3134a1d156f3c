/*
 * Audio effect screen laid out as a grid. Position 0 spans the full row, and the adapter is given
 * EffectGroupHeader's view. initView builds the grid, then binds the header and adapter to the
 * stored effect settings through onEvent, and later EqualizerBundle events rebind both. The screen
 * registers as an AudioEffects volume listener in initView, unregisters in onDestroy, and forwards
 * volume changes to the header. Scrolling fades in the toolbar background, and the span count
 * follows orientation: 5 in landscape, 3 in portrait.
 */
package com.prisario.music.activity;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.AudioEffects;

import adapter.EffectAdapter;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;
import com.prisario.music.view.recycle.OffsetGridLayoutManager;

import config.ConfigManager;

import app.effect.SpacingItemDecoration;

import equalizer.EqualizerBundle;

import mp3player.theme.music.player.R;

import theme.ThemeColors;

import ui.equalizer.EffectGroupHeader;

import util.ColorUtil;
import util.ColorUtil2;
import util.DensityUtil;
import app.util.ScreenUtil;
import util.StatusBarUtil;
import util.ViewUtil;

public class ActivityEffectGroup extends BaseActivity implements AudioEffects.VolumeListener {

    private RecyclerView recyclerView;
    private EffectGroupHeader effectController;
    private EffectAdapter effectAdapter;
    private RecyclerView.ItemDecoration itemDecoration;
    private RecyclerView.LayoutManager layoutManager;
    private Toolbar toolbar;
    private View toolbarParent;

    /**
     * Alpha rises linearly from 0 to 1 as the scroll offset goes from 0 to a third of the toolbar
     * area's height. Example: height 300 gives scrollHeight 100; offset 40 gives alpha 0.4, byte
     * 102; offset 150 clamps to 255. Before layout the height is 0, so the background stays
     * transparent.
     */
    private void updateToolbarAlpha() {
        float alpha = 0.0f;
        final int scrollHeight = toolbarParent.getHeight() / 3;
        if (scrollHeight > 0) {
            int top = layoutManager.computeVerticalScrollOffset(null);
            if (top > 0) {
                if (top > scrollHeight) {
                    alpha = 1.0f;
                } else {
                    alpha = top / (float) scrollHeight;
                }
            }
        }
        // Only the alpha of the fixed base colour changes.
        toolbarParent.setBackgroundColor(ColorUtils.setAlphaComponent(0xff1f1f1f, (int) (alpha * 255f)));
    }

    @Override
    public void onVolumeChanged() {
        // Called by AudioEffects while registered; the header reloads its volume display.
        effectController.refreshVolume();
    }

    @Override
    public boolean applyThemeToView(ThemeColors theme, Object tag, View view) {
        if ("groupBoost".equals(tag)) {
            // Pill-shaped button with a 50dp radius and 1.5dp stroke; when selected, the stroke
            // and text switch to the accent colour.
            int radius = DensityUtil.dp2px(this, 50.0f);
            int strokeWidth = DensityUtil.dp2px(this, 1.5f);
            ViewUtil.setBackground(view, ColorUtil2.createSelectedDrawable(
                    ColorUtil.createStrokeDrawable(radius, strokeWidth, 0xb3ffffff, 0x1affffff),
                    ColorUtil.createStrokeDrawable(radius, strokeWidth, theme.getAccentColor(), 0x1affffff), null));
            ((TextView) view).setTextColor(ColorUtil2.createSelectedColorList(0xb3ffffff, theme.getAccentColor()));
        } else if ("groupEffectText".equals(tag)) {
            ((TextView) view).setTextColor(ColorUtil2.createSelectedColorList(0xb3ffffff, theme.getAccentColor()));
        } else if ("groupSeek".equals(tag)) {
            // The thumb and the progress part of the track take the accent colour.
            final SeekBar seekBar = (SeekBar) view;
            seekBar.setThumbColor(theme.getAccentColor());
            Drawable seekProgressDrawable = ColorUtil.createProgressDrawable(0x80ffffff, theme.getAccentColor(), 10);
            seekBar.setProgressDrawable(seekProgressDrawable);
        } else if ("groupSelectBox".equals(tag)) {
            ImageViewCompat.setImageTintList((SelectBox) view, ColorUtil2.createSelectedColorList(0xb3ffffff, theme.getAccentColor()));
        } else if ("effectStroke".equals(tag)) {
            // Outline only: a 1.5dp accent stroke with 10dp corners and no fill set.
            GradientDrawable drawable = new GradientDrawable();
            drawable.setStroke(DensityUtil.dp2px(this, 1.5f), theme.getAccentColor());
            drawable.setCornerRadius(DensityUtil.dp2px(this, 10));
            ViewUtil.setBackground(view, drawable);
        } else {
            // Other tags fall through to the base class; the tags handled here return true.
            return super.applyThemeToView(theme, tag, view);
        }
        return true;
    }

    public void setupRecyclerView() {
        // The previous decoration is removed first so that repeated calls do not stack the
        // spacing.
        if (recyclerView != null) {
            if (itemDecoration != null) {
                recyclerView.removeItemDecoration(itemDecoration);
            }
            int spanCount = ScreenUtil.isLandscape(this) ? 5 : 3;
            final GridLayoutManager gridLayoutManager = new OffsetGridLayoutManager(this, spanCount);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The first item spans the whole row. With 3 spans it takes all 3, and each
                    // later item takes 1, giving three effects per row.
                    if (position == 0) {
                        return gridLayoutManager.getSpanCount();
                    }
                    return 1;
                }
            });
            itemDecoration = new SpacingItemDecoration(DensityUtil.dp2px(this, 16), DensityUtil.dp2px(this, 10), false);
            recyclerView.addItemDecoration(itemDecoration);
            // Kept so updateToolbarAlpha can read the scroll offset.
            layoutManager = gridLayoutManager;
            recyclerView.setLayoutManager(gridLayoutManager);
        }
    }

    @Override
    public void onThemeChanged(ThemeColors theme) {
        // Does not call super; it only turns the status bar's light mode off, whatever the theme
        // is.
        StatusBarUtil.setLightStatusBar(this, false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Removing and re-adding the same decoration makes RecyclerView request a new layout, and
        // only a grid layout manager has its span count updated.
        if (recyclerView != null) {
            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            if (lm instanceof GridLayoutManager) {
                if (itemDecoration != null) {
                    recyclerView.removeItemDecoration(itemDecoration);
                    recyclerView.addItemDecoration(itemDecoration);
                }
                // Uses the orientation from the new configuration: 5 spans in landscape, 3
                // otherwise.
                int spanCount = (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) ? 5 : 3;
                ((GridLayoutManager) lm).setSpanCount(spanCount);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with addVolumeListener in initView.
        AudioEffects.getInstance().removeVolumeListener(this);
        super.onDestroy();
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        toolbarParent = rootView.findViewById(R.id.toolbar_parent);
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        recyclerView = rootView.findViewById(R.id.effect_group_recycle_view);
        setupRecyclerView();
        // The toolbar alpha is recomputed on every scroll step.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                updateToolbarAlpha();
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // The header is created first because the adapter is given its view.
        effectController = new EffectGroupHeader(this, recyclerView);
        effectAdapter = new EffectAdapter(getLayoutInflater(), effectController.getView());
        recyclerView.setAdapter(effectAdapter);
        // The first bind goes through onEvent, whose adapter null check passes because the adapter
        // was set just above.
        onEvent(new EqualizerBundle(ConfigManager.getInstance().getEffectSettings()));
        AudioEffects.getInstance().addVolumeListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_effect_group;
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        // Events that arrive before the adapter exists are ignored.
        if (event instanceof EqualizerBundle && effectAdapter != null) {
            effectController.bind((EqualizerBundle) event);
            effectAdapter.refreshUseStates();
        }
    }
}
