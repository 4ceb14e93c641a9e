/*
 * Posts a ranking request through Volley and appends the reply's rows to a RankingAdapter.
 * loadRanking shows a progress dialog and sends appuid, span and gender as POST parameters to the
 * category's ranking URL. On success it adds the rows in order, then calls notifyDataSetChanged
 * once. The adapter is never cleared here, so each call appends to whatever it already holds.
 */
package util;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cytavo.bellalert.RankingMain;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.ui.AppPrefs;
import app.ui.ObjectRequest;
import app.ui.RankingAdapter;
import model.RankingItem;

/**
 * Loads one ranking and fills the adapter with its rows: a spacer, the profile prompt when the
 * profile is incomplete, the tab row (its value is the summary date), then the ranked titles or a
 * single "nodata" row.
 */
public class RankingLoader {
    /**
     * Used for the user id, the progress dialog and the toasts. ProgressDialog needs an Activity
     * context, because an application context cannot host its window.
     */
    private Context context;
    private RequestQueue queue;
    private RankingAdapter adapter;
    private RankingMain rankingMain;

    public RankingLoader(Context context, RequestQueue queue, RankingAdapter adapter) {
        this.context = context;
        this.queue = queue;
        this.adapter = adapter;
    }

    public void setRankingMain(RankingMain rankingMain) {
        this.rankingMain = rankingMain;
    }

    /**
     * category: movie, ranobe or comic; span: w, m, 6, y, all or n; gender: b, m or f.
     */
    public void loadRanking(String category, String span, String gender, final boolean profileIncomplete) {
        // category goes straight into the path; for example, "comic" gives base URL +
        // "/appapi_ranking/comic/".
        String url = AppPrefs.getBaseUrl() + "/appapi_ranking/" + category + "/";
        Map<String, String> params = new HashMap<String, String>();
        params.put("appuid", AppPrefs.getOrCreateUserId(context));
        params.put("span", span);
        params.put("gender", gender);

        // Shown before the request is queued and dismissed in both the success listener and the
        // error listener.
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("Loading...");
        dialog.show();

        Request request = new ObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Dismissed before parsing, so the dialog closes even if the parsing below throws.
                if (dialog.isShowing()) dialog.dismiss();
                try {
                    // Read before any row is added, so a reply without "ranking" adds nothing and
                    // goes straight to the data-error toast.
                    JSONArray ranking = response.getJSONArray("ranking");
                    adapter.add(row("spacer", ""));
                    if (profileIncomplete) {
                        adapter.add(row("profile_link", ""));
                    }
                    // For example, a reply with two titles and an incomplete profile gives the
                    // rows spacer, profile_link, tab (value = date), item, item.
                    adapter.add(row("tab", response.getString("date")));
                    for (int i = 0; i < ranking.length(); i++) {
                        JSONObject o = ranking.getJSONObject(i);
                        RankingItem item = row("item", "");
                        // Each ranking entry must carry id, rank, title, info and count, because
                        // getString throws on a missing key.
                        item.id = o.getString("id");
                        item.rank = o.getString("rank");
                        item.title = o.getString("title");
                        item.info = o.getString("info");
                        item.count = o.getString("count");
                        adapter.add(item);
                    }
                    // The nodata row comes only for an empty array and follows the tab row, so the
                    // tab row still shows.
                    if (ranking.length() == 0) {
                        RankingItem nodata = row("nodata", "");
                        nodata.title = "ランキングデータがありません";
                        adapter.add(nodata);
                    }
                    // A single notify after all the adds, so the list redraws once.
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, "通信データエラー", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog.isShowing()) dialog.dismiss();
                // Transport and HTTP failures show a different toast from parse failures, so the
                // two messages tell network errors apart from bad data.
                Toast.makeText(context, "通信エラー", Toast.LENGTH_SHORT).show();
            }
        });
        // The timeout and retry count come from AppPrefs. A backoff multiplier of 1.0 keeps the
        // same timeout on every retry.
        request.setRetryPolicy(new DefaultRetryPolicy(AppPrefs.timeoutMs, AppPrefs.retryCount, 1.0f));
        queue.add(request);
    }

    /**
     * Builds a bare row of the given type and value; every other field keeps its "" default.
     */
    private static RankingItem row(String type, String value) {
        RankingItem item = new RankingItem();
        item.type = type;
        item.value = value;
        return item;
    }
}
