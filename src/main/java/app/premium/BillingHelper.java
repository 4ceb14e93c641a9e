/*
 * Wraps the Play Billing client for subscriptions. It connects, queries product details and
 * existing subscriptions, builds purchase parameters and launches the purchase flow, and reports
 * results to a BillingEventListener. Calls depend on order: queries are meant to follow
 * onBillingConnected, setSelectedProduct must precede prepareFlowParams, and prepareFlowParams
 * must precede launchBillingFlow. Calling setOldPurchaseToken before prepareFlowParams turns the
 * purchase into a subscription change. Purchase updates from the client reach onPurchasesUpdated
 * and are forwarded unchanged.
 */
package app.premium;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.common.collect.ImmutableList;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.List;

public class BillingHelper implements PurchasesUpdatedListener {

    private BillingClient billingClient;
    private ProductDetails selectedProduct;
    /**
     * Built by prepareFlowParams and null until then; launchBillingFlow passes it straight to the
     * client.
     */
    private BillingFlowParams billingFlowParams;
    /**
     * Set only by setOldPurchaseToken. Once set, it is never cleared, so every later
     * prepareFlowParams call includes it.
     */
    private BillingFlowParams.SubscriptionUpdateParams updateParams;
    /**
     * Built by setSelectedProduct and null until then.
     */
    private BillingFlowParams.ProductDetailsParams productParams;
    private BillingEventListener listener;

    public BillingHelper(Context context, BillingEventListener listener) {
        this.listener = listener;
        // The helper registers itself as the purchases-updated listener, so every purchase result
        // arrives at onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(context)
                .setListener(this)
                .enablePendingPurchases()
                .build();
    }

    private String getOfferToken(ProductDetails productDetails) {
        // subscription - returns the first offer only
        // TODO: need provision to select suitable offer.
        List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.getSubscriptionOfferDetails();
        // Throws if the product has no subscription offers in the list.
        return offers.get(0).getOfferToken();
    }

    /**
     * Queries details for two fixed subscription product ids. The answer arrives asynchronously on
     * the listener below.
     */
    public void loadProducts() {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        List<String> productIds = new ArrayList<>();

        productIds.add("premium_monthly");
        productIds.add("premium_annually");

        for (String productId : productIds) {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType("subs")
                    .build());

            Log.d("PBL","ProductList added");
        }
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List productDetailsList) {
                Log.d("PBL", "GetSKU responseCode=" + billingResult.getResponseCode());

                // Code 0 is the OK response. Any other code is only logged, and the listener gets
                // no callback.
                if(billingResult.getResponseCode() == 0) {
                    listener.onProductsLoaded(productDetailsList);
                    for (ProductDetails productDetails : (List<ProductDetails>) productDetailsList) {
                    }
                }
            }
        });
    }

    public void disconnect() {
        billingClient.endConnection();
    }

    /**
     * Forwards the result and list whatever the response code, so the listener must check the code
     * itself.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List list) {
        listener.onPurchasesUpdated(billingResult, list);
    }

    /**
     * Asks the client for the user's subscription purchases and delivers the answer to
     * handlePurchases.
     */
    public void queryPurchases() {
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType("subs")
                        .build(), this::handlePurchases
        );
    }

    /**
     * The response code is only logged, not checked, before the list is inspected.
     */
    private void handlePurchases(BillingResult billingResult, List purchaseList) {
        Log.d("PBL", String.valueOf(billingResult.getResponseCode()));
        if(purchaseList.size() == 0) {
            listener.onNoPurchases();
        }
        else {
            // Only the first purchase is reported. If two subscriptions are returned, the second
            // is ignored.
            Purchase purchase = (Purchase) purchaseList.get(0);

            // purchaseState: 1 == Purchased, 2 == Pending
            // isAutoRenewing true/false

            Log.d("PBL", "PurchaseState:" + purchase.getPurchaseState());
            Log.d("PBL", "DeveloperPayload:" + purchase.getDeveloperPayload());
            Log.d("PBL", "isAutoRenewing:" + purchase.isAutoRenewing());

            listener.onPurchaseFound(billingResult, purchase);
        }
    }

    /**
     * Returns the client's response code for the launch attempt. It needs prepareFlowParams to
     * have run, because billingFlowParams is passed as is.
     */
    public int launchBillingFlow(Activity activity) {
        BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
        return billingResult.getResponseCode();
    }

    public void prepareFlowParams(String offerToken) {
        // Guava's ImmutableList rejects null elements, so this throws if setSelectedProduct has
        // not run yet.
        ImmutableList<BillingFlowParams.ProductDetailsParams> productParamsList = ImmutableList.copyOf(
                new BillingFlowParams.ProductDetailsParams[] { productParams }
        );

        BillingFlowParams.Builder billingFlowParamsBuilder = BillingFlowParams.newBuilder();
        billingFlowParamsBuilder.setProductDetailsParamsList(productParamsList);
        billingFlowParamsBuilder.setObfuscatedAccountId(offerToken);

        // Subscription update params are attached only after setOldPurchaseToken, which makes the
        // flow replace that earlier purchase.
        if (updateParams != null) {
            billingFlowParamsBuilder.setSubscriptionUpdateParams(updateParams);
        }
        billingFlowParams = billingFlowParamsBuilder.build();
    }

    /**
     * The product must be a subscription with at least one offer. Its first offer token is bound
     * into productParams.
     */
    public void setSelectedProduct(ProductDetails productDetails) {
        selectedProduct = productDetails;

        String offerToken = getOfferToken(productDetails);
        productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .setOfferToken(offerToken)
                .build();
    }

    public void setOldPurchaseToken(String oldPurchaseToken) {
        updateParams = BillingFlowParams.SubscriptionUpdateParams.newBuilder().setOldPurchaseToken(oldPurchaseToken).build();
    }

    /**
     * The listener is notified only when setup returns code 0. Other setup results and
     * disconnections produce no callback.
     */
    public void startConnection() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == 0) {
                    Log.d("PBL", "PBL connected");
                    listener.onBillingConnected();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }
    
}
