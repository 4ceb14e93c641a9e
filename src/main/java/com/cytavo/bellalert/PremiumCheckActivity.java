/*
 * Asks the server which stage of premium registration the user has reached, then moves to the
 * screen for that stage and closes the current one. Calling pages pass their own stage in from, so
 * the page that already matches is not reopened. The shared progressDialog is built in onCreate
 * and released in onDestroy, so checkPremiumStatus needs it to exist in between.
 * onTmpEmailReceived hands the temporary email from every reply that parses to subclasses.
 */
package com.cytavo.bellalert;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import app.ui.AppPrefs;
import app.ui.ObjectRequest;

public abstract class PremiumCheckActivity extends BaseDrawerActivity {
	protected ProgressDialog progressDialog;

	/*
	 ==============================================================
	 dummy functions
	 ==============================================================
	 */
	protected void onTmpEmailReceived(String tmpEmail) {
	}

	/*
	 ==============================================================
	 Premium判定
	 ※ 各プレミアムの各ページから呼び出して、現在と異なるステータスページへセッション切り替えする。
	 遷移後のActivityはすべてclearTopとして表示する。
	 ==============================================================
	 */
	protected void checkPremiumStatus(final String from, final boolean showProgress, final String withCancel){
		// The request is posted to a Handler on the calling thread's Looper, so it is built only
		// after the current message, such as onCreate, has finished.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				Log.d("dbg", "checking progress...(" + from + ")");
				String url = AppPrefs.getBaseUrl() + "/appapi_premium/get_premium_reg_status/";
				if (showProgress) {
					progressDialog.setMessage("Loading...");
					progressDialog.show();
				}
				Map params = new HashMap<>();
				params.put("appuid", AppPrefs.getOrCreateUserId(appContext));
				Request request = new ObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						handleResponse(response);
					}

					public void handleResponse(JSONObject response) {
						try{
							String is_premium = response.getString("is_premium");
							String email = response.getString("email");
							String reg_key = response.getString("reg_key");
							String tmp_email = response.getString("tmp_email");
							String myWithCancel = ((withCancel != null) ? withCancel : "");
							// Only a premium user with an empty or null withCancel goes to
							// SettingPremium. Otherwise the stage is chosen by email, then
							// reg_key. Example: from "email", is_premium "0", email "" and reg_key
							// "" select PremiumEmail, which from already names, so nothing opens.
							if (is_premium.equals("1") && myWithCancel.equals("")) {
								Intent intent = new Intent(PremiumCheckActivity.this, SettingPremium.class);
								// CLEAR_TOP together with finish() replaces the current page
								// instead of stacking a new one on top.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								finish();
							}
							else {
								if (!email.equals("")) {
									if (!from.equals("card")) {
										Intent intent = new Intent(PremiumCheckActivity.this, SettingPremiumRegistration.class);
										intent.putExtra("withCancel", myWithCancel);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
										finish();
									}
								}
								else if (email.equals("") && !reg_key.equals("")) {
									if (!from.equals("confirm")) {
										Intent intent = new Intent(PremiumCheckActivity.this, PremiumConfirm.class);
										intent.putExtra("withCancel", myWithCancel);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
										finish();
									}
								}
								else {
									if (!from.equals("email")) {
										Intent intent = new Intent(PremiumCheckActivity.this, PremiumEmail.class);
										intent.putExtra("withCancel", myWithCancel);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
										finish();
									}
								}
							}
							// This runs after any navigation, so the hook gets tmp_email even
							// while this activity is finishing.
							onTmpEmailReceived(tmp_email);
							if (progressDialog.isShowing()) progressDialog.dismiss();
						}
						catch (Exception e){
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d("dbg", "vollley error");
						if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
					}
				});
				// A fixed 25000 ms timeout and one retry; with multiplier 1 the retry allows 50000
				// ms.
				request.setRetryPolicy(new DefaultRetryPolicy(25000, 1, 1f));
				requestQueue.add(request);
			}
		});
	}

	/*
	 ==============================================================
	 以下、基本処理
	 ==============================================================
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// appContext must be assigned first, because the ProgressDialog is built from it.
		appContext = this;
		progressDialog = new ProgressDialog(appContext);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismissed and set to null so the destroyed activity does not keep the dialog; the error
		// listener checks for null because of this.
		if (progressDialog!=null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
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
		super.onResume();
		// Starts the inherited requestQueue on every resume, so requests added by
		// checkPremiumStatus are dispatched.
		requestQueue.start();
	}
}
