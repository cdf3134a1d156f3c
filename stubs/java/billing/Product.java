// Stand-in for the billing library's product declaration (billing.Product): a one-time in-app
// product, or a subscription with its base plan and offer.
package billing;

public class Product {
    private final String productId;
    private final boolean subscription;
    private final String basePlanId;
    private final String offerId;

    private Product(String productId, boolean subscription, String basePlanId, String offerId) {
        this.productId = productId;
        this.subscription = subscription;
        this.basePlanId = basePlanId;
        this.offerId = offerId;
    }

    public static Product inApp(String productId) {
        return new Product(productId, false, null, null);
    }

    public static Product subscription(String productId, String basePlanId, String offerId) {
        return new Product(productId, true, basePlanId, offerId);
    }

    public String getProductId() {
        return productId;
    }
}
