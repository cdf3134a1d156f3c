// Stand-in for the ad SDK's main-screen interstitial request (adrequest.MainInterstitialRequest).
package adrequest;

import android.app.Activity;

public class MainInterstitialRequest extends AdRequest {
    private final Activity activity;
    private boolean force;

    public MainInterstitialRequest(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows the ad even if the SDK's frequency limit was reached.
     */
    public MainInterstitialRequest setForce(boolean force) {
        this.force = force;
        return this;
    }
}
