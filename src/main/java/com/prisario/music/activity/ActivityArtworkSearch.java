/*
 * Hosts an in-app web view that runs an image search for a keyword passed through start(), and
 * lets the user pick a result by long-pressing it. onPreCreate reads the keyword. initView then
 * builds the toolbar, tip and toast views and loads the search page. The web view's stack listener
 * shows the toolbar back item only while canGoBack is true. A long press, gated by FeatureCheck,
 * hides the tip and opens a download dialog for the pressed image URL. cropArtwork saves a bitmap
 * to a cache file on a background thread, then starts a square crop on the UI thread with request
 * code 12.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.web.SimpleWebView;

import java.io.File;

import mp3player.theme.music.player.R;

import app.settings2.BitmapUtils;
import h6.WebLongClickListener;
import h9.WebViewHelper;
import ui.image.MusicImageLoader;
import theme.ThemeColors;
import app.theme.ThemeManager;
import app.dialog.ArtworkDownloadDialog;
import util.ColorUtil;
import util.DensityUtil;
import util.FeatureCheck;
import util.FileUtils;
import app.util.ScreenUtil;
import util.StatusBarUtil;
import executor.BackgroundExecutor;

public class ActivityArtworkSearch extends BaseActivity {
    private SimpleWebView webView;
    private MenuItem backMenuItem;
    private View artworkToastView;
    private View albumTipLayout;
    private String searchKeyword;

    /**
     * Called from both the tip button and the long-press callback; the visibility check makes
     * repeated calls harmless.
     */
    private void hideAlbumTip() {
        if (albumTipLayout.getVisibility() == View.VISIBLE) {
            albumTipLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The keyword travels under KEY_SEARCH_KEYWORD, the same key onPreCreate reads back.
     */
    public static void start(Activity activity, String keyword, int requestCode) {
        Intent intent = new Intent(activity, ActivityArtworkSearch.class);
        intent.putExtra("KEY_SEARCH_KEYWORD", keyword);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected boolean shouldApplySkin(ThemeColors colors) {
        return true;
    }

    @Override
    protected boolean isSkinFromTheme(ThemeColors colors) {
        return colors.isLightTheme();
    }

    @Override
    protected int getDefaultBackgroundColor(ThemeColors colors) {
        return Color.WHITE;
    }

    /**
     * 给特定的View 添加换肤回调
     */
    @Override
    public boolean applyThemeToView(ThemeColors colors, Object object, View view) {
        // Each recognised tag is styled here and returns true; any other tag falls through to the
        // base implementation.
        if ("simpleWebProgressBar".equals(object)) {
            // The progress bar gets a drawable built with the same colour value used by the toast
            // and tip backgrounds, plus a 20 dp margin on each side.
            Drawable progress = ColorUtil.createProgressDrawable(0x1a000000, 0xffee980d, 16);
            ProgressBar bar = (ProgressBar) view;
            bar.setProgressDrawable(progress);
            ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            if (mp != null) {
                int leftMargin = DensityUtil.dp2px(this, 20);
                mp.leftMargin = leftMargin;
                mp.rightMargin = leftMargin;
                view.setLayoutParams(mp);
            }
            return true;
        } else if ("simpleWebView".equals(object) || "simpleWebViewContainer".equals(object) || "simpleWebErrorContainer".equals(object)) {
            view.setBackgroundColor(Color.TRANSPARENT);
            return true;
        } else if ("artworkToast".equals(object)) {
            Drawable toastDrawable = ColorUtil.createRoundDrawable(1000, 0xffee980d);
            view.setBackground(toastDrawable);
            return true;
        } else if ("artworkTipView".equals(object)) {
            Drawable drawable = ColorUtil.createRoundDrawable(DensityUtil.dp2px(this, 12), 0xffee980d);
            view.setBackground(drawable);
            return true;
        } else if ("titleBackgroundColor".equals(object)) {
            // Only light or image themes get the base title styling; in other themes this returns
            // true without touching the view.
            if (colors.isLightTheme() || colors.isImageTheme()) {
                return super.applyThemeToView(colors, object, view);
            }
            return true;
        } else {
            return super.applyThemeToView(colors, object, view);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album_getter;
    }

    @Override
    public void finish() {
        super.finish();
        // Passing zero for both animation resources suppresses the exit transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected boolean onPreCreate(Bundle bundle) {
        searchKeyword = getIntent().getStringExtra("KEY_SEARCH_KEYWORD");
        // A missing keyword makes this return true without running the base onPreCreate.
        if (searchKeyword == null) {
            return true;
        }
        return super.onPreCreate(bundle);
    }

    public void cropArtwork(Bitmap bitmap) {
        BackgroundExecutor.getExecutor().execute(() -> {
            // The file name carries the current millisecond timestamp, so separate saves get
            // distinct files unless two happen within the same millisecond.
            String saveFileName = FileUtils.getAppDirectory() + "cache/Artwork_" + System.currentTimeMillis();
            BitmapUtils.saveBitmap(bitmap, saveFileName);
            // The crop is posted to the UI thread only after saveBitmap returns, so the source
            // file is written before the crop is configured.
            runOnUiThread(() -> {
                // The result is capped at a square the width of the screen. For example, a 1080 px
                // wide screen gives at most 1080×1080, while the input bitmap limit is the screen
                // height.
                int artworkSize = ScreenUtil.getScreenWidth(ActivityArtworkSearch.this);
                com.prisario.crop.ImageCrop.Options cropOptions = new com.prisario.crop.ImageCrop.Options();
                cropOptions.setMaxBitmapSize(ScreenUtil.getScreenHeight(ActivityArtworkSearch.this));
                Uri source = Uri.fromFile(new File(saveFileName));
                Uri destination = Uri.fromFile(MusicImageLoader.createCacheFile(false));
                com.prisario.crop.ImageCrop.of(source, destination).withAspectRatio(1, 1)
                        .withMaxResultSize(artworkSize, artworkSize).withOptions(cropOptions)
                        .start(ActivityArtworkSearch.this, 12);
            });
        });

    }

    @Override
    public void onBackPressed() {
        // The back key steps through the web history first and leaves the activity only when there
        // is none.
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The null check covers a destroy where initView never assigned the web view.
        if (webView != null) {
            webView.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.resume();
    }

    /**
     * A single shared runnable lets showToast cancel a pending hide before it schedules a new one.
     */
    private final Runnable hideToastRunnable = () -> artworkToastView.setVisibility(View.GONE);

    public void showToast() {
        artworkToastView.setVisibility(View.VISIBLE);
        // Each call restarts the two-second timer. Calls at 0 s and 1.5 s hide the toast at 3.5 s.
        artworkToastView.removeCallbacks(hideToastRunnable);
        artworkToastView.postDelayed(hideToastRunnable, 2 * 1000);
    }

    /**
     * 子类复写实现
     */
    @Override
    protected void initView(View view, final Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        Toolbar myToolbar = view.findViewById(R.id.toolbar);
        myToolbar.setNavigationIcon(R.drawable.vector_artwork_close);
        myToolbar.setNavigationOnClickListener(view1 -> finish());
        myToolbar.inflateMenu(R.menu.menu_activity_artwork_search);
        // Handles the back item by going back in the web view and always returns false.
        myToolbar.setOnMenuItemClickListener(item -> {
            int id = item.getItemId();
            if (id == R.id.menu_artwork_back && webView.canGoBack()) {
                webView.goBack();
            }
            return false;
        });
        // Kept in a field so the stack listener can toggle its visibility later.
        backMenuItem = myToolbar.getMenu().findItem(R.id.menu_artwork_back);
        int mainColor = ThemeManager.getInstance().getCurrentTheme().getAccentColor();
        MenuItemCompat.setIconTintList(backMenuItem, ColorStateList.valueOf(mainColor));

        artworkToastView = view.findViewById(R.id.artwork_toast);
        artworkToastView.setVisibility(View.GONE);

        albumTipLayout = view.findViewById(R.id.album_tip_layout);
        view.findViewById(R.id.album_tip_button).setOnClickListener(view12 -> hideAlbumTip());

        webView = view.findViewById(R.id.album_web_view);
        WebViewHelper.setRoundCorner(webView, DensityUtil.dp2px(this, 16));
        webView.setOnStackChangedListener((canGoBack, canGoForward) -> {
            if (backMenuItem != null) {
                backMenuItem.setVisible(canGoBack);
            }
        });
        // The keyword is URI-encoded before it goes into the q parameter, so spaces and symbols
        // are escaped.
        String url = String.format("https://www.google.com/search?&source=lnms&tbm=isch&q=%s",
                Uri.encode(searchKeyword));
        webView.loadUrl(url);
        webView.setOnWebLongClickListener(new WebLongClickListener(webView.getWebView(),
                longClickListener));
    }

    /**
     * Assigned when the instance is constructed, so it is already set when initView passes it to
     * WebLongClickListener.
     */
    private final WebLongClickListener.Callback longClickListener = imgUrl -> {
        if (FeatureCheck.isAvailable()) {
            hideAlbumTip();
            ArtworkDownloadDialog.newInstance(imgUrl).show(getSupportFragmentManager(), null);
        }
    };
}
