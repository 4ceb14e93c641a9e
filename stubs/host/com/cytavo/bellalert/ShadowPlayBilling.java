/*
 * Replaces the billing builder's build so that it returns PlayService. The builder's purchases
 * listener is read out of the builder by reflection and handed to PlayService. Every PlayService
 * answer is posted to the main looper, so listeners run only after the calling method has
 * returned.
 */
package com.cytavo.bellalert;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.AlternativeBillingOnlyAvailabilityListener;
import com.android.billingclient.api.AlternativeBillingOnlyInformationDialogListener;
import com.android.billingclient.api.AlternativeBillingOnlyReportingDetailsListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingConfigResponseListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ExternalOfferAvailabilityListener;
import com.android.billingclient.api.ExternalOfferInformationDialogListener;
import com.android.billingclient.api.ExternalOfferReportingDetailsListener;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.InAppMessageParams;
import com.android.billingclient.api.InAppMessageResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in on the host for Play's billing service (the Play Store app that the real Play Billing
 * library binds to), which this machine lacks. The library's builder hands out a client that
 * answers as the service would: the connection is set up, the product details query answers one
 * subscription offer for each product id asked for, and the purchase flow makes no purchase: the
 * user leaves it unpaid, and the app hears a cancelled flow with no purchases. (The library's own
 * client cannot be shadowed: Robolectric fails to instrument one of its constructors.) Installed
 * for every test through robolectric.properties.
 */
@Implements(value = BillingClient.Builder.class, isInAndroidSdk = false)
public class ShadowPlayBilling {
    @RealObject
    private BillingClient.Builder builder;

    @Implementation
    protected BillingClient build() throws IllegalAccessException {
        // Takes the first declared field of type PurchasesUpdatedListener even when it holds null,
        // so a builder with no listener still yields a client here. The library's own build throws
        // when no purchases listener was set.
        for (Field field : BillingClient.Builder.class.getDeclaredFields()) {
            if (field.getType() == PurchasesUpdatedListener.class) {
                field.setAccessible(true);
                return new PlayService((PurchasesUpdatedListener) field.get(builder));
            }
        }
        throw new IllegalStateException("no purchases listener");
    }

    static class PlayService extends BillingClient {
        private final PurchasesUpdatedListener purchasesListener;

        PlayService(PurchasesUpdatedListener purchasesListener) {
            this.purchasesListener = purchasesListener;
        }

        private static BillingResult result(int code) {
            return BillingResult.newBuilder().setResponseCode(code).build();
        }

        private static void post(Runnable answer) {
            new Handler(Looper.getMainLooper()).post(answer);
        }

        /**
         * Always reports setup as OK, where the library can report the billing service as
         * unavailable.
         */
        @Override
        public void startConnection(BillingClientStateListener listener) {
            post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK)));
        }

        /**
         * Does nothing, so queries still answer after it (and before startConnection), whereas the
         * library's client reports SERVICE_DISCONNECTED when it is not connected.
         */
        @Override
        public void endConnection() {
        }

        @Override
        public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
            List<ProductDetails> answer = new ArrayList<>();
            try {
                Constructor<ProductDetails> details = ProductDetails.class.getDeclaredConstructor(String.class);
                details.setAccessible(true);
                // Details are made for every id asked, in the order asked, where Play leaves out
                // ids it does not know. Each offer carries empty pricing phases and tags, so no
                // price can be read from it.
                for (Object asked : params.zza()) {
                    QueryProductDetailsParams.Product product = (QueryProductDetailsParams.Product) asked;
                    String id = product.zza();
                    JSONObject offer = new JSONObject().put("offerIdToken", "offer-" + id).put("basePlanId", id)
                            .put("offerTags", new JSONArray()).put("pricingPhases", new JSONArray());
                    answer.add(details.newInstance(new JSONObject().put("productId", id).put("type", product.zzb())
                            .put("title", id).put("name", id).put("description", "")
                            .put("subscriptionOfferDetails", new JSONArray().put(offer)).toString()));
                }
            } catch (ReflectiveOperationException | org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
            post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK), answer));
        }

        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            post(() -> purchasesListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
            return result(BillingResponseCode.OK);
        }

        // Nothing in the app calls the members below.
        @Override public boolean isReady() { throw new UnsupportedOperationException(); }
        @Override public int getConnectionState() { throw new UnsupportedOperationException(); }
        @Override public BillingResult isFeatureSupported(String feature) { throw new UnsupportedOperationException(); }
        @Override public BillingResult showAlternativeBillingOnlyInformationDialog(Activity a, AlternativeBillingOnlyInformationDialogListener l) { throw new UnsupportedOperationException(); }
        @Override public BillingResult showExternalOfferInformationDialog(Activity a, ExternalOfferInformationDialogListener l) { throw new UnsupportedOperationException(); }
        @Override public BillingResult showInAppMessages(Activity a, InAppMessageParams p, InAppMessageResponseListener l) { throw new UnsupportedOperationException(); }
        @Override public void acknowledgePurchase(AcknowledgePurchaseParams p, AcknowledgePurchaseResponseListener l) { throw new UnsupportedOperationException(); }
        @Override public void consumeAsync(ConsumeParams p, ConsumeResponseListener l) { throw new UnsupportedOperationException(); }
        @Override public void createAlternativeBillingOnlyReportingDetailsAsync(AlternativeBillingOnlyReportingDetailsListener l) { throw new UnsupportedOperationException(); }
        @Override public void createExternalOfferReportingDetailsAsync(ExternalOfferReportingDetailsListener l) { throw new UnsupportedOperationException(); }
        @Override public void getBillingConfigAsync(GetBillingConfigParams p, BillingConfigResponseListener l) { throw new UnsupportedOperationException(); }
        @Override public void isAlternativeBillingOnlyAvailableAsync(AlternativeBillingOnlyAvailabilityListener l) { throw new UnsupportedOperationException(); }
        @Override public void isExternalOfferAvailableAsync(ExternalOfferAvailabilityListener l) { throw new UnsupportedOperationException(); }
        @Override public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams p, PurchaseHistoryResponseListener l) { throw new UnsupportedOperationException(); }
        @Override public void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener l) { throw new UnsupportedOperationException(); }
        @Override public void queryPurchasesAsync(QueryPurchasesParams p, PurchasesResponseListener l) { throw new UnsupportedOperationException(); }
        @Override public void queryPurchasesAsync(String type, PurchasesResponseListener l) { throw new UnsupportedOperationException(); }
        @Override public void querySkuDetailsAsync(SkuDetailsParams p, SkuDetailsResponseListener l) { throw new UnsupportedOperationException(); }
    }
}
