/*
 * Abstract activity base that sets up shared services for each screen. In onCreate it builds the
 * Volley queue, resets the application object and initialises analytics. It also fetches and
 * registers a push token when Play services work and no completed registration is stored, and
 * warns at most once per 7 days when notifications are off. onStart bumps the ad screen count,
 * asks the server for a newer version and may show the rating dialog. Subclasses call
 * adjustLayoutMargins or adjustLayoutMarginsNoList after setting their layout; these load an
 * adaptive banner, which fills bottomMarginPx, and lift the content and tab bar by that height.
 */
package com.cytavo.bellalert;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;


import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import app.ui.AppPrefs;
import app.ui.ObjectRequest;
import app.ui.RequestQueues;
import app.premium.DeviceTokenRegistrar;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Application context assigned in onCreate; loadAds, the notification-date logic and purchase
     * verification read it, so none of them may run before onCreate.
     */
    protected Context appContext;
    protected String pushToken;
    protected String pushStatus;
    protected FirebaseAnalytics analytics;
    protected RequestQueue requestQueue;
    protected BellAlert app;
    protected AdView adView;
    protected FrameLayout adContainer;
    /**
     * Banner height in pixels, written only by loadAds; it is 0 on a fresh activity until a banner
     * is set up, so margins applied before that add no space.
     */
    protected float bottomMarginPx;
    /**
     * Set from AppPrefs.incrementScreenCount in onStart only while app.count is 0; otherwise it
     * keeps its last value, which is 0 on a fresh activity.
     */
    protected int adLimit;         // 広告表示回数リミット
    /**
     * Looked up again on each margin adjustment and kept in the field so subclasses can reach the
     * tab bar afterwards.
     */
    protected View tabBar;

    /**
     * Reads versionName for this app's own package; a failed lookup is rethrown as a
     * RuntimeException instead of returning the empty default.
     */
    protected static String getVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("パッケージ名が見つかりません : " + e);
        }
        return versionName;
    }

    /**
     * Completion handler for the token request made in onCreate. A failed task is only logged and
     * this class makes no retry; the next onCreate fetches again while the stored status is not
     * "complete". On success the token goes to DeviceTokenRegistrar with the stored user id and an
     * empty third argument.
     */
    private void onTokenFetched(String userId, Task<String> task) {
        // not successful
        if (!task.isSuccessful()) {
            Log.w("DBG", "Fetching FCM registration token failed", task.getException());
            return;
        }
        // Get new FCM registration token
        String token = task.getResult();
        new DeviceTokenRegistrar(this).registerDevice(userId, token, "");
    }

    /**
     * Strips half- and full-width spaces, then shifts each char whose code is in 12449..12531 down
     * by 96 and copies every other char unchanged. For example, char 12450 becomes 12354. ヴ is
     * replaced first because the loop's range does not cover it. Work is per UTF-16 char, so
     * surrogate pairs pass through as two untouched chars.
     */
    public static String toHiragana(String str) {
        // 空白（全角・半角）を除去し、カタカナをひらがなに変換する
        String temp = str.replaceAll("[ 　]", "").trim();
        temp = temp.replaceAll("ヴ", "ゔ");
        StringBuffer hiragana = new StringBuffer();
        for (int t = 0; t < temp.length(); t++) {
            int codPoint = temp.charAt(t);
            if (codPoint >= 12449 && codPoint <= 12531) {
                codPoint = codPoint - 96;
                hiragana.append((char) codPoint);
            } else {
                hiragana.append((char) codPoint);
            }
        }
        return hiragana.toString();
    }

    /**
     * Returns true only when Play services report SUCCESS. A user-fixable problem shows the
     * library's error dialog and leaves the activity open. Any other failure finishes the
     * activity. In both failure cases onCreate skips the push token fetch.
     */
    protected boolean checkPlayServices() {
        // 端末でGoogle Play-Servicesの実行可否チェック
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GoogleApiAvailability.getInstance().isUserResolvableError(resultCode)) {
                // 解決可能なエラーの場合はエラーダイアログを表示
                GoogleApiAvailability.getInstance().getErrorDialog(this, resultCode, 9000).show();
            } else {
                Log.i("TEST", "Playサービスがサポートされていない端末です");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Re-enabling runs on a Handler bound to the calling thread's Looper, so this must be called
     * from a thread that has one, such as the UI thread. While disabled, taps are ignored; for
     * example, 1000 keeps the view off for one second.
     */
    public void disableTemporarily(long millis, final View view) {
        view.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, millis);
    }

    protected AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixel width to dp for the adaptive size. For example, 1080 px at density 2.75
        // is 392.7, truncated to 392 dp.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Registers the emulator and the device id from resources as test devices, then sizes adView
     * and starts loading. adView must already exist; loadBannerAd creates it just before calling
     * this.
     */
    protected void loadAds() {
        List<String> testDeviceIds = new ArrayList<String>();
        testDeviceIds.add(AdRequest.DEVICE_ID_EMULATOR);
        testDeviceIds.add(appContext.getResources().getString(R.string.ad_test_device_id));
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);
        AdRequest adRequest = new AdRequest.Builder().build();

        // Get the ad size and set it on the ad view.
        AdSize adSize = getAdSize();
        DisplayMetrics dm = appContext.getResources().getDisplayMetrics();
        float density = dm.density;
        // The ad height is in dp, so it is scaled to pixels for the layout margins. For example,
        // 60 dp at density 2.75 gives 165 px. It is set before the load starts, so margins can use
        // it before any ad arrives.
        bottomMarginPx = adSize.getHeight() * density;
        adView.setAdSize(adSize);

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        MobileAds.initialize(this);

        // VolleyのRequestQueueの作成
        requestQueue = RequestQueues.getRequestQueue(this);

        app = (BellAlert) BaseActivity.this.getApplication();
        // Runs on every activity creation, before onStart and loadBannerAd read app.count.
        app.reset();
        app.loadCount(this);

        // firebase解析初期化
        analytics = FirebaseAnalytics.getInstance(this);

        // Fetched here using the activity as context; the token callback below captures this
        // value.
        String userId = AppPrefs.getOrCreateUserId(this);

        // Push Token を登録する
        appContext = getApplicationContext();
        if (checkPlayServices()) {
            // The same resource string serves as both the preferences file name and the key. The
            // token fetch runs only while the stored value there is not "complete".
            SharedPreferences sp = getSharedPreferences(getString(R.string.PROPERTY_REG_STATUS), 0);
            String regist = sp.getString(getString(R.string.PROPERTY_REG_STATUS), "");
            if (!regist.equals("complete")) {
                // 端末のPush先IDを取得
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        onTokenFetched(userId, task);
                    }
                });
            }
        } else {
            // Without Play services these fields become empty strings rather than staying null.
            pushToken = "";
            pushStatus = "";
        }

        // 今回実行時のバージョンコードを保存しておく
        String version = AppPrefs.getLastExecVersion(appContext);
        // Stays 0 if the package lookup fails, and in that case nothing is saved as the last
        // executed version.
        int versionCode = 0;
        try {
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
            AppPrefs.setLastExecVersion(appContext, String.valueOf(versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        version = String.valueOf(versionCode);

        // Push通知が許可されているかチェック
        boolean isNotificationEnabled = NotificationManagerCompat.from(appContext).areNotificationsEnabled();
        if (!isNotificationEnabled) {
            Log.d("dbg", "PushDisable");
            final Locale locale = new Locale("ja", "JP", "JP");
            // Stored dates use the yyyy/MM/dd pattern, so a stored day parses to midnight of that
            // day.
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", locale);
            Date nowDate = new Date(System.currentTimeMillis());
            // Starts as now, so a missing or unparseable stored date gives a 0-day gap and no
            // dialog.
            Date lastNoticeDate = new Date(System.currentTimeMillis());
            try {
                lastNoticeDate = sdf.parse(AppPrefs.getPushWarningDate(appContext));
            } catch (ParseException e) {
            }
            long dateLast = nowDate.getTime() - lastNoticeDate.getTime();
            // Integer division keeps whole days. A date stored 7 days ago, checked at 10:00, gives
            // 7 days 10 hours, i.e. 7, and the dialog shows. A date stored 6 days ago gives 6, and
            // nothing happens.
            long daysLast = dateLast / (1000 * 60 * 60 * 24);
            String validDate = sdf.format(nowDate);
            // A stored date in the future gives a negative gap. The stored value is reset to a
            // fixed past date and the gap forced to 7, so the dialog shows now and today's date
            // overwrites the stored value just below.
            if (daysLast < 0) {
                AppPrefs.setPushWarningDate(appContext, "2000/01/01");
                daysLast = 7;
            }
            if (7 <= daysLast) {
                AppPrefs.setPushWarningDate(appContext, validDate);
                showPushDisabledDialog();
            }
        }

        BaseActivity activity = (BaseActivity) BaseActivity.this;

        // レビューダイアログ出現カウント
        if (activity.isTaskRoot()) {
            AppPrefs.incrementReviewDialogTriggerCount(this);
        }

        if (AppPrefs.getBaseUrl().startsWith("http://192")) {
            Toast.makeText(appContext, "接続サーバー：" + AppPrefs.getBaseUrl(), Toast.LENGTH_LONG).show();
        }
    }

    // バックキー長押しで終了確認ダイアログを表示
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // A long press of back is consumed and opens FinishDialogFragment with its text under the
        // "message" argument; other keys go to the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Bundle arg = new Bundle();
            DialogFragment dialogFragment = new FinishDialogFragment();
            arg.putString("message", "ベルアラートを終了します");
            dialogFragment.setArguments(arg);
            dialogFragment.show(getFragmentManager(), "finishDialogFragment");
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Same app.count condition that loadBannerAd uses, so the screen count rises only on
        // screens that also load a banner.
        if (app.count == 0) {
            adLimit = AppPrefs.incrementScreenCount(this);
        }
        Log.d("adlimit", String.valueOf(adLimit));

        // アップデートチェック
        checkForUpdate();

        // レビューダイアログ判定
        if (AppPrefs.getReviewDialogFlag(this)) {
            // The flag is cleared and the current time stored before the dialog appears, so each
            // setting of the flag shows the dialog on one onStart only.
            AppPrefs.setReviewDialogFlag(this, false);

            // 今日の日付を保存
            AppPrefs.setReviewDialogShownDate(this, new Date().getTime());

            // レビューダイアログ表示
            DialogFragment dialogFragment = new RateDialogFragment();
            dialogFragment.show(getFragmentManager(), "rateDialog");
        }
    }

    // サーバーから最新バージョン取得
    protected void checkForUpdate() {
        // Runs on every onStart. A version code that cannot be read stays 0, which makes any
        // positive server version count as newer.
        final PackageManager packageManager = this.getPackageManager();
        int versionCode = 0;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The body is read as two comma-separated integers: latest version code, then minimum SDK.
        // For example, "120,21" with 118 installed on SDK 30 shows the update dialog; 120
        // installed, or a device below SDK 21, shows nothing. An empty body, a missing comma,
        // non-numeric parts and network errors all end silently.
        String url = AppPrefs.getBaseUrl() + "/files/android_ver2.txt";
        final int currentVersion = versionCode;
        StringRequest updateRequest = new StringRequest(Request.Method.GET, url,
                new Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!response.equals("")) {
                            String[] responses = response.split(",");
                            try {
                                // レスポンスから最新Verと最小SDKVerの取得
                                int latestVer = Integer.parseInt(responses[0]);
                                int minSDKVer = Integer.parseInt(responses[1]);
                                if (currentVersion < latestVer) {
                                    if (minSDKVer <= Build.VERSION.SDK_INT) {
                                        // 最小SDK要件を満たしているばあい
                                        showUpdateDialog();
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
        };
        requestQueue.add(updateRequest);
    }

    protected void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("ベルアラート");
        builder.setMessage("新しいバージョンがリリースされました。");

        builder.setPositiveButton("Google Playへ", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent playIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.cytavo.bellalert"));
                try {
                    playIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(playIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * loadBannerAd runs first because it sets bottomMarginPx. Each of the four views found in the
     * layout then gets that value as its bottom margin, with its other margins kept. Views absent
     * from the layout are skipped. A found view must use MarginLayoutParams, or the cast throws.
     * When no banner is created here, the previous bottomMarginPx is used.
     */
    protected void adjustLayoutMargins() {
        tabBar = (View) findViewById(R.id.tabbar);
        View list = (ListView) findViewById(R.id.ListView);
        View scrollView = (ScrollView) findViewById(R.id.ScrollView);
        View webView = (WebView) findViewById(R.id.webView);
        loadBannerAd();
        if (list != null) {
            MarginLayoutParams params = (MarginLayoutParams) list.getLayoutParams();
            params.setMargins(params.leftMargin,
                    params.topMargin,
                    params.rightMargin,
                    (int) bottomMarginPx);
            list.setLayoutParams(params);
        }
        if (scrollView != null) {
            MarginLayoutParams params = (MarginLayoutParams) scrollView.getLayoutParams();
            params.setMargins(params.leftMargin,
                    params.topMargin,
                    params.rightMargin,
                    (int) bottomMarginPx);
            scrollView.setLayoutParams(params);
        }
        if (webView != null) {
            MarginLayoutParams params = (MarginLayoutParams) webView.getLayoutParams();
            params.setMargins(params.leftMargin,
                    params.topMargin,
                    params.rightMargin,
                    (int) bottomMarginPx);
            webView.setLayoutParams(params);
        }
        if (tabBar != null) {
            MarginLayoutParams params = (MarginLayoutParams) tabBar.getLayoutParams();
            params.setMargins(params.leftMargin,
                    params.topMargin,
                    params.rightMargin,
                    (int) bottomMarginPx);
            tabBar.setLayoutParams(params);
        }
    }

    /**
     * Same banner-then-margin sequence as adjustLayoutMargins, but applied only to the scroll view
     * and the tab bar.
     */
    protected void adjustLayoutMarginsNoList(boolean noList) {
        tabBar = (View) findViewById(R.id.tabbar);
        View scrollView = (ScrollView) findViewById(R.id.ScrollView);
        loadBannerAd();
        if (scrollView != null) {
            MarginLayoutParams params = (MarginLayoutParams) scrollView.getLayoutParams();
            params.setMargins(params.leftMargin,
                    params.topMargin,
                    params.rightMargin,
                    (int) bottomMarginPx);
            scrollView.setLayoutParams(params);
        }
        if (tabBar != null) {
            MarginLayoutParams params = (MarginLayoutParams) tabBar.getLayoutParams();
            params.setMargins(params.leftMargin,
                    params.topMargin,
                    params.rightMargin,
                    (int) bottomMarginPx);
            tabBar.setLayoutParams(params);
        }
    }

    /**
     * The positive button opens this app's page in system settings, where notifications can be
     * switched on. OK, back and tapping outside only dismiss the dialog.
     */
    protected void showPushDisabledDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("ベルアラート");
        builder.setMessage("発売日はPush通知でお知らせします。\nアプリのPush通知を有効にしてご利用ください。");
        builder.setPositiveButton("設定画面", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setCancelable(true);
        builder.create().show();
    }

    // 購入情報をサーバーに送信
    protected void sendPurchaseVerification(final String url, final String purchaseDataJson, final String signature) {
        // Posting to a Handler on the current looper defers the request until the current message
        // finishes. The url argument is a path appended to the base URL.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                String urlBase = AppPrefs.getBaseUrl();

                String tmpUrl = urlBase + url;
                Map<String, String> params = new HashMap<String, String>();
                String appUid = AppPrefs.getOrCreateUserId(BaseActivity.this.appContext);
                params.put("appuid", appUid);
                params.put("card_cancel", AppPrefs.getAppBillingCardCancel(BaseActivity.this.appContext));
                params.put("purchase_data", purchaseDataJson);
                params.put("signature", signature);

                // Sends the user id, stored card-cancel value, purchase JSON and signature as POST
                // parameters.
                ObjectRequest request = new ObjectRequest(
                        Request.Method.POST,
                        tmpUrl,
                        params,
                        new Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject obj) {
                                try {
                                    // A reply without "status" throws before any cleanup, so the
                                    // stored billing values stay. Any reply with a status clears
                                    // all four stored values. Only "OK" also saves "1" through
                                    // saveHashedPfg.
                                    String status = obj.getString("status");
                                    if (status.equals("OK")) {
                                        Log.d("dbg", "購入OK");
                                        AppPrefs.saveHashedPfg(BaseActivity.this.appContext, "1");
                                    }
                                    AppPrefs.setAppBillingReceipt(BaseActivity.this.appContext, "");
                                    AppPrefs.setAppBillingCardCancel(BaseActivity.this.appContext, "");
                                    AppPrefs.setAppBillingSignature(BaseActivity.this.appContext, "");
                                    AppPrefs.setAppBillingServerAction(BaseActivity.this.appContext, "");

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        },
                        new ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Network failures are only logged, leaving the stored billing
                                // values as they were.
                                Log.d("PBL", "Restore network error");
                            }
                        });
                // Timeout and retry count come from AppPrefs, with Volley's default backoff
                // multiplier.
                request.setRetryPolicy(new DefaultRetryPolicy(
                        AppPrefs.timeoutMs,
                        AppPrefs.retryCount,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                requestQueue.add(request);
            }
        });
    }

    /**
     * Creates a banner only when app.count is 0 and the layout has ad_view_container. Otherwise it
     * returns without touching adView or bottomMarginPx. Each call that passes both checks builds
     * a new AdView, adds it to the container and starts a load.
     */
    protected void loadBannerAd() {
        if (app.count != 0) {
            return;
        }
        adContainer = findViewById(R.id.ad_view_container);
        if (adContainer == null) {
            return;
        }

        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
        adContainer.addView(adView);
        loadAds();
    }

    /**
     * After loading, the container's minimum height is set to bottomMarginPx, so the banner space
     * is reserved before ad content arrives.
     */
    protected void updateBannerHeight() {
        loadBannerAd();
        if (adContainer != null) {
            adContainer.setMinimumHeight((int) bottomMarginPx);
        }
    }

    /**
     * Exit confirmation opened by onKeyLongPress. It reads its text from the "message" argument,
     * so it must be created with arguments. OK moves the whole task to the background without
     * finishing any activity; cancel, back and tapping outside only dismiss.
     */
    public static class FinishDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getArguments().getString("message"))
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // アプリをバックグラウンドへ移動
                            Activity activity = getActivity();
                            activity.moveTaskToBack(true);
                        }
                    });
            builder.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            builder.setCancelable(true);
            // Create the AlertDialog object and return it
            return builder.create();
        }
    }

    /**
     * Returns true only when all three hold: first install at least 365 days ago, last review
     * dialog at least 365 days ago, and a trigger count of at least 15. Installed 400 days ago,
     * last shown 370 days ago and count 15 gives true; count 14 gives false. Any exception, such
     * as a failed package lookup, gives false.
     */
    public boolean shouldShowRatePrompt() {
        // 1年以内にダウンロード
        try {
            final PackageManager packageManager = this.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            final Date now = new Date();
            final Date installDate = new Date(packageInfo.firstInstallTime);
            final DateFormat iDateFormatter = android.text.format.DateFormat.getDateFormat(appContext);
            if (now.getTime() - installDate.getTime() < (365L * 24L * 60L * 60L * 1000L)) {
                // ダウンロードしてから1年経過していなければダイアログ表示しない
                return false;
            }

            final Date lastShown = new Date(AppPrefs.getReviewDialogShownDate(appContext));
            Log.d("dbg", "LastShown:" + iDateFormatter.format(lastShown.getTime()));
            if (now.getTime() - lastShown.getTime() < (365L * 24L * 60L * 60L * 1000L)) {
                // 最終表示から365日経過していなければダイアログ表示しない
                return false;
            }

            final int dialogCount = AppPrefs.getReviewDialogTriggerCount(appContext);
            Log.d("dbg", "dialogCount:" + String.valueOf(dialogCount));
            if (dialogCount >= 15) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Rating dialog shown from onStart when the review flag is set. The positive button opens this
     * app's store page over https using the activity's package name; "いいえ" only dismisses.
     */
    public static class RateDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("アプリの評価")
                    .setMessage("ベルアラートをお使い頂き大変ありがとうございます。もしよろしければこのアプリの評価をお願いします。ご協力感謝いたします！")
                    .setPositiveButton("評価する", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Google Playの自分のアプリのレビュー画面を開く
                            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
                            Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(goMarket);
                        }
                    })
                    .setNegativeButton("いいえ", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            // Create the AlertDialog object and return it
            return builder.create();
        }
    }

}
