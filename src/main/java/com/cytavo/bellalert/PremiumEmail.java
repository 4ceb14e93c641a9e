/*
 * Collects an email address and posts it with the device's user id to the server's email update
 * endpoint, then routes by the first element of the JSON array reply. A reply of NEW or UPD moves
 * on to PremiumConfirm, the exact already-registered message moves to SettingPremiumRegistration,
 * and any other text is shown in ErrorDialogFragment. The withCancel extra read in onCreate is
 * passed unchanged to whichever screen comes next and to the premium status check that runs on
 * every onResume. The save button stays disabled while a request is in flight and is re-enabled on
 * each path that leaves the user on this screen.
 */
package com.cytavo.bellalert;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.ui.AppPrefs;
import app.ui.ArrayRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class PremiumEmail extends PremiumCheckActivity {

    private EditText emailField;
    /**
     * Raw withCancel intent extra, kept as-is and only forwarded, never interpreted here; null
     * when the starting intent has no such extra.
     */
    private String withCancel;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.premium_email);

        // Read before the listeners are built, so the response callbacks and onResume both see the
        // same value.
        withCancel = (String) getIntent().getStringExtra("withCancel");

        //ツールバー初期化
        final Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle("プレミアム:メールアドレス登録");
        setSupportActionBar(toolbar);
        setupDrawer();

        //IMEを隠す
        emailField = (EditText) findViewById(R.id.email);
        // Only a loss of focus hides the soft keyboard, and HIDE_NOT_ALWAYS leaves it up if it was
        // shown with SHOW_FORCED.
        emailField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (! hasFocus) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });

        //保存ボタン押下時
        final Button saveButton = (Button) findViewById(R.id.saveButton);
        // When the layout has no such button, no request can be sent from this screen.
        if (saveButton != null) {
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // disableTemporarily gets 1000 and the clicked view; the explicit
                    // setEnabled(false) below is what keeps the button off until a callback turns
                    // it back on.
                    disableTemporarily( 1000, v);
                    saveButton.setEnabled(false);

                    //ロード中...ダイアログ
                    progressDialog.setMessage("保存中...");
                    progressDialog.show();

                    //メールアドレス更新リクエスト
                    String url = AppPrefs.getBaseUrl() + "/appapi_user/email_update_v2/";
                    // Form fields for the POST: appuid from getOrCreateUserId, the field's raw
                    // text with no local format check, and add_only fixed at "1".
                    Map<String, String> params = new HashMap<>();
                    Log.d("dbg", "appuid=" + AppPrefs.getOrCreateUserId(appContext));
                    params.put("appuid", AppPrefs.getOrCreateUserId(appContext));
                    params.put("email", emailField.getText().toString());
                    params.put("add_only", "1");
                    // The request expects a JSON array back, and Volley delivers both listeners on
                    // the main thread by default, so they touch views and start activities
                    // directly.
                    Request req = new ArrayRequest(Method.POST, url, params,
                            new Response.Listener<JSONArray>() {
                                @Override
                                public void onResponse(JSONArray response) {
                                    try {
                                        // Only element 0 is read; an empty array makes
                                        // getString(0) throw a JSONException, which lands in the
                                        // catch below and shows the data-error toast.
                                        if (response.getString(0).equals("NEW") ||
                                                response.getString(0).equals("UPD")) {
                                            Intent intent = new Intent(PremiumEmail.this, PremiumConfirm.class);
                                            intent.putExtra("withCancel", withCancel);
                                            startActivity(intent);
                                            // finish() takes this screen off the back stack; the
                                            // button is not re-enabled on these two paths because
                                            // the activity is closing.
                                            finish();
                                        } else if (response.getString(0).equals("既にメールアドレスが登録されています")) {
                                            Intent intent = new Intent(PremiumEmail.this, SettingPremiumRegistration.class);
                                            intent.putExtra("withCancel", withCancel);
                                            startActivity(intent);
                                            finish();
                                        } else {
                                            Bundle bundle = new Bundle();
                                            PremiumEmail.ErrorDialogFragment dialogFragment = new PremiumEmail.ErrorDialogFragment();
                                            // The server's own text becomes the dialog message.
                                            bundle.putString("message", response.getString(0));
                                            dialogFragment.setArguments(bundle);
                                            dialogFragment.show(getFragmentManager(), "errorDialog");
                                            saveButton.setEnabled(true);
                                        }

                                        // Reached after routing on every path that did not throw.
                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        // Any exception from reading the array, starting an
                                        // activity or showing the dialog ends here; re-enabling
                                        // the button lets the user try again.
                                        saveButton.setEnabled(true);
                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        Toast.makeText(appContext, "通信データエラー", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Reached for network failures, timeouts after the retries are
                                    // used up, and error HTTP statuses.
                                    saveButton.setEnabled(true);
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }

                                    Toast.makeText(appContext, "通信エラー", Toast.LENGTH_LONG).show();
                                }
                            });
                    // On each retry Volley adds the current timeout times the multiplier, so 1.0f
                    // doubles it; a timeoutMs of 5000 would give 5000 for the first try and 10000
                    // for the first retry.
                    req.setRetryPolicy(new DefaultRetryPolicy(AppPrefs.timeoutMs,
                            AppPrefs.retryCount, 1.0f));
                    // The queue dispatches only after requestQueue.start(), which onResume calls.
                    requestQueue.add(req);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // Runs on every return to the screen, not only after creation: the inherited premium
        // status check gets the screen key email, true and the withCancel extra, and then the
        // request queue is started.
        super.onResume();

        // GA
        analytics.setCurrentScreen(this, "プレミアム メールアドレス登録", null);

        //サービス利用可能チェック
        checkPremiumStatus("email", true, withCancel);

        //リクエストキューを準備
        requestQueue.start();
    }

    /**
     * Static so the framework can recreate it after a configuration change; it needs an arguments
     * bundle with a message key set before show. The empty OK listener still closes the dialog, as
     * AlertDialog buttons dismiss it by default.
     */
    public static class ErrorDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getArguments().getString("message"))
                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
            // Create the AlertDialog object and return it
            return builder.create();
        }
    }
}
