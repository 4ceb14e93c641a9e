/*
 * Adds alert management to a list screen: an options dialog per alert, a picker when several alert
 * ids are given, and confirm-then-post flows that delete an alert or switch its category between
 * paper books and Kindle books. The options dialog is AlertOptionsDialogFragment, opened with a
 * Bundle of arguments; this class implements its SelectorListener. Each server flow shows a
 * ProgressDialog and posts a Volley request through the inherited requestQueue. On an "OK" reply
 * it calls a hook (onAlertDeleted or onCategorySwitched) that subclasses override. The nested
 * dialogs cast getActivity() to this class, so a subclass of it must host them.
 */
package com.cytavo.bellalert;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import app.ui.ArrayRequest;
import app.ui.AppPrefs;
import app.ui.ObjectRequest;

public abstract class AlertManageActivity extends RecyclerListActivity implements AlertOptionsDialogFragment.SelectorListener {
    /*
     ==============================================================
     dummy functions
     ==============================================================
     */
    protected void onAlertDeleted(String id){
        // By default this forwards to onAlertRemoved, so a subclass may override either one. In
        // this class it is called only when deleteAlert gets an "OK" reply.
        onAlertRemoved(id);
    }

    protected void onAlertRemoved(String id){
    }

    /**
     * Receives the search index that was sent to the server, once the server has confirmed the
     * switch.
     */
    protected void onCategorySwitched(String alertId, String newSearchIndex){
    }

    /*
     ==============================================================
     Alert Selector Dialog
     ==============================================================
     */
    public void showAlertSelectorWithDelete(String alertTitle, int listPosition, String alertId, String switchableSearchIndex){
        // Opens the options dialog with deletion enabled. It passes the list position and the
        // switchable search index, and no rurl or alertIds.
        AlertOptionsDialogFragment newFragment = new AlertOptionsDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", alertTitle);
        args.putString("id", alertId);
        args.putInt("position", listPosition);
        args.putString("switchable_search_index", switchableSearchIndex);
        args.putBoolean("delete_enable", true);
        newFragment.setArguments(args);
        newFragment.show(getSupportFragmentManager(), "alertSelectorDialog");
    }

    public void showAlertSelector(String alertTitle, String alertId, String rurl, String alertIds){
        // Opens the same dialog with deletion disabled. It passes rurl and the alertIds string, so
        // the Bundle has no "position" entry.
        AlertOptionsDialogFragment newFragment = new AlertOptionsDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", alertTitle);
        args.putString("id", alertId);
        args.putString("rurl", rurl);
        args.putString("alertIds", alertIds);
        args.putBoolean("delete_enable", false);
        newFragment.setArguments(args);
        newFragment.show(getSupportFragmentManager(), "alertSelectorDialog");
    }

    /*
     ==============================================================
     Alert Selector Dialog: Multiple Reminder IDs
     ==============================================================
     */
    @Override
    public void openMultipleAlerts(String[] alertIds, String type){
        // Copies the ids into a new array in the same order, and the click handler indexes into
        // that array. Tapping the second row gives which = 1, which opens ids[1].
        ArrayList<String> items = new ArrayList<String>();
        for(final String str: alertIds)
            items.add(str);
        final String[] ids = items.toArray(new String[0]);
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle("対象アラート選択")
                .setItems(ids, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ids[] is accessible here
                        switch(type){
                            case "regNoticed":
                                Intent intent = new Intent(AlertManageActivity.this, AlertRegnoticed.class);
                                intent.putExtra("alert_id", ids[which]);
                                startActivity(intent);
                                break;
                            case "regPurchased":
                                Intent intent2 = new Intent(AlertManageActivity.this, AlertRegpurchase.class);
                                intent2.putExtra("alert_id", ids[which]);
                                startActivity(intent2);
                                break;
                            case "regSold":
                                Intent intent3 = new Intent(AlertManageActivity.this, AlertRegsold.class);
                                intent3.putExtra("alert_id", ids[which]);
                                startActivity(intent3);
                                break;
                            default:
                                Intent intent4 = new Intent(AlertManageActivity.this, SettingAlertEdit.class);
                                intent4.putExtra("alert_id", ids[which]);
                                startActivityForResult(intent4, 1001);
                        }
                    }
                })
                .setPositiveButton("Close", null)
                .show();
    }

    /*
     ==============================================================
     Delete AlertData
     ==============================================================
     */
    public static class DeleteAlertDialog extends androidx.fragment.app.DialogFragment {
        /**
         * The arguments must carry "alert_id", "appuid" and "pos", which are read once when the
         * dialog is built. Delete passes them to deleteAlert on the host activity; cancel only
         * closes the dialog.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            String id = getArguments().getString("alert_id");
            String appuid = getArguments().getString("appuid");
            int position = getArguments().getInt("pos");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("この" + "アラート登録を削除します。\n" + "関連する通知も全て削除されます。")
                    .setPositiveButton("削除", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ((AlertManageActivity)getActivity()).deleteAlert(appuid, id, position);
                        }
                    })
                    .setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            return builder.create();
        }
    }

    public void deleteAlert(final String appuid, final String id, final int position){
        // The progress dialog is a local that both listeners capture, so a reply, a parse failure
        // and a network error all dismiss the same one.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("削除中...");
        progressDialog.show();
        Map params = new HashMap<>();
        params.put("id", id);
        params.put("appuid", appuid);
        String url = AppPrefs.getBaseUrl() + "/appapi_reminder430/del/";
        Request request = new ArrayRequest(Request.Method.POST, url, params, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                handleResponse(response);
            }
            public void handleResponse(JSONArray response) {
                try {
                    // getString(0) throws on an empty array, which leads to the data-error toast.
                    // If the first element is anything but "OK", the progress dialog closes with
                    // no message and no hook call.
                    String reply = response.getString(0);
                    Bundle bundle=new Bundle();
                    Log.d("dbg", "RESPONSE=" + reply);
                    if (reply.equals("OK")){
                        onAlertDeleted(id);
                    }
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                }
                catch (Exception e) {
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                    Toast.makeText(appContext, "通信データエラー", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Runs once Volley's retries are used up. It closes the progress dialog and shows
                // a network-error toast; no hook is called.
                if (progressDialog.isShowing()) progressDialog.dismiss();
                Toast.makeText(appContext, "通信エラー", Toast.LENGTH_LONG).show();
            }
        });
        // The timeout and retry count come from AppPrefs. With a backoff multiplier of 1, Volley
        // doubles the timeout on each retry, so 10000 ms becomes 20000 ms on the first retry.
        request.setRetryPolicy(new DefaultRetryPolicy(AppPrefs.timeoutMs, AppPrefs.retryCount, 1f));
        requestQueue.add(request);
    }

    /*
     ==============================================================
     Switch Category
     ==============================================================
     */
    @Override
    public void onSwitchRequested(String id, int position, String switchableSearchIndex) {
        // The user id is fetched or created here through AppPrefs, not passed in. Position and
        // target index go to the confirmation dialog unchanged.
        SwitchCategoryDialog newFragment = new SwitchCategoryDialog();
        Bundle args = new Bundle();
        args.putString("alert_id", id);
        args.putString("appuid", AppPrefs.getOrCreateUserId(appContext));
        args.putInt("pos", position);
        args.putString("switchable_search_index", switchableSearchIndex);
        newFragment.setArguments(args);
        newFragment.show(getSupportFragmentManager(), "switchCategoryConfirmDialog");
    }

    @Override
    public void onSwitchUnavailable() {
        // Shown instead of the confirmation. It has only an OK button, and its text says that
        // alerts added straight from a product are not covered.
        CategoryIncompatibleDialog newFragment = new CategoryIncompatibleDialog();
        newFragment.show(getSupportFragmentManager(), "switchCategoryIncompatibleDialog");
    }

    public static class SwitchCategoryDialog extends androidx.fragment.app.DialogFragment {
        /**
         * switchableSearchIndex is the target category and must be non-null. "Books" shows the
         * Kindle-to-paper direction, and any other value shows paper-to-Kindle. The same value is
         * later sent as new_search_index.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            final String id = getArguments().getString("alert_id");
            final String appuid = getArguments().getString("appuid");
            final String switchableSearchIndex = getArguments().getString("switchable_search_index");
            final int position = getArguments().getInt("pos");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("このアラート登録のカテゴリを変更します。\n" +
                    (switchableSearchIndex.equals("Books") ? "電子版(Kindle本) → 紙版(本・コミック・雑誌)" : "紙版(本・コミック・雑誌) → 電子版(Kindle本)"))
                    .setPositiveButton("変更", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ((AlertManageActivity)getActivity()).switchCategory(appuid, id, position, switchableSearchIndex);
                        }
                    })
                    .setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            return builder.create();
        }
    }

    public static class CategoryIncompatibleDialog extends androidx.fragment.app.DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("商品から直接追加されたアラートはこの機能の対象外です。" )
                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            return builder.create();
        }
    }

    public void switchCategory(final String appuid, final String alertId, final int position, final String newSearchIndex){
        // Same pattern as deleteAlert, but the server answers with a JSON object holding "status"
        // and "message" instead of an array.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("カテゴリの変更中...");
        progressDialog.show();
        Map params = new HashMap<>();
        params.put("id", alertId);
        params.put("appuid", appuid);
        params.put("new_search_index", newSearchIndex);
        String url = AppPrefs.getBaseUrl() + "/appapi_reminder430/switch_category/";
        Request request = new ObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }
            public void handleResponse(JSONObject response) {
                try {
                    // Both keys are read before the status is checked, so a missing key throws
                    // into the catch and shows the data-error toast. On "OK" the server's own
                    // message is shown, and then the hook runs.
                    String reply = response.getString("status");
                    String message = response.getString("message");
                    if(reply.equals("OK")){
                        Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
                        onCategorySwitched(alertId, newSearchIndex);
                    }
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                }
                catch (Exception e) {
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                    Toast.makeText(appContext, "通信データエラー", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog.isShowing()) progressDialog.dismiss();
                Toast.makeText(appContext, "通信エラー", Toast.LENGTH_LONG).show();
            }
        });
        // Same retry policy as deleteAlert: the timeout doubles on each retry.
        request.setRetryPolicy(new DefaultRetryPolicy(AppPrefs.timeoutMs, AppPrefs.retryCount, 1f));
        requestQueue.add(request);
    }

    /*
     ==============================================================
     以下、基本処理
     ==============================================================
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
