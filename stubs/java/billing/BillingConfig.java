// Stand-in for the billing library's set-up (billing.BillingConfig): the products the app sells.
package billing;

import java.util.ArrayList;
import java.util.List;

public class BillingConfig {
    private final List<Product> products = new ArrayList<>();

    private BillingConfig() {
    }

    public static BillingConfig create() {
        return new BillingConfig();
    }

    public BillingConfig addProduct(Product product) {
        products.add(product);
        return this;
    }

    public List<Product> getProducts() {
        return products;
    }
}
