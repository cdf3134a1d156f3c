// Stand-in for the ad SDK's feature interstitial request (adrequest.FeatureInterstitialRequest):
// an interstitial after a feature is used, shown from the startCount-th use on, then every
// interval-th use, or at once when forced.
package adrequest;

import android.app.Activity;

public class FeatureInterstitialRequest extends AdRequest {
    private final Activity activity;
    private final String feature;
    private int startCount;
    private int interval;
    private boolean force;

    public FeatureInterstitialRequest(Activity activity, String feature) {
        this.activity = activity;
        this.feature = feature;
    }

    public FeatureInterstitialRequest setStartCount(int startCount) {
        this.startCount = startCount;
        return this;
    }

    public FeatureInterstitialRequest setInterval(int interval) {
        this.interval = interval;
        return this;
    }

    /**
     * Shows the ad whatever the start count and interval say.
     */
    public FeatureInterstitialRequest setForce(boolean force) {
        this.force = force;
        return this;
    }
}
