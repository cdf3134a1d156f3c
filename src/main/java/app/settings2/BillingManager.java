/*
 * Sets up billing for one subscription and one lifetime product, keeps AppFlags.adEnabled in step
 * with purchase state, and opens the privacy policy screen. initBilling is guarded by
 * isInitialized, so the listener is registered a single time.
 */
package app.settings2;

import app.core.AudioController;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import billing.BillingConfig;
import billing.BillingHelper;
import billing.Product;
import billing.ProductInfoListener;

import com.prisario.privacy.PrivacyPolicyActivity;

import config.AppFlags;

import event.ModeChangeEvent;

import privacy.PrivacyPolicyParams;

import util.Logger;

public abstract class BillingManager {
    private static final ProductInfoListener billingListener = (change, productInfo) -> {
        if (Logger.enabled) {
            Logger.log("MusicBillingHelper", "onProductInfoChanged: change=" + change + " productInfo=" + productInfo);
        }
        // Only switches ads off, never back on; initAds then refreshes AdSdk and the app wall
        // after the flag changes.
        if (AppFlags.adEnabled && productInfo.isPurchased()) {
            AppFlags.adEnabled = false;
            AdManager.initAds();
        }
        // Sent on every product change, whether or not anything was purchased.
        AudioController.getInstance().dispatchEvent(new ModeChangeEvent());
    };

    public static void launchPurchase(Activity activity, String id) {
        BillingHelper.getInstance().purchase(activity, id);
    }

    public static void initBilling() {
        if (!BillingHelper.getInstance().isInitialized()) {
            BillingHelper.getInstance().init(BillingConfig.create()
                    .addProduct(Product.subscription("musicipod_subs_month", "musicipod-subs-month-case1", "musicipod-subs-month-case1"))
                    .addProduct(Product.inApp("musicipod_lifetime_vip")));
            // Read right after init, so adEnabled reflects the VIP state known at that point;
            // later purchases arrive through billingListener.
            AppFlags.adEnabled = !BillingHelper.getInstance().isVip();
            BillingHelper.getInstance().getListeners().add(billingListener);
        }
    }

    public static void showPrivacyPolicy(Activity activity, int titleResId, String enFile, String zhFile, String enVersion, String zhVersion) {
        // The Tai version reuses zhVersion and the Jap version reuses enVersion; ColorDrawable(-1)
        // is opaque white behind the black text.
        PrivacyPolicyActivity.start(activity, new PrivacyPolicyParams().setTitle(activity.getString(titleResId))
                .setZhVersion(zhVersion)
                .setTaiVersion(zhVersion)
                .setJapVersion(enVersion)
                .setEnVersion(enVersion)
                .setBackground(new ColorDrawable(-1)).setTextColor(Color.BLACK).setTitleColor(Color.WHITE));
    }

}
