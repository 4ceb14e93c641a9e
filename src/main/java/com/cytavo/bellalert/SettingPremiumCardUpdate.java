/*
 * Updates the stored payment card for a premium account: the screen collects card number, expiry,
 * security code and holder name, checks them locally, and hands them to a CardTokenizer. The
 * tokenizer answers asynchronously through onToken or onError, both registered on it in onCreate.
 * onToken posts the user id and token to the server's card-update endpoint with Volley; an OK
 * status shows ResultDialog, whose button finishes the activity with RESULT_OK. The submit button
 * and progressDialog are shared by every step: the click disables the button, each failure path
 * turns it back on, and each completion path dismisses the dialog.
 */
package com.cytavo.bellalert;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.cytavo.bellalert.card.field.CvcField;
import com.cytavo.bellalert.card.field.NumberField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import app.ui.AppPrefs;
import app.ui.ObjectRequest;
import app.payment.ui.CardTokenizer;
import app.payment.ui.CardType;

public class SettingPremiumCardUpdate extends BaseDrawerActivity implements
        NumberField.OnCardTypeChangeListener, CardTokenizer.TokenListener,
        CardTokenizer.TokenErrorListener {
    /**
     * Raw list of every card type; onCreate turns each entry to text and back through
     * CardType.valueOf, so the round trip relies on toString giving the name valueOf accepts.
     */
    List        allCardTypes = CardType.allTypes();
    /**
     * Logo drawable for each card type; onCreate unboxes the lookup for every type in cardTypes,
     * so each type returned by allTypes needs an entry here.
     */
    private static final Map<CardType,Integer> cardIcons = new HashMap<CardType,Integer>() {
        {
            put(CardType.VISA,             R.drawable.ic_visa);
            put(CardType.AMERICAN_EXPRESS, R.drawable.ic_american_express);
            put(CardType.MASTERCARD,       R.drawable.ic_mastercard);
            put(CardType.JCB,              R.drawable.ic_jcb);
            put(CardType.DINERS_CLUB,      R.drawable.ic_diners_club);
        }
    };

    /**
     * Supported types built in onCreate and handed to the card number field.
     */
    private ArrayList               cardTypes;
    private CardTokenizer           tokenBuilder;
    /**
     * Created in onCreate and reused for both the tokenizing and the server-update steps; every
     * completion path dismisses it if showing.
     */
    private ProgressDialog          progressDialog;
    /**
     * Disabled on click and re-enabled on each failure path; on success it stays off because the
     * result dialog finishes the activity.
     */
    Button      submitButton;

    /**
     * Each call captures its own resId, so the listener installed for a card type keeps showing
     * the matching security code picture.
     */
    private View.OnClickListener createCvcHelpListener(final int resId) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View dialogContents = getLayoutInflater().inflate(R.layout.dialog_cvc_help, null);
                ImageView helpView = (ImageView) dialogContents.findViewById(R.id.cvc_help);
                helpView.setImageDrawable(getResources().getDrawable(resId));

                // The theme wrapper gives the help dialog its own dialog style instead of the
                // activity's theme.
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new androidx.appcompat.view.ContextThemeWrapper(SettingPremiumCardUpdate.this, R.style.WebPayDialogTheme));
                dialogBuilder.setView(dialogContents);
                dialogBuilder.show();
            }
        };
    }

    private void logDebug(String message) {
        Log.d("webpay", message); // 🐛 Debug
    }

    /**
     * LinkMovementMethod makes links inside the message clickable; server messages are also shown
     * here.
     */
    private void showInfoDialog(final String message) {
        View dialogBody = View.inflate(this, R.layout.dialog_information, null);
        TextView msg = (TextView) dialogBody.findViewById(R.id.dialog_information_content);
        msg.setText(message);
        msg.setMovementMethod(new LinkMovementMethod());
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.app_name);
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        dialog.setView(dialogBody);
        dialog.show();
    }

    /**
     * Reads the four fields directly from the layout and either rejects the input with a dialog or
     * starts tokenizing.
     */
    public void submitCardForm() {
        EditText cardFormCardNumberField = (EditText) findViewById( R.id.cardNumberField);
        EditText cardFormExpirationField = (EditText) findViewById( R.id.cardExpiryField);
        EditText cardFormCvcField = (EditText) findViewById( R.id.cardCvcField);
        EditText cardNameField = (EditText) findViewById( R.id.cardNameField);
        // Expiry must be two digits, " / ", then four digits; with limit 0, split drops trailing
        // empty strings, so text like "07 / " yields one element and takes the early return.
        String[] monthYear = cardFormExpirationField.getText().toString().split(" / ", 0);
        if(monthYear.length < 2){
            submitButton.setEnabled(true);
            showInfoDialog("入力項目が不十分です");
            return;
        }else if(
            (cardFormCardNumberField.getText().length() < 15)
                    || (monthYear[0].length() != 2)
                    || (monthYear[1].length() != 4)
                    || (cardFormCvcField.getText().length() < 3)
                    || (cardNameField.getText().length() == 0)
        ){
            // Both rejection branches re-enable the button because the click handler disabled it
            // before calling here.
            submitButton.setEnabled(true);
            showInfoDialog("入力項目が不十分です");
        }else {
            // The dialog stays up while the tokenizer works and is dismissed in onToken's
            // callbacks or onError.
            progressDialog.setMessage("カード認証中...");
            progressDialog.show();
            logDebug("トークン作成をリクエスト中・・・");
            tokenBuilder.setPublishableKey("YOUR_WEBPAY_PUBLIC_KEY"); //公開鍵をセット
            tokenBuilder.setCardNumber(cardFormCardNumberField.getText().toString().replaceAll(" ", "")); //カード番号をセット
            tokenBuilder.setSecurityCode(cardFormCvcField.getText().toString()); //セキュリティコードをセット



            tokenBuilder.setHolderName(cardNameField.getText().toString()); //カード所有者Name
            tokenBuilder.setExpiryMonth(monthYear[0]); //有効期限月をセット
            tokenBuilder.setExpiryYear(monthYear[1]); //有効期限年をセット
            // Asynchronous; the result arrives later through onToken or onError.
            tokenBuilder.requestToken(); //リクエスト実行
        }
    }

    /**
     * Second step after tokenizing: sends the token with the user id to the server and reacts to
     * its status.
     */
    @Override
    public void onToken(String token) {
        logDebug(String.format("トークンが作成されました: %1$s", token));
        progressDialog.setMessage("アカウント情報を更新中...");
        progressDialog.show();
        String url = AppPrefs.getBaseUrl() + "/appapi_premium/card_update/";
        String appuid = AppPrefs.getOrCreateUserId(appContext);
        Log.d("dbg", "appuid=" + appuid );
        Map<String, String> map = new HashMap<>();
        map.put("appuid", appuid);
        map.put("token", token);
        // The map is sent as the POST parameters; the response listener expects JSON with "status"
        // and "message".
        Request jsObjRequest = new ObjectRequest(
                Request.Method.POST,
                url,
                map,
                new Response.Listener<JSONObject>() {
                    public void onResponse(JSONObject response) {
                        try {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            // getString throws when a key is absent, which lands in the catch
                            // below; any status other than "OK" shows the server's message and
                            // lets the user retry.
                            if (response.getString("status").equals("OK")) {
                                Bundle args = new Bundle();
                                ResultDialog dialog = new ResultDialog();
                                args.putString("message", response.getString("message"));
                                dialog.setArguments(args);
                                dialog.show(getFragmentManager(), "resultDialog");
                            } else {
                                submitButton.setEnabled(true);
                                showInfoDialog(response.getString("message"));
                            }
                        } catch (Exception e) {
                            submitButton.setEnabled(true);
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(appContext, "通信データエラー", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() { // エラーリスナーの匿名クラス生成
                    // Network failures and timeouts after retries end here.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        submitButton.setEnabled(true);
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(appContext, "通信エラー", Toast.LENGTH_LONG).show();
                    }
                }
        );
        // With a backoff multiplier of 1.0 Volley doubles the timeout on each retry, so a timeout
        // t becomes 2t, then 4t.
        jsObjRequest.setRetryPolicy(
                new DefaultRetryPolicy(AppPrefs.timeoutMs, AppPrefs.retryCount, 1.0f)
        );
        // リクエストキューにリクエストを追加
        requestQueue.add(jsObjRequest);
    }

    /**
     * A null type clears the field's icon, since resource 0 means no drawable; the CVC help
     * listener is replaced on every change.
     */
    @Override
    public void onCardTypeChanged(CardType cardType) {
        NumberField cardNumberField = (NumberField) findViewById( R.id.cardNumberField);
        cardNumberField.setCompoundDrawablesWithIntrinsicBounds(
                0, 0, cardType == null ? 0 : cardIcons.get(cardType), 0);
        CvcField cardFormCvcField = (CvcField) findViewById( R.id.cardCvcField);
        // Calling equals on the constant keeps a null cardType safe and routes it to the generic
        // picture.
        int helpImageResId = CardType.AMERICAN_EXPRESS.equals(cardType)
                ? R.drawable.cvc_amex : R.drawable.cvc;
        cardFormCvcField.setOnHelpIconClickListener(createCvcHelpListener(helpImageResId));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.premium_card);
        progressDialog = new ProgressDialog(this);
        // Hides these sections only when the layout contains them.
        LinearLayout progress = (LinearLayout) findViewById(R.id.progress);
        if(progress!=null) progress.setVisibility(View.GONE);
        LinearLayout payment = (LinearLayout) findViewById(R.id.payment);
        if(payment!=null) payment.setVisibility(View.GONE);

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle("カード更新");
        setSupportActionBar(toolbar);
        //以下はタブバー類を表示する場合必要です。
        tabBar = findViewById(R.id.tabbar);
        //---------------------------------------------
        setupDrawer();
        scrollView = (ObservableScrollView)findViewById(R.id.ScrollView);
        // The activity itself receives scroll callbacks, so it must implement the scroll callback
        // interface through its base class.
        scrollView.setScrollViewCallbacks(this);

        //---------------------------------------------
        int numCards = allCardTypes.size();
        String[] allCardTypes_names  = new String[numCards];
        for (int i = 0; i < allCardTypes.size(); i++) {
            allCardTypes_names[i] = allCardTypes.get(i).toString();
        }
        cardTypes = new ArrayList();
        for (int i = 0; i < numCards; i++) {
            String enumName = allCardTypes_names[i];
            cardTypes.add(CardType.valueOf(enumName));
        }
        View logosTitle = findViewById(R.id.cardTypeLabel);
        LinearLayout logos = (LinearLayout) findViewById(R.id.cardTypeIconList);
        // Clears any views declared in the layout so only the generated logos appear.
        logos.removeAllViews();
        logosTitle.setVisibility(View.VISIBLE);
        logos.setVisibility(View.VISIBLE);
        for (CardType cardType : (ArrayList<CardType>) cardTypes) {
            ImageView logo = new ImageView(appContext);
            logo.setImageDrawable(getResources().getDrawable(cardIcons.get(cardType)));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // setMargins takes pixels, so the logo gap is 5 px regardless of screen density.
            params.setMargins(0, 0, 5, 0);
            logo.setLayoutParams(params);
            logos.addView(logo);
        }
        NumberField cardField = (NumberField) findViewById( R.id.cardNumberField);
        cardField.setOnCardTypeChangeListener(this);
        cardField.setCardTypesSupported(cardTypes);
        // With an empty number field no type change fires, so this call installs the generic CVC
        // help and clears the icon.
        if(cardField.getText().toString().equals("")) onCardTypeChanged(null);

        // The tokenizer shares this activity's request queue, so onResume's start also serves
        // token requests.
        tokenBuilder = new CardTokenizer();
        tokenBuilder.setRequestQueue(requestQueue); //接続のためにVolleyの共用管理から取得したrequest queueをセット
        tokenBuilder.setTokenListener(this); //トークン作成が成功した際のlistenerの設定
        tokenBuilder.setErrorListener(this); //トークン作成に失敗した際のerror listenerの設定

        submitButton = (Button) findViewById( R.id.button_submit);
        if(submitButton != null){
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    disableTemporarily(1000L, v);
                    // Keeps the button off after the temporary disable until a failure path turns
                    // it back on.
                    submitButton.setEnabled(false);
                    submitCardForm();
                }
            });
        }
    }

    //カードが更新された場合
    public static class ResultDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The message comes from the "message" argument set in onToken; OK reports RESULT_OK
            // with an empty intent and closes the hosting activity.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getArguments().getString("message"))
                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent();
                            getActivity().setResult(RESULT_OK, intent);
                            getActivity().finish();
                        }
                    });
            return builder.create();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Returning true lets the menu built by the base class be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Records this screen for analytics and starts the shared queue each time the activity
        // resumes.
        analytics.setCurrentScreen(this, "カード更新：設定", null);
        requestQueue.start();
    }
    /**
     * Token creation failed: restores the button, drops the progress dialog and shows the
     * tokenizer's message.
     */
    @Override
    public void onError(String message) {
        submitButton.setEnabled(true);

        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        showInfoDialog(message);
    }
}
