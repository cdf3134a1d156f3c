package billing;

/**
 * Test code alone sets the billing stand-in's product to paid (or back), telling its listeners as a
 * finished purchase would.
 */
public class PaidForTests {

    public static void setPurchased(String productId, boolean purchased) {
        ProductDetail product = BillingHelper.getInstance().getProduct(productId);
        product.setPurchased(purchased);
        for (ProductInfoListener listener : BillingHelper.getInstance().getListeners()) {
            listener.onProductInfoChanged(ProductDetail.CHANGE_PURCHASE, product);
        }
    }
}
