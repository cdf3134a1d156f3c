package h6;

import android.view.View;
import android.webkit.WebView;

/**
 * Long-press on a web page: reports the address of a pressed image (also one inside a link);
 * other presses are left to the page.
 */
public class WebLongClickListener implements View.OnLongClickListener {

    public interface Callback {
        void onImageLongClick(String imageUrl);
    }

    private final WebView webView;
    private final Callback callback;

    public WebLongClickListener(WebView webView, Callback callback) {
        this.webView = webView;
        this.callback = callback;
    }

    @Override
    public boolean onLongClick(View v) {
        WebView.HitTestResult result = webView.getHitTestResult();
        if (result == null || result.getExtra() == null) {
            return false;
        }
        int type = result.getType();
        if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            callback.onImageLongClick(result.getExtra());
            return true;
        }
        return false;
    }
}
