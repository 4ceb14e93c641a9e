/*
 * Declares callbacks for saving a purchase to the app's server and supplies a default method that
 * sends it. savePurchaseData puts the app user id, purchase data and signature into an
 * ObjectRequest POST to the save endpoint under AppPrefs' base URL, then adds the request to the
 * caller's Volley queue. A successful response goes to onPurchaseSaved, and Volley errors go to
 * onPurchaseSaveFailed.
 */
package app.premium;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.ui.AppPrefs;
import app.ui.ObjectRequest;

public interface BillingListener {
    void onPurchaseSaveFailed();

    void onPurchaseSaved(JSONObject res);

    default void savePurchaseData(String appuid, String purchaseData, String signature, RequestQueue queue) {
        try {
            String url = AppPrefs.getBaseUrl() + "/appapi_premium_g_p/save_purchase_data/";

            Map<String, String> params = new HashMap<String, String>();
            params.put("appuid", appuid);
            params.put("purchase_data", purchaseData);
            params.put("signature", signature);

            Request request =
                    new ObjectRequest(Request.Method.POST, url, params,
                            new Response.Listener() {
                                @Override
                                public void onResponse(Object response) {
                                    // The cast to JSONObject happens before the try below. Only
                                    // exceptions thrown by onPurchaseSaved are turned into a
                                    // failure callback.
                                    handleResponse((JSONObject) response);
                                }

                                public void handleResponse(JSONObject response) {
                                    try {
                                       // An exception thrown while the implementer handles the
                                       // response is reported as a save failure, so both callbacks
                                       // may run for one response.
                                       onPurchaseSaved(response);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        onPurchaseSaveFailed();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            onPurchaseSaveFailed();
                        }
                    }
                    );
            // Timeout and retry count come from AppPrefs. A backoff multiplier of 1.0 keeps the
            // timeout the same on every retry.
            request.setRetryPolicy(new DefaultRetryPolicy(AppPrefs.timeoutMs, AppPrefs.retryCount, 1.0f));
            queue.add(request);
        } catch (Exception e) {
            Log.d("DBG", e.toString());
            return;
        }
    }

}
