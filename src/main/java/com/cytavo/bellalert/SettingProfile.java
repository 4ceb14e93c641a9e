/*
 * Edits the user's nickname, birth year and gender. onCreate posts a UserLoader request for the
 * app user id, and onUserLoaded fills the form when the result arrives. Saving POSTs the form and
 * the user id to the profile update endpoint and reads the status from the first element of the
 * returned JSON array. On "OK", ProfileSaveDialog hands the saved values back to the caller and
 * finishes the activity. Any other value is shown in ProfileErrorDialog and the screen stays open.
 * formParams is shared by the click handler and its response listener, so the save dialog gets the
 * values that were sent.
 */
package com.cytavo.bellalert;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.ui.AppPrefs;
import app.ui.ArrayRequest;
import model.AlertResult;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class SettingProfile extends BaseDrawerActivity implements UserLoader.UserLoadListener{
    /**
     * Holds this activity so the anonymous listeners below can pass it wherever a Context is
     * needed.
     */
    private Context context;

    private EditText nicknameField;
    private EditText birthYearField;

    private RadioGroup genderGroup;
    private RadioButton maleButton;
    private RadioButton femaleButton;

    /**
     * Rebuilt on each save tap; the response handler reads gender, birth year and nickname back
     * from it to fill the save dialog's arguments.
     */
    private Map formParams;


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_profile);
        context = this;


        final String appUid = AppPrefs.getOrCreateUserId(SettingProfile.this);
        final UserLoader loader = new UserLoader();
        loader.setListener(this);

        // Posting the load means it starts after onCreate returns, when every field that
        // onUserLoaded writes to has been assigned.
        Handler mHandler = new Handler();
        mHandler.post(new Runnable() {
            public void run() {
                loader.loadUser(requestQueue, context, appUid);

            }
        });

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle("プロフィール");

        setSupportActionBar(toolbar);

        setupDrawer();

        nicknameField = (EditText) findViewById(R.id.nickname);
        // Hides the soft keyboard when the nickname field loses focus; the birth year field below
        // does the same.
        nicknameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });

       birthYearField  = (EditText) findViewById(R.id.birth_year);
        birthYearField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });

        genderGroup = (RadioGroup) findViewById(R.id.gender);
        maleButton = (RadioButton) findViewById(R.id.male);
        femaleButton = (RadioButton) findViewById(R.id.female);


        Button btn = (Button) findViewById(R.id.saveButton);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Blocks repeat taps for one second, using the inherited helper.
                disableTemporarily(1000L, v);
                // Each tap creates its own progress dialog, and both listeners capture it, so each
                // request dismisses its own dialog.
                final ProgressDialog progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("保存中...");
                progressDialog.show();

                Log.d("dbg","appuid="+AppPrefs.getOrCreateUserId(context));

                SettingProfile.this.formParams = new HashMap();
                formParams.put("appuid",AppPrefs.getOrCreateUserId(context));
                formParams.put("nickname",nicknameField.getText().toString());
                formParams.put("birth_year",birthYearField.getText().toString());

                // Sends "m" or "f" for the checked radio button, or an empty string when neither
                // is checked.
                if(maleButton.isChecked()){
                    formParams.put("gender","m");
                }else if(femaleButton.isChecked()) {
                    formParams.put("gender", "f");
                }else{
                    formParams.put("gender","");
                }

                String url = AppPrefs.getBaseUrl() + "/appapi_user/profile_update/";
                // The response is a JSON array whose element 0 is the status; any value other than
                // OK is itself used as the error message.
                Request jsObjRequest = new ArrayRequest(Request.Method.POST, url, formParams,
                        new Response.Listener() {

                            @Override
                            public void onResponse(Object response) {
                                handleResponse((JSONArray) response);
                            }

                            public void handleResponse(JSONArray response) {
                                try{
                                    if(response.getString(0).equals("OK")) {
                                        Bundle bundle = new Bundle();

                                        final ProfileSaveDialog profileSaveDialog = new ProfileSaveDialog();
                                        bundle.putString("message", "保存完了");
                                        // Values come from formParams, not from the fields, so the
                                        // dialog reports what was sent even if the fields change
                                        // while the request is in flight.
                                        bundle.putString("gender", (String) formParams.get("gender"));
                                        bundle.putString("birth_year", (String) formParams.get("birth_year"));
                                        bundle.putString("nickname", (String) formParams.get("nickname"));
                                        profileSaveDialog.setArguments(bundle);

                                        profileSaveDialog.show(getFragmentManager(), "resultDialog");
                                    }else{
                                        Bundle bundle = new Bundle();
                                        ProfileErrorDialog errorDialog = new ProfileErrorDialog();
                                        bundle.putString("message", response.getString(0));
                                        errorDialog.setArguments(bundle);

                                        errorDialog.show(getFragmentManager(), "errorDialog");
                                    }

                                    // Dismissed after the result dialog is shown; if reading
                                    // element 0 throws, the catch block dismisses it and shows a
                                    // toast instead.
                                    if(progressDialog.isShowing()){
                                        progressDialog.dismiss();
                                    }

                                }catch (Exception e) {
                                    if(progressDialog.isShowing()){
                                        progressDialog.dismiss();
                                    }
                                    Toast.makeText(context, "通信データエラー", Toast.LENGTH_SHORT).show();
                                }
                            }
                        },new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                        Toast.makeText(context, "通信エラー", Toast.LENGTH_LONG).show();
                    }
                });

                // Same policy as elsewhere: AppPrefs timeout and retry count, with a fixed timeout
                // across retries.
                jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                        AppPrefs.timeoutMs,
                        AppPrefs.retryCount,
                        1.0F));

                requestQueue.add(jsObjRequest);

            }
        });

        updateBannerHeight();

    }

    //メニュー
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    //メニュー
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
        analytics.setCurrentScreen(this, "プロフィール", null);
        // Restarts the shared request queue each time the screen becomes visible, and reports the
        // screen name to analytics.
        requestQueue.start();
    }

    /**
     * Shows the server's message; OK only closes the dialog and leaves the form open for another
     * try.
     */
    public static class ProfileErrorDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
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
     * On OK, puts gender, nickname and birth_year from the arguments into the result intent as
     * extras, sets RESULT_OK and finishes the activity.
     */
    public static class ProfileSaveDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getArguments().getString("message"))
                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent();
                            intent.putExtra("gender", getArguments().getString("gender"));
                            intent.putExtra("nickname", getArguments().getString("nickname"));
                            intent.putExtra("birth_year", getArguments().getString("birth_year"));
                            // ここで結果をセット
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            // アクティビティ終了
                            getActivity().finish();

                        }
                    });

            // Create the AlertDialog object and return it
            return builder.create();

        }
    }

    /**
     * Fills the form from the loaded user. A gender of "m" or "f" checks the matching radio
     * button; any other value leaves the group's selection as it is.
     */
    @Override
    public void onUserLoaded(AlertResult alert) {
        nicknameField.setText(alert.nickname);
        birthYearField.setText(alert.birthYear);

        if(alert.gender.equals("m")) {
            genderGroup.check(R.id.male);
        }

        if(alert.gender.equals("f")) {
            genderGroup.check(R.id.female);
        }
    }


}
