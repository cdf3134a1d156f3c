/*
 * Static entry points the app uses to drive the ad SDK, the app wall and the related dialogs.
 * setupAds must run before the other calls: it initializes billing first, which sets
 * AppFlags.adEnabled from VIP state, and both SDK configs read that flag. Interstitials are
 * requested from AdSdk by placement key. A shared pendingInterstitial flag lets one deferred
 * interstitial be shown later by showPendingInterstitial, and the main and exit interstitials
 * clear it. Shortcut launches set the SDK's skip-open-ad flag, which showExitInterstitial resets.
 */
package app.settings2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;

import adoptions.AdDialogStyle;

import adrequest.ExitInterstitialRequest;
import adrequest.FeatureInterstitialRequest;
import adrequest.MainInterstitialRequest;
import adrequest.ProDialogRequest;

import ads.AdSdk;
import ads.AdSdkConfig;

import appwall.AppWallConfig;
import wall.AppWallManager;

import com.prisario.music.activity.ActivityFeedback;

import common.AppExiter;
import config.AppFlags;

import consent.ConsentDialog;

import mp3player.theme.music.player.R;

import privacy.PolicyDialog;
import privacy.PolicyDialogConfig;
import privacy.PolicyDialogListener;

import app.theme.ThemeManager;

import util.Logger;

public abstract class AdManager {
    private static boolean hideEnterAd;
    /**
     * Set through setPendingInterstitial, consumed at most once by showPendingInterstitial, and
     * cleared whenever the main or exit interstitial is requested.
     */
    private static boolean pendingInterstitial;

    public static void handleLaunchIntent(Intent intent) {
        if (ShortcutUtil.isShortcutIntent(intent)) {
            // Only writes when the flag is not already set; a launch that is not from a shortcut
            // leaves the flag as it is.
            if (!AdSdk.getInstance().isSkipOpenAd()) {
                AdSdk.getInstance().setSkipOpenAd(true);
            }
        }
    }

    public static void readHideEnterAd(Intent intent) {
        // False when the intent is null or lacks the extra.
        hideEnterAd = intent != null && intent.getBooleanExtra("hideEnterAd", false);
    }

    public static void showRateDialog(Activity activity) {
        PolicyDialog.show(activity, new PolicyDialogConfig().setCancelable(true).setListener(new PolicyDialogListener() {
            @Override
            public void onResult(int which) {
                // 0 records privacy acceptance in the SDK and 1 exits the app; any other value
                // does nothing.
                if (which == 0) {
                    AdSdk.getInstance().onPrivacyAccepted();
                } else if (which == 1) {
                    new AppExiter().exit();
                }
            }
        }));
    }

    public static void initAds() {
        AdSdk.getInstance().refresh();
        AppWallManager.getInstance().refresh();
    }

    public static void showConsentDialog(Activity activity) {
        ConsentDialog.show(activity, new AdDialogStyle().setStyle(ThemeManager.getInstance().getCurrentTheme().getStyle()), false, false, (b, c) -> {

        });
    }

    public static void showProDialog(Activity activity, Runnable onBillingAttempt) {
        AdSdk.getInstance().showProDialog(activity, new ProDialogRequest().setStyle(new AdDialogStyle().setStyle(ThemeManager.getInstance().getCurrentTheme().getStyle())).setCallback(onBillingAttempt));
    }

    public static void warmUp(Context context) {
    }

    public static void setupAds(Context app) {
        // Must come first, because initBilling sets AppFlags.adEnabled from VIP state and both
        // configs below read it; on later calls billing is already initialized and the flag keeps
        // its current value.
        BillingManager.initBilling();
        AppWallManager.getInstance().init(app, new AppWallConfig()
                .setAdEnabled(AppFlags.adEnabled)
                .setBackIcon(R.drawable.vector_menu_back)
                .setAutoShow(false));
        // Preloads the four listed placements, lists the feedback activity as excluded in the
        // activity options, and sets a limit of 5; the numeric position and type ids are passed
        // through as the SDK defines them.
        AdSdk.getInstance().init(app, new AdSdkConfig()
                .setGeneralOptions(e -> e.setAdEnabled(AppFlags.adEnabled).setPositionEnabled(1, true).setPositionEnabled(6, false).setTypeEnabled(2, true))
                .setPreloadOptions(h -> h.addPreload("ADMOB_BANNER").addPreload("ADMOB_NATIVE_BANNER").addPreload("ADMOB_INTERSTITIAL_FEATURES").addPreload("ADMOB_NATIVE"))
                .setActivityOptions(g -> g.addExcluded(ActivityFeedback.class))
                .setLimitOptions(f -> f.setLimit(5)));
        if (Logger.enabled) {
            AdSdk.getInstance().enableDebug();
        }
    }

    public static void dispatchTouch(Activity activity, MotionEvent ev) {
        AdSdk.getInstance().onTouchEvent(activity, ev);
    }

    public static void cleanUp(Context context) {
    }

    public static void setPendingInterstitial(boolean pendingInterstitial) {
        AdManager.pendingInterstitial = pendingInterstitial;
    }

    public static void showInterstitial(Activity app, boolean force) {
        // Same feature interstitial, with no completion callback.
        showInterstitialFeatures(app, force, null);
    }

    public static void showInterstitialFeatures(Activity activity, boolean force, Runnable onPrepareFinish) {
        // Start count 1 and interval 20 are handed to the SDK as given, and force is passed
        // through unchanged.
        AdSdk.getInstance().show("ADMOB_INTERSTITIAL_FEATURES", new FeatureInterstitialRequest(activity, "music")
                .setStartCount(1)
                .setInterval(20)
                .setForce(force)
                .setCallback(onPrepareFinish));
    }

    public static void showMainInterstitial(Activity activity, Runnable runnable) {
        // Clears the deferred flag so showPendingInterstitial does not show a second interstitial
        // after this one.
        setPendingInterstitial(false);
        AdSdk.getInstance().show("ADMOB_INTERSTITIAL_MAIN", new MainInterstitialRequest(activity)
                .setForce(true)
                .setCallback(runnable));
    }

    public static void showExitInterstitial(Activity activity, Runnable onPrepareFinish) {
        setPendingInterstitial(false);
        AdSdk.getInstance().show("ADMOB_INTERSTITIAL_EXIT", new ExitInterstitialRequest(activity)
                .setStyle(new AdDialogStyle().setStyle(ThemeManager.getInstance().getCurrentTheme().getStyle()))
                .setCallback(onPrepareFinish));
        // Runs right after the request is handed off, re-enabling the open ad that
        // handleLaunchIntent may have suppressed.
        AdSdk.getInstance().setSkipOpenAd(false);

    }

    public static void showPendingInterstitial(Activity activity) {
        if (pendingInterstitial) {
            // Cleared before showing, so repeated calls show at most one pending interstitial per
            // setPendingInterstitial(true).
            pendingInterstitial = false;
            AdSdk.getInstance().showPending(activity, null);
        }
    }
}
