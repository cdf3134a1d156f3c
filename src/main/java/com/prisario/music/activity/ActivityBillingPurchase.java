/*
 * Runs a purchase screen for two products, a lifetime item and a monthly subscription, and keeps
 * their views in step with billing state. initView tags each product view with its id from
 * PRODUCT_IDS, in the same order the selector holds the views. It then pushes the current details
 * of each product through purchaseListener once, asks the billing client to query products, and
 * registers the listener; onDestroy unregisters it. Each event carries flag bits: 0x1 refreshes
 * one product's price view, and 0x2 switches the flipper between the buy page and the page for an
 * existing purchase. The member button starts a purchase for whichever product the selector
 * currently holds.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.prisario.music.activity.base.BaseActivity;

import java.util.List;

import selection.SelectionInterceptor;
import selection.SelectionStateCallback;
import selection.SingleSelector;

import mp3player.theme.music.player.R;

import billing.BillingClient;
import billing.PurchaseObserver;
import billing.ProductDetail;

import text.TextViewUtil;

import util.Logger;
import util.ResourceUtil;
import app.util.FlagUtils;
import util.ColorUtil;
import util.StatusBarUtil;
import util.ViewUtil;

import app.settings2.BillingManager;

import theme.ThemeColors;

public class ActivityBillingPurchase extends BaseActivity {

    // Order matches the product views passed to the selector
    private static final String[] PRODUCT_IDS = new String[]{"musicipod_lifetime_vip", "musicipod_subs_month"};
    /**
     * Text view whose paint gets a horizontal gradient once its width is known.
     */
    private TextView memberText;
    /**
     * Child 0 is shown while neither product is purchased, child 1 once either one is.
     */
    private ViewFlipper billingViewFlipper;
    private TextView memberButton;
    /**
     * Shown only while the monthly item is being selected, and hidden again when the buy page is
     * shown.
     */
    private View subscriptionTip;
    /**
     * Holds the lifetime view at index 0 and the monthly view at index 1; index -1 means nothing
     * is selected yet.
     */
    private SingleSelector productSelector;
    /**
     * Tests the flags bit by bit, so one event can do both updates: initView passes 0x3 to run
     * updateProductView and then updatePurchaseState for the same product.
     */
    private final PurchaseObserver purchaseListener = (event, productDetail) -> {
        ActivityBillingPurchase activity = this;
        if (FlagUtils.hasFlag(event, 0x1)) {
            activity.updateProductView(productDetail);
        }
        if (FlagUtils.hasFlag(event, 0x2)) {
            activity.updatePurchaseState(productDetail);
        }
    };

    /**
     * Linear search over the selector's views, comparing each view's tag set in initView with the
     * id. It returns null for an id no view carries, and it needs productSelector to exist, so it
     * works only after initView.
     */
    private View findProductView(String productId) {
        for (View item : (List<View>) productSelector.getItems()) {
            if (productId.equals(item.getTag())) {
                return item;
            }
        }
        return null;
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ActivityBillingPurchase.class);
        ResourceUtil.startActivity(context, intent);
    }

    /**
     * Keeps a product view disabled and shows its spinner until the details report loaded. After
     * that it builds the price text as price, then "/", then a period label, so a monthly price
     * becomes that price followed by "/" and the monthly label. A product id matching neither
     * branch gets only the price and the slash.
     */
    private void updateProductView(ProductDetail productDetail) {
        View productView = findProductView(productDetail.getProductId());
        if (productView == null) {
            return;
        }
        boolean loadFinished = productDetail.isLoaded();
        productView.setEnabled(loadFinished);
        View contentView = productView.findViewById(R.id.vip_product_content);
        View progressView = productView.findViewById(R.id.vip_product_progress);
        View discountTip = productView.findViewById(R.id.vip_product_discount);
        // INVISIBLE rather than GONE keeps the content and spinner occupying the same space, so
        // the view does not jump when loading ends.
        if (loadFinished) {
            progressView.setVisibility(View.INVISIBLE);
            contentView.setVisibility(View.VISIBLE);
            TextView priceView = productView.findViewById(R.id.vip_product_price);
            TextView priceOriginalView = productView.findViewById(R.id.vip_product_price_original);
            StringBuilder priceDescBuilder = new StringBuilder();
            priceDescBuilder.append(productDetail.getPrice()).append("/");

            if ("musicipod_subs_month".equals(productDetail.getProductId())) {
                priceDescBuilder.append(getString(R.string.vip_member_monthly));
                // A zero discount hides both the crossed-out original price and the discount
                // badge; any other value shows the original price from the product details.
                if (productDetail.getDiscount() == 0) {
                    priceOriginalView.setVisibility(View.GONE);
                    discountTip.setVisibility(View.GONE);
                } else {
                    priceOriginalView.setText(productDetail.getOriginalPrice());
                    priceOriginalView.setVisibility(View.VISIBLE);
                    discountTip.setVisibility(View.VISIBLE);
                }
            } else {
                if ("musicipod_lifetime_vip".equals(productDetail.getProductId())) {
                    priceDescBuilder.append(getString(R.string.vip_member_lifetime));
                    // For the lifetime item the crossed-out price is the value getScaledPrice(2.0)
                    // returns, and the badge is always shown.
                    priceOriginalView.setText(productDetail.getScaledPrice(2.0));
                    priceOriginalView.setVisibility(View.VISIBLE);
                    discountTip.setVisibility(View.VISIBLE);
                    // Defaults the selection to index 0, the lifetime view, the first time its
                    // details load, but only if the user has not already picked something.
                    if (productSelector.getSelectedIndex() == -1) {
                        productSelector.setSelectedIndex(0);
                    }
                }
            }
            priceView.setText(priceDescBuilder.toString());
            // The strike-through is set even when the original-price view has just been hidden; it
            // takes effect once the view is shown again.
            TextViewUtil.setStrikeThrough(priceOriginalView, true);
        } else {
            progressView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.INVISIBLE);
            discountTip.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void setupStatusBar(Bundle savedInstanceState) {
        StatusBarUtil.setBarStyle(this, true, 0, false, 0);
    }

    @Override
    protected boolean applyStatusBarTheme(ThemeColors themeColors) {
        return false;
    }

    @Override
    protected boolean applyNavigationBarTheme(ThemeColors themeColors) {
        return false;
    }

    @Override
    public boolean applyThemeToView(ThemeColors colorConfig, Object tag, View view) {
        // Views tagged "progressBar" get their indeterminate drawable tinted with a fixed color
        // that does not follow the theme, and return true instead of falling through to the base
        // class.
        if ("progressBar".equals(tag)) {
            ProgressBar progressBar = (ProgressBar) view;
            Drawable indeterminateDrawable = progressBar.getIndeterminateDrawable();
            if (indeterminateDrawable != null) {
                progressBar.setIndeterminateDrawable(ColorUtil.tintDrawable(indeterminateDrawable, -16740097));
            }
            return true;
        }
        return super.applyThemeToView(colorConfig, tag, view);
    }

    /**
     * Ignores its argument and reads both products from the BillingClient singleton, so any
     * product's event re-checks both. For example, if monthly is purchased and lifetime is not,
     * child 1 is shown. It returns early if either view is missing.
     */
    private void updatePurchaseState(ProductDetail productDetail) {
        View monthlyProductView = findProductView("musicipod_subs_month");
        View lifetimeProductView = findProductView("musicipod_lifetime_vip");
        if (monthlyProductView == null || lifetimeProductView == null) {
            return;
        }

        ProductDetail monthlyProduct = BillingClient.getInstance().getProduct("musicipod_subs_month");
        ProductDetail lifetimeProduct = BillingClient.getInstance().getProduct("musicipod_lifetime_vip");
        boolean monthlyPurchased = monthlyProduct.isPurchased();
        boolean lifetimePurchased = lifetimeProduct.isPurchased();
        if (Logger.enabled) {
            Log.e("ActivityBillingPurchase", "setProductPurchaseState monthlyPurchased:" + monthlyPurchased + " lifetimePurchased:" + lifetimePurchased);
        }

        if (!monthlyPurchased && !lifetimePurchased) {
            billingViewFlipper.setDisplayedChild(0);
            // Returning to the buy page also hides the subscription tip; only the interceptor
            // shows it again, when position 1 is chosen.
            ViewUtil.setHidden(subscriptionTip, true);
        } else {
            billingViewFlipper.setDisplayedChild(1);
        }
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy so the singleton client stops holding and calling this
        // activity's listener after it is gone.
        BillingClient.getInstance().getObservers().removeListener(purchaseListener);
        super.onDestroy();
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        billingViewFlipper = findViewById(R.id.billing_view_flipper);
        memberButton = findViewById(R.id.vip_member_button);
        memberButton.setOnClickListener(clickListener);
        subscriptionTip = findViewById(R.id.vip_subscription_tip);

        productSelector = new SingleSelector(selectionCallback);
        // Starts with no selection; the lifetime branch of updateProductView later picks index 0.
        productSelector.setSelectedIndex(-1);
        // The order here must match PRODUCT_IDS, because tags and purchases are both looked up by
        // index into that array.
        productSelector.setViews(findViewById(R.id.vip_member_product_lifetime), findViewById(R.id.vip_member_product_monthly));
        // Indexes PRODUCT_IDS with the selector position, so more views than ids would run past
        // the end of the array.
        for (int i = 0; i < productSelector.getItems().size(); i++) {
            ((View) productSelector.getItems().get(i)).setTag(PRODUCT_IDS[i]);
        }
        productSelector.setInterceptor(itemClickListener);
        findViewById(R.id.billing_back).setOnClickListener(clickListener);
        TextView memberTermsView = findViewById(R.id.term_of_us_text);
        TextViewUtil.setUnderline(memberTermsView, true);
        memberTermsView.setOnClickListener(clickListener);

        TextView privacyPolicyView = findViewById(R.id.privacy_policy_text);
        TextViewUtil.setUnderline(privacyPolicyView, true);
        privacyPolicyView.setOnClickListener(clickListener);

        memberText = findViewById(R.id.vip_member_text);
        // Posted so it runs after layout: during initView the width is still 0, which would give a
        // gradient of zero length.
        memberText.post(new Runnable() {
            @Override
            public void run() {
                LinearGradient shader = new LinearGradient(0, 0, memberText.getWidth(), 0, -15007753, -15702017, Shader.TileMode.CLAMP);
                memberText.getPaint().setShader(shader);
                memberText.invalidate();
            }
        });

        // Seeds each view with whatever details the client already holds, showing a spinner or a
        // price before the query answers; 0x3 sets both flag bits.
        for (String s : PRODUCT_IDS) {
            purchaseListener.onProductChanged(0x3, BillingClient.getInstance().getProduct(s));
        }
        BillingClient.getInstance().queryProducts();
        BillingClient.getInstance().getObservers().addListener(purchaseListener);
    }

    /**
     * Marks the view selected and shows the discount badge through alpha only on the selected
     * item. The badge is visible only when updateProductView has made it VISIBLE and this has set
     * its alpha to 1.
     */
    private final SelectionStateCallback selectionCallback = new SelectionStateCallback() {
        @Override
        public void onSelectionChanged(View view, boolean isSelected) {
            ViewUtil.setSelected(view, isSelected);
            view.findViewById(R.id.vip_product_discount).setAlpha(isSelected ? 1 : 0);
        }
    };

    /**
     * Always allows the selection; its only effect is to show the subscription tip when position
     * 1, the monthly view, is being selected and to hide it otherwise.
     */
    private final SelectionInterceptor itemClickListener = new SelectionInterceptor() {
        @Override
        public boolean shouldSelect(View view, int position) {
            ViewUtil.setHidden(subscriptionTip, position != 1);
            return true;
        }
    };

    /**
     * Shared by the back button, the two policy links and the member button. The policy links pass
     * a title string, local page names and remote addresses to BillingManager. The member button
     * does nothing while the selected index is -1.
     */
    private final View.OnClickListener clickListener = view -> {
        ActivityBillingPurchase activity = ActivityBillingPurchase.this;
        int id = view.getId();
        if (id == R.id.billing_back) {
            activity.onBackPressed();
        } else if (id == R.id.term_of_us_text) {
            BillingManager.showPrivacyPolicy(
                    ActivityBillingPurchase.this,
                    R.string.vip_member_terms, "Terms.html", "Terms_cn.html",
                    "https://policy.example/music/Terms.html",
                    "https://policy.example/music/Terms_cn.html");
        } else if (id == R.id.privacy_policy_text) {
            BillingManager.showPrivacyPolicy(ActivityBillingPurchase.this,
                    R.string.privacy_policy_title, "AppPrivacy.html", "AppPrivacy_cn.html",
                    "https://policy.example/music/AppPrivacy.html",
                    "https://policy.example/music/AppPrivacy_cn.html");
        } else if (id == R.id.vip_member_button) {
            int selectIndex = activity.productSelector.getSelectedIndex();
            if (selectIndex != -1) {
                BillingManager.launchPurchase(activity, PRODUCT_IDS[selectIndex]);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_billing_purchase;
    }
}
