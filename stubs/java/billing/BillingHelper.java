// Stand-in for the billing library (billing.BillingHelper, Google Play billing behind it). There
// is no store here: nothing is owned, prices never load, and a purchase does not go through (the
// listeners are told the purchase ended with the product still not owned). Only code among the
// tests can change that.
package billing;

import android.app.Activity;
import android.widget.Toast;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class BillingHelper {
    private static final BillingHelper INSTANCE = new BillingHelper();

    // No resources of its own, as the store's own error message would be.
    private static final String PURCHASE_FAILED_TEXT = "The purchase could not be completed: billing is not available.";

    private BillingConfig config;
    private final Map<String, ProductDetail> products = new LinkedHashMap<>();
    private final List<ProductInfoListener> listeners = new CopyOnWriteArrayList<>();

    private BillingHelper() {
    }

    public static BillingHelper getInstance() {
        return INSTANCE;
    }

    public void init(BillingConfig config) {
        this.config = config;
        for (Product product : config.getProducts()) {
            getProduct(product.getProductId());
        }
    }

    public boolean isInitialized() {
        return config != null;
    }

    /**
     * Whether the user owns any of the products (a VIP has no ads).
     */
    public boolean isVip() {
        for (ProductDetail product : products.values()) {
            if (product.isPurchased()) {
                return true;
            }
        }
        return false;
    }

    public List<ProductInfoListener> getListeners() {
        return listeners;
    }

    /**
     * The state of one product; a product not declared in the config is known too, never owned.
     */
    public ProductDetail getProduct(String productId) {
        ProductDetail product = products.get(productId);
        if (product == null) {
            product = new ProductDetail(productId);
            products.put(productId, product);
        }
        return product;
    }

    /**
     * Asks the store for the price details; no store answers, so nothing changes.
     */
    public void queryProducts() {
    }

    /**
     * The store's purchase flow cannot start: the purchase fails at once and the listeners are told
     * it ended with the product not owned.
     */
    public void purchase(Activity activity, String productId) {
        Toast.makeText(activity, PURCHASE_FAILED_TEXT, Toast.LENGTH_SHORT).show();
        notifyChanged(ProductDetail.CHANGE_PURCHASE, getProduct(productId));
    }

    private void notifyChanged(int change, ProductDetail product) {
        for (ProductInfoListener listener : listeners) {
            listener.onProductInfoChanged(change, product);
        }
    }
}
