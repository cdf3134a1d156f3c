// Stand-in for the billing library's change listener (billing.ProductInfoListener).
package billing;

public interface ProductInfoListener {
    /**
     * @param change ProductDetail.CHANGE_DETAIL and/or ProductDetail.CHANGE_PURCHASE
     */
    void onProductInfoChanged(int change, ProductDetail productInfo);
}
