/*
 * Sells premium subscriptions through Google Play Billing, using a server plan list for what the
 * screen shows and Play product details for the purchase itself. onCreate starts the BillingHelper
 * connection and loadPlans fetches the plan list; onBillingConnected calls loadProducts, whose
 * onProductsLoaded fills monthlyProduct and annualProduct. showPlans draws a title, description
 * and buy button for each server plan, and a tap picks the matching ProductDetails, passes the
 * user id and launches the billing flow. Results arrive in onPurchasesUpdated, which stores the
 * token, signature and server path in AppPrefs and, on success, calls savePurchaseData;
 * onPurchaseSaved shows the outcome and clears those stored values.
 */
package com.cytavo.bellalert;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import app.premium.BillingEventListener;
import app.premium.BillingHelper;
import app.premium.BillingListener;
import app.ui.AppPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PremiumGPPlan extends PremiumCheckActivity implements BillingListener, BillingEventListener {

    /**
     * Set only in onProductsLoaded, and only when Play returns a product with the id
     * premium_monthly.
     */
    private ProductDetails monthlyProduct;
    private ProductDetails annualProduct;
    /**
     * Raw list holding one ValueRecord per server plan in reply order; showPlans casts each
     * element back.
     */
    private ArrayList plans;
    /**
     * Created once in onCreate with this activity as both BillingListener and
     * BillingEventListener, and disconnected in onDestroy.
     */
    private BillingHelper billingManager;
    /**
     * User id from getOrCreateUserId, given to the billing flow parameters and to
     * savePurchaseData.
     */
    private String appUid;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.premium_select_g_p_plan);

		//ユーザID
		appUid = AppPrefs.getOrCreateUserId(appContext);

        //BillongManagerでGooglePlayBillingに接続する
        billingManager = new BillingHelper(this, this);
        // The outcome comes back later through onBillingConnected or onBillingDisconnected, so no
        // products are loaded yet when onCreate returns.
        billingManager.startConnection();

        //「アップルID」メッセージ
        TextView fromAppleTextView = (TextView) findViewById(R.id.fromApple);
        fromAppleTextView.setVisibility(View.GONE);
        // The extra is read as Serializable and cast to String; when it is absent the value
        // defaults to "false", and only the exact text "true" makes the notice visible.
        String fromApple = getIntent().getSerializableExtra("appleFlg") != null ? (String) getIntent().getSerializableExtra("appleFlg") : "false";
        if (fromApple.equals("true")) {
            String message = "GooglePlayでの課金は本日より開始されます。\nAppStoreによる課金との重複期間が発生する場合でも、差額の返金に応じることはできません。";
            fromAppleTextView.setText(message);
            fromAppleTextView.setVisibility(View.VISIBLE);
        }
        // Created before loadPlans so the response callback has a list to append to.
        plans = new ArrayList();

        //ツールバー初期化
        final Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle("プレミアム:プラン選択");
        setSupportActionBar(toolbar);
        setupDrawer();

        //プランリストロード
        loadPlans();
    }

    /**
     * The request is built inside a Handler post, so it runs after onCreate returns, on the thread
     * that created the Handler. On success each array entry becomes a ValueRecord with value1 id,
     * value2 title, value3 price, value4 price_text, value5 info and value6 span, and showPlans
     * renders the list once. On a network error only the loading dialog is closed and no plans
     * appear.
     */
    private void loadPlans() {

        //サービスリスト取得リクエスト
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                String url = AppPrefs.getBaseUrl() + "/appapi_premium_g_p/item_list/";

                //ロード中...ダイアログ
                final ProgressDialog loadDialog = new ProgressDialog(appContext);
                loadDialog.setMessage("Loading...");
                loadDialog.show();

                Map<String, String> params = new HashMap<>();
                JsonArrayRequest jsObjRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        int jsonLength = response.length();
                        // Each entry has its own try, so a malformed entry is skipped while the
                        // rest still load; with three entries where the second lacks span, the
                        // first and third are listed. That catch also closes the loading dialog
                        // early.
                        for (int i = 0; i < jsonLength; i++) {
                            try {
                                JSONObject jsonObject = response.getJSONObject(i);
                                ValueRecord revalue = new ValueRecord();
                                revalue.value1 = (String) jsonObject.getString("id");
                                revalue.value2 = (String) jsonObject.getString("title");
                                revalue.value3 = (String) jsonObject.getString("price");
                                revalue.value4 = (String) jsonObject.getString("price_text");
                                revalue.value5 = (String) jsonObject.getString("info");
                                revalue.value6 = (String) jsonObject.getString("span");

                                //プランリスト
                                plans.add(revalue);
                            } catch (Exception e) {
                                if (loadDialog.isShowing()) {
                                    loadDialog.dismiss();
                                }
                                e.printStackTrace();
                            }
                        }

                        //プランリスト表示
                        showPlans();

                        // Runs after showPlans, so the dialog stays up while the plan views are
                        // added.
                        if (loadDialog.isShowing()) {
                            loadDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (loadDialog.isShowing()) {
                            loadDialog.dismiss();
                        }
                    }
                });
                // Same AppPrefs timeout and retry count as other requests; with multiplier 1.0f
                // Volley doubles the timeout on each retry.
                jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(AppPrefs.timeoutMs,
                        AppPrefs.retryCount, 1.0f));
                requestQueue.add(jsObjRequest);
            }
        });
    }

    /**
     * Appends to the plans layout without clearing it, so each call adds a full set of views. The
     * three LayoutParams objects are shared by every plan's views, and their margins are in
     * pixels.
     */
    private void showPlans() {

        //サービスリスト表示
        final LinearLayout planListWwrapper = (LinearLayout) findViewById(R.id.plans);
        final LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        titleParams.topMargin = 80;
        titleParams.leftMargin = 50;
        final LinearLayout.LayoutParams descriptionParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        descriptionParams.topMargin = 10;
        descriptionParams.leftMargin = 50;
        final LinearLayout.LayoutParams descriptionParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        descriptionParams1.leftMargin = 50;
        descriptionParams1.rightMargin = 50;
        descriptionParams1.topMargin = 30;

        //プランリストを表示
        for (Object object: plans) {
            ValueRecord sub = (ValueRecord) object;
            TextView title = new TextView(this);
            title.setText(sub.value2);
            title.setTextSize(18);
            title.setLayoutParams(titleParams);
            planListWwrapper.addView(title);

            TextView description = new TextView(this);
            description.setText(sub.value5);
            description.setTextSize(13);
            description.setLayoutParams(descriptionParams);
            planListWwrapper.addView(description);

            Button chargeButton = new Button(this);
            // The label is the server's price_text, not a price taken from the Play product.
            chargeButton.setText(sub.value4);
            chargeButton.setBackgroundResource(R.drawable.button_shape_add_button_square);
            chargeButton.setLayoutParams(descriptionParams1);
            chargeButton.setTextColor(ContextCompat.getColor(appContext, R.color.baColorWhite));
            chargeButton.setTextSize(20);

            // Copied into a final local so each button's listener keeps its own plan id.
            final String productId = sub.value1;
            PremiumGPPlan activity = this;
            chargeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the id premium_monthly maps to the monthly product; every other server
                    // id selects annualProduct. Both fields are filled only by onProductsLoaded.
                    ProductDetails plan =
                        productId.equals("premium_monthly") ? monthlyProduct : annualProduct;

                    //課金プランを選択
                    billingManager.setSelectedProduct(plan);

                    //ユーザIDをセット
                    billingManager.prepareFlowParams(appUid);

                    //支払い実行
                    int pbResponseCode = billingManager.launchBillingFlow((Activity) activity);

                    // The launch code is only logged; the purchase result comes back later through
                    // onPurchasesUpdated.
                    Log.d("PBL", "PBL ResponseCode = " + String.valueOf(pbResponseCode));
                }
            });
            planListWwrapper.addView(chargeButton);
        }
    }

    /**
     * Closes only the inherited progress dialog; the billing values stored in AppPrefs stay as
     * they are.
     */
    @Override
    public void onPurchaseSaveFailed() {

        //キャンセルされた場合は「処理中」ロードダイアログを消す
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

	/**
	 * Empty, so a purchase error leaves the screen unchanged.
	 */
	public void onPurchaseError(BillingResult billingResult, Purchase purchase) {

	}

	@Override
    public void onPurchaseSaved(JSONObject response) {

        try {
            String status = response.getString("status");
            String message = response.getString("message");

            //ロード中ダイアログを閉じる
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            //メッセージを表示
            if (status.equals("OK")) {
                Log.d("dbg", "購入OK");
                // premium_flag を 1 にする
                AppPrefs.saveHashedPfg(appContext, "1");
                Bundle bundle = new Bundle();
                ResultDialogFragment dialogFragment = new ResultDialogFragment();
                bundle.putString("message", message);
                dialogFragment.setArguments(bundle);
                // ResultDialogFragment's OK button also starts SettingPremium from the hosting
                // activity.
                dialogFragment.show(getFragmentManager(), "resultDialog");

                // 設定画面へ遷移
                Intent intent = new Intent(appContext, SettingPremium.class);
                startActivity(intent);

                finish();
            } else {
                String msg = message + "\nこのメッセージと購入日時をお書き添えの上、support@company.exampleまでお問い合わせください。";
                Bundle bundle = new Bundle();
                ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
                bundle.putString("message", msg);
                dialogFragment.setArguments(bundle);
                dialogFragment.show(getFragmentManager(), "errorDialog");
            }

            //ログリセット
            AppPrefs.setAppBillingReceipt(appContext, "");
            AppPrefs.setAppBillingCardCancel(appContext, "");
            AppPrefs.setAppBillingSignature(appContext, "");
            AppPrefs.setAppBillingServerAction(appContext, "");
        } catch (Exception e) {

            //ロード中ダイアログを閉じる
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            e.printStackTrace();
        }
    }

    /**
     * Empty, so a lost connection is not retried from this screen.
     */
    public void onBillingDisconnected() {

    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List purchases) {

        // A null or empty list returns before anything is written to AppPrefs.
        if (purchases == null || purchases.size() == 0) {
            Log.d("PBL", "Purchase result is empty");
            return;
        }

        String purchaseToken = "";
        String signature = "";
        Log.d("PBL", "PurchaseCount=" + String.valueOf(purchases.size()));

        // Each pass overwrites both values, so with several purchases only the last one's token
        // and signature are kept; purchases A then B store B's values.
        Iterator<Purchase> purchaseIterator = purchases.iterator();
        while (purchaseIterator.hasNext()) {
            Purchase purchase = purchaseIterator.next();

            // 購入トークンを取得する
            purchaseToken = purchase.getPurchaseToken();
            signature = purchase.getSignature();
        }

        //引数をセット
        AppPrefs.setAppBillingReceipt(appContext, purchaseToken);
        AppPrefs.setAppBillingSignature(appContext, signature);
        AppPrefs.setAppBillingCardCancel(appContext, "0");
        AppPrefs.setAppBillingServerAction(appContext, "/appapi_premium_g_p/save_purchase_data/");

        // 0 = 成功
        if (billingResult.getResponseCode() == 0) {

            // サブスクリプション購入で支払い成功の場合
            //ロード中...ダイアログ
            ProgressDialog prognessDialog = new ProgressDialog(appContext);
            prognessDialog.setMessage("プレミアムサービスを有効化...");
            prognessDialog.show();

            // The inherited savePurchaseData receives the user id, the last token and signature,
            // and this activity's request queue.
            savePurchaseData(appUid, purchaseToken, signature, this.requestQueue);
        }
    }

    /**
     * Called once the Play connection is set up; loadProducts answers through onProductsLoaded.
     */
    @Override
    public void onBillingConnected() {
        //サブスクリプションリストを取得する
        billingManager.loadProducts();
    }

	/**
	 * Ids other than premium_monthly and premium_annually are ignored; if an id appears twice, the
	 * later entry wins.
	 */
	@Override
	public void onProductsLoaded(List<ProductDetails> productDetailsList) {
		// 取得した商品情報から各プランを取得します
		for (ProductDetails productDetails : productDetailsList) {
			String sku = productDetails.getProductId();
			switch (sku) {
				case "premium_monthly":
					monthlyProduct = productDetails;
					break;
				case "premium_annually":
					annualProduct = productDetails;
					break;
			}
		}
	}

    /**
     * Shows the message from its arguments; OK only closes the dialog.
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

    /**
     * Same as ErrorDialogFragment except that OK also starts SettingPremium.
     */
    public static class ResultDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getArguments().getString("message"))
                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // getActivity() here is the activity the fragment is attached to when
                            // OK is tapped.
                            Intent intent = new Intent(getActivity(), SettingPremium.class);
                            getActivity().startActivity(intent);
                        }
                    });
            // Create the AlertDialog object and return it
            return builder.create();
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
        // Starting the queue here lets requests that were added before it started, such as the
        // plan list request, be dispatched.
        super.onResume();

        // GA
        analytics.setCurrentScreen(this, "プレミアム プラン選択", null);

        //リクエストキューを準備
        requestQueue.start();
    }

	/**
	 * The Play connection is closed before super.onDestroy runs.
	 */
	@Override
	public void onDestroy() {
		//BillingManagerを破棄する
		billingManager.disconnect();
		super.onDestroy();
	}
}
