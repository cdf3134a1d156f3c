// Stand-in for the billing library's client façade (billing.BillingClient), which the purchase
// screen uses. It serves the same products and changes as billing.BillingHelper.
package billing;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes product lookups and queries straight to BillingHelper, and relays its change notices to
 * observers; the relay is hooked up once, when the single instance is built, and an observer is
 * never added twice.
 */
public class BillingClient {
    private static final BillingClient INSTANCE = new BillingClient();

    private final Observers observers = new Observers();

    private BillingClient() {
        BillingHelper.getInstance().getListeners().add(new ProductInfoListener() {
            @Override
            public void onProductInfoChanged(int change, ProductDetail productInfo) {
                observers.dispatch(change, productInfo);
            }
        });
    }

    public static BillingClient getInstance() {
        return INSTANCE;
    }

    public ProductDetail getProduct(String productId) {
        return BillingHelper.getInstance().getProduct(productId);
    }

    public void queryProducts() {
        BillingHelper.getInstance().queryProducts();
    }

    public Observers getObservers() {
        return observers;
    }

    public static class Observers {
        private final List<PurchaseObserver> list = new CopyOnWriteArrayList<>();

        public void addListener(PurchaseObserver observer) {
            if (!list.contains(observer)) {
                list.add(observer);
            }
        }

        public void removeListener(PurchaseObserver observer) {
            list.remove(observer);
        }

        void dispatch(int event, ProductDetail productDetail) {
            for (PurchaseObserver observer : list) {
                observer.onProductChanged(event, productDetail);
            }
        }
    }
}
