/*
 * Configures one widget size class. It shows a live preview of the chosen renderer, lets the user
 * pick a theme, a style and a background opacity, and saves the result. The size class comes from
 * the intent, either directly as an extra or derived from a widget id, and selects a WidgetContext
 * from the audio controller's widget updater. bindWidget rebuilds the preview and both pickers
 * from that context. Theme and opacity changes edit the current renderer's settings in place,
 * while a style change swaps the renderer and rebinds. saveWidget pushes the context to the
 * updater and returns RESULT_OK.
 */
package com.prisario.music.activity;

import app.core.AudioController;
import app.effect.SpacingItemDecoration;
import app.effect.WidgetContext;
import app.effect.WidgetManager;
import app.effect.WidgetRenderer;
import widget.WidgetTheme;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.BaseBundle;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.QueueAdapter;
import adapter.WidgetStyleAdapter;
import adapter.WidgetThemeAdapter;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.ZoomFrameLayout;

import theme.ThemeColors;

import mp3player.theme.music.player.R;

import util.ColorUtil;
import util.ListUtils;
import util.Logger;
import util.ResourceUtil;
import app.util.ScreenUtil;
import util.StatusBarUtil;

import app.file.FileChooser;

import listener.ItemClickListener;

public class ActivityWidgetConfig extends BaseActivity {
  /**
   * Shared by all listeners; handleIntent sets it and leaves it unset when no size class is found.
   */
  private WidgetContext widgetContext;
  /**
   * Stays invalid when the intent names a size class directly, so saveWidget then returns no
   * widget id.
   */
  private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
  private ZoomFrameLayout previewContainer;
  private View configLayout;
  private SeekBar opacitySeek;
  private TextView opacityText;
  private RecyclerView styleRecycler;
  private RecyclerView themeRecycler;
  private WidgetThemeAdapter themeAdapter;
  private WidgetStyleAdapter styleAdapter;
  /**
   * Looked up again on every bind; null when the current preview layout has no background image.
   */
  private ImageView backgroundImage;
  private NestedScrollView scrollView;

  /**
   * Sizes the preview for the size class. The height chosen in each branch is a dimension resource
   * id that is resolved to pixels only after the branch. Example: on a 1080 px wide screen "2*1"
   * gets 486 px and "3*2" gets 810 px. "4*4" and "List" use the 4x4 height as their width, which
   * gives a square. Any other string, including null, takes the last branch: full width minus both
   * horizontal margins.
   */
  private FrameLayout.LayoutParams createLayoutParams(String classify) {
    int screenWidth = ScreenUtil.getScreenWidth(this);
    int maxWidth;
    int height;
    if ("2*1".equals(classify)) {
      maxWidth = (int) (screenWidth * 0.45F);
      height = R.dimen.widget_2x1_height;
    } else if ("3*2".equals(classify)) {
      maxWidth = (int) (screenWidth * 0.75F);
      height = R.dimen.widget_3x2_height;
    } else if ("4*2".equals(classify)) {
      maxWidth = screenWidth - ResourceUtil.getDimensionPixelSize(this, R.dimen.widget_preview_margin_h) * 2;
      height = R.dimen.widget_4x2_height;
    } else if ("4*3".equals(classify)) {
      maxWidth = screenWidth - ResourceUtil.getDimensionPixelSize(this, R.dimen.widget_preview_margin_h) * 2;
      height = R.dimen.widget_4x3_height;
    } else if ("4*4".equals(classify)) {
      maxWidth = ResourceUtil.getDimensionPixelSize(this, R.dimen.widget_4x4_height);
      height = R.dimen.widget_4x4_height;
    } else if ("List".equals(classify)) {
      maxWidth = ResourceUtil.getDimensionPixelSize(this, R.dimen.widget_4x4_height);
      height = R.dimen.widget_4x4_height;
    } else {
      maxWidth = screenWidth - ResourceUtil.getDimensionPixelSize(this, R.dimen.widget_preview_margin_h) * 2;
      height = R.dimen.widget_4x1_height;
    }
    int maxHeight = getResources().getDimensionPixelSize(height);
    FrameLayout.LayoutParams layoutParams =
        new FrameLayout.LayoutParams(maxWidth, maxHeight);
    layoutParams.gravity = Gravity.CENTER;
    return layoutParams;
  }

  private void saveWidget() {
    // The edited context goes to the updater before success is reported and the screen closes.
    AudioController.getInstance().getWidgetUpdater()
        .updateWidget(widgetContext);
    Intent intent = new Intent();
    if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
      intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
    }
    setResult(Activity.RESULT_OK, intent);
    finish();
  }

  private void handleIntent(Intent intent) {
    BaseBundle extras = FileChooser.getExtras(intent);
    String widgetClassify = extras.getString("KEY_WIDGET_CLASSIFY", null);
    // Reset on every call, so a later intent that names a size class directly does not keep an
    // earlier id.
    appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    // With no direct size class, the widget id is read and the size class is derived from it.
    if (widgetClassify == null) {
      appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
          AppWidgetManager.INVALID_APPWIDGET_ID);
      widgetClassify = WidgetManager.getWidgetClassify(this, appWidgetId);
    }
    if (Logger.enabled) {
      Log.e("ActivityWidgetConfig", "handleIntent widgetClassify:" + widgetClassify);
    }
    // Nothing can be configured, so the screen closes without setting a result.
    if (widgetClassify == null) {
      finish();
      return;
    }
    widgetContext = AudioController.getInstance().getWidgetUpdater()
        .getWidgetContext(widgetClassify);
    if (Logger.enabled) {
      Log.e("ActivityWidgetConfig", "handleIntent widgetStyle:" + widgetContext.getRenderer());
    }
    bindWidget(widgetContext);
  }

  private void bindWidget(WidgetContext widgetContext) {
    String widgetClassify = widgetContext.getClassify();
    WidgetRenderer renderer = widgetContext.getRenderer();
    WidgetTheme widgetTheme = renderer.getSettings();
    // The old preview is removed first, so rebinding after a style change never stacks two widget
    // views.
    previewContainer.removeAllViews();
    View widget = getLayoutInflater()
        .inflate(renderer.getLayoutId(), previewContainer, false);
    previewContainer.addView(widget, createLayoutParams(widgetClassify));
    // Colors are applied before the queue adapter is set, so on a freshly inflated preview the
    // ListView branch finds no adapter. The new QueueAdapter is then built from the same renderer.
    applyWidgetColors(widget, renderer);
    ViewFlipper previewPlaFlipper = previewContainer
        .findViewById(R.id.widget_flipper_play_pause);
    if (previewPlaFlipper != null) {
      previewPlaFlipper.setDisplayedChild(1);
    }
    ListView previewQueue = previewContainer.findViewById(R.id.widget_queue);
    if (previewQueue != null) {
      previewQueue.setAdapter(new QueueAdapter(getLayoutInflater(), renderer));
    }
    backgroundImage = previewContainer.findViewById(R.id.widget_background_image);
    if (backgroundImage != null) {
      backgroundImage.setImageResource(widgetTheme.getBackgroundRes());
      backgroundImage.setAlpha(widgetTheme.getAlpha());
    }
    themeAdapter.setSelected(widgetTheme);
    // Finds the current theme by equality. The result is -1 when no list entry is equal, and then
    // the list does not scroll.
    int themePosition = ListUtils.indexOf(themeAdapter.getItems(),
        item -> widgetTheme.equals(item));
    if (themePosition != -1) {
      RecyclerView.ItemAnimator itemAnimator = themeRecycler.getItemAnimator();
      if (itemAnimator != null) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) themeRecycler.getLayoutManager();
        // Skip the move animation when the selected theme is far from the visible range
        if (layoutManager != null
            && Math.abs(layoutManager.findFirstVisibleItemPosition() - themePosition) > 5) {
          // Example: with the first visible item at 2 and the theme at 10, the distance is 8, so
          // the list jumps without animation. With the theme at 6 the distance is 4, and the 250
          // ms animation is kept.
          itemAnimator.setMoveDuration(0);
        } else {
          itemAnimator.setMoveDuration(250L);
        }
      }
      themeRecycler.scrollToPosition(themePosition);
    }
    // The style list is reloaded for this size class on every bind. The context's renderer is then
    // marked and scrolled into view if it is found.
    styleAdapter.setItems(WidgetManager.getRenderers(this, widgetClassify));
    styleAdapter.setSelected(widgetContext.getRenderer());
    int stylePosition = styleAdapter.getSelectedPosition();
    if (stylePosition >= 0) {
      styleRecycler.scrollToPosition(stylePosition);
    }
    opacitySeek.setOnSeekBarChangeListener(opacityListener);
    // Alpha is scaled to the seek bar's range. For example, alpha 0.5 with a max of 100 gives
    // progress 50, and the int cast truncates 55.5 to 55.
    opacitySeek.setProgress(((int) (widgetTheme.getAlpha() * opacitySeek.getMax())));
    themeAdapter.setOnItemClickListener(themeClickListener);
    styleAdapter.setOnItemClickListener(rendererClickListener);
    findViewById(R.id.widget_save).setOnClickListener(v -> saveWidget());
  }

  /**
   * Tints each known widget part for the renderer's dark or light setting. Ids missing from a
   * layout are skipped, so one list serves every renderer layout.
   */
  private void applyWidgetColors(View widgetView, WidgetRenderer renderer) {
    int[] mViews = new int[]{
        R.id.widget_title,
        R.id.widget_artist,
        R.id.widget_favorite_unselected,
        R.id.widget_previous,
        R.id.widget_next,
        R.id.widget_play,
        R.id.widget_pause,
        R.id.widget_mode_random,
        R.id.widget_mode_loop,
        R.id.widget_setting,
        R.id.widget_queue,
        R.id.widget_visualizer,
        R.id.widget_progress_flipper,
    };
    boolean darkTheme = renderer.getSettings().isDark();
    for (int viewIds : mViews) {
      View view = widgetView.findViewById(viewIds);
      if (view == null) {
        continue;
      }
      // A view matches the first type check it passes; views of any other type are left unchanged.
      if (view instanceof TextView) {
        ((TextView) view).setTextColor(renderer.getTextColor(viewIds, darkTheme));
      } else if (view instanceof ImageView) {
        ImageViewCompat.setImageTintList(((ImageView) view),
            ColorStateList.valueOf(renderer.getTextColor(viewIds, darkTheme)));
      } else if (view instanceof ListView) {
        // This adapter is null on a freshly rebuilt preview. After a theme change it already
        // exists and is refreshed from the renderer.
        QueueAdapter adapter = (QueueAdapter) ((ListView) view).getAdapter();
        if (adapter != null) {
          adapter.setQueue(renderer);
        }
      } else if (view instanceof ViewFlipper) {
        ((ViewFlipper) view).setDisplayedChild(darkTheme ? 1 : 0);
      }
    }
  }

  @Override
  public void onContentReady() {
    super.onContentReady();
    configLayout.setVisibility(View.VISIBLE);
  }

  @Override
  protected int getMaskColor(ThemeColors theme) {
    // Light themes get the faintest black mask, dark themes of type 0 or 1 a stronger one, and
    // other types the strongest. The alpha bytes are about 5, 20 and 30 percent.
    return theme.isLightTheme() ? 0x0D000000
        : theme.getType() == 1 || theme.getType() == 0 ? 0x33000000 : 0x4D000000;
  }

  @Override
  public boolean applyThemeToView(ThemeColors theme, Object tag, View view) {
    // Returning true marks the view as styled here, so the base styling is skipped. Unmatched tags
    // fall through to the base class.
    if ("backButton".equals(tag)) {
      ImageViewCompat
          .setImageTintList(((ImageView) view), ColorStateList.valueOf(theme.getIconColor()));
      view.setBackground(ColorUtil.createPressedDrawable(Color.TRANSPARENT, theme.getPressedColor()));
      return true;
    } else if ("saveButton".equals(tag)) {
      view.setBackground(ColorUtil.createRoundDrawable(theme.getAccentColor(), 0x33FFFFFF, 1000));
      return true;
    } else if ("seekBar".equals(tag)) {
      Drawable drawable = ColorUtil
          .createProgressDrawable(theme.isLightTheme() ? 0x26000000 : 0x26FFFFFF, theme.getAccentColor(), 20);
      ((SeekBar) view).setProgressDrawable(drawable);
      return true;
    }
    return super.applyThemeToView(theme, tag, view);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // A new intent replaces the context and rebinds, so a reused instance can switch to another
    // widget.
    handleIntent(intent);
  }

  @Override
  protected void initView(View rootView, Bundle savedInstanceState) {
    StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
    configLayout = findViewById(R.id.widget_config_layout);
    findViewById(R.id.widget_back).setOnClickListener(v -> onBackPressed());
    previewContainer = findViewById(R.id.widget_preview_container);
    scrollView = findViewById(R.id.scroll_view);
    int spacing = ResourceUtil.getDimensionPixelSize(this, R.dimen.widget_config_content_margin_start);
    int vSpacing = ResourceUtil.getDimensionPixelSize(this, R.dimen.widget_config_item_space);
    boolean isRtl = ResourceUtil.isRtl(this);
    themeRecycler = findViewById(R.id.widget_theme_recycler);
    themeRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
    themeRecycler.addItemDecoration(new SpacingItemDecoration(spacing, vSpacing, isRtl));
    themeAdapter = new WidgetThemeAdapter(getLayoutInflater());
    themeAdapter.setItems(WidgetManager.getThemes(true, true));
    themeRecycler.setAdapter(themeAdapter);
    styleRecycler = findViewById(R.id.widget_style_recycler);
    styleRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
    styleRecycler.addItemDecoration(new SpacingItemDecoration(spacing, vSpacing, isRtl));
    styleAdapter = new WidgetStyleAdapter(getLayoutInflater());
    styleRecycler.setAdapter(styleAdapter);
    opacitySeek = findViewById(R.id.widget_opacity_seek);
    opacityText = findViewById(R.id.widget_opacity_seek_text);
    // Called last, because bindWidget relies on the preview container, both recyclers and
    // adapters, and the seek bar found above.
    handleIntent(getIntent());
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_widget_config;
  }

  private final ItemClickListener themeClickListener = new ItemClickListener() {
    @Override
    public void onItemClick(Object item, View view, int position) {
      onThemeClick((WidgetTheme) item, view, position);
    }

    public void onThemeClick(WidgetTheme item, View view, int pos) {
      // The picked theme is copied into the current renderer's settings object, which the saved
      // context carries. The theme item itself is not kept.
      widgetContext.getRenderer().getSettings().copyFrom(item);
      themeAdapter.setSelected(item);
      if (backgroundImage != null) {
        backgroundImage.setImageResource(item.getBackgroundRes());
        backgroundImage.setAlpha(item.getAlpha());
      }
      // The existing preview is recolored in place rather than rebuilt, which also refreshes the
      // queue adapter.
      applyWidgetColors(previewContainer, widgetContext.getRenderer());
      int progress = (int) (item.getAlpha() * opacitySeek.getMax());
      opacitySeek.setProgress(progress);
    }
  };

  private final ItemClickListener rendererClickListener = new ItemClickListener() {
    @Override
    public void onItemClick(Object item, View view, int position) {
      onRendererClick((WidgetRenderer) item, view, position);
    }

    public void onRendererClick(WidgetRenderer item, View view, int pos) {
      // The new renderer's settings are reset to its defaults before the rebind, so the previous
      // theme and opacity do not carry over to the new style.
      widgetContext.setRenderer(item);
      styleAdapter.setSelected(item);
      item.getSettings().copyFrom(item.getDefaultSettings());
      bindWidget(widgetContext);
    }
  };

  private final SeekBar.SeekBarListener opacityListener = new SeekBar.SeekBarListener() {
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      if (fromUser) {
        // Only user changes update the alpha. For example, progress 40 of a max of 100 stores 0.4
        // and dims the background image to match.
        float alpha = (float) progress / seekBar.getMax();
        widgetContext.getRenderer().getSettings().setAlpha(alpha);
        if (backgroundImage != null) {
          backgroundImage.setAlpha(alpha);
        }
      }
      opacityText.setText(progress + "%");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
      // Stops the scroll view from taking the touch while the thumb is dragged;
      // onStopTrackingTouch releases it again.
      scrollView.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
      scrollView.requestDisallowInterceptTouchEvent(false);
    }
  };
}
