/*
 * Implements the Google Calendar link settings screen. On create and on every resume it posts the
 * user id to the info endpoint, and applyCalendarInfo shows either the connected layout (calendar
 * id and name, the throughout checkbox, start and end times) or the not-connected layout, whose
 * text and buttons depend on app.count and the web account flag. Save posts the checkbox state and
 * the start and end text exactly as displayed. Disconnect opens a confirmation dialog that calls
 * back into disconnectCalendar, which reloads the info afterwards. The nested time picker writes
 * its result back into the public startTimeView and endTimeView fields.
 */
package com.cytavo.bellalert;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import model.CalendarSettings;
import app.ui.AppPrefs;
import app.ui.ArrayRequest;
import app.ui.ObjectRequest;

public class SettingGoogleCalendar extends BaseDrawerActivity {
    /**
     * Replaced with a new map before each save or disconnect request, so values from one request
     * never carry into the other.
     */
    private Map requestParams;
    /**
     * Public because TimePickerFragment.onTimeSet writes to it through the host activity; its
     * "HH:mm" text is both what save sends and what the picker parses to set its starting time.
     */
    public TextView startTimeView;
    public TextView endTimeView;
	private LinearLayout connectedLayout;
	private LinearLayout notConnectedLayout;
	private LinearLayout noEmailLayout;
	private Button toUnifyButton;
	private Button toSetEmailButton;
	private TextView calendarSettingLinkView;
	private TextView calendarNameView;
	private TextView calendarIdView;
	private CheckBox throughoutCheckBox;
	private Button saveButton;
	private Button disconnectButton;
	private Button syncButton;
	/**
	 * Set to this activity in onCreate; used for the progress dialogs and user id lookups in save
	 * and disconnect.
	 */
	private Context context;

	/**
	 * 開始・終了時間のタップ可能・不可設定・見た目制御
	 * @param isLock trueは時間が既定値に固定
	 */
	private void setTimeFieldsLocked(boolean isLock) {
		// When locked, both fields are forced to grey "00:00" and their click listeners are
		// removed so no picker can open; unlocking restores colour and listeners but leaves the
		// text at "00:00" until a time is picked or the info is reloaded.
		if (isLock) {
			// 時間固定
			startTimeView.setTextColor(Color.GRAY);
			endTimeView.setTextColor(Color.GRAY);
			String limitedText = "00:00";
			startTimeView.setText(limitedText);
			endTimeView.setText(limitedText);
			startTimeView.setOnClickListener(null);
			endTimeView.setOnClickListener(null);
		} else {
			// 時間可
			startTimeView.setTextColor(Color.BLACK);
			endTimeView.setTextColor(Color.BLACK);
			// The current text is passed as "time" so the picker opens at the displayed value, and
			// "start_or_end" tells onTimeSet which field to write; applyCalendarInfo attaches
			// identical listeners, so a change here needs the same change there.
			startTimeView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					disableTemporarily(1000, v);
					TextView startTimeView = (TextView) v;
					FragmentManager fragmentManager = getFragmentManager();
					Bundle argBundle = new Bundle();
					argBundle.putString("start_or_end", "start");
					argBundle.putString("time", startTimeView.getText().toString());
					TimePickerFragment timePicker = new TimePickerFragment();
					timePicker.setArguments(argBundle);
					timePicker.show(fragmentManager, "timePicker");
				}
			});
			endTimeView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					disableTemporarily(1000, v);
					TextView endTimeView = (TextView) v;
					FragmentManager fragmentManager = getFragmentManager();
					Bundle argBundle = new Bundle();
					argBundle.putString("start_or_end", "end");
					argBundle.putString("time", endTimeView.getText().toString());
					TimePickerFragment timePicker = new TimePickerFragment();
					timePicker.setArguments(argBundle);
					timePicker.show(fragmentManager, "timePicker");
				}
			});
		}
	}

	/**
	 * Called from onCreate, onResume and after each disconnect, so the layout is rebuilt from
	 * server state every time this screen comes back into view.
	 */
	private void loadCalendarInfo(){
		final String appUid = AppPrefs.getOrCreateUserId(this);
		final String url = AppPrefs.getBaseUrl() + "/appapi_google_calendar/info/";
		// A Handler created here uses the main looper, so the dialog and request are deferred to a
		// later pass of that looper, after onCreate has returned when called from there.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				final ProgressDialog progressDialog = new ProgressDialog(SettingGoogleCalendar.this);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setMessage("Loading...");
				progressDialog.show();

				Map param = new HashMap();
				param.put("appuid", appUid);
				// ObjectRequest delivers a JSONObject, which is why the response is cast before
				// parsing.
				Request request = new ObjectRequest(Request.Method.POST, url, param,
						new Response.Listener() {
							@Override
							public void onResponse(Object response) {
								parseCalendarInfo((JSONObject) response);
							}

							public void parseCalendarInfo(JSONObject response){
								try {
									// getString throws if any of the seven keys is absent, so
									// every key is required; a missing one lands in the catch
									// block, which shows the data-error toast and leaves the
									// layouts as they were.
									String status = response.getString("status");
									String calendarId = response.getString("calendar_id");
									String calendarName = response.getString("calendar_name");
									String throughout = response.getString("throughout");
									String start = response.getString("start");
									String end = response.getString("end");
									String webAccount = response.getString("web_account");

									CalendarSettings settings = new CalendarSettings();
									settings.status = status;
									settings.calendarId = calendarId;
									settings.calendarName = calendarName;
									settings.throughout = throughout;
									settings.start = start;
									settings.end = end;
									settings.webAccount = webAccount;

									// The layout is filled before the progress dialog is
									// dismissed, so the user never sees an empty screen between
									// the two steps.
									applyCalendarInfo(settings);
									if (progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
								}catch (Exception e){
									e.printStackTrace();
									if (progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
									Context context = SettingGoogleCalendar.this;
									String message = "通信データエラー";
									Toast.makeText(context, message, Toast.LENGTH_LONG).show();
								}
							}
						},
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								Context context = SettingGoogleCalendar.this;
								String message = "通信エラー";
								Toast.makeText(context, message, Toast.LENGTH_LONG).show();
							}
						}
				);
				// Volley retries up to AppPrefs.retryCount times; with a backoff multiplier of 1.0
				// each retry's timeout is the previous one plus itself, for example t, then 2t,
				// then 4t.
				request.setRetryPolicy(
						new DefaultRetryPolicy(
								AppPrefs.timeoutMs,
								AppPrefs.retryCount,
								1.0F
						)
				);
				// requestQueue comes from the base activity and is restarted in onResume.
				requestQueue.add(request);
			}
		});
	}


	/**
	 * Invoked only from DisconnectConfirmDialog's positive button, after the user has confirmed.
	 */
	public void disconnectCalendar(){
		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("連携を解除中...");
		progressDialog.show();
		Log.d("dbg", "appuid=" + AppPrefs.getOrCreateUserId(context));
		requestParams = new HashMap();
		requestParams.put("appuid", AppPrefs.getOrCreateUserId(context));

		final String url = AppPrefs.getBaseUrl() + "/appapi_google_calendar/disconnect/";
		// ArrayRequest delivers a JSONArray whose first element is the result word.
		Request request = new ArrayRequest(Request.Method.POST, url, requestParams,
				new Response.Listener() {
					@Override
					public void onResponse(Object response) {
						handleDisconnectResult((JSONArray) response);
					}

					public void handleDisconnectResult(JSONArray response) {
						try{
							// "OK" in the first element means success; any other value shows the
							// failure dialog. An empty array makes getString(0) throw, which skips
							// the reload below and shows the data-error toast instead.
							if(response.getString(0).equals("OK")) {
								Bundle argBundle = new Bundle();
								ResultDialog resultDialog = new ResultDialog();
								argBundle.putString("message", "連携が解除されました");
								resultDialog.setArguments(argBundle);
								resultDialog.show(getFragmentManager(), "resultDialog");
							}else {
								Bundle argBundle = new Bundle();
								ErrorDialog errorDialog = new ErrorDialog();
								argBundle.putString("message", "連携の解除に失敗しました");
								errorDialog.setArguments(argBundle);
								errorDialog.show(getFragmentManager(), "errorDialog");
							}

							// Reloaded after both outcomes, so on success the screen switches to
							// the not-connected layout once the server reports the new status.
							loadCalendarInfo();
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						}catch(Exception e) {
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							Context context = SettingGoogleCalendar.this;
							String message = "通信データエラー";
							int duration = Toast.LENGTH_SHORT;
							Toast.makeText(context, message, duration).show();
						}

					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						Context context = SettingGoogleCalendar.this;
						String message = "通信エラー";
						Toast.makeText(context, message, Toast.LENGTH_LONG).show();
					}
				}
		);
		request.setRetryPolicy(
				new DefaultRetryPolicy(
						AppPrefs.timeoutMs,
						AppPrefs.retryCount,
						1.0F
				)
		);
		requestQueue.add(request);
	}

	/**
	 * Any status other than exactly "enabled" is treated as not connected; settings fields are
	 * compared with equals, so each must be non-null.
	 */
	public void applyCalendarInfo(CalendarSettings settings){
		if(settings.status.equals("enabled")) {
			// enabled
			connectedLayout.setVisibility(View.VISIBLE);
			notConnectedLayout.setVisibility(View.GONE);

			startTimeView.setText(settings.start);
			endTimeView.setText(settings.end);

			String calendarId = "カレンダーID:" + settings.calendarId;
			calendarIdView.setText(calendarId);
			String calendarName = "カレンダー名:" + settings.calendarName;
			calendarNameView.setText(calendarName);
			// A value of "1" checks the box and greys the times but, unlike setTimeFieldsLocked,
			// shows the server's start and end values rather than "00:00".
			if(settings.throughout.equals("1")){
				throughoutCheckBox.setChecked(true);
				startTimeView.setTextColor(Color.GRAY);
				endTimeView.setTextColor(Color.GRAY);
			}else{
				throughoutCheckBox.setChecked(false);
				startTimeView.setTextColor(Color.BLACK);
				endTimeView.setTextColor(Color.BLACK);
				startTimeView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						disableTemporarily(1000, v);
						TextView startTimeView = (TextView) v;
						FragmentManager fragmentManager = getFragmentManager();
						Bundle argBundle = new Bundle();
						argBundle.putString("start_or_end", "start");
						argBundle.putString("time", startTimeView.getText().toString());
						TimePickerFragment timePicker = new TimePickerFragment();
						timePicker.setArguments(argBundle);
						timePicker.show(fragmentManager, "timePicker");
					}
				});
				endTimeView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						disableTemporarily(1000, v);
						TextView endTimeView = (TextView) v;
						FragmentManager fragmentManager = getFragmentManager();
						Bundle argBundle = new Bundle();
						argBundle.putString("start_or_end", "end");
						argBundle.putString("time", endTimeView.getText().toString());
						TimePickerFragment timePicker = new TimePickerFragment();
						timePicker.setArguments(argBundle);
						timePicker.show(fragmentManager, "timePicker");
					}
				});
			}
		}else{
			// disabled
			connectedLayout.setVisibility(View.GONE);
			notConnectedLayout.setVisibility(View.VISIBLE);

			// The explain view lies inside the not-connected layout and is looked up afresh on
			// each call.
			TextView explainView = (TextView) findViewById(R.id.explain);
			// When app.count is 0, onCreate has already pointed syncButton at PremiumIndex, so
			// this branch only sets the text and leaves the button as configured.
			if(app.count == 0){
				String message = "Googleカレンダーの連携はプレミアムユーザー限定のサービスとなっております。"
						+ "\n「Googleカレンダーに連携」ボタンをタップするとプレミアムサービス申し込み画面に進みます。この機会に是非プレミアムサービスをご検討ください。";
				explainView.setText(message);
			}else {
				// A web account flag of "0" hides the sync button and shows the navigation to
				// SettingAccount and SettingEmail instead; any other value shows the sync button.
				if (settings.webAccount.equals("0")) {
					// ウェブアカウント未作成
					syncButton.setVisibility(View.GONE);
					noEmailLayout.setVisibility(View.VISIBLE);

					String message;
					message = "Googleカレンダー連携時、ベルアラートのウェブサイトにログインが必要となります。";
					message = message.concat("\n");
					message = message.concat("ウェブアカウントをお持ちの場合は「アカウント統合」を、ウェブアカウントをお持ちでない場合は「メールアドレス登録」よりウェブアカウントの作成をお願いします。\n");

					toUnifyButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							disableTemporarily(1000, v);
							Intent intent = new Intent(SettingGoogleCalendar.this, SettingAccount.class);
							startActivity(intent);
						}
					});

					toSetEmailButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							disableTemporarily(1000, v);
							Intent intent = new Intent(SettingGoogleCalendar.this, SettingEmail.class);
							// The extra is passed as the string "0", not as a boolean.
							intent.putExtra("autoClose", "0");
							startActivity(intent);
						}
					});

					explainView.setText(message);
				} else {
					syncButton.setVisibility(View.VISIBLE);
					noEmailLayout.setVisibility(View.GONE);
					// Restyles the sync button with the premium background and text colour for
					// this branch.
					syncButton.setBackgroundResource(R.drawable.button_premium);
					syncButton.setTextColor(getResources().getColor(R.color.baColorPremiumText));

					// Replaces the listener set in onCreate with the browser authorisation flow;
					// finish() closes this screen, so returning from the browser does not land
					// back here.
					syncButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							disableTemporarily(1000, v);
							Uri uri = Uri.parse(AppPrefs.getBaseUrl() + "/calendar_sync/google_auth/");
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
							finish();
						}
					});

					// Step-by-step instructions for the browser authorisation flow opened by the
					// sync button.
					String message = "";
					message = message.concat("ベルアラートのアカウントをGoogleアカウントにて承認することで連携が開始されます。\n\n");
					message = message.concat("１．「Googleカレンダーに連携」ボタンをタップするとブラウザが開き、ベルアラートのWebサイトに移動します。\n");
					message = message.concat("２．ベルアラートにログインしていない場合、ベルアラートのログイン画面が表示されるのでログインしてください。既にブラウザでベルアラートのサイトにログイン済みの場合は自動的に次のステップに進みます。\n");
					message = message.concat("(万が一、自動でGoogleのアカウント画面に進まない場合は、アプリに戻り１から再度実行してください。)\n");
					message = message.concat("３．Googleのログインまたはアカウント選択画面が表示されます。連携したいGoogleのアカウントにログインまたはアカウントを選択して次に進みます。\n");
					message = message.concat("４．Googleカレンダーがベルアラートからのアクセスを受け入れるための確認画面が表示されるのでアクセスを許可してください。\n");
					message = message.concat("５．連携が開始されるとベルアラートWebサイトのGoogle連携の設定画面が表示され、連携手続きは完了します。\n");

					explainView.setText(message);
				}
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

    /**
     * Every layout starts hidden and listeners are wired before loadCalendarInfo runs, so nothing
     * becomes visible until the server response picks a layout.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_google_calendar);
		context = SettingGoogleCalendar.this;

		Toolbar toolbar = findViewById(R.id.tool_bar);
		toolbar.setTitle("Googleカレンダー連携");
		setSupportActionBar(toolbar);
		setupDrawer();

		connectedLayout = findViewById(R.id.connected);
		notConnectedLayout = findViewById(R.id.not_connected);
		noEmailLayout = findViewById(R.id.noEmailNaviLayout);
		// Hidden until applyCalendarInfo makes one of them visible.
		connectedLayout.setVisibility(View.GONE);
		notConnectedLayout.setVisibility(View.GONE);
		noEmailLayout.setVisibility(View.GONE);

		toUnifyButton = (Button) findViewById(R.id.toUnify);
		toSetEmailButton = (Button) findViewById(R.id.toSetEmail);
		throughoutCheckBox = (CheckBox) findViewById(R.id.throughout);
		calendarSettingLinkView = (TextView) findViewById(R.id.calendarSettingLink);
		calendarNameView = (TextView) findViewById(R.id.calendarName);
		calendarIdView = (TextView) findViewById(R.id.calendarId);
		// By the time a CheckBox click listener runs, isChecked already holds the new state, so
		// checking locks the times and unchecking unlocks them.
		throughoutCheckBox.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				disableTemporarily(1000, v);
				CheckBox throughoutCheckBox = (CheckBox) v;
				setTimeFieldsLocked(throughoutCheckBox.isChecked());
			}
		});
		saveButton = (Button) findViewById(R.id.saveButton);
		// Sends throughout as "1" or "0" plus the displayed start and end text; while locked these
		// are "00:00". The first element of the reply is "OK" on success, and any other value is
		// itself shown as the error message.
		saveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                disableTemporarily(1000, v);
				final ProgressDialog progressDialog = new ProgressDialog(context);
				progressDialog.setMessage("保存中...");
				progressDialog.show();
				Log.d("dbg", "appuid=" + AppPrefs.getOrCreateUserId(context));
				requestParams = new HashMap();
				requestParams.put("appuid", AppPrefs.getOrCreateUserId(context));
				if(throughoutCheckBox.isChecked()){
					requestParams.put("throughout", "1");
				}else{
					requestParams.put("throughout", "0");
				}
				requestParams.put("start", startTimeView.getText().toString());
				requestParams.put("end", endTimeView.getText().toString());

				final String url = AppPrefs.getBaseUrl() + "/appapi_google_calendar/save/";
				Request request = new ArrayRequest(Request.Method.POST, url, requestParams,
						new Response.Listener() {
							@Override
							public void onResponse(Object response) {
								handleSaveResult((JSONArray) response);
							}

							public void handleSaveResult(JSONArray response) {
								try{
									if(response.getString(0).equals("OK")){
										Bundle argBundle = new Bundle();
										ResultDialog resultDialog = new ResultDialog();
										String text = "保存完了";
										argBundle.putString("message", text);
										resultDialog.setArguments(argBundle);
										resultDialog.show(getFragmentManager(), "resultDialog");
									}else{
										Bundle argBundle = new Bundle();
										ErrorDialog errorDialog = new ErrorDialog();
										// The server's own first element is displayed verbatim as
										// the error text.
										argBundle.putString("message", response.getString(0));
										errorDialog.setArguments(argBundle);
										errorDialog.show(getFragmentManager(), "errorDialog");
									}
									if (progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
								}catch (Exception e){
									if (progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
									Context context = SettingGoogleCalendar.this;
									String message = "通信データエラー";
									int duration = Toast.LENGTH_SHORT;
									Toast.makeText(context, message, duration).show();
								}
							}
						},
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								Context context = SettingGoogleCalendar.this;
								String message = "通信エラー";
								Toast.makeText(context, message, Toast.LENGTH_LONG).show();
							}
						}
				);
				request.setRetryPolicy(
						new DefaultRetryPolicy(
								AppPrefs.timeoutMs,
								AppPrefs.retryCount,
								1.0F
						)
				);
				requestQueue.add(request);
			}
		});
		disconnectButton = (Button) findViewById(R.id.disconnectButton);
		// The click only opens the confirmation dialog; the request itself is sent from
		// disconnectCalendar.
		disconnectButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                disableTemporarily(1000, v);
				FragmentManager fragmentManager = getFragmentManager();
				DisconnectConfirmDialog disconnectConfirmDialog = new DisconnectConfirmDialog();
				disconnectConfirmDialog.show(fragmentManager, "disconnectConfirmDialog");
			}
		});
		syncButton = (Button) findViewById(R.id.syncButton);
		// app.count of 0 labels the button with a second premium-only line and opens PremiumIndex;
		// otherwise it opens the web authorisation page. applyCalendarInfo may later replace this
		// listener.
		if(app.count == 0){
			// プレミアム申し込み画面へ誘導
			String message = "Googleカレンダーに連携";
			message = message.concat("\n");
			message = message.concat("(プレミアムユーザー限定)");
			syncButton.setText(message);
			syncButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					disableTemporarily(1000, v);
					Intent intent = new Intent(SettingGoogleCalendar.this, PremiumIndex.class);
					startActivity(intent);
				}
			});
		}else {
			syncButton.setText("Googleカレンダーに連携");
			syncButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					disableTemporarily(1000, v);
					Uri uri = Uri.parse(AppPrefs.getBaseUrl() + "/calendar_sync/google_auth/");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
					finish();
				}
			});
		}

		// Opens the Google Calendar settings web page in a browser.
		calendarSettingLinkView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                disableTemporarily(1000, v);
				Uri uri = Uri.parse("https://calendar.google.com/calendar/r/settings");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		// Assigned after the listeners that use them are created, which works because those
		// listeners read the fields only when clicked; they must be set before loadCalendarInfo
		// fills them.
		startTimeView = findViewById(R.id.startTime);
		endTimeView = findViewById(R.id.endTime);

		loadCalendarInfo();
		updateBannerHeight();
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

    /**
     * Reloading here refreshes the status after returning from the account, email or premium
     * screens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        analytics.setCurrentScreen(this, "Googleカレンダー連携", null);
		loadCalendarInfo();
		requestQueue.start();
    }

	/**
	 * The positive button casts the host activity to SettingGoogleCalendar, so this dialog must
	 * only be shown from this activity; the negative button does nothing beyond the default
	 * dismissal.
	 */
	public static class DisconnectConfirmDialog extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage("Googleカレンダーとの連携を解除します。")
					.setPositiveButton("連携を解除する", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							((SettingGoogleCalendar)getActivity()).disconnectCalendar();
						}
					})
					.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {

						}
					});
			return builder.create();
		}
	}

	/**
	 * Expects arguments "time" as "H:M" digits and "start_or_end"; text without a colon or with
	 * non-numeric parts makes onCreateDialog throw. The dialog uses 24-hour mode.
	 */
	public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
		private String timeKind;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Bundle argBundle = getArguments();
			String time = argBundle.getString("time");
			String[] startTimeArray = time.split(":");
			// Stored in a field because onTimeSet needs it later; any value other than "start"
			// writes to the end field.
			timeKind = argBundle.getString("start_or_end");
			int hour = Integer.parseInt(startTimeArray[0]);
			int minute = Integer.parseInt(startTimeArray[1]);
			return new TimePickerDialog(getActivity(), this, hour, minute, true);
		}

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			SettingGoogleCalendar activity = (SettingGoogleCalendar) getActivity();
			// 2桁にゼロ埋め
			String hour = "0" + String.valueOf(hourOfDay);
			String min = "0" + String.valueOf(minute);
			if (timeKind.equals("start")) {
				activity.startTimeView.setText(hour.substring(hour.length() - 2, hour.length()) + ":" + min.substring(min.length() - 2, min.length()));
			} else {
				activity.endTimeView.setText(hour.substring(hour.length() - 2, hour.length()) + ":" + min.substring(min.length() - 2, min.length()));
			}
		}
	}
	/**
	 * Shows the "message" argument with an OK button that only dismisses; arguments must be set
	 * before show, or getArguments returns null and building the dialog fails.
	 */
	public static class ErrorDialog extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Bundle argBundle = getArguments();

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(argBundle.getString("message"))
					.setNegativeButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {

						}
					});
			return builder.create();
		}
	}
	/**
	 * Same shape as ErrorDialog; used for success messages after save and disconnect.
	 */
	public static class ResultDialog extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Bundle argBundle = getArguments();

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(argBundle.getString("message"))
					.setNegativeButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {

						}
					});
			return builder.create();
		}
	}
}
