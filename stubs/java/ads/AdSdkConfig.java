// Stand-in for the ad SDK's set-up options (ads.AdSdkConfig), as the app's AdManager.setupAds
// fills them in. No ad is ever shown here, so the options are taken and not kept.
package ads;

import android.app.Activity;

public class AdSdkConfig {

    /**
     * Fills in one group of options.
     */
    public interface Options<T> {
        void apply(T options);
    }

    public static class GeneralOptions {
        public GeneralOptions setAdEnabled(boolean adEnabled) {
            return this;
        }

        public GeneralOptions setPositionEnabled(int position, boolean enabled) {
            return this;
        }

        public GeneralOptions setTypeEnabled(int type, boolean enabled) {
            return this;
        }
    }

    /**
     * Ad groups loaded ahead of their first use.
     */
    public static class PreloadOptions {
        public PreloadOptions addPreload(String group) {
            return this;
        }
    }

    /**
     * Activities over which no ad is ever shown.
     */
    public static class ActivityOptions {
        public ActivityOptions addExcluded(Class<? extends Activity> activityClass) {
            return this;
        }
    }

    /**
     * How many interstitials may show in one session.
     */
    public static class LimitOptions {
        public LimitOptions setLimit(int limit) {
            return this;
        }
    }

    public AdSdkConfig setGeneralOptions(Options<GeneralOptions> options) {
        return this;
    }

    public AdSdkConfig setPreloadOptions(Options<PreloadOptions> options) {
        return this;
    }

    public AdSdkConfig setActivityOptions(Options<ActivityOptions> options) {
        return this;
    }

    public AdSdkConfig setLimitOptions(Options<LimitOptions> options) {
        return this;
    }
}
