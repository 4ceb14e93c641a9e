/*
 * Drives the premium screens against the local server: the premium page's links, email
 * registration and confirmation, the card forms, the Play plan list with purchase reporting, and
 * the resend of a saved Play purchase at launch. Wherever the server cannot confirm a payment, the
 * test checks that AppPrefs.checkPfg stays 0.
 */
package com.cytavo.bellalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.premium.BillingHelper;
import app.ui.AppPrefs;

public class PremiumTest extends AppHost {
    private static final String BASE = System.getProperty("bellalert.baseUrl");

    /**
     * Fetches a page straight from the local server, outside the app's request queue, and returns
     * its body decoded as UTF-8.
     */
    private static String get(String path) throws Exception {
        try (InputStream in = new URL(System.getProperty("bellalert.baseUrl") + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void premiumPageLinksOpenTheMethodChoiceAndTheContractPages() throws Exception {
        PremiumIndex index = launch(PremiumIndex.class);
        // Each link is handed to the web view's client instead of being clicked, and every one of
        // them must be intercepted.
        WebViewClient client = shadowOf(index.webView).getWebViewClient();
        Matcher links = Pattern.compile("href=\"([^\"]+)\"").matcher(get("/appapi_premium/index/"));
        String base = System.getProperty("bellalert.baseUrl");
        int count = 0;
        while (links.find()) {
            assertTrue(client.shouldOverrideUrlLoading(index.webView, base + links.group(1)));
            Intent next = shadowOf(index).getNextStartedActivity();
            // A link whose path contains "method" must open PremiumSelectMethod, with wizardStatus
            // set to "card" if the path contains "card" and "email" otherwise. Any other link must
            // go out as an ACTION_VIEW intent carrying the full URL.
            if (links.group(1).contains("method")) {
                assertEquals(PremiumSelectMethod.class.getName(), next.getComponent().getClassName());
                assertEquals(links.group(1).contains("card") ? "card" : "email", next.getStringExtra("wizardStatus"));
            } else {
                assertEquals(Intent.ACTION_VIEW, next.getAction());
                assertEquals(base + links.group(1), next.getDataString());
            }
            count++;
        }
        // The page served by the stubs holds exactly four links.
        assertEquals(4, count);
    }

    @Test
    public void emailRegistrationGoesThroughConfirmationToTheCardPage() throws Exception {
        PremiumEmail email = launch(PremiumEmail.class, "withCancel", "");
        ((EditText) email.findViewById(R.id.email)).setText("taro@example");
        // The first address must be refused with the invalid-address message before the corrected
        // address is sent.
        tap(email, "登録する");
        assertTrue(waitFor(() -> screen(email).contains("メールアドレスが正しくありません")));

        ((EditText) email.findViewById(R.id.email)).setText("taro@example.com");
        // Clearing finished makes answered wait for this tap's update request rather than an
        // earlier one.
        finished.clear();
        tap(email, "登録する");
        assertTrue(answered("/appapi_user/email_update_v2/"));
        PremiumConfirm confirm = follow(email, PremiumConfirm.class);
        assertTrue(waitFor(() -> screen(confirm).contains("taro@example.com に確認メールを送信しました")));

        // The user opens the link of the mail.
        assertTrue(get("/premium/confirm/?key=" + server.confirmationKey("taro@example.com")).contains("完了しました"));
        // Once the server's page confirms the key, this tap must start SettingPremiumRegistration;
        // the wait on peekNextStartedActivity covers the answer arriving asynchronously.
        tap(confirm, "メールの確認が済みました");
        assertTrue(waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null));
        follow(confirm, SettingPremiumRegistration.class);
    }

    @Test
    public void cardFormsCheckTheFieldsThenReportThatTheCardWasNotCharged() {
        // Both card forms share the same fields and checks, so the loop runs the same steps on
        // each of them.
        for (Class<? extends BaseDrawerActivity> type : List.of(SettingPremiumRegistration.class, SettingPremiumCardUpdate.class)) {
            BaseDrawerActivity form = launch(type);
            ((EditText) form.findViewById(R.id.cardNumberField)).setText("4242 4242");
            tap(form, "登録する");
            assertTrue(screen(form).contains("入力項目が不十分です"));

            ((EditText) form.findViewById(R.id.cardNumberField)).setText("4242424242424242");
            // Sixteen typed digits are regrouped into four blocks of four.
            assertEquals("4242 4242 4242 4242", ((EditText) form.findViewById(R.id.cardNumberField)).getText().toString());
            ((EditText) form.findViewById(R.id.cardExpiryField)).setText("12 / 2099");
            ((EditText) form.findViewById(R.id.cardCvcField)).setText("123");
            ((EditText) form.findViewById(R.id.cardNameField)).setText("TARO YAMADA");
            finished.clear();
            tap(form, "登録する");
            assertTrue(waitFor(() -> screen(form).contains("お支払いを確認できませんでした。")));
            // The stub server refuses the charge, so the premium flag stays 0.
            assertEquals(0, AppPrefs.checkPfg(form));
        }
    }

    @Test
    public void googlePlayPlansListTheServersPlansAndBuyingLeavesTheUserFree() throws Exception {
        PremiumGPPlan plan = launch(PremiumGPPlan.class);
        assertTrue(waitFor(() -> screen(plan).contains("[月額300円で登録]") && screen(plan).contains("[年額3,000円で登録]")));

        // Play's billing service answers the product query; the user leaves the purchase flow unpaid.
        ShadowLog.clear();
        tap(plan, "年額3,000円で登録");
        // The outcome of the purchase flow is read from the "PBL" log tag: an empty purchase
        // result together with response code 0 means the flow returned without a purchase.
        assertTrue(waitFor(() -> ShadowLog.getLogsForTag("PBL").stream().anyMatch(l -> l.msg.equals("Purchase result is empty"))));
        assertTrue(ShadowLog.getLogsForTag("PBL").stream().anyMatch(l -> l.msg.equals("PBL ResponseCode = 0")));
        assertEquals(0, AppPrefs.checkPfg(plan));

        // A purchase reported by the billing client goes to the server, which cannot confirm it.
        Field helper = PremiumGPPlan.class.getDeclaredField("billingManager");
        // The private billingManager field is opened by reflection, so a purchase can be fed to
        // onPurchasesUpdated the way the billing client would report it.
        helper.setAccessible(true);
        ((BillingHelper) helper.get(plan)).onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(),
                List.of(new Purchase("{\"purchaseToken\":\"token-1\",\"productId\":\"premium_monthly\"}", "signature-1")));
        assertTrue(waitFor(() -> screen(plan).contains("お支払いを確認できませんでした。")));
        assertEquals(0, AppPrefs.checkPfg(plan));
    }

    @Test
    public void aPlayPurchaseNotYetReportedIsSentAgainAtTheStart() {
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // These three preferences describe a Play purchase that was saved but not yet reported,
        // and start must resend it to the saved server action.
        AppPrefs.setAppBillingReceipt(context, "token-2");
        AppPrefs.setAppBillingSignature(context, "signature-2");
        AppPrefs.setAppBillingServerAction(context, "/appapi_premium_g_p/save_purchase_data/");
        start();
        assertTrue(answered("/appapi_premium_g_p/save_purchase_data/"));
        // The server could not confirm it: the saved purchase is dropped and the user stays free.
        assertEquals("", AppPrefs.getAppBillingReceipt(context));
        assertEquals(0, AppPrefs.checkPfg(context));
    }
}
