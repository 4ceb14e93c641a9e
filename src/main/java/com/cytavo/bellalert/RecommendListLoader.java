/*
 * Fetches three recommendation lists, "comic", "ranobe" and "movie", from the app's API with
 * Volley and keeps them as RowItem lists that feed one SettingAlertRecommendAdapter.
 * loadRecommendations has to succeed first: it creates the three lists and puts only the comic
 * list into the adapter. removeFromList posts a removal for one item. When the server answers, it
 * drops the first matching row from the named list through removeComic, removeRanobe or
 * removeMovie, then refills the adapter with that list. Both requests show a ProgressDialog that
 * each response and error path dismisses, and they report failures with a Toast.
 */
package com.cytavo.bellalert;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.RequestQueue;
import com.android.volley.Request;
import com.android.volley.DefaultRetryPolicy;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.ui.AppPrefs;
import app.ui.RowItem;
import app.ui.SettingAlertRecommendAdapter;

public class RecommendListLoader {

    /**
     * Null until loadRecommendations gets a response; each load then replaces all three with new
     * lists, and the remove methods dereference them.
     */
    public ArrayList comicItems;
    public ArrayList ranobeItems;
    public ArrayList movieItems;

    RequestQueue requestQueue;
    SettingAlertRecommendAdapter adapter;
    Context context;

    public RecommendListLoader(Context context, RequestQueue requestQueue, SettingAlertRecommendAdapter adapter) {
        this.requestQueue = requestQueue;
        this.adapter = adapter;
        this.context = context;
    }

    /**
     * Removes only the first row whose kind equals commandKind. Breaking right after the list's
     * own remove stops the iterator from advancing over a changed list, which would throw
     * ConcurrentModificationException. Throws NullPointerException if called before
     * loadRecommendations has filled comicItems.
     */
    final void removeComic(String commandKind) {
        if (comicItems.size() > 0) {
            Iterator it = comicItems.iterator();
            while (it.hasNext()) {
                RowItem data = (RowItem) it.next();
                if (data.kind.equals(commandKind)) {
                    comicItems.remove(data);
                    break;
                }
            }
        }
    }

    /**
     * Same first-match removal as removeComic, applied to movieItems.
     */
    final void removeMovie(String commandKind) {
        if (movieItems.size() > 0) {
            Iterator it = movieItems.iterator();
            while (it.hasNext()) {
                RowItem data = (RowItem) it.next();
                if (data.kind.equals(commandKind)) {
                    movieItems.remove(data);
                    break;
                }
            }
        }
    }

    /**
     * Same first-match removal as removeComic, applied to ranobeItems.
     */
    final void removeRanobe(String commandKind) {
        if (ranobeItems.size() > 0) {
            Iterator it = ranobeItems.iterator();
            while (it.hasNext()) {
                RowItem data = (RowItem) it.next();
                if (data.kind.equals(commandKind)) {
                    ranobeItems.remove(data);
                    break;
                }
            }
        }
    }

    public void loadRecommendations() {
        Map<String, String> params = new HashMap<>();
        // The user id from AppPrefs is the only form parameter of this request.
        params.put("appuid", app.ui.AppPrefs.getOrCreateUserId(context));
        String url = app.ui.AppPrefs.getBaseUrl() + "/appapi_recommend430/index/";
        Log.d("dbg", params.get("appuid"));

        // Shown before the request is queued and dismissed on every outcome, success, parse
        // failure or network error.
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("Loading...");
        dialog.show();

        // The user id is sent as a form parameter.
        Request req = new app.ui.ObjectRequest(
                Request.Method.POST,
                url,
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // getJSONArray throws if any of the three keys is missing, sending the
                            // response to the catch block before any list has been replaced.
                            JSONArray comicArray = response.getJSONArray("comic");
                            JSONArray ranobeArray = response.getJSONArray("ranobe");
                            JSONArray movieArray = response.getJSONArray("movie");

                            // New lists replace the old ones on every load, so the remove methods
                            // always work on the latest response.
                            comicItems = new ArrayList<RowItem>();
                            ranobeItems = new ArrayList<RowItem>();
                            movieItems = new ArrayList<RowItem>();
                            RowItem sectionItem;
                            RowItem item;

                            // One section item and one "nodata" item are created here and shared
                            // by reference across all three lists.
                            sectionItem = new RowItem();
                            sectionItem.kind = "";
                            sectionItem.label = "";

                            item = new RowItem();
                            item.kind = "nodata";
                            item.label = "";

                            // セクションバー
                            comicItems.add(sectionItem);
                            // Each list is laid out as two leading section rows, then either one
                            // "nodata" row or one row per array element.
                            comicItems.add(sectionItem);

                            // Comic
                            if (comicArray.length() == 0) {
                                comicItems.add(item);
                            } else {
                                for (int i = 0; i < comicArray.length(); ++i) {
                                    JSONObject itm = comicArray.getJSONObject(i);

                                    String commandKind = itm.getString("id");
                                    String label = itm.getString("title");

                                    // getString turns a JSON null into the text "null", and such
                                    // an id maps to the shared "nodata" row. For example,
                                    // [{"id":"12","title":"A"},{"id":"null","title":""}] gives two
                                    // section rows, a row with kind "12" and label "A", then
                                    // "nodata".
                                    if (commandKind.equals("null")) {
                                        // 0件の場合
                                        comicItems.add(item);
                                    } else {
                                        RowItem comicItem = new RowItem();
                                        comicItem.kind = commandKind;
                                        comicItem.label = label;
                                        comicItems.add(comicItem);
                                    }
                                }
                            }

                            // セクションバー
                            ranobeItems.add(sectionItem);
                            ranobeItems.add(sectionItem);

                            // Ranobe
                            if (ranobeArray.length() == 0) {
                                ranobeItems.add(item);
                            } else {
                                for (int i = 0; i < ranobeArray.length(); ++i) {
                                    JSONObject itm = ranobeArray.getJSONObject(i);

                                    String commandKind = itm.getString("id");
                                    String label = itm.getString("title");

                                    if (commandKind.equals("null")) {
                                        // 0件の場合
                                        ranobeItems.add(item);
                                    } else {
                                        RowItem comicItem = new RowItem();
                                        comicItem.kind = commandKind;
                                        comicItem.label = label;
                                        ranobeItems.add(comicItem);
                                    }
                                }
                            }

                            // セクションバー
                            movieItems.add(sectionItem);
                            movieItems.add(sectionItem);

                            // Movie
                            if (movieArray.length() == 0) {
                                movieItems.add(item);
                            } else {
                                for (int i = 0; i < movieArray.length(); ++i) {
                                    JSONObject itm = movieArray.getJSONObject(i);

                                    String commandKind = itm.getString("id");
                                    String label = itm.getString("title");

                                    if (commandKind.equals("null")) {
                                        // 0件の場合
                                        movieItems.add(item);
                                    } else {
                                        RowItem comicItem = new RowItem();
                                        comicItem.kind = commandKind;
                                        comicItem.label = label;
                                        movieItems.add(comicItem);
                                    }
                                }
                            }

                            // 表示
                            adapter.addAll(comicItems);
                            adapter.notifyDataSetChanged();

                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }

                        } catch (Exception e) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }

                            e.printStackTrace();
                            Toast.makeText(context, "通信データエラー", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // On a network error the progress dialog is dismissed, like the
                    // parse-error path above.
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        Toast.makeText(context, "通信エラー", Toast.LENGTH_SHORT).show();
                    }
                }
        );

        // DefaultRetryPolicy takes the timeout, the retry count and a backoff multiplier; a
        // multiplier of 1.0 keeps the timeout the same on every retry.
        req.setRetryPolicy(new DefaultRetryPolicy(app.ui.AppPrefs.timeoutMs, AppPrefs.retryCount, 1.0f));
        requestQueue.add(req);
    }

    // 除外
    void removeFromList(final String source, final String masterId) {

        // source picks which list is trimmed on success, and masterId has to equal that row's kind
        // to remove anything.
        Map<String, String> params = new HashMap<>();
        params.put("appuid", app.ui.AppPrefs.getOrCreateUserId(context));
        params.put("source", source);
        params.put("master_id", masterId);
        final String url = AppPrefs.getBaseUrl() + "/appapi_recommend430/remove_from_list/";

        // ProgressDialog のインスタンス生成
        final ProgressDialog dialog= new ProgressDialog(context);
        //  外側タップで閉じないダイアログにする
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage("Loading...");
        dialog.show();

        // The request is built and queued later, from a Handler on the calling thread's Looper, so
        // this method must be called on a thread that has a Looper.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                Request req = new app.ui.ObjectRequest(
                        Request.Method.POST,
                        url,
                        params,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // The local list changes only after the server answers. For
                                    // example, source "movie" with masterId "55" removes the first
                                    // movie row of kind "55" and refills the adapter with
                                    // movieItems. Any other source leaves the adapter's rows as
                                    // they are but still notifies it.
                                    if (source.equals("comic")) {
                                        removeComic(masterId);
                                        // 表示
                                        adapter.clear();
                                        adapter.addAll(comicItems);
                                    }
                                    if (source.equals("ranobe")) {
                                        removeRanobe(masterId);
                                        // 表示
                                        adapter.clear();
                                        adapter.addAll(ranobeItems);
                                    }
                                    if (source.equals("movie")) {
                                        removeMovie(masterId);
                                        // 表示
                                        adapter.clear();
                                        adapter.addAll(movieItems);
                                    }
                                    adapter.notifyDataSetChanged();

                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }

                                } catch (Exception e) {
                                    // Reached, for example, when the target list is still null
                                    // because loadRecommendations has not succeeded.
                                    e.printStackTrace();
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }

                                    Toast.makeText(context, "通信データエラー", Toast.LENGTH_LONG).show();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }

                                Toast.makeText(context, "通信エラー", Toast.LENGTH_LONG).show();
                            }
                        }
                );

                // Same retry policy as loadRecommendations: a fixed timeout on every retry.
                req.setRetryPolicy(new DefaultRetryPolicy(AppPrefs.timeoutMs, AppPrefs.retryCount, 1.0f));
                requestQueue.add(req);
            }
        });
    }
}
