/*
 * Fetches one app user's settings from the server with a Volley POST and copies the JSON reply
 * into a single AlertResult that every call reuses. Each load shows a progress dialog and sends
 * the app user id; loadUserBySource also sends a source and a master id. On success it fills the
 * user, saves the premium flag through AppPrefs, hands the user to the listener and closes the
 * dialog. setListener must be called before a reply arrives. On a network error, or when any
 * required key is missing, the dialog closes and the listener is not called.
 */
package com.cytavo.bellalert;

import android.app.ProgressDialog;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.Request;

import model.AlertResult;
import app.ui.AppPrefs;
import app.ui.ObjectRequest;

public class UserLoader {
    /**
     * One shared instance: each load overwrites its fields in place and passes this same object to
     * the listener, so a caller holding it also sees later loads. Fields a reply does not set keep
     * their earlier values.
     */
    public final AlertResult user = new AlertResult();
    /**
     * Must be set before a reply arrives, since the success callback calls it directly.
     */
    private UserLoadListener listener;

    public interface UserLoadListener {
        void onUserLoaded(AlertResult user);
    }

    public void setListener(UserLoadListener listener) {
        this.listener = listener;
    }

    public void loadUser(RequestQueue queue, final Context context, String appUserId) {
        // Both load methods post to the same endpoint; they differ only in their extra parameters
        // and in which reply keys they read.
        final String url = AppPrefs.getBaseUrl() + "/appapi_user/get_by_appuid/";

        final ProgressDialog progress = new ProgressDialog(context);
        progress.setMessage("Loading...");
        // Shown before the request is queued and dismissed on every callback path: success, parse
        // failure and network error.
        progress.show();

        Map<String, String> params = new HashMap<>();
        params.put("appuid", appUserId);

        // The two anonymous objects are the success and error callbacks.
        ObjectRequest request = new ObjectRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // getString and getJSONObject throw JSONException when a key is
                            // absent, so each key read this way is required. The first missing key
                            // jumps to the catch and the listener is not called, though fields
                            // already assigned stay set.
                            user.id = response.getString("id");
                            user.email = response.getString("email");
                            JSONObject exclude = response.getJSONObject("exclude");
                            // exclude entries are optional. An absent key leaves its field at the
                            // previous value, which on the shared user may come from an earlier
                            // load.
                            if(exclude.has("set")) {
                                user.exclude.set = exclude.getString("set");
                            }
                            if(exclude.has("calendar")) {
                                user.exclude.calendar = exclude.getString("calendar");
                            }
                            if(exclude.has("guide")) {
                                user.exclude.guide = exclude.getString("guide");
                            }
                            if(exclude.has("official")) {
                                user.exclude.official = exclude.getString("official");
                            }
                            if(exclude.has("funbook")) {
                                user.exclude.funbook = exclude.getString("funbook");
                            }
                            if(exclude.has("bunko")) {
                                user.exclude.bunko = exclude.getString("bunko");
                            }
                            if(exclude.has("comic")) {
                                user.exclude.comic = exclude.getString("comic");
                            }
                            if(exclude.has("tokuso")) {
                                user.exclude.tokuso = exclude.getString("tokuso");
                            }
                            if(exclude.has("gentei")) {
                                user.exclude.gentei = exclude.getString("gentei");
                            }
                            if(exclude.has("dokon")) {
                                user.exclude.dokon = exclude.getString("dokon");
                            }
                            if(exclude.has("gaiden")) {
                                user.exclude.gaiden = exclude.getString("gaiden");
                            }
                            if(exclude.has("box")) {
                                user.exclude.box = exclude.getString("box");
                            }
                            if(exclude.has("anthology")) {
                                user.exclude.anthology = exclude.getString("anthology");
                            }
                            if(exclude.has("shinso")) {
                                user.exclude.shinso = exclude.getString("shinso");
                            }
                            if(exclude.has("kmuryo")) {
                                user.exclude.kmuryo = exclude.getString("kmuryo");
                            }

                            // alert_time and its three keys are required, like the top-level
                            // fields read with getString.
                            JSONObject alertTime = response.getJSONObject("alert_time");
                            user.alertOnData = alertTime.getString("ondata");
                            user.alertOnSale = alertTime.getString("onsale");
                            user.alertOnOpen = alertTime.getString("onopen");
                            user.noticeTo = response.getString("notice_to");
                            user.nickname = response.getString("nickname");
                            user.gender = response.getString("gender");
                            user.birthYear = response.getString("birth_year");
                            user.monthlyReport = response.getString("monthly_report");
                            user.monthlyReportDate = response.getString("monthly_report_date");
                            user.buyAuto = response.getString("buy_auto");
                            user.notifyPurchased = response.getString("notify_purchased");
                            user.isPremium = response.getString("is_premium");
                            user.remindOnOff = response.getString("remind_on_off");
                            user.remindDays = response.getString("remind_days");
                            user.remindBeforeAfter = response.getString("remind_before_after");
                            user.remindTime = response.getString("remind_time");
                            user.remindMinute = response.getString("remind_minute");

                            // Saved before the listener runs, so listener code already finds the
                            // stored premium flag.
                            AppPrefs.saveHashedPfg(context, user.isPremium);

                            // Called before the dialog is dismissed; if it throws, the catch below
                            // still dismisses the dialog.
                            listener.onUserLoaded(user);
                            if (progress.isShowing()) {
                                progress.dismiss();
                            }
                        } catch (Exception e) {
                            // A parse failure is only printed as a stack trace; the caller gets no
                            // callback.
                            if (progress.isShowing()) {
                                progress.dismiss();
                            }
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request ends here once retries are exhausted: the dialog closes
                        // and the listener is not called.
                        if (progress.isShowing()) {
                            progress.dismiss();
                        }
                    }
                });
        // Volley's DefaultRetryPolicy adds timeout × multiplier to the timeout after each attempt,
        // so a multiplier of 1.0 doubles it. If timeoutMs were 5000, the retries would wait 10000
        // ms, then 20000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(AppPrefs.timeoutMs, AppPrefs.retryCount, 1.0F));
        // Queueing is asynchronous; this method returns before either callback runs.
        queue.add(request);
    }

    /**
     * Same endpoint as loadUser, with source and master_id added. Its reply handler skips
     * notice_to and the remind_ fields, which keep their earlier values on the shared user, and it
     * also reads three reminder ids.
     */
    public void loadUserBySource(RequestQueue queue, final Context context, String appUserId, String source, String masterId) {
        final String url = AppPrefs.getBaseUrl() + "/appapi_user/get_by_appuid/";

        final ProgressDialog progress = new ProgressDialog(context);
        progress.setMessage("Loading...");
        progress.show();

        Map<String, String> params = new HashMap<>();
        params.put("appuid", appUserId);
        params.put("source", source);
        params.put("master_id", masterId);

        ObjectRequest request = new ObjectRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            user.id = response.getString("id");
                            user.email = response.getString("email");
                            JSONObject exclude = response.getJSONObject("exclude");
                            if(exclude.has("set")) {
                                user.exclude.set = exclude.getString("set");
                            }
                            if(exclude.has("calendar")) {
                                user.exclude.calendar = exclude.getString("calendar");
                            }
                            if(exclude.has("guide")) {
                                user.exclude.guide = exclude.getString("guide");
                            }
                            if(exclude.has("official")) {
                                user.exclude.official = exclude.getString("official");
                            }
                            if(exclude.has("funbook")) {
                                user.exclude.funbook = exclude.getString("funbook");
                            }
                            if(exclude.has("bunko")) {
                                user.exclude.bunko = exclude.getString("bunko");
                            }
                            if(exclude.has("comic")) {
                                user.exclude.comic = exclude.getString("comic");
                            }
                            if(exclude.has("tokuso")) {
                                user.exclude.tokuso = exclude.getString("tokuso");
                            }
                            if(exclude.has("gentei")) {
                                user.exclude.gentei = exclude.getString("gentei");
                            }
                            if(exclude.has("dokon")) {
                                user.exclude.dokon = exclude.getString("dokon");
                            }
                            if(exclude.has("gaiden")) {
                                user.exclude.gaiden = exclude.getString("gaiden");
                            }
                            if(exclude.has("box")) {
                                user.exclude.box = exclude.getString("box");
                            }
                            if(exclude.has("anthology")) {
                                user.exclude.anthology = exclude.getString("anthology");
                            }
                            if(exclude.has("shinso")) {
                                user.exclude.shinso = exclude.getString("shinso");
                            }
                            if(exclude.has("kmuryo")) {
                                user.exclude.kmuryo = exclude.getString("kmuryo");
                            }

                            JSONObject alertTime = response.getJSONObject("alert_time");
                            user.alertOnData = alertTime.getString("ondata");
                            user.alertOnSale = alertTime.getString("onsale");
                            user.alertOnOpen = alertTime.getString("onopen");
                            user.nickname = response.getString("nickname");
                            user.gender = response.getString("gender");
                            user.birthYear = response.getString("birth_year");
                            user.monthlyReport = response.getString("monthly_report");
                            user.monthlyReportDate = response.getString("monthly_report_date");
                            user.buyAuto = response.getString("buy_auto");
                            user.notifyPurchased = response.getString("notify_purchased");
                            user.isPremium = response.getString("is_premium");

                            // Saved before the reminder ids are read, so a reply missing one of
                            // them still stores the premium flag even though the listener is not
                            // called.
                            AppPrefs.saveHashedPfg(context, user.isPremium);

                            // These three keys are required too; a missing one sends control to
                            // the catch.
                            user.booksReminderId = response.getString("books_reminder_id");
                            user.kindleReminderId = response.getString("kindle_reminder_id");
                            user.movieReminderId = response.getString("movie_reminder_id");

                            // Same order as in loadUser: listener first, then dismissal, with the
                            // catch still closing the dialog if the listener throws.
                            listener.onUserLoaded(user);
                            if (progress.isShowing()) {
                                progress.dismiss();
                            }
                        } catch (Exception e) {
                            if (progress.isShowing()) {
                                progress.dismiss();
                            }
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Same handling as in loadUser: the dialog closes and no callback is made.
                        if (progress.isShowing()) {
                            progress.dismiss();
                        }
                    }
                });
        // Same retry policy as loadUser, so the timeout doubles on each retry.
        request.setRetryPolicy(new DefaultRetryPolicy(AppPrefs.timeoutMs, AppPrefs.retryCount, 1.0F));
        queue.add(request);
    }
}
