// Stand-in for the ad SDK's set-up options (ads.AdSdkConfig). Each group of options is filled in
// by a callback, as the app's AdManager.setupAds does.
package ads;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class AdSdkConfig {

    /**
     * Fills in one group of options.
     */
    public interface Options<T> {
        void apply(T options);
    }

    public static class GeneralOptions {
        private boolean adEnabled = true;
        private final List<Integer> disabledPositions = new ArrayList<>();
        private final List<Integer> enabledTypes = new ArrayList<>();

        public GeneralOptions setAdEnabled(boolean adEnabled) {
            this.adEnabled = adEnabled;
            return this;
        }

        public GeneralOptions setPositionEnabled(int position, boolean enabled) {
            disabledPositions.remove(Integer.valueOf(position));
            if (!enabled) {
                disabledPositions.add(position);
            }
            return this;
        }

        public GeneralOptions setTypeEnabled(int type, boolean enabled) {
            enabledTypes.remove(Integer.valueOf(type));
            if (enabled) {
                enabledTypes.add(type);
            }
            return this;
        }
    }

    /**
     * Ad groups loaded ahead of their first use.
     */
    public static class PreloadOptions {
        private final List<String> groups = new ArrayList<>();

        public PreloadOptions addPreload(String group) {
            groups.add(group);
            return this;
        }
    }

    /**
     * Activities over which no ad is ever shown.
     */
    public static class ActivityOptions {
        private final List<Class<? extends Activity>> excluded = new ArrayList<>();

        public ActivityOptions addExcluded(Class<? extends Activity> activityClass) {
            excluded.add(activityClass);
            return this;
        }
    }

    /**
     * How many interstitials may show in one session.
     */
    public static class LimitOptions {
        private int limit;

        public LimitOptions setLimit(int limit) {
            this.limit = limit;
            return this;
        }
    }

    private final GeneralOptions generalOptions = new GeneralOptions();
    private final PreloadOptions preloadOptions = new PreloadOptions();
    private final ActivityOptions activityOptions = new ActivityOptions();
    private final LimitOptions limitOptions = new LimitOptions();

    public AdSdkConfig setGeneralOptions(Options<GeneralOptions> options) {
        options.apply(generalOptions);
        return this;
    }

    public AdSdkConfig setPreloadOptions(Options<PreloadOptions> options) {
        options.apply(preloadOptions);
        return this;
    }

    public AdSdkConfig setActivityOptions(Options<ActivityOptions> options) {
        options.apply(activityOptions);
        return this;
    }

    public AdSdkConfig setLimitOptions(Options<LimitOptions> options) {
        options.apply(limitOptions);
        return this;
    }
}
