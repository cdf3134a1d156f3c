// Stand-in for the billing library's product state (billing.ProductDetail): the store's price
// details (once loaded) and whether the user owns the product.
package billing;

import java.text.NumberFormat;
import java.util.Currency;

public class ProductDetail {
    /**
     * Change bit: the price details changed.
     */
    public static final int CHANGE_DETAIL = 0x1;
    /**
     * Change bit: the purchase state changed (or a purchase ended).
     */
    public static final int CHANGE_PURCHASE = 0x2;

    private final String productId;
    private boolean loaded;
    private boolean purchased;
    private long priceMicros;
    // The price without the offer; equal to the price when there is no offer
    private long originalPriceMicros;
    private String currencyCode;

    ProductDetail(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    /**
     * Whether the store has answered with the price details.
     */
    public boolean isLoaded() {
        return loaded;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public String getPrice() {
        return formatPrice(priceMicros);
    }

    public String getOriginalPrice() {
        return formatPrice(originalPriceMicros);
    }

    /**
     * The price times the given factor, e.g. 2.0 for a "was" price beside a one-time offer.
     */
    public String getScaledPrice(double scale) {
        return formatPrice(Math.round(priceMicros * scale));
    }

    /**
     * Percent off the original price; 0 when there is no offer.
     */
    public int getDiscount() {
        if (originalPriceMicros <= priceMicros || originalPriceMicros == 0) {
            return 0;
        }
        return (int) ((originalPriceMicros - priceMicros) * 100 / originalPriceMicros);
    }

    void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    private String formatPrice(long micros) {
        if (!loaded) {
            return null;
        }
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setCurrency(Currency.getInstance(currencyCode));
        return format.format(micros / 1000000.0);
    }

    @Override
    public String toString() {
        return "ProductDetail{" + productId + " loaded=" + loaded + " purchased=" + purchased + "}";
    }
}
