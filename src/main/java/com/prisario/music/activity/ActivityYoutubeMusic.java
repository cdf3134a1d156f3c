/*
 * Shows YouTube mobile search results inside an embedded web view, for a text passed in the
 * intent. onPreCreate reads the text before the layout is built. initView then sets up the
 * toolbar, a back menu item and the web view, and loads the encoded search URL. Back navigation
 * steps through web history first and leaves the screen only when there is none. The web view
 * follows the activity's pause, resume and destroy calls.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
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

import h9.WebViewHelper;

import theme.ThemeColors;
import app.theme.ThemeManager;

import mp3player.theme.music.player.R;

import app.settings2.ToolbarUtils;

import util.ColorUtil;
import util.DensityUtil;
import util.ResourceUtil;
import util.StatusBarUtil;
import util.ViewUtil;

public class ActivityYoutubeMusic extends BaseActivity {

    private SimpleWebView webView;
    private String searchText;
    private MenuItem backMenuItem;

    /**
     * The search text travels in the KEY_TEXT extra, which onPreCreate reads back.
     */
    public static void start(Context context, String text) {
        Intent intent = new Intent(context, ActivityYoutubeMusic.class);
        intent.putExtra("KEY_TEXT", text);
        ResourceUtil.startActivity(context, intent);
    }

    @Override
    protected int getMaskColor(ThemeColors theme) {
        // The same white mask is used for every theme.
        return Color.WHITE;
    }

    // Content runs under the status bar: initView pads it with status_bar_space itself.
    protected boolean isFullScreenContent(ThemeColors theme) {
        return true;
    }

    @Override
    protected boolean isLightStatusBar(ThemeColors theme) {
        return theme.isLightTheme();
    }

    /**
     * Returning true tells the base class the view is already handled; unmatched tags fall back to
     * the base styling.
     */
    @Override
    public boolean applyThemeToView(ThemeColors theme, Object tag, View view) {
        if ("simpleWebProgressBar".equals(tag)) {
            // The web progress bar gets a fixed fill color, the same one used for lyricTipView, on
            // a faint dark track, plus 20 dp side margins.
            Drawable drawable = ColorUtil.createProgressDrawable(0x1A000000, 0xFFEE980D, 16);
            ((ProgressBar) view).setProgressDrawable(drawable);
            ViewGroup.MarginLayoutParams marginLayoutParams =
                    (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            if (marginLayoutParams != null) {
                marginLayoutParams.leftMargin = marginLayoutParams.rightMargin =
                        DensityUtil.dp2px(this, 20);
                view.setLayoutParams(marginLayoutParams);
            }
            return true;
        } else if ("simpleWebView".equals(tag) || "simpleWebViewContainer".equals(tag)
                || "simpleWebErrorContainer".equals(tag)) {
            view.setBackgroundColor(Color.TRANSPARENT);
            return true;
        } else if ("lyricTipView".equals(tag)) {
            ViewUtil.setBackground(view, ColorUtil.createRoundDrawable(DensityUtil.dp2px(this, 12), 0xFFEE980D));
            return true;
        } else if ("titleBackgroundColor".equals(tag) && !theme.isLightTheme() && !theme.isNightTheme()) {
            return true;
        }
        return super.applyThemeToView(theme, tag, view);
    }

    @Override
    public void finish() {
        super.finish();
        // No exit animation is played.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // System back steps through web history first and leaves the screen only when there is no
        // page to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The web view may still be null if onDestroy runs before initView assigned it.
        if (webView != null) {
            webView.release();
        }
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

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.search_from_youtube);
        toolbar.setNavigationIcon(R.drawable.vector_lyric_net_close);
        toolbar.setNavigationOnClickListener(v -> finish());
        ToolbarUtils.applyTheme(toolbar, ThemeManager.getInstance().getCurrentTheme());
        toolbar.inflateMenu(R.menu.menu_activity_lyric_net_search);
        // The toolbar back item only goes back in web history. Returning false leaves the menu
        // event unconsumed.
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.menu_lyric_back) {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
            return false;
        });
        backMenuItem = toolbar.getMenu().findItem(R.id.menu_lyric_back);
        int color =
                ThemeManager.getInstance().getCurrentTheme().getTitleColor();
        MenuItemCompat.setIconTintList(backMenuItem, ColorStateList.valueOf(color));
        webView = rootView.findViewById(R.id.lrc_web_view);
        WebViewHelper.setRoundCorner(webView, DensityUtil.dp2px(this, 16));
        // The back item is shown only while going back is possible, and it is updated each time
        // the history stack changes.
        webView.setOnStackChangedListener((canGoBack, forward) -> {
            if (backMenuItem != null) {
                backMenuItem.setVisible(canGoBack);
            }
        });
        // Uri.encode percent-encodes the text so it stays inside the query parameter; for example,
        // "a b" becomes "a%20b".
        webView
                .loadUrl("https://m.youtube.com/results?search_query=" + Uri.encode(searchText));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_youtube_music;
    }

    @Override
    protected boolean onPreCreate(Bundle savedInstanceState) {
        // Read here because initView builds the search URL from it. A missing intent or extra
        // falls back to "Unknown".
        if (getIntent() != null) {
            searchText = getIntent().getStringExtra("KEY_TEXT");
        }
        if (searchText == null) {
            searchText = "Unknown";
        }
        return super.onPreCreate(savedInstanceState);
    }
}
