/*
 * Shows one saved alert fetched from the server and lets the user rename it, change its exclusion
 * filters or delete it, sending each change back as a POST with a string parameter map through the
 * inherited Volley requestQueue. onCreate loads the record into alertData, then showAlert fills
 * the views from it. The update and delete requests read alertData.id, so they depend on that load
 * having finished. Filter edits from ExcludeDialogFragment arrive through saveSetting into the
 * staging copy excludeSettings, and only onConfirm commits them into alertData.exclude and uploads
 * them. A successful rename or delete opens ResultDialog, and how that dialog is closed decides
 * whether a reload result is returned and the activity finished.
 */
package com.cytavo.bellalert;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import app.ui.AlertData;
import app.ui.AppPrefs;
import app.ui.ArrayRequest;
import app.ui.ObjectRequest;
import model.ExcludeFilter;

/**
 * Implements both ExcludeDialogFragment callbacks, so the filter dialog can write single values
 * into this activity's staging copy (saveSetting) and then ask it to commit and upload them
 * (onConfirm).
 */
public class SettingAlertEdit extends BaseDrawerActivity implements ExcludeDialogFragment.ExcludeSettingListener,ExcludeDialogFragment.ExcludeConfirmListener {
    private Context context;
    private ScrollView scrollView2;
    private LinearLayout offLayout,premiumOffLayout;
    private EditText nameInput;
    private TextView serverErrorText,conditionsText,alertToText;
    private Button alertTimeButton,noticeToButton;
    /**
     * Record loaded in onCreate. It holds the committed state, and its id is the key that every
     * update and delete request sends.
     */
    private AlertData alertData;
    /**
     * Working copy of the exclusion filter that saveSetting changes. It is cloned again from
     * alertData.exclude each time the filter dialog opens, so edits that are never confirmed do
     * not reach alertData.
     */
    private ExcludeFilter excludeSettings;

    //確認ダイアログ
    public static class DeleteConfirmDialog extends DialogFragment{
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("このアラート登録を削除します。\n関連する通知も全て削除されます。")
                    .setPositiveButton(
                            "削除", new DialogInterface.OnClickListener() {
                                // Casts the host to SettingAlertEdit and starts the server delete,
                                // so this dialog must be shown from that activity for the cast to
                                // work.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //idを削除サーバーにおくる
                                    ((SettingAlertEdit)getActivity()).deleteAlert();
                                }})
                    .setNegativeButton(
                            "キャンセル", new DialogInterface.OnClickListener() {
                                // Cancelling needs no work here because pressing an AlertDialog
                                // button already closes it.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // User cancelled the dialog
                                }});
            // Create the AlertDialog object and return it
            return builder.create();
        }

    }

    //読み仮名不正入力エラー
    public static class KanaErrorDialog extends DialogFragment{
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            // Expects a "message" string argument set by the caller before show(); without
            // arguments getArguments() returns null and this line throws.
            builder.setMessage(getArguments().getString("message"))
                    .setNegativeButton(
                            "OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //do nothing
                                }});
            return builder.create();
        }
    }

    //処理結果ダイアログ
    public static class ResultDialog extends DialogFragment {
        @Override
        public void onCancel(@NonNull DialogInterface dialog) {
            // A back press or an outside tap cancels the dialog. Either way the caller gets
            // RESULT_OK with reload set to "true", with no deletedSearchIndex extra, and this
            // activity closes.
            Intent intent = new Intent();
            intent.putExtra("reload","true");
            Objects.requireNonNull(getActivity()).setResult(RESULT_OK, intent);
            getActivity().finish();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The message also selects the result path: the OK button below finishes the activity
            // only when it equals the deletion-complete text.
            final String message = getArguments().getString("message");
            builder.setMessage(message)
                    .setNegativeButton(
                            "OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // Read from the host activity's alertData at click time; after
                                    // a delete this is the searchIndex that was loaded in
                                    // onCreate.
                                    String deletedSearchIndex = ((SettingAlertEdit)getActivity()).alertData.searchIndex;
                                    Intent intent = new Intent();
                                    intent.putExtra("reload","true");
                                    // Only the deletion result returns the index and finishes the
                                    // activity; for the update text the dialog just closes and the
                                    // user stays on this screen.
                                    if(message.equals("削除完了")){
                                        intent.putExtra("deletedSearchIndex",deletedSearchIndex);
                                        getActivity().setResult(RESULT_OK, intent);
                                        getActivity().finish();
                                    }else{
                                        intent.putExtra("deletedSearchIndex","");
                                    }
                                }});
            return builder.create();
        }
    }

    //アラート情報表示処理、及び各種ボタン表示文字列、遷移先設定
    public void showAlert(){
        //エラーがセットされていれば表示してそれ以外を非表示
        if(alertData.errorMessage.equals("")){
            // No server error, so the form is filled; alertToText is hidden here and shown again
            // below only when email is not "0".
            alertToText.setVisibility(View.GONE);
        }else{
            // A non-empty error replaces the whole form: the scroll view is hidden, the message is
            // shown, and nothing else is filled in.
            scrollView2.setVisibility(View.GONE);
            serverErrorText.setText(alertData.errorMessage);
            serverErrorText.setVisibility(View.VISIBLE);
            return;
        }

        // Both buttons are shown once data is present; noticeToButton can be hidden again by the
        // email check below.
        alertTimeButton.setVisibility(View.VISIBLE);
        noticeToButton.setVisibility(View.VISIBLE);

        //off
        if(alertData.off.equals("1")){
            offLayout.setVisibility(View.VISIBLE);
        }else{
            offLayout.setVisibility(View.GONE);
        }

        //Premium
        if(alertData.masterId.equals("") && alertData.premiumReg.equals("1") && app.count == 0){
            premiumOffLayout.setVisibility(View.VISIBLE);
            if (premiumOffLayout != null) {
                premiumOffLayout.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View view) {
                        Intent intent = new Intent(SettingAlertEdit.this,SettingPremium.class);
                        startActivity(intent);
                    }
                });
            }
        }else{
            premiumOffLayout.setVisibility(View.GONE);
        }

        //登録名
        nameInput.setText(alertData.name);

        //登録条件
        conditionsText.setText(alertData.conditions);

        // email "0" hides both the recipient text and its button; any other value shows them.
        if(alertData.email.equals("0")){
            alertToText.setVisibility(View.GONE);
            noticeToButton.setVisibility(View.GONE);
        }else{
            alertToText.setVisibility(View.VISIBLE);
            noticeToButton.setVisibility(View.VISIBLE);
        }
    }

    //アラート削除サーバー処理
    public void deleteAlert(){
        // The progress dialog is dismissed in all three outcomes below: a parsed response, a parse
        // failure and a network error.
        final ProgressDialog deleteDialog = new ProgressDialog(context);
        deleteDialog.setMessage("削除中...");
        deleteDialog.show();

        // URLとパラメータを指定してPOSTリクエストを送信
        Map<String, String> params = new HashMap<>();
        params.put("id", alertData.id);
        // The per-device user id from AppPrefs goes with the alert id in every request this
        // activity sends.
        params.put("appuid", AppPrefs.getOrCreateUserId(context));

        String url = AppPrefs.getBaseUrl() + "/appapi_reminder430/del/";
        ArrayRequest request = new ArrayRequest(
                Request.Method.POST,
                url,
                params,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray result) {
                        try{
                            // The reply is a JSON array whose first element is the status. An
                            // empty array makes getString throw, which lands in the catch and
                            // shows the data-error toast.
                            String serverMessage = result.getString(0);
                            Bundle bundle = new Bundle();

                            Log.d("dbg", "RESPONSE=" + serverMessage);

                            // Only "OK" opens the completion dialog; any other status just closes
                            // the progress dialog and leaves the screen as it was.
                            if(serverMessage.equals("OK")){
                                ResultDialog dialog = new ResultDialog();
                                bundle.putString("message","削除完了");
                                dialog.setArguments(bundle);
                                dialog.show(getSupportFragmentManager(), "resultDialog");
                            }

                            if (deleteDialog != null){
                                if (deleteDialog.isShowing()) {
                                    deleteDialog.dismiss();
                                }
                            }
                        }catch(Exception e){
                            if (deleteDialog != null){
                                if (deleteDialog.isShowing()) {
                                    deleteDialog.dismiss();
                                }
                            }
                            Toast.makeText(context, "通信データエラー", Toast.LENGTH_LONG).show();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // エラー時の処理
                        if (deleteDialog != null){
                            if (deleteDialog.isShowing()) {
                                deleteDialog.dismiss();
                            }
                        }
                        // A network failure, or a timeout after the retries, leaves this screen
                        // unchanged apart from the toast.
                        Toast.makeText(context, "通信エラー", Toast.LENGTH_LONG).show();
                    }
                }
        );
        // Volley retry policy: timeoutMs per attempt, retryCount retries, and a backoff multiplier
        // of 1.0, so the timeout does not grow between attempts. Every request in this activity
        // uses the same policy.
        request.setRetryPolicy(new DefaultRetryPolicy(AppPrefs.timeoutMs, AppPrefs.retryCount, 1.0f));
        // The call returns at once; Volley later delivers the listener callbacks on the main
        // thread.
        requestQueue.add(request);
    }

    //除外・ダイアログ確定（OK）、サーバーデータ保存
    @Override
    public void onConfirm() {
        Log.d("dbg", "appuid=" + AppPrefs.getOrCreateUserId(context));

        //excludeSettingsからalertDataに転記
        try {
            // Commits the staged dialog edits by replacing alertData.exclude with a copy of
            // excludeSettings, so later saveSetting calls on the staging object do not change the
            // committed filter. If cloning is unsupported, only a log line is written and
            // alertData keeps its previous filter, which is then what gets uploaded.
            alertData.exclude = excludeSettings.clone();
        }catch(CloneNotSupportedException e){
            Log.d("dbg",Objects.requireNonNull(e.getMessage()));
        }

        //設定変更反映・server側保存更新処理
        Map<String, String> params = new HashMap<>();
        params.put("id", alertData.id);
        params.put("appuid", AppPrefs.getOrCreateUserId(context));
        //除外フィルター
        params.put("set",alertData.exclude.set);
        params.put("calendar",alertData.exclude.calendar);
        params.put("official",alertData.exclude.official);
        params.put("guide",alertData.exclude.guide);
        params.put("funbook",alertData.exclude.funbook);
        params.put("bunko",alertData.exclude.bunko);
        params.put("comic",alertData.exclude.comic);
        params.put("tokuso",alertData.exclude.tokuso);
        params.put("gentei",alertData.exclude.gentei);
        params.put("dokon",alertData.exclude.dokon);
        params.put("gaiden",alertData.exclude.gaiden);
        params.put("box",alertData.exclude.box);
        params.put("anthology",alertData.exclude.anthology);
        params.put("shinso",alertData.exclude.shinso);
        params.put("kmuryo",alertData.exclude.kmuryo);
        params.put("part",alertData.exclude.part);

        //除外キーワード
        if(alertData.exclude.excludeWord != null)
            params.put("exclude_word",alertData.exclude.excludeWord);
        else
            params.put("exclude_word","");

        //対象キーワード
        if(alertData.exclude.includeWord != null)
            params.put("include_word",alertData.exclude.includeWord);
        else
            params.put("include_word","");

        //取消済を含む
        if(alertData.exclude.irrevocable != null)
            params.put("irrevocable",alertData.exclude.irrevocable);
        else
            params.put("irrevocable","0");

        String url = AppPrefs.getBaseUrl() + "/appapi_reminder430/update_exclude/";
        ArrayRequest request = new ArrayRequest(
                Request.Method.POST,
                url,
                params,
                new Response.Listener<JSONArray>() {
                    // The success reply is ignored, because alertData was already updated before
                    // sending and no screen refresh follows.
                    @Override
                    public void onResponse(JSONArray result) {

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // エラー時の処理
                        Log.d("dbg", String.valueOf(error.getMessage()));
                        // Failure is reported only by a log line and a toast.
                        Toast.makeText(context, "通信エラー", Toast.LENGTH_LONG).show();
                    }
                }
        );
        request.setRetryPolicy(new DefaultRetryPolicy(AppPrefs.timeoutMs, AppPrefs.retryCount, 1.0f));
        requestQueue.add(request);
    }

    //除外・詳細設定保存（除外詳細画面）
    @Override
    public void saveSetting(String key,String value) {
        // Copies one key/value pair from the filter dialog into the matching excludeSettings
        // field; the keys use the same names as the request parameters. The ifs are independent,
        // so each key is tested against every name, and a key that matches none changes nothing.
        if(key.equals("set")) this.excludeSettings.set = value;
        if(key.equals("calendar")) this.excludeSettings.calendar = value;
        if(key.equals("guide")) this.excludeSettings.guide = value;
        if(key.equals("official")) this.excludeSettings.official = value;
        if(key.equals("funbook")) this.excludeSettings.funbook = value;
        if(key.equals("tokuso")) this.excludeSettings.tokuso = value;
        if(key.equals("gentei")) this.excludeSettings.gentei = value;
        if(key.equals("dokon")) this.excludeSettings.dokon = value;
        if(key.equals("gaiden")) this.excludeSettings.gaiden = value;
        if(key.equals("box")) this.excludeSettings.box = value;
        if(key.equals("anthology")) this.excludeSettings.anthology = value;
        if(key.equals("shinso")) this.excludeSettings.shinso = value;
        if(key.equals("kmuryo")) this.excludeSettings.kmuryo = value;
        if(key.equals("part")) this.excludeSettings.part = value;
        if(key.equals("exclude_word")) this.excludeSettings.excludeWord = value;
        if(key.equals("include_word")) this.excludeSettings.includeWord = value;
        if(key.equals("irrevocable")) this.excludeSettings.irrevocable = value;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Delegates entirely to the base drawer activity.
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Lets the base class build the menu, then returns true so the menu is shown whatever
        // super returned.
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Menu handling, including any drawer toggle, is left to the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Reports this screen to analytics each time the activity comes to the foreground,
        // including returns from SettingDefault or SettingPremium.
        analytics.setCurrentScreen(this,"アラート修正",null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_alert_edit);
        // Kept for the request listeners, progress dialogs and toasts created later in this
        // activity.
        context = this;
        // Id of the alert to show; the launching intent must carry "alert_id", and the value is
        // sent unchanged as the request's id.
        final String alertId = getIntent().getStringExtra("alert_id");
        Toolbar toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle("アラート修正");
        setSupportActionBar(toolbar);
        setupDrawer();

        nameInput = (EditText) findViewById(R.id.name_input);
        // EditTextのフォーカスが外れた時の処理
        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // フォーカスがあたったか決定する
                if (!hasFocus) {
                    // キーボードを閉じる
                    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    // Closes the soft keyboard when the name field loses focus; HIDE_NOT_ALWAYS
                    // leaves it open only if it was forced open.
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });

        /**********************アラートデータ読み込み（サーバーアクセス）**************************/
        // URLとパラメータを指定してPOSTリクエストを送信
        Map<String, String> params = new HashMap<>();
        params.put("appuid", AppPrefs.getOrCreateUserId(context));
        params.put("id", alertId);

        final String url = AppPrefs.getBaseUrl() + "/appapi_reminder430/get_reminder/";
        final ProgressDialog loadDialog = new ProgressDialog(context);
        loadDialog.setMessage("Loading...");
        loadDialog.show();

        // alertData初期化
        alertData = new AlertData();

        // Posting to a Handler on the main looper delays the request until onCreate returns. That
        // way the view fields looked up below are assigned before any response can call showAlert.
        // alertData is created before this, so the listener always has an object to fill.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                ObjectRequest request = new ObjectRequest(
                        Request.Method.POST,
                        url,
                        params,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject result) {
                                try{
                                    // Required key: if the server leaves it out, getString throws
                                    // and the catch shows the data-error toast without filling the
                                    // form.
                                    final String errorMessage = result.getString("error_message");

                                    // An error reply stores only the message; the other fields
                                    // keep AlertData's defaults, and showAlert switches to the
                                    // error view.
                                    if(!errorMessage.equals("")){
                                        alertData.errorMessage = errorMessage;
                                    }else{
                                        final String id = result.getString("id");
                                        String name = result.getString("name");
                                        String title = result.getString("title");
                                        String conditions = result.getString("conditions");
                                        String alertTime = result.getString("alert_time");
                                        String alertOnopen = result.getString("alert_onopen");
                                        String alertTo = result.getString("alert_to");
                                        String off = result.getString("off");
                                        String email = result.getString("email");
                                        String onopenEnable = result.getString("onopen_enable");
                                        String excludeWord = result.getString("exclude_word");
                                        String includeWord = result.getString("include_word");
                                        String irrevocable = result.getString("irrevocable");
                                        String searchIndex = result.getString("search_index");
                                        String masterId = result.getString("master_id");
                                        String premiumReg = result.getString("premium_reg");
                                        ExcludeFilter excludeFilter = new ExcludeFilter();
                                        // Every top-level key read here is required, while the
                                        // flags inside "exclude" are copied only when present, so
                                        // a missing flag keeps ExcludeFilter's default.
                                        JSONObject jsonExclude = result.getJSONObject("exclude");

                                        //除外フィルタデータ
                                        if(jsonExclude.has("set")) excludeFilter.set = jsonExclude.getString("set");
                                        if(jsonExclude.has("calendar")) excludeFilter.calendar = jsonExclude.getString("calendar");
                                        if (jsonExclude.has("official")) excludeFilter.official = jsonExclude.getString("official");
                                        if (jsonExclude.has("guide")) excludeFilter.guide = jsonExclude.getString("guide");
                                        if (jsonExclude.has("funbook")) excludeFilter.funbook = jsonExclude.getString("funbook");
                                        if (jsonExclude.has("bunko")) excludeFilter.bunko = jsonExclude.getString("bunko");
                                        if (jsonExclude.has("comic")) excludeFilter.comic = jsonExclude.getString("comic");
                                        if (jsonExclude.has("gentei")) excludeFilter.gentei = jsonExclude.getString("gentei");
                                        if (jsonExclude.has("tokuso")) excludeFilter.tokuso = jsonExclude.getString("tokuso");
                                        if (jsonExclude.has("dokon")) excludeFilter.dokon = jsonExclude.getString("dokon");
                                        if (jsonExclude.has("gaiden")) excludeFilter.gaiden = jsonExclude.getString("gaiden");
                                        if (jsonExclude.has("box")) excludeFilter.box = jsonExclude.getString("box");
                                        if (jsonExclude.has("anthology")) excludeFilter.anthology = jsonExclude.getString("anthology");
                                        if (jsonExclude.has("shinso")) excludeFilter.shinso = jsonExclude.getString("shinso");
                                        if (jsonExclude.has("kmuryo")) excludeFilter.kmuryo = jsonExclude.getString("kmuryo");
                                        if (jsonExclude.has("part")) excludeFilter.part = jsonExclude.getString("part");
                                        // The word fields and irrevocable come from the top level
                                        // of the reply, not from "exclude", but are kept on the
                                        // filter object so the filter dialog and onConfirm handle
                                        // them together.
                                        excludeFilter.excludeWord = excludeWord;
                                        excludeFilter.includeWord = includeWord;
                                        excludeFilter.irrevocable = irrevocable;

                                        // Fields are assigned only after every read above
                                        // succeeded, so a reply that fails partway never leaves
                                        // alertData partly filled.
                                        alertData.id = id;
                                        alertData.name = name;
                                        alertData.title = title;
                                        alertData.conditions = conditions;
                                        alertData.exclude = excludeFilter;
                                        alertData.alertTime = alertTime;
                                        alertData.alertOnopen = alertOnopen;
                                        alertData.alertTo = alertTo;
                                        alertData.off = off;
                                        alertData.email = email;
                                        alertData.onopenEnable = onopenEnable;
                                        alertData.searchIndex = searchIndex;
                                        alertData.masterId = masterId;
                                        alertData.premiumReg = premiumReg;

                                    }
                                    //退避用データ
                                    excludeSettings = alertData.exclude.clone();

                                    //アラート情報表示
                                    showAlert();

                                    // By this point excludeSettings has been cloned from the
                                    // loaded filter, which gives saveSetting a target before the
                                    // filter dialog is first opened. showAlert has also filled the
                                    // views before the progress dialog closes; a failure anywhere
                                    // above, including the clone, skips to the catch.
                                    if (loadDialog != null){
                                        if (loadDialog.isShowing()) {
                                            loadDialog.dismiss();
                                        }
                                    }
                                }catch(Exception e) {
                                    if (loadDialog != null){
                                        if (loadDialog.isShowing()) {
                                            loadDialog.dismiss();
                                        }
                                    }
                                    e.printStackTrace();
                                    Toast.makeText(context, "通信データエラー", Toast.LENGTH_LONG).show();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // エラー時の処理
                                if (loadDialog != null){
                                    if (loadDialog.isShowing()) {
                                        loadDialog.dismiss();
                                    }
                                }
                                // After a network failure showAlert never runs, so the form keeps
                                // its starting visibility and alertData stays unfilled.
                                Toast.makeText(context, "通信エラー", Toast.LENGTH_LONG).show();
                            }
                        }
                );

                // Same fixed-timeout retry policy as the update and delete requests.
                request.setRetryPolicy(new DefaultRetryPolicy(AppPrefs.timeoutMs, AppPrefs.retryCount, 1.0f));
                requestQueue.add(request);
            }
        });

        scrollView2 = (ScrollView)findViewById(R.id.ScrollView01);
        serverErrorText = (TextView)findViewById(R.id.serverErrorMessage);

        offLayout = (LinearLayout) findViewById(R.id.offLayout);
        // INVISIBLE rather than GONE keeps the space reserved until showAlert picks VISIBLE or
        // GONE from the loaded data.
        offLayout.setVisibility(View.INVISIBLE);

        premiumOffLayout = (LinearLayout) findViewById(R.id.premiumOffLayout);
        premiumOffLayout.setVisibility(View.INVISIBLE);

        conditionsText = (TextView)findViewById(R.id.conditions);
        alertTimeButton = (Button)findViewById(R.id.alert_time_button);
        noticeToButton = (Button)findViewById(R.id.notice_to_button);
        alertToText = (TextView)findViewById(R.id.alert_to);

        //除外設定ボタン
        LinearLayout excludeLayout = (LinearLayout) findViewById(R.id.excludeLayout);
        if (excludeLayout != null) {
            excludeLayout.setOnClickListener(new View.OnClickListener(){
                public void onClick(View view) {
                    //除外オプションダイアログ
                    try {
                        // Each time the dialog opens, the staging copy restarts from the committed
                        // filter, which discards edits from a dialog that was closed without
                        // confirming.
                        excludeSettings = alertData.exclude.clone();
                    } catch (CloneNotSupportedException e) {
                        Log.d("dbg",Objects.requireNonNull(e.getMessage()));
                    }
                    // The dialog receives the committed filter together with app.count, masterId
                    // and title; the empty second argument is passed unchanged.
                    ExcludeDialogFragment fragment = ExcludeDialogFragment.newInstance(alertData.exclude,"", app.count, alertData.masterId, alertData.title);
                    fragment.show(getSupportFragmentManager(), "excludeDialog");
                }
            });
        }

        //通知先ボタン
        noticeToButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                // The recipient button and the timing button both open the same SettingDefault
                // screen.
                Intent intent = new Intent(SettingAlertEdit.this,SettingDefault.class);
                startActivity(intent);
            }
        });

        //通知時間ボタン
        alertTimeButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                Intent intent = new Intent(SettingAlertEdit.this,SettingDefault.class);
                startActivity(intent);
            }
        });

        //修正ボタン
        Button editButton = (Button) findViewById(R.id.editButton);
        if (editButton != null) {
            editButton.setOnClickListener(new View.OnClickListener(){
                public void onClick(View view) {
                    // The progress dialog is closed on every path below: first thing in the
                    // success listener, in its catch, and in the error listener.
                    final ProgressDialog updateDialog = new ProgressDialog(context);
                    updateDialog.setMessage("更新中...");
                    updateDialog.show();

                    Log.d("dbg", "appuid=" + AppPrefs.getOrCreateUserId(context));

                    //サーバーに修正データ送信
                    // URLとパラメータを指定
                    Map<String, String> params = new HashMap<>();
                    params.put("id", alertData.id);
                    params.put("appuid", AppPrefs.getOrCreateUserId(context));
                    // The name is sent exactly as typed; the server checks it and answers "KANA"
                    // when it refuses it.
                    params.put("name",nameInput.getText().toString());

                    //アラート名とユーザ入力文字列（読み仮名）が異なる場合、かな入力したものとフラグセットする
                    if(alertData.name == null){

                        // With no stored name, the flag only records whether anything was typed:
                        // empty input gives "0" and any text gives "1".
                        if(nameInput.getText().toString().equals("")){
                            params.put("name_user_input","0");
                        }else{
                            params.put("name_user_input","1");
                        }

                    }else{

                        // Otherwise the input, converted by BaseActivity.toHiragana, is compared
                        // with the stored name. For a stored "さくら", input that converts to "さくら"
                        // gives "0", and anything else gives "1".
                        if(BaseActivity.toHiragana(nameInput.getText().toString()).equals(alertData.name)){
                            params.put("name_user_input","0");
                        }else{
                            params.put("name_user_input","1");
                        }
                    }


                    String url = AppPrefs.getBaseUrl() + "/appapi_reminder430/update_name/";

                    ArrayRequest request = new ArrayRequest(
                            Request.Method.POST,
                            url,
                            params,
                            new Response.Listener<JSONArray>() {
                                @Override
                                public void onResponse(JSONArray result) {
                                    try{
                                        updateDialog.dismiss();

                                        // The first array element is the status; an empty array
                                        // throws and ends in the data-error toast.
                                        String serverMessage = result.getString(0);

                                        Bundle bundle = new Bundle();
                                        // "OK" and "KANA" are the only replies handled; any other
                                        // status just closes the progress dialog. "KANA" shows
                                        // KanaErrorDialog under the same tag, which leaves the
                                        // user on this screen to correct the name.
                                        if(serverMessage.equals("OK")){
                                            ResultDialog dialog = new ResultDialog();
                                            bundle.putString("message","更新完了");
                                            dialog.setArguments(bundle);
                                            dialog.show(getSupportFragmentManager(), "resultDialog");
                                        }
                                        if(serverMessage.equals("KANA")){
                                            KanaErrorDialog dialog = new KanaErrorDialog();
                                            bundle.putString("message","読み仮名は、ひらがな、カタカナ以外は入力できません。");
                                            dialog.setArguments(bundle);
                                            dialog.show(getSupportFragmentManager(), "resultDialog");
                                        }

                                    }catch(Exception e){
                                        Toast.makeText(context, "通信データエラー", Toast.LENGTH_LONG).show();
                                        updateDialog.dismiss();
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // エラー時の処理
                                    Toast.makeText(context, "通信エラー", Toast.LENGTH_LONG).show();
                                    updateDialog.dismiss();
                                }
                            }
                    );
                    request.setRetryPolicy(new DefaultRetryPolicy(AppPrefs.timeoutMs, AppPrefs.retryCount, 1.0f));
                    requestQueue.add(request);
                }
            });}
        //削除ボタン
        Button deleteButton = (Button) findViewById(R.id.deleteButton);
        if (deleteButton != null) {
            deleteButton.setOnClickListener(new View.OnClickListener(){
                public void onClick(View view) {
                    DeleteConfirmDialog dialog = new DeleteConfirmDialog();
                    // Deletion starts only from the confirm dialog's positive button, which calls
                    // deleteAlert.
                    dialog.show(getSupportFragmentManager(), "deleteConfirmDialog");
                }
            });
        }

        //バナー高さ調整
        updateBannerHeight();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Delegates to the base class; no extra setup happens after creation.
        super.onPostCreate(savedInstanceState);
    }

}
