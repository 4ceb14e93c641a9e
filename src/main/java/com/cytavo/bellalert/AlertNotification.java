/*
 * Shows a paged list of notices fetched from a server, mixing date section headers, notice rows
 * and marker rows ("spacer", "more", "noitem") in one list that the adapter renders. onCreate
 * builds the adapter and posts the first loadNotices call. Each call POSTs the user id to a URL
 * built from nextOffset and hands every returned object to parseNotice, which appends rows and
 * advances nextOffset. Tapping the trailing "more" row removes it and loads the next page, while a
 * reload result from request 1001 resets the paging state and starts over. onPause uses stored
 * counters and dates to decide between showing an interstitial ad and flagging a rating prompt.
 */
package com.cytavo.bellalert;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import notice.NoticeItem;
import app.ui.AppPrefs;
import app.ui.ArrayRequest;

public class AlertNotification extends AlertManageActivity {

    /**
     * Date of the last section header appended; parseNotice compares each notice's date with it,
     * so a run of notices sharing one date gets a single header. It is cleared on reload so
     * headers restart with the new list.
     */
    private String lastSectionDate = "";
    /**
     * Paging cursor placed in the request URL. "latest" marks the first page: it adds a leading
     * spacer, and an empty reply then shows a "noitem" row. Each parsed notice overwrites it with
     * its next_offset, and a value of "0" after a page ends paging with a spacer instead of a
     * "more" row.
     */
    private String nextOffset = "latest";
    /**
     * Rows rendered by the adapter, which receives this same list in onCreate. Parsing, removal
     * and the click handler all change it in place and then notify the adapter.
     */
    private ArrayList items = new ArrayList();
    private AlertListAdapter adapter;
    /**
     * Stays null until an ad load succeeds and is reset to null on failure; onPause shows an ad
     * only when this is non-null.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Reads all eleven keys before touching any state, and next_offset is read last, so a missing
     * key returns false with items and nextOffset unchanged. On success, a "section" row goes
     * first when the date differs from lastSectionDate. Example: dates A, A, B give section A,
     * notice 1, notice 2, section B, notice 3.
     */
    private boolean parseNotice(JSONObject jobj) {

        String id = "";
        String title = "";
        String onsale = "";
        String date = "";
        String url = "";
        String rurl = "";
        String type = "";
        String searchIndex = "";
        String realert = "";
        String ids = "";

        try {
            id = jobj.getString("id");
            title = jobj.getString("title");
            onsale = jobj.getString("onsale");
            date = jobj.getString("date");
            url = jobj.getString("url");
            rurl = jobj.getString("rurl");
            type = jobj.getString("type");
            searchIndex = jobj.getString("search_index");
            realert = jobj.getString("realert");
            ids = jobj.getString("ids");
            nextOffset = jobj.getString("next_offset");
        } catch (Exception e) {
            return false;
        }

        if (!lastSectionDate.equals(date)) {
            NoticeItem item = new NoticeItem();
            item.date = date;
            item.type = "section";
            items.add(item);
            lastSectionDate = date;
        }

        NoticeItem item = new NoticeItem();
        item.id = id;
        item.title = title;
        item.date = date;
        item.onsale = onsale;
        item.url = url;
        item.rurl = rurl;
        item.type = type;
        item.nextOffset = nextOffset;
        item.searchIndex = searchIndex;
        item.realert = realert;
        item.ids = ids;
        items.add(item);
        return true;

    }

    @Override
    protected void onAlertRemoved(String alertId){
        int pos=0;
        for (Object o : items) {
            NoticeItem ai = (NoticeItem)o;
            if(ai.id.equals(alertId)){
                items.remove(pos);
                break;
            }
            pos++;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The request is asynchronous, so rows are appended later in the listener, and the progress
     * dialog is dismissed on every path: empty reply, parsed reply, parse failure and network
     * error.
     */
    public void loadNotices() {

        // 初回読み込みの場合は先頭にスペーサーを追加する
        if(nextOffset.equals("latest")){
            NoticeItem item = new NoticeItem();
            item.type = "spacer";
            items.add(item);
        }

        final Map<String, String> params = new HashMap<String, String>();
        params.put("appuid", AppPrefs.getOrCreateUserId(appContext));

        // Example: with nextOffset "latest" the path ends in "/appapi_noticed640/index/latest/";
        // later pages put the previous page's next_offset in that position.
        String url = AppPrefs.getBaseUrl() + "/appapi_noticed640/index/" + nextOffset + "/";

        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Loading...");
        dialog.show();


        ArrayRequest jsObjRequest = new ArrayRequest(
                Request.Method.POST, url, params,

                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        int count = response.length();
                        // An empty reply on the first page shows a "noitem" row after the leading
                        // spacer; on a later page it just closes the list with a spacer.
                        if (count == 0) {
                            // 記事数0
                            if (nextOffset.equals("latest")) {
                                NoticeItem item = new NoticeItem();
                                item.type = "noitem";
                                items.add(item);
                                adapter.notifyDataSetChanged();
                            } else {

                                NoticeItem item = new NoticeItem();
                                item.type = "spacer";
                                items.add(item);
                                adapter.notifyDataSetChanged();
                            }
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        } else {
                            try {
                                JSONObject jobj;
                                // 配信パースする
                                for (int i = 0; i < count; i++) {
                                    jobj = response.getJSONObject(i);
                                    if (!parseNotice(jobj)) {
                                        throw new Exception();
                                    }
                                }

                                // 「続きを読む」のイベント設定
                                if (!nextOffset.equals("0")) {
                                    NoticeItem item = new NoticeItem();
                                    item.type = "more";
                                    items.add(item);
                                } else {
                                    NoticeItem item = new NoticeItem();
                                    item.type = "spacer";
                                    items.add(item);
                                }
                                adapter.notifyDataSetChanged();
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            } catch (Exception e) {

                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                Toast.makeText(appContext, "通信データエラー", Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error adds no rows; on the first page the leading spacer
                        // already added stays in the list.
                        Toast.makeText(appContext, "通信エラー", Toast.LENGTH_LONG).show();
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });

        // タイムアウトまでのミリ秒
        // リトライ回数
        // 指数バックオフ乗数
        jsObjRequest.setRetryPolicy(
                new DefaultRetryPolicy(AppPrefs.timeoutMs, AppPrefs.retryCount, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Volleyで通信
        requestQueue.add(jsObjRequest);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The header is shown again for every result, before the request code is checked.
        showHeader();
        // A reload clears the list and resets both paging fields so that loadNotices follows its
        // first-page rules again. The load is posted to run after this callback returns.
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                if(data.getStringExtra("reload").equals("true")){
                    lastSectionDate = "";
                    nextOffset = "latest";
                    items.clear();

                    Handler hand = new Handler();
                    hand.post(new Runnable() {
                        @Override
                        public void run() {
                            loadNotices();
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_notification);

        AppPrefs.setNotificationStatus(appContext, false);

        // インターステァシャル広告
        if(app.count==0) {
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(this,getString(R.string.interstitial_ad_unit_id), adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            // The mInterstitialAd reference will be null until
                            // an ad is loaded.
                            mInterstitialAd = interstitialAd;
                            Log.i("DBG", "onAdLoaded");
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                            // Handle the error
                            Log.d("DBG", adError.toString());
                            mInterstitialAd = null;
                        }
                    });
        }

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle("通知");
        setSupportActionBar(toolbar);
        setupDrawer();

        adapter = new AlertListAdapter(items) {

            @Override
            protected void onItemClicked(View itemView, int clickedPosition, boolean isLongPress){

                super.onItemClicked(itemView, clickedPosition,isLongPress);
                // clickedPosition indexes items directly, so adapter positions must match list
                // order, including section and marker rows.
                final NoticeItem item = (NoticeItem) items.get(clickedPosition);

                if (isLongPress) {


                    // A long press opens the alert selector for every row type except "noitem",
                    // passing the row's id, rurl and ids.
                    if (!item.type.equals("noitem")) {
                        showAlertSelector("通知", item.id, item.rurl, item.ids);
                    }

                } else {

                    if (item.type.equals("more")) {
                        // 「続きを読む」アイテムをリストから削除して、次の記事を読み込む
                        int removedIdx = items.size() - 1;
                        items.remove(removedIdx);
                        adapter.notifyItemRemoved(removedIdx);
                        loadNotices();
                    } else {

                        // Section headers and "noitem" rows ignore taps. Type "O" opens
                        // MovieLanding with the url as its id, and other types open the url in the
                        // internal web screen or an external browser, depending on the stored web
                        // target.
                        if (!(item.type.equals("noitem")) && !(item.type.equals("section"))) {

                            if (item.type.equals("O")) {
                                // 映画の詳細画面を開く
                                Intent intent = new Intent(AlertNotification.this, MovieLanding.class);
                                intent.putExtra("id", item.url);
                                intent.putExtra("title", item.title);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);

                            } else {

                                if (AppPrefs.getWebTarget(appContext).equals("internal")) {

                                    // アプリ内ウェブ画面を開く
                                    Intent intent = new Intent(appContext, InternalWeb.class);
                                    intent.putExtra("url", item.url);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    appContext.startActivity(intent);
                                } else {
                                    // ブラウザを開く
                                    Uri uri = Uri.parse(item.url);
                                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    appContext.startActivity(i);
                                }
                            }
                        }
                    }
                }
            }
        };
        recyclerView = (RecyclerView) findViewById(R.id.ListView);
        setupRecyclerView(adapter);

        // 通知一覧の読み込み
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                loadNotices();
            }
        });
        // 起動中のステータスバー通知は消す
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (nm != null) {
            // Cancels the status-bar notification with id 1.
            nm.cancel(1);
        }

        // 上下マージンの調整
        adjustLayoutMargins();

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
    public void onPause() {
        super.onPause();

        // adLimit takes the stored screen count, which the ad check below compares with the
        // configured limit.
        adLimit = AppPrefs.getScreenCount(appContext);
        int configLimit = AppPrefs.getAdLimit(appContext);
        int configSpan = AppPrefs.getAdDateSpan(appContext);

        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd");
        Date lastDate = new Date(System.currentTimeMillis());
        Date nowDate = new Date(System.currentTimeMillis());

        // インタースティシャル広告モードの場合はインタースティシャル表示
        if(app.count==0) {
            try {
                lastDate = sdf1.parse(AppPrefs.getLastInterstitialDate(appContext));
            }catch (ParseException e){}

            // Whole days elapsed, truncated by integer division. Example: a stored date parsed as
            // midnight and a current time 3.5 days later give 3. If the stored string fails to
            // parse, lastDate keeps the current time and the span is 0.
            long calcSpan = (nowDate.getTime() - lastDate.getTime()) / (24 * 60 * 60 * 1000);

            String nowDateStr = sdf1.format(nowDate);

            Log.d("adlimit", String.valueOf(configLimit) + ":Notification_configLimit");
            Log.d("adlimit", String.valueOf(adLimit) + ":Notification_count");
            Log.d("adlimit", lastDate + "Notification_lastDate");
            Log.d("adlimit", nowDate + "Notification_nowDate");
            Log.d("adlimit", String.valueOf(configSpan) + ":Notification_configSpan");
            Log.d("adlimit", String.valueOf(calcSpan) + ":Notification_calcSpan");

            // 前回表示日が現在より後の場合は期間を満たしたものとし、前回表示日をリセットする
            if (calcSpan < 0) {
                // Setting the span to the configured value makes the date condition pass on this
                // pause.
                calcSpan = configSpan;
                AppPrefs.setLastInterstitialDate(appContext, "2000/01/01");
            }

            // すべての条件を満たしている場合
            // １：広告がロードされている
            // ２：前のタスクからの表示回数が回数を満たしている
            // ３：前回の表示日からの日数が設定した日数と同じか経過している
            if (mInterstitialAd != null) {
                // Example: limit 5, count 5, span setting 1 and 2 elapsed days show the ad, then
                // reset the screen count and store today's date. If either condition fails, a
                // rating prompt may be flagged instead.
                if ((configLimit <= adLimit) && (configSpan <= calcSpan)) {
                    // インターステァシャルの表示
                    mInterstitialAd.show(this);
                    AppPrefs.resetScreenCount(this);
                    AppPrefs.setLastInterstitialDate(appContext, nowDateStr);
                }else if(shouldShowRatePrompt()){
                    AppPrefs.setReviewDialogFlag(this,true);
                    AppPrefs.resetReviewDialogTriggerCount(this);
                }
            }else if(shouldShowRatePrompt()){
                AppPrefs.setReviewDialogFlag(this,true);
                AppPrefs.resetReviewDialogTriggerCount(this);
            }
        }else{
            // 採点の表示確認を行う
            if(shouldShowRatePrompt()){
                AppPrefs.setReviewDialogFlag(this,true);
                AppPrefs.resetReviewDialogTriggerCount(this);
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen is reported to analytics on each resume, and the request queue is started
        // again here.
        analytics.setCurrentScreen(this, "アラート:通知", null);
        requestQueue.start();
    }
}
