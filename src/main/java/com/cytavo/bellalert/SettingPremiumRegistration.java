/*
 * Lets the user register a payment card for a premium plan. onCreate builds the row of accepted
 * card brand icons and links the number field's brand detection to icon updates. It also sets up a
 * CardTokenizer on the shared request queue, then posts a request for the plan details (next
 * charge date, period, price). Submitting validates the form and passes the card fields to the
 * tokenizer; onToken then sends the resulting token with the app user id to the payment endpoint,
 * and success ends in PremiumResultDialog. One progressDialog, created in onCreate, is reused by
 * the load, tokenization and payment steps, so it must exist before any of them run.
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
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import app.ui.AppPrefs;
import app.ui.ObjectRequest;
import com.cytavo.bellalert.card.field.CvcField;
import com.cytavo.bellalert.card.field.NumberField;
import app.payment.ui.CardTokenizer;
import app.payment.ui.CardType;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SettingPremiumRegistration extends BaseDrawerActivity implements NumberField.OnCardTypeChangeListener, CardTokenizer.TokenListener, CardTokenizer.TokenErrorListener {

    Button submitButton;
    private ProgressDialog progressDialog;

    /**
     * Keys are CardType values and values are drawable ids. onCreate uses it for the icon row, and
     * onCardTypeChanged uses it for the icon at the end of the card number field; both unbox the
     * value with an Integer cast.
     */
    private static final Map cardTypeIcons = new HashMap() {
        {
            put(CardType.VISA, R.drawable.ic_visa);
            put(CardType.AMERICAN_EXPRESS, R.drawable.ic_american_express);
            put(CardType.MASTERCARD, R.drawable.ic_mastercard);
            put(CardType.JCB, R.drawable.ic_jcb);
            put(CardType.DINERS_CLUB, R.drawable.ic_diners_club);
        }
    };

    /**
     * Card types the number field accepts, built in onCreate from supportedCardTypes; its order
     * sets the left-to-right order of the icon row.
     */
    private ArrayList cardTypes;
    private CardTokenizer cardTokenizer;

    /**
     * Starts as the list CardType.allTypes returns; onCreate turns it into names and back into
     * cardTypes.
     */
    List supportedCardTypes = CardType.allTypes();


    /**
     * The drawable id is fixed when the listener is built, so onCardTypeChanged has to install a
     * new listener whenever the brand changes. Each tap inflates dialog_cvc_help, puts that
     * drawable in its image view and shows it in an AlertDialog themed with WebPayDialogTheme.
     */
    private View.OnClickListener createCvcHelpListener(final int cvcDrawableResId) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View dialogView = getLayoutInflater().inflate(R.layout.dialog_cvc_help, null);
                ImageView imageView = (ImageView) dialogView.findViewById(R.id.cvc_help);
                imageView.setImageDrawable(getResources().getDrawable(cvcDrawableResId));

                new AlertDialog.Builder(new ContextThemeWrapper(SettingPremiumRegistration.this, R.style.WebPayDialogTheme))
                        .setView(dialogView)
                        .show();
            }
        };
    }

    /**
     * POSTs the app user id to the card registration endpoint to get the plan details. The work is
     * posted to a Handler created on the calling thread, so when called from onCreate it runs
     * after onCreate returns and the text views it fills are already laid out. The response is
     * cast to JSONObject and handled inside a try, so a parse or key error ends in a toast rather
     * than a crash.
     */
    private void fetchPremiumInfo() {

        final String appUid = AppPrefs.getOrCreateUserId(SettingPremiumRegistration.this);
        final String url = AppPrefs.getBaseUrl() + "/appapi_premium/card_registration/";

        Handler mHandler = new Handler();
        mHandler.post(new Runnable() {
            public void run() {
                // Uses the activity-wide progress dialog, which onCreate creates before it calls
                // this method.
                progressDialog.setMessage("Loading...");
                progressDialog.show();

                Map formParams = new HashMap();
                formParams.put("appuid", appUid);

                Request jsObjRequest = new ObjectRequest(Request.Method.POST, url, formParams,
                        new Response.Listener() {

                            @Override
                            public void onResponse(Object response) {
                                handleResponse((JSONObject) response);
                            }

                            public void handleResponse(JSONObject response) {
                                try{
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }

                                    // All five keys are read before status is checked, so a
                                    // response missing any of them goes to the catch block,
                                    // whatever its status.
                                    String status = response.getString("status");
                                    String message = response.getString("message");
                                    String nextChargeDate = response.getString("next_charge_date");
                                    String chargePeriod = response.getString("charge_period");
                                    String price = response.getString("price");

                                    if(status.equals("OK")) {
                                        TextView firstPaymentDateView = (TextView) findViewById(R.id.firstPaymentDate);
                                        TextView chargePeriodView = (TextView) findViewById(R.id.chargePeriod);
                                        TextView priceView = (TextView) findViewById(R.id.price);

                                        firstPaymentDateView.setText(nextChargeDate);
                                        chargePeriodView.setText(chargePeriod);
                                        priceView.setText(price);


                                    }else{
                                        // Any status other than OK closes the screen without
                                        // showing the form, handing RESULT_OK and an empty intent
                                        // back to the caller.
                                        Intent intent = new Intent();
                                        setResult(Activity.RESULT_OK, intent);
                                        finish();
                                    }
                                }catch (Exception e) {
                                    e.printStackTrace();
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    Toast.makeText(appContext, "通信データエラー", Toast.LENGTH_LONG).show();
                                }
                            }

                        },new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(appContext, "通信エラー", Toast.LENGTH_LONG).show();
                    }
                });


                // Timeout and retry count come from AppPrefs; a backoff multiplier of 1.0 keeps
                // the same timeout on every retry.
                jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                        AppPrefs.timeoutMs,
                        AppPrefs.retryCount,
                        1.0F));

                // requestQueue is inherited, not created here; onResume starts it again each time
                // the screen comes back.
                requestQueue.add(jsObjRequest);

            }
        });
    }

    private void logDebug(final String message) {

        Log.d("webpay", message);
    }

    /**
     * Shows validation failures, tokenizer errors and server rejections. LinkMovementMethod makes
     * any links in the message tappable, and the OK button only dismisses the dialog.
     */
    private void showInfoDialog(String message) {
        View view = View.inflate(this, R.layout.dialog_information, null);
        TextView textView = (TextView) view.findViewById(R.id.dialog_information_content);
        textView.setText(message);
        textView.setMovementMethod(new LinkMovementMethod());

        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setView(view)
                .show();
    }

    /**
     * The click handler disables the submit button before calling this, so every early return has
     * to enable it again. Expiry text is split on " / ": "08 / 2027" gives ["08", "2027"] and
     * passes, while "08/2027" gives one part and fails the first check. The second check needs a
     * card number of at least 15 characters (spaces counted), a 2-character month, a 4-character
     * year, a CVC of at least 3 characters and a non-empty name.
     */
    public void submitCard() {
        EditText cardNumberField = (EditText) findViewById(R.id.cardNumberField);
        EditText cardExpiryField = (EditText) findViewById(R.id.cardExpiryField);
        EditText cardCvcField = (EditText) findViewById(R.id.cardCvcField);
        EditText cardNameField = (EditText) findViewById(R.id.cardNameField);

        String cardExpString = cardExpiryField.getText().toString();
        String[] cardExpArray = cardExpString.split(" / ",0);


        if(cardExpArray.length<2){
            showInfoDialog("入力項目が不十分です");
            submitButton.setEnabled(true);
            return;
        }

        // required
        if (cardNumberField.getText().length() < 15 ||
                cardExpArray[0].length() != 2 ||
                cardExpArray[1].length() != 4 ||
                cardCvcField.getText().length() < 3 ||
                cardNameField.getText().length() == 0) {
            showInfoDialog("入力項目が不十分です");
            submitButton.setEnabled(true);
            return;
        }

        // Shown only after validation passes; onToken or onError dismisses it later.
        progressDialog.setMessage("カード認証中...");
        progressDialog.show();


        logDebug("トークン作成をリクエスト中・・・");

        //publishableKey
        cardTokenizer.setPublishableKey("YOUR_PUBLISHABLE_KEY");


        // Removes the spaces that the number field's formatting adds before the number goes to the
        // tokenizer.
        cardTokenizer.setCardNumber(cardNumberField.getText().toString().replaceAll(" ", ""));
        cardTokenizer.setSecurityCode(cardCvcField.getText().toString());
        cardTokenizer.setHolderName(cardNameField.getText().toString());
        cardTokenizer.setExpiryMonth(cardExpArray[0]);
        cardTokenizer.setExpiryYear(cardExpArray[1]);

        // Asynchronous: the result comes back through onToken or onError, which onCreate
        // registered as the tokenizer's listeners.
        cardTokenizer.requestToken();

    }

    /**
     * Second step of submission: POSTs only the token and the app user id to the payment endpoint,
     * not the card fields. The progress dialog stays in use from submitCard with a new message.
     */
    @Override
    public void onToken(String token) {

        logDebug("トークンが作成されました");

        progressDialog.setMessage("アカウント情報を更新中...");
        progressDialog.show();

        String url = AppPrefs.getBaseUrl() + "/appapi_premium/wp_payment/";
        String appUid = AppPrefs.getOrCreateUserId(appContext);

        Log.d("dbg", "appuid=" + appUid);

        Map formParams = new HashMap();
        formParams.put("appuid", appUid);
        formParams.put("token",token);

        Request jsObjRequest = new ObjectRequest(Request.Method.POST, url, formParams,
                new Response.Listener() {

                    @Override
                    public void onResponse(Object response) {
                        handleResponse((JSONObject) response);
                    }

                    public void handleResponse(JSONObject response){
                        try{
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            // Treats both "OK" and "close" as success and shows the server message
                            // in PremiumResultDialog. Any other status enables submit again and
                            // shows the message in an info dialog. A missing status or message key
                            // goes to the catch block.
                            if(!response.getString("status").equals("OK") && !response.getString("status").equals("close")){
                                submitButton.setEnabled(true);
                                showInfoDialog(response.getString("message"));
                            }else{

                                Bundle bundle = new Bundle();
                                final PremiumResultDialog premiumResultDialog = new PremiumResultDialog();
                                bundle.putString("message", response.getString("message"));

                                premiumResultDialog.setArguments(bundle);
                                // Uses a DialogFragment so that its OK button can finish the
                                // activity with RESULT_OK; on this path the submit button stays
                                // disabled.
                                premiumResultDialog.show(getFragmentManager(), "resultDialog");

                            }
                        }catch (Exception e) {
                            submitButton.setEnabled(true);
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(appContext, "通信データエラー", Toast.LENGTH_SHORT).show();
                        }
                    }

                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure enables submit again so the user can retry without
                // leaving the screen.
                submitButton.setEnabled(true);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(appContext, "通信エラー", Toast.LENGTH_LONG).show();
            }
        });

        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                AppPrefs.timeoutMs,
                AppPrefs.retryCount,
                1.0F));

        requestQueue.add(jsObjRequest);


    }

    /**
     * Tokenizer failure: undoes what submitCard set up, enabling the button and hiding the
     * progress dialog, then shows the tokenizer's message.
     */
    @Override
    public void onError(String error) {
        submitButton.setEnabled(true);
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        showInfoDialog(error);

    }

    /**
     * Called by the number field when the detected brand changes, and once by onCreate with null
     * while the field is empty. A null type gives resource id 0, which clears the trailing icon;
     * otherwise the brand's drawable comes from cardTypeIcons. The CVC help picture switches to
     * the Amex version only for AMERICAN_EXPRESS, and calling equals on the constant works when
     * cardType is null.
     */
    @Override
    public void onCardTypeChanged(CardType cardType) {
        // Update card number icon
        NumberField cardNumberField = (NumberField) findViewById(R.id.cardNumberField);
        int iconId = (cardType == null) ? 0 : (Integer) cardTypeIcons.get(cardType);
        cardNumberField.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconId, 0);

        // Update CVC icon
        CvcField cvcField = (CvcField) findViewById(R.id.cardCvcField);
        int drawableId = CardType.AMERICAN_EXPRESS.equals(cardType) ? R.drawable.cvc_amex : R.drawable.cvc;
        cvcField.setOnHelpIconClickListener(createCvcHelpListener(drawableId));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.premium_card);

        // fetchPremiumInfo, submitCard and the callbacks all use this field without null checks,
        // so it must be created before them.
        progressDialog = new ProgressDialog(this);
        LinearLayout progress = (LinearLayout) findViewById(R.id.progress);
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }

        // toolbar, tabBar and scrollView are not declared in this class, so these lines set
        // inherited fields.
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle("プレミアム:カード登録");

        setSupportActionBar(toolbar);
        tabBar = findViewById(R.id.tabbar);

        setupDrawer();

        scrollView = (ObservableScrollView) findViewById(R.id.ScrollView);
        scrollView.setScrollViewCallbacks(this);

        // Turns each supported type into its name and back with CardType.valueOf, so cardTypes
        // holds the same types in the same order.
        int count = supportedCardTypes.size();
        String[] supportedCardTypesArray = new String[count];
        for(int i=0; i<supportedCardTypes.size(); i++){
            supportedCardTypesArray[i] = supportedCardTypes.get(i).toString();
        }

            cardTypes = new ArrayList();

        for(int i=0; i<count; i++) {
            String type=supportedCardTypesArray[i];
            cardTypes.add(CardType.valueOf(type));
        }

        View cardTypeLabel = findViewById(R.id.cardTypeLabel);
        LinearLayout cardTypesLayout = (LinearLayout) findViewById(R.id.cardTypeIconList);
        // Removes any views first, then adds one ImageView per accepted type, each with a 5-pixel
        // right margin.
        cardTypesLayout.removeAllViews();


        cardTypeLabel.setVisibility(View.VISIBLE);
        cardTypesLayout.setVisibility(View.VISIBLE);

        for(CardType cardType : (ArrayList<CardType>) cardTypes) {
            ImageView cardIcon = new ImageView(appContext);
            cardIcon.setImageDrawable(getResources().getDrawable((Integer) cardTypeIcons.get(cardType)));

            android.widget.LinearLayout.LayoutParams p = new android.widget.LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            p.setMargins(0, 0, 5, 0);
            cardIcon.setLayoutParams(p);

            cardTypesLayout.addView(cardIcon);
        }

        // Connects brand detection to this activity and limits it to cardTypes. If the field
        // starts empty, onCardTypeChanged(null) is called directly so the number icon is cleared
        // and the CVC help listener exists before any typing.
        NumberField cardNumberField = (NumberField) findViewById(R.id.cardNumberField);
        cardNumberField.setOnCardTypeChangeListener(this);
        cardNumberField.setCardTypesSupported(cardTypes);
        if (cardNumberField.getText().toString().equals("")) {
            onCardTypeChanged(null);
        }

        // The tokenizer shares the activity's request queue and reports back through onToken and
        // onError.
        cardTokenizer = new CardTokenizer();
        cardTokenizer.setRequestQueue(requestQueue);
        cardTokenizer.setTokenListener(this);
        cardTokenizer.setErrorListener(this);

        submitButton = (Button) findViewById(R.id.button_submit);
        if (submitButton != null) {
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // disableTemporarily, inherited, blocks repeat taps for 1000 ms. The button is
                    // also disabled outright until a validation failure, onError or a failed
                    // payment response enables it again.
                    disableTemporarily(1000L, v);

                    submitButton.setEnabled(false);
                    submitCard();
                }
            });
        }

        // Called last, after every view its response handler touches has been set up.
        fetchPremiumInfo();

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
        // Restarts the shared Volley queue each time the screen becomes visible, and reports the
        // screen name to analytics.
        super.onResume();
        analytics.setCurrentScreen(this, "カード登録：設定", null);
        requestQueue.start();
    }

    /**
     * Shows the payment result text from the "message" argument; OK finishes the host activity
     * with RESULT_OK and an empty intent. It is a static nested class that reaches the activity
     * only through getActivity, which the fragment manager needs in order to recreate it.
     */
    public static class PremiumResultDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getArguments().getString("message"))
                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            Intent intent = new Intent();
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();



                        }
                    });

            // Create the AlertDialog object and return it
            return builder.create();
        }
    }

}
