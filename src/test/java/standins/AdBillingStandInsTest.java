package standins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.prisario.base.activity.BActivity;
import com.prisario.base.activity.BaseDialogFragment;
import com.prisario.privacy.PrivacyPolicyActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import adrequest.ExitInterstitialRequest;
import ads.AdSdk;
import billing.BillingClient;
import billing.BillingConfig;
import billing.BillingHelper;
import billing.Product;
import billing.ProductDetail;
import billing.ProductInfoListener;
import billing.PurchaseObserver;
import privacy.PrivacyPolicyParams;

/**
 * The stand-ins for the ad, billing, privacy and base-dialog libraries (stubs/java) behave as the
 * README says: no ad, callbacks run; nothing owned, purchases fail; the policy page opens.
 */
@RunWith(RobolectricTestRunner.class)
public class AdBillingStandInsTest {

    public static class HostActivity extends BActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
        }
    }

    public static class FullScreenDialog extends BaseDialogFragment<HostActivity> {
        @Override
        protected boolean isFullScreen() {
            return true;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new FrameLayout(activity);
        }
    }

    @After
    public void tearDown() {
        BillingHelper.getInstance().setPurchasedForTesting("musicipod_lifetime_vip", false);
    }

    @Test
    public void exitInterstitialRunsItsCallbackOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] runs = new int[1];
        ExitInterstitialRequest request = new ExitInterstitialRequest(activity);
        request.setCallback(new Runnable() {
            @Override
            public void run() {
                runs[0]++;
            }
        });
        AdSdk.getInstance().show("ADMOB_INTERSTITIAL_EXIT", request);
        request.finish();
        assertEquals(1, runs[0]);
    }

    @Test
    public void purchaseFailsAndNothingIsOwned() {
        BillingHelper helper = BillingHelper.getInstance();
        helper.init(BillingConfig.create().addProduct(Product.inApp("musicipod_lifetime_vip")));
        final List<ProductDetail> changes = new ArrayList<>();
        ProductInfoListener listener = new ProductInfoListener() {
            @Override
            public void onProductInfoChanged(int change, ProductDetail productInfo) {
                assertEquals(ProductDetail.CHANGE_PURCHASE, change);
                changes.add(productInfo);
            }
        };
        helper.getListeners().add(listener);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        helper.purchase(activity, "musicipod_lifetime_vip");
        helper.getListeners().remove(listener);

        assertEquals(1, changes.size());
        assertFalse(changes.get(0).isPurchased());
        assertFalse(helper.isVip());
        assertFalse(BillingClient.getInstance().getProduct("musicipod_subs_month").isPurchased());
        assertFalse(BillingClient.getInstance().getProduct("musicipod_subs_month").isLoaded());
    }

    @Test
    public void onlyTestCodeMakesAProductOwned() {
        final int[] events = new int[1];
        PurchaseObserver observer = new PurchaseObserver() {
            @Override
            public void onProductChanged(int event, ProductDetail productDetail) {
                events[0] = event;
            }
        };
        BillingClient.getInstance().getObservers().addListener(observer);
        BillingHelper.getInstance().setPurchasedForTesting("musicipod_lifetime_vip", true);
        BillingClient.getInstance().getObservers().removeListener(observer);

        assertEquals(ProductDetail.CHANGE_PURCHASE, events[0]);
        assertTrue(BillingHelper.getInstance().isVip());
    }

    @Test
    public void loadedDetailsGivePricesAndDiscount() {
        BillingHelper.getInstance().setDetailsForTesting("musicipod_subs_month", 1500000, 3000000, "USD");
        ProductDetail detail = BillingClient.getInstance().getProduct("musicipod_subs_month");
        assertTrue(detail.isLoaded());
        assertEquals(50, detail.getDiscount());
        assertTrue(detail.getPrice().contains("1.50"));
        assertTrue(detail.getScaledPrice(2.0).contains("3.00"));
    }

    @Test
    public void policyPageOpensTheUrlForTheLanguage() {
        PrivacyPolicyParams params = new PrivacyPolicyParams().setTitle("Terms")
                .setZhVersion("https://policy.example/music/Terms_cn.html")
                .setTaiVersion("https://policy.example/music/Terms_cn.html")
                .setJapVersion("https://policy.example/music/Terms.html")
                .setEnVersion("https://policy.example/music/Terms.html");
        assertEquals("https://policy.example/music/Terms.html", params.getUrl(Locale.US));
        assertEquals("https://policy.example/music/Terms_cn.html", params.getUrl(Locale.TAIWAN));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Locale.setDefault(Locale.US);
        PrivacyPolicyActivity.start(activity, params);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), started.getComponent().getClassName());
        PrivacyPolicyActivity page = Robolectric.buildActivity(PrivacyPolicyActivity.class, started).setup().get();
        WebView webView = findWebView(page.getWindow().getDecorView());
        assertNotNull(webView);
        assertEquals("https://policy.example/music/Terms.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void fullScreenDialogFillsTheWindowAndDismisses() {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        FullScreenDialog dialogFragment = new FullScreenDialog();
        dialogFragment.show(host.getSupportFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = dialogFragment.getDialog();
        assertTrue(dialog.isShowing());
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, attributes.width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, attributes.height);
        assertTrue((attributes.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0);

        dialogFragment.dismissAllowingStateLoss();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dialogFragment.getDialog());
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
