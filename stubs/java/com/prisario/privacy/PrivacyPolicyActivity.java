// Stand-in for the privacy SDK's page screen (com.prisario.privacy.PrivacyPolicyActivity): a title
// bar over a web view that opens the terms or privacy page for the device language. The page
// address is used as given (no network is reached in tests).
package com.prisario.privacy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lb.library.web.SimpleWebView;

import java.util.Locale;

import privacy.PrivacyPolicyParams;

public class PrivacyPolicyActivity extends Activity {
    // The title bar has no colour of its own in the params; the title colour is meant for a dark
    // bar.
    private static final int TITLE_BAR_COLOR = 0xFF212121;

    // The params hold a Drawable, which an Intent cannot carry; the screen reads the last ones
    // given (also when it is recreated, e.g. on rotation).
    private static PrivacyPolicyParams params;

    private SimpleWebView webView;

    public static void start(Activity activity, PrivacyPolicyParams params) {
        PrivacyPolicyActivity.params = params;
        activity.startActivity(new Intent(activity, PrivacyPolicyActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (params == null) {
            finish();
            return;
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        if (params.getBackground() != null) {
            root.setBackground(params.getBackground());
        }

        TextView titleView = new TextView(this);
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        titleView.setPadding(padding, padding, padding, padding);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setText(params.getTitle());
        titleView.setTextColor(params.getTitleColor());
        titleView.setBackgroundColor(TITLE_BAR_COLOR);
        root.addView(titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        webView = new SimpleWebView(this, null);
        // The page brings its own colours; the text colour is for the web view's own message
        // (the page could not be loaded).
        TextView errorView = webView.findViewWithTag("simpleWebErrorContainer");
        if (errorView != null) {
            errorView.setTextColor(params.getTextColor());
        }
        root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        String url = params.getUrl(Locale.getDefault());
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.release();
        }
        super.onDestroy();
    }
}
