/*
 * show opens a two-item list dialog, and the tapped index flows into send. send posts the title to
 * one of two purchase endpoints. The caller's listener runs only once the server answers
 * successfully.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

import app.ui.AppPrefs;
import app.ui.ArrayRequest;

/**
 * Asks whether a title is bought (購入済) or planned (購入予定), records the choice on the server
 * and reports "buy" or "plan" back. Used by the list rows' purchase buttons of PublishCalendar
 * and AuthorTitleList.
 */
public class PurchaseChoiceDialog {

    public interface ChoiceListener {
        void onPurchaseRecorded(String purchaseType);
    }

    /**
     * Cancel closes the dialog without sending anything or calling the listener.
     */
    public static void show(final Context context, final RequestQueue queue, final String asin, final String searchIndex, final ChoiceListener listener) {
        new AlertDialog.Builder(context)
                .setItems(new String[]{"購入済", "購入予定"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 is the first item, 購入済, and maps to "buy"; index 1 maps to
                        // "plan".
                        send(context, queue, asin, searchIndex, which == 0 ? "buy" : "plan", listener);
                    }
                })
                .setNegativeButton("キャンセル", null)
                .show();
    }

    private static void send(final Context context, RequestQueue queue, String asin, String searchIndex, final String purchaseType, final ChoiceListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appuid", AppPrefs.getOrCreateUserId(context));
        params.put("asin", asin);
        params.put("search_index", searchIndex);
        // The purchase type selects the endpoint: "buy" goes to add_buy, anything else to
        // add_plan.
        String url = AppPrefs.getBaseUrl() + (purchaseType.equals("buy") ? "/appapi_purchase/add_buy/" : "/appapi_purchase/add_plan/");
        Request request = new ArrayRequest(Request.Method.POST, url, params, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // The array the server returns is not read; a successful response is enough to
                // report the type back.
                listener.onPurchaseRecorded(purchaseType);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only a toast appears and the listener is never called, so the caller
                // keeps its old state.
                Toast.makeText(context, "通信エラー", Toast.LENGTH_SHORT).show();
            }
        });
        // Same fixed timeout on every retry, since the multiplier is 1.0.
        request.setRetryPolicy(new DefaultRetryPolicy(AppPrefs.timeoutMs, AppPrefs.retryCount, 1.0f));
        queue.add(request);
    }
}
