// Stand-in for the maker's com.lb.library: SimpleWebView (a WebView with a loading bar, an error
// page that reloads on tap, and a listener for the back/forward history).
package com.lb.library.web;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SimpleWebView extends FrameLayout {

    /**
     * Told whether the page history can go back or forward each time the history changes.
     */
    public interface StackChangeListener {
        void onStackChanged(boolean canGoBack, boolean canGoForward);
    }

    // No resources of its own; the one line of text has no android.R equivalent.
    private static final String ERROR_TEXT = "The page could not be loaded. Tap to try again.";

    private final WebView webView;
    private final ProgressBar progressBar;
    private final TextView errorView;
    private StackChangeListener stackChangeListener;
    private boolean loadFailed;

    public SimpleWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The tags let the activities restyle each part through their skin callbacks.
        FrameLayout container = new FrameLayout(context);
        container.setTag("simpleWebViewContainer");
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        webView = new WebView(context);
        webView.setTag("simpleWebView");
        container.addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        errorView = new TextView(context);
        errorView.setTag("simpleWebErrorContainer");
        errorView.setText(ERROR_TEXT);
        errorView.setGravity(Gravity.CENTER);
        errorView.setVisibility(View.GONE);
        errorView.setOnClickListener(v -> webView.reload());
        addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setTag("simpleWebProgressBar");
        progressBar.setMax(100);
        progressBar.setVisibility(View.GONE);
        int height = Math.round(3 * getResources().getDisplayMetrics().density);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, height, Gravity.TOP));

        // Search and video pages need scripts and DOM storage to show their results.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new Client());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
    }

    public WebView getWebView() {
        return webView;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    public void setOnStackChangedListener(StackChangeListener listener) {
        this.stackChangeListener = listener;
    }

    /**
     * The listener is set on the inner WebView, whose hit test tells what was pressed.
     */
    public void setOnWebLongClickListener(View.OnLongClickListener listener) {
        webView.setOnLongClickListener(listener);
    }

    public void pause() {
        webView.onPause();
    }

    public void resume() {
        webView.onResume();
    }

    /**
     * Stops and frees the WebView; called once, when the activity is destroyed.
     */
    public void release() {
        stackChangeListener = null;
        webView.stopLoading();
        ((FrameLayout) webView.getParent()).removeView(webView);
        webView.destroy();
    }

    private void notifyStackChanged() {
        if (stackChangeListener != null) {
            stackChangeListener.onStackChanged(webView.canGoBack(), webView.canGoForward());
        }
    }

    private class Client extends WebViewClient {

        /**
         * Web pages stay in the view; other schemes (market:, intent apps) go to an app that
         * handles them, or nowhere.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
                return false;
            }
            try {
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException e) {
                // No app takes this link; the page stays as it is.
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            loadFailed = false;
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
            // The error text replaces the WebView's own error page instead of lying over it.
            errorView.setVisibility(loadFailed ? View.VISIBLE : View.GONE);
            webView.setVisibility(loadFailed ? View.INVISIBLE : View.VISIBLE);
            notifyStackChanged();
        }

        /**
         * Called for main-frame errors only (newer WebViews route those here too).
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            loadFailed = true;
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            notifyStackChanged();
        }
    }
}
