// Stand-in for the billing library's observer on its client façade (billing.PurchaseObserver).
package billing;

public interface PurchaseObserver {
    /**
     * @param event ProductDetail.CHANGE_DETAIL and/or ProductDetail.CHANGE_PURCHASE
     */
    void onProductChanged(int event, ProductDetail productDetail);
}
