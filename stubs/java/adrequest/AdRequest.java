// Stand-in for the ad SDK's request base (adrequest.*): what every show request shares, the
// callback that runs once the ad has closed or there was no ad to show.
package adrequest;

public abstract class AdRequest {
    private Runnable callback;

    public AdRequest setCallback(Runnable callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Ends the request. The callback runs at most once, however often the SDK reports the end.
     */
    public void finish() {
        Runnable runnable = callback;
        callback = null;
        if (runnable != null) {
            runnable.run();
        }
    }
}
