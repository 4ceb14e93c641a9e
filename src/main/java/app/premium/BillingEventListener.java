/*
 * Callbacks through which the billing helper reports connection, product details, purchase updates
 * and purchase-query results. onNoPurchases and onPurchaseFound have empty defaults, so
 * implementers may omit them.
 */
package app.premium;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.List;

public interface BillingEventListener {
    public void onProductsLoaded(List<ProductDetails> productDetailList);
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> PurchaseList);
    public default void onNoPurchases() {}
    public default void onPurchaseFound(BillingResult billingResult, Purchase purchase) {}
    public void onBillingConnected();
}
