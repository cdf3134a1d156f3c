/*
 * Shows a web search for a song's lyrics inside an embedded web view and saves lyric text the user
 * picks for that song. onPreCreate reads the song, its display name and the KEY_RESULT flag from
 * the intent before initView uses them. initView builds the search query, loads the search page
 * and starts a LyricSearcher whose showSearchDialog callback opens a save dialog with the found
 * text. loadLyricFromNet passes text to LyricSaveTask on a background executor; that task reads
 * music and returnResult from this activity and finishes it once the file is written. The web view
 * and searcher follow the activity lifecycle: pause and resume, then release on destroy.
 */
package com.prisario.music.activity;

import app.core.MusicSupport;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.lb.library.web.SimpleWebView;

import h9.WebViewHelper;

import com.lb.library.web.SimpleWebView.StackChangeListener;

import theme.ThemeColors;
import app.theme.ThemeManager;

import mp3player.theme.music.player.R;

import app.dialog.LrcNetSaveDialog;

import util.DensityUtil;
import util.ColorUtil;
import util.FeatureCheck;
import util.ResourceUtil;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtil;

import r6.LyricSearcher;

import config.AppFlags;

import app.settings2.ToolbarUtils;

import executor.BackgroundExecutor;

public class ActivityLrcNetSearch extends BaseActivity implements LyricSearcher.SearchListener {

    boolean returnResult;
    private SimpleWebView webView;
    private String musicName;
    private MenuItem backMenuItem;
    private LyricSearcher lyricSearcher;
    Music music;
    private View tipLayout;
    /**
     * Unsupported songs get a toast and no launch. The song and display name go into extras that
     * onPreCreate reads back; KEY_RESULT is never set here, so returnResult stays false for
     * launches through this method.
     */
    public static void start(Context context, Music music, String songName) {
        if (MusicSupport.isUnsupported(music)) {
            ToastUtil.show(context, R.string.music_unsupported);
            return;
        }
        Intent intent = new Intent(context, ActivityLrcNetSearch.class);
        intent.putExtra("KEY_MUSIC", music);
        intent.putExtra("KEY_MUSIC_NAME", songName);
        ResourceUtil.startActivity(context, intent);

    }

    protected int getTitleBarHeight(ThemeColors themeColors) {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected boolean isStatusBarFitted(ThemeColors themeColors) {
        return true;
    }

    @Override
    protected boolean isLightStatusBar(ThemeColors themeColors) {
        return themeColors.isLightTheme();
    }

    /**
     * Returns true when the view was styled here, so the base styling is skipped for that tag. For
     * dark themes that are not image themes, titleBackgroundColor also returns true without
     * touching the view, so it keeps its layout appearance.
     */
    @Override
    public boolean applyThemeToView(ThemeColors themeColors, Object tag, View view) {
        if ("simpleWebProgressBar".equals(tag)) {
            Drawable drawable = ColorUtil.createProgressDrawable(0x1A000000, 0xFFEE980D, 16);
            ((ProgressBar) view).setProgressDrawable(drawable);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            if (params != null) {
                // Insets the progress bar by 20 dp on each side.
                params.leftMargin = params.rightMargin = DensityUtil.dp2px(this, 20);
                view.setLayoutParams(params);
            }
            return true;
        } else if ("simpleWebView".equals(tag) || "simpleWebViewContainer".equals(tag) || "simpleWebErrorContainer".equals(tag)) {
            view.setBackgroundColor(Color.TRANSPARENT);
            return true;
        } else if ("lyricTipView".equals(tag)) {
            ViewUtil.setBackground(view, ColorUtil.createRoundDrawable(DensityUtil.dp2px(this, 12), 0xFFEE980D));
            return true;
        } else if ("titleBackgroundColor".equals(tag) && !themeColors.isLightTheme() && !themeColors.isImageTheme()) {
            return true;
        } else {
            return super.applyThemeToView(themeColors, tag, view);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations removes the exit transition after finishing.
        overridePendingTransition(0, 0);
    }

    /**
     * File writing runs off the main thread; on success LyricSaveTask finishes this activity on
     * the UI thread, and on failure it only shows a toast.
     */
    public void loadLyricFromNet(String result) {
        BackgroundExecutor.getExecutor().execute(new LyricSaveTask(this, result));
    }

    @Override
    public void onBackPressed() {
        // Back steps through the web page history first; the activity closes only when there is no
        // page left to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both objects are created in initView, so the null checks cover a destroy that happens
        // before initView has run.
        if (lyricSearcher != null) {
            lyricSearcher.release();
        }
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
    public void showSearchDialog(String result) {
        // When FeatureCheck.isAvailable is false, the found text is dropped and no dialog appears.
        if (FeatureCheck.isAvailable()) {
            LrcNetSaveDialog.newInstance(result).show(getSupportFragmentManager(), null);
        }
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.search_lyrics);
        toolbar.setNavigationIcon(R.drawable.vector_lyric_net_close);
        // The close icon finishes the activity at once, unlike the hardware back key, which walks
        // web history first.
        toolbar.setNavigationOnClickListener(view -> finish());
        ToolbarUtils.limitTitleToTwoLines(toolbar);
        toolbar.inflateMenu(R.menu.menu_activity_lyric_net_search);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The toolbar back item moves the web view back one page; returning false leaves
                // the click unconsumed.
                if (item.getItemId() == R.id.menu_lyric_back) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    }
                }
                return false;
            }
        });
        backMenuItem = toolbar.getMenu().findItem(R.id.menu_lyric_back);
        ThemeColors themeColors = ThemeManager.getInstance().getCurrentTheme();
        int tintColor = themeColors.getTitleColor();
        MenuItemCompat.setIconTintList(backMenuItem, ColorStateList.valueOf(tintColor));
        // The listener is set before start so that no search result arrives without a receiver.
        lyricSearcher = new LyricSearcher(this);
        lyricSearcher.setListener(this);
        lyricSearcher.start();
        webView = rootView.findViewById(R.id.lrc_web_view);
        WebViewHelper.setRoundCorner(webView, DensityUtil.dp2px(this, 16));
        webView.setOnStackChangedListener(new StackChangeListener() {
            @Override
            public void onStackChanged(boolean canGoBack, boolean canGoForward) {
                if (backMenuItem != null) {
                    // The back item is visible only while the web view has history to go back to,
                    // matching the canGoBack check in its click handler.
                    backMenuItem.setVisible(canGoBack);
                }
            }
        });
        // musicName is never null here because onPreCreate falls back to the title or "unknown".
        // Uri.encode percent-encodes the query, which is appended after the fixed "lyrics " prefix
        // of the search URL.
        String queryString = AppFlags.buildQuery(musicName, music.getFileName());
        webView.loadUrl("https://www.google.com/search?q=lyrics " + Uri.encode(queryString));
        tipLayout = rootView.findViewById(R.id.lrc_tip_layout);
        // The OK button hides the tip for this activity instance only; nothing records that it was
        // dismissed.
        rootView.findViewById(R.id.dialog_button_ok).setOnClickListener(view -> tipLayout.setVisibility(View.GONE));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lrc_net_search;
    }

    @Override
    protected boolean onPreCreate(Bundle savedInstanceState) {
        // The extras are read before the base class creates the view, because initView needs
        // musicName and music.
        if (getIntent() != null) {
            musicName = getIntent().getStringExtra("KEY_MUSIC_NAME");
            music = getIntent().getParcelableExtra("KEY_MUSIC");
            returnResult = getIntent().getBooleanExtra("KEY_RESULT", false);
        }
        // The name falls back in order: the KEY_MUSIC_NAME extra, then the song title, then
        // "unknown". For example, an empty extra and a song titled "Song A" give musicName "Song
        // A".
        if (TextUtils.isEmpty(musicName)) {
            if (music != null) {
                musicName = music.getTitle();
            } else {
                musicName = "unknown";
            }
        }
        return super.onPreCreate(savedInstanceState);
    }
}
