// Stand-in for the ad SDK (ads.AdSdk). There is no ad network here: every show request ends at
// once as "no ad" and runs its callback, so what the app does after the ad (quit after the exit
// interstitial, go on after the pro dialog) still happens.
package ads;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;

import adrequest.AdRequest;

public class AdSdk {
    private static final AdSdk INSTANCE = new AdSdk();

    private boolean skipOpenAd;

    private AdSdk() {
    }

    public static AdSdk getInstance() {
        return INSTANCE;
    }

    /**
     * Sets up the ad network with the app's options; there is no network to set up.
     */
    public void init(Context context, AdSdkConfig config) {
    }

    /**
     * Debug logging of the ad network; there is no network to log.
     */
    public void enableDebug() {
    }

    public boolean isSkipOpenAd() {
        return skipOpenAd;
    }

    /**
     * While set, the app-open ad is not shown when the app comes back to the front.
     */
    public void setSkipOpenAd(boolean skipOpenAd) {
        this.skipOpenAd = skipOpenAd;
    }

    /**
     * The user accepted the privacy policy, so ads could start loading; none load here.
     */
    public void onPrivacyAccepted() {
    }

    /**
     * Touches are fed to the network's click checks; with no ad on screen there is nothing to do.
     */
    public void onTouchEvent(Activity activity, MotionEvent event) {
    }

    /**
     * Re-reads the options after a change (such as ads being turned off by a purchase) and drops
     * loaded ads; none are loaded here.
     */
    public void refresh() {
    }

    public void show(String group, AdRequest request) {
        request.finish();
    }

    /**
     * Shows the interstitial that was put off earlier; there is none, so the callback runs now.
     */
    public void showPending(Activity activity, Runnable callback) {
        if (callback != null) {
            callback.run();
        }
    }

    /**
     * The "go pro" dialog is part of the ad network's UI; without it the request ends at once.
     */
    public void showProDialog(Activity activity, AdRequest request) {
        request.finish();
    }
}
