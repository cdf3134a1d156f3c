// Stand-in for the ad SDK's exit interstitial request (adrequest.ExitInterstitialRequest): the ad
// (or exit dialog) shown when the user leaves with Back; its callback lets the app quit.
package adrequest;

import android.app.Activity;

import adoptions.AdDialogStyle;

public class ExitInterstitialRequest extends AdRequest {
    private final Activity activity;
    private AdDialogStyle style;

    public ExitInterstitialRequest(Activity activity) {
        this.activity = activity;
    }

    public ExitInterstitialRequest setStyle(AdDialogStyle style) {
        this.style = style;
        return this;
    }
}
