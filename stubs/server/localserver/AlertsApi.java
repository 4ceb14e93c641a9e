// Part of the local server (see LocalServer): the alerts endpoints. The user's alerts are the
// JSONArray "alerts" of the user (stored by /appapi_reminder430/add/); an alert's items are the
// catalogue items of its category that belong to its work (an author alert's: by its author), or
// whose title holds its title.
// Per user: "purchases" (see LocalServer.setPurchase; the to_* moves are ProductsApi's), "regpurchase"
// (alert id -> {asin -> hide flag} of items added to or hidden from its purchase list),
// "recommend_removed" (["source:id"]) and "google_calendar" (the sync settings).
package localserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class AlertsApi {
    private static final String[] FLAGS = {"set", "calendar", "official", "guide", "funbook", "bunko", "comic",
        "tokuso", "gentei", "dokon", "gaiden", "box", "anthology", "shinso", "kmuryo", "part"};
    private static final int PAGE = 5;

    private AlertsApi() {
    }

    static void register(LocalServer server) {
        server.endpoint("/appapi_calendar430/", f -> calendar(server, f));
        server.endpoint("/appapi_noticed640/index/*", f -> noticed(server, f));
        server.endpoint("/appapi_alert_list430/", f -> alertList(server, f));
        server.endpoint("/appapi_reminder430/del/", f -> {
            JSONObject alert = alert(server, f);
            if (alert == null) {
                return new JSONArray().put("NG");
            }
            alerts(server, f).remove(indexOf(alerts(server, f), alert));
            return new JSONArray().put("OK");
        });
        server.endpoint("/appapi_reminder430/switch_category/", f -> {
            JSONObject alert = alert(server, f);
            String to = f.getOrDefault("new_search_index", "");
            if (alert == null || !switchable(alert).equals(to)) {
                return new JSONObject().put("status", "NG").put("message", "カテゴリを変更できません");
            }
            alert.put("search_index", to);
            return new JSONObject().put("status", "OK").put("message", "カテゴリを変更しました");
        });
        server.endpoint("/appapi_reminder430/get_reminder/", f -> reminder(server, f));
        server.endpoint("/appapi_reminder430/update_name/", f -> {
            JSONObject alert = alert(server, f);
            String name = f.getOrDefault("name", "").trim();
            if (alert == null || !name.matches("[\\u3041-\\u3096\\u30a1-\\u30fa\\u30fc\\s]+")) {
                return new JSONArray().put(alert == null ? "NG" : "KANA");
            }
            StringBuilder kana = new StringBuilder();
            for (char c : name.toCharArray()) {
                kana.append(c >= '\u30a1' && c <= '\u30f6' ? (char) (c - 0x60) : c);
            }
            alert.put("kana", kana.toString()).put("name_user_input", f.getOrDefault("name_user_input", "0"));
            return new JSONArray().put("OK");
        });
        server.endpoint("/appapi_reminder430/update_exclude/", f -> {
            JSONObject alert = alert(server, f);
            if (alert == null) {
                return new JSONArray().put("NG");
            }
            JSONObject exclude = new JSONObject();
            for (String flag : FLAGS) {
                exclude.put(flag, f.getOrDefault(flag, "0"));
            }
            alert.put("exclude", exclude).put("exclude_word", f.getOrDefault("exclude_word", ""))
                    .put("include_word", f.getOrDefault("include_word", "")).put("irrevocable", f.getOrDefault("irrevocable", "0"));
            return new JSONArray().put("OK");
        });
        server.endpoint("/appapi_regsold6100/", f -> regsold(server, f));
        server.endpoint("/appapi_regnoticed430/", f -> {
            JSONArray answer = new JSONArray();
            JSONObject alert = alert(server, f);
            for (JSONObject notice : alert == null ? new ArrayList<JSONObject>() : notices(server, f, alert)) {
                answer.put(notice);
            }
            return answer;
        });
        server.endpoint("/appapi_purchase/buy/", f -> {
            // A store visit from a notice: kept as the user's store visits, the purchase status stays.
            state(server, f, "store_visits").put(f.getOrDefault("asin", ""), f.getOrDefault("search_index", ""));
            return new JSONObject().put("status", "OK");
        });
        server.endpoint("/appapi_regpurchase620/index/", f -> regpurchase(server, f));
        server.endpoint("/appapi_regpurchase620/search/", f -> purchaseSearch(server, f));
        server.endpoint("/appapi_regpurchase620/add/", f -> purchaseAdd(server, f));
        server.endpoint("/appapi_regpurchase620/hide/", f -> {
            added(server, f, f.getOrDefault("reminder_id", "")).put(f.getOrDefault("asin", ""), "1");
            return new JSONObject().put("status", "ok");
        });
        server.endpoint("/appapi_recommend430/index/", f -> recommend(server, f));
        server.endpoint("/appapi_recommend430/remove_from_list/", f -> {
            JSONArray removed = server.userOf(f.getOrDefault("appuid", "")).optJSONArray("recommend_removed");
            if (removed == null) {
                removed = new JSONArray();
                server.userOf(f.getOrDefault("appuid", "")).put("recommend_removed", removed);
            }
            removed.put(f.getOrDefault("source", "") + ":" + f.getOrDefault("master_id", ""));
            return new JSONObject().put("status", "OK");
        });
        server.endpoint("/appapi_google_calendar/info/", f -> {
            JSONObject sync = sync(server, f);
            return new JSONObject(sync.toString())
                    .put("web_account", server.userOf(f.getOrDefault("appuid", "")).getString("email").isEmpty() ? "0" : "1");
        });
        server.endpoint("/appapi_google_calendar/save/", f -> {
            JSONObject sync = sync(server, f);
            String start = f.getOrDefault("start", "");
            String end = f.getOrDefault("end", "");
            if (!sync.getString("status").equals("enabled")) {
                return new JSONArray().put("Googleカレンダーと連携されていません");
            }
            if (!"1".equals(f.get("throughout")) && !(start.matches("[0-2][0-9]:[0-5][0-9]")
                    && end.matches("[0-2][0-9]:[0-5][0-9]") && start.compareTo(end) < 0)) {
                return new JSONArray().put("開始時刻は終了時刻より前にしてください");
            }
            sync.put("throughout", "1".equals(f.get("throughout")) ? "1" : "0").put("start", start).put("end", end);
            return new JSONArray().put("OK");
        });
        server.endpoint("/appapi_google_calendar/disconnect/", f -> {
            sync(server, f).put("status", "disabled").put("calendar_id", "").put("calendar_name", "");
            return new JSONArray().put("OK");
        });
        server.endpoint("/calendar_sync/google_auth/", f -> LocalServer.page("Googleカレンダー連携",
                "Googleカレンダーと連携するには、ベルアラートのアカウントでログインしてください。"));
    }

    private static JSONObject state(LocalServer server, Map<String, String> f, String key) throws JSONException {
        JSONObject user = server.userOf(f.getOrDefault("appuid", ""));
        if (!user.has(key)) {
            user.put(key, new JSONObject());
        }
        return user.getJSONObject(key);
    }

    private static JSONArray alerts(LocalServer server, Map<String, String> f) throws JSONException {
        JSONObject user = server.userOf(f.getOrDefault("appuid", ""));
        if (!user.has("alerts")) {
            user.put("alerts", new JSONArray());
        }
        return user.getJSONArray("alerts");
    }

    private static int indexOf(JSONArray alerts, JSONObject alert) throws JSONException {
        for (int i = 0; i < alerts.length(); i++) {
            if (alerts.getJSONObject(i) == alert) {
                return i;
            }
        }
        return -1;
    }

    /** The alert of the request's "id" (or "reminder_id"), or null. */
    private static JSONObject alert(LocalServer server, Map<String, String> f) throws JSONException {
        String id = f.containsKey("id") ? f.get("id") : f.getOrDefault("reminder_id", "");
        JSONArray alerts = alerts(server, f);
        for (int i = 0; i < alerts.length(); i++) {
            if (alerts.getJSONObject(i).optString("id").equals(id)) {
                return alerts.getJSONObject(i);
            }
        }
        return null;
    }

    private static String workOf(JSONObject alert) {
        return alert.optString("master_id", "");
    }

    private static String switchable(JSONObject alert) {
        String index = alert.optString("search_index");
        if (!workOf(alert).isEmpty() && alert.optString("source").equals("product")) {
            return "incompatible";
        }
        return index.equals("Books") ? "KindleStore" : index.equals("KindleStore") ? "Books" : "";
    }

    /** The catalogue items the alert matches, by sale date, its exclusions applied. */
    private static List<JSONObject> matched(LocalServer server, JSONObject alert) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        JSONArray items = server.catalogue().getJSONArray("items");
        String work = workOf(alert);
        String exclude = alert.optString("exclude_word");
        JSONObject flags = alert.optJSONObject("exclude");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            String title = item.getString("title");
            if (!item.getString("search_index").equals(alert.optString("search_index"))
                    || !(work.isEmpty() ? title.contains(alert.optString("title"))
                            : item.optString(alert.optString("source").equals("author") ? "author_id" : "work_id").equals(work))
                    || (!exclude.isEmpty() && title.contains(exclude))
                    || (flags != null && flags.optString("box").equals("1") && title.contains("BOX"))
                    || (flags != null && flags.optString("set").equals("1") && title.contains("セット"))) {
                continue;
            }
            found.add(item);
        }
        found.sort(Comparator.comparing(item -> item.optString("sale_date")));
        return found;
    }

    private static String url(JSONObject item) throws JSONException {
        return "https://www.amazon.co.jp/dp/" + item.getString("asin");
    }

    private static String rurl(JSONObject item) {
        return item.has("ean") ? "https://books.rakuten.co.jp/search?isbnjan=" + item.optString("ean") : "";
    }

    private static String status(LocalServer server, Map<String, String> f, String asin) throws JSONException {
        String status = LocalServer.purchaseStatus(server.userOf(f.getOrDefault("appuid", "")), asin);
        return status.isEmpty() ? "0" : status;
    }

    private static JSONArray calendar(LocalServer server, Map<String, String> f) throws JSONException {
        String ym = f.getOrDefault("ym", "");
        String month = ym.length() == 6 ? ym.substring(0, 4) + "-" + ym.substring(4) : "";
        JSONArray answer = new JSONArray();
        JSONArray alerts = alerts(server, f);
        List<String> listed = new ArrayList<>();
        for (int a = 0; a < alerts.length(); a++) {
            for (JSONObject item : matched(server, alerts.getJSONObject(a))) {
                String date = item.getString("sale_date");
                if (!date.startsWith(month + "-") || listed.contains(item.getString("asin"))) {
                    continue;
                }
                listed.add(item.getString("asin"));
                answer.put(new JSONObject().put("date", String.valueOf(Integer.parseInt(date.substring(8))))
                        .put("title", item.getString("title")).put("url", url(item)).put("rurl", rurl(item))
                        .put("img", server.imageUrl(item)).put("asin", item.getString("asin"))
                        .put("search_index", item.getString("search_index")).put("realert", "0")
                        .put("addition", item.optString("format")).put("publisher", item.optString("publisher"))
                        .put("price", item.optString("price")).put("purchase_status", status(server, f, item.getString("asin")))
                        .put("exist", "1"));
            }
        }
        return answer;
    }

    /**
     * The alert's notices: a released item ("S", dated its sale date) and an item whose sale is
     * announced, two months before its sale date ("R"), newest first.
     */
    private static List<JSONObject> notices(LocalServer server, Map<String, String> f, JSONObject alert) throws JSONException {
        List<JSONObject> notices = new ArrayList<>();
        LocalDate today = LocalDate.now();
        for (JSONObject item : matched(server, alert)) {
            LocalDate sale = LocalDate.parse(item.getString("sale_date"));
            boolean onSale = !sale.isAfter(today);
            if (!onSale && sale.minusMonths(2).isAfter(today)) {
                continue;
            }
            notices.add(new JSONObject().put("id", alert.getString("id")).put("title", item.getString("title"))
                    .put("onsale", "発売日：" + sale.toString().replace('-', '/'))
                    .put("date", (onSale ? sale : sale.minusMonths(2)).toString().replace('-', '/'))
                    .put("url", url(item)).put("rurl", rurl(item)).put("type", onSale ? "S" : "R")
                    .put("asin", item.getString("asin")).put("search_index", item.getString("search_index"))
                    .put("realert", "0").put("ids", alert.getString("id")));
        }
        notices.sort(Comparator.comparing((JSONObject n) -> n.optString("date")).reversed());
        return notices;
    }

    private static JSONArray noticed(LocalServer server, Map<String, String> f) throws JSONException {
        String cursor = f.get("_path").replaceAll(".*/index/([^/]*)/?$", "$1");
        int offset = cursor.matches("[0-9]+") ? Integer.parseInt(cursor) : 0;
        List<JSONObject> all = new ArrayList<>();
        JSONArray alerts = alerts(server, f);
        for (int a = 0; a < alerts.length(); a++) {
            all.addAll(notices(server, f, alerts.getJSONObject(a)));
        }
        all.sort(Comparator.comparing((JSONObject n) -> n.optString("date")).reversed());
        JSONArray answer = new JSONArray();
        int end = Math.min(all.size(), offset + PAGE);
        for (int i = offset; i < end; i++) {
            answer.put(all.get(i).put("next_offset", end < all.size() ? String.valueOf(end) : "0"));
        }
        return answer;
    }

    private static String conditions(JSONObject alert) {
        StringBuilder text = new StringBuilder(alert.optString("title"));
        for (String key : new String[] {"author", "publisher", "actor", "director", "artist", "manufacturer"}) {
            if (!alert.optString(key).isEmpty()) {
                text.append(" / ").append(alert.optString(key));
            }
        }
        return text.toString();
    }

    private static JSONArray alertList(LocalServer server, Map<String, String> f) throws JSONException {
        JSONArray answer = new JSONArray();
        JSONArray alerts = alerts(server, f);
        String today = LocalDate.now().toString();
        for (int i = 0; i < alerts.length(); i++) {
            JSONObject alert = alerts.getJSONObject(i);
            boolean closed = true;
            for (JSONObject item : matched(server, alert)) {
                closed &= item.getString("sale_date").compareTo(today) < 0;
            }
            answer.put(new JSONObject().put("id", alert.getString("id")).put("conditions", conditions(alert))
                    .put("alert_time", "発売日当日").put("alert_to", "アプリ")
                    .put("off", alert.optString("off", "0")).put("search_index", alert.optString("search_index"))
                    .put("switchable_search_index", switchable(alert)).put("closed", closed ? "1" : "0"));
        }
        return answer;
    }

    private static JSONObject reminder(LocalServer server, Map<String, String> f) throws JSONException {
        JSONObject alert = alert(server, f);
        if (alert == null) {
            return new JSONObject().put("error_message", "アラートが見つかりません");
        }
        JSONObject exclude = new JSONObject();
        for (String flag : FLAGS) {
            exclude.put(flag, alert.optJSONObject("exclude") == null ? "0" : alert.getJSONObject("exclude").optString(flag, "0"));
        }
        return new JSONObject().put("error_message", "").put("id", alert.getString("id"))
                .put("name", alert.optString("kana")).put("title", alert.optString("title"))
                .put("conditions", conditions(alert)).put("alert_time", "発売日当日").put("alert_onopen", "0")
                .put("alert_to", "アプリ").put("off", alert.optString("off", "0"))
                .put("email", server.userOf(f.getOrDefault("appuid", "")).getString("email")).put("onopen_enable", "0")
                .put("exclude_word", alert.optString("exclude_word")).put("include_word", alert.optString("include_word"))
                .put("irrevocable", alert.optString("irrevocable", "0")).put("search_index", alert.optString("search_index"))
                .put("master_id", workOf(alert)).put("premium_reg", alert.optString("premium_reg", "0"))
                .put("exclude", exclude);
    }

    private static JSONObject regsold(LocalServer server, Map<String, String> f) throws JSONException {
        JSONObject alert = alert(server, f);
        int page = Integer.parseInt(f.getOrDefault("item_page", "1").isEmpty() ? "1" : f.get("item_page"));
        JSONObject answer = new JSONObject();
        List<JSONObject> items = alert == null ? new ArrayList<>() : matched(server, alert);
        if (alert != null && page == 1) {
            JSONObject conditions = new JSONObject().put("SearchIndex", alert.optString("search_index"))
                    .put("Title", alert.optString("title"));
            for (String key : new String[] {"Author", "Publisher", "Actor", "Director", "Format", "Artist", "Manufacturer", "BrowseNode"}) {
                conditions.put(key, alert.optString(key.toLowerCase()));
            }
            JSONObject flags = alert.optJSONObject("exclude");
            for (String flag : FLAGS) {
                conditions.put("Ex" + Character.toUpperCase(flag.charAt(0)) + flag.substring(1),
                        flags == null ? "0" : flags.optString(flag, "0"));
            }
            answer.put("conditions", conditions);
        }
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * PAGE; i < Math.min(items.size(), page * PAGE); i++) {
            JSONObject item = items.get(i);
            list.put(new JSONObject().put("title", item.getString("title")).put("img", server.imageUrl(item))
                    .put("date", item.getString("sale_date")).put("url", url(item)).put("rurl", rurl(item))
                    .put("asin", item.getString("asin")).put("search_index", item.getString("search_index")));
        }
        String last = list.length() > 0 ? list.getJSONObject(list.length() - 1).getString("date") : "";
        return answer.put("items", list).put("has_next_page", items.size() > page * PAGE ? "1" : "0")
                .put("last_page", String.valueOf(page)).put("last_date", last)
                .put("displayed_asin", list.length() > 0 ? list.getJSONObject(list.length() - 1).getString("asin") : "");
    }

    private static JSONObject added(LocalServer server, Map<String, String> f, String alertId) throws JSONException {
        JSONObject lists = state(server, f, "regpurchase");
        if (!lists.has(alertId)) {
            lists.put(alertId, new JSONObject());
        }
        return lists.getJSONObject(alertId);
    }

    private static JSONObject purchaseRow(LocalServer server, Map<String, String> f, JSONObject item, String hide) throws JSONException {
        String date = item.getString("sale_date");
        return new JSONObject().put("asin", item.getString("asin")).put("hide", hide)
                .put("jdate", date.substring(0, 4) + "年" + date.substring(5, 7) + "月" + date.substring(8) + "日")
                .put("sale_date", date).put("title", item.getString("title")).put("url", url(item)).put("rurl", rurl(item))
                .put("img", server.imageUrl(item)).put("status", status(server, f, item.getString("asin")));
    }

    /** The alert's items, and those added to its list, less the hidden ones. */
    private static JSONObject regpurchase(LocalServer server, Map<String, String> f) throws JSONException {
        JSONObject alert = alert(server, f);
        if (alert == null) {
            return new JSONObject().put("status", "no_data").put("search_index", "").put("list", new JSONArray());
        }
        JSONObject added = added(server, f, alert.getString("id"));
        List<JSONObject> items = matched(server, alert);
        JSONArray catalogue = server.catalogue().getJSONArray("items");
        for (int i = 0; i < catalogue.length(); i++) {
            if (added.optString(catalogue.getJSONObject(i).getString("asin")).equals("0")) {
                items.add(catalogue.getJSONObject(i));
            }
        }
        JSONArray list = new JSONArray();
        for (JSONObject item : items) {
            if (!added.optString(item.getString("asin")).equals("1")) {
                list.put(purchaseRow(server, f, item, "0"));
            }
        }
        return new JSONObject().put("status", "ok").put("search_index", alert.optString("search_index")).put("list", list);
    }

    private static JSONObject purchaseSearch(LocalServer server, Map<String, String> f) throws JSONException {
        JSONArray items = server.catalogue().getJSONArray("items");
        JSONArray list = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            boolean fits = item.getString("search_index").equals(f.getOrDefault("search_index", ""));
            for (String key : new String[] {"title", "author", "publisher", "actor", "director", "format", "artist", "manufacturer"}) {
                fits &= item.optString(key).contains(f.getOrDefault(key, ""));
            }
            if (fits) {
                list.put(new JSONObject().put("title", item.getString("title")).put("asin", item.getString("asin"))
                        .put("info", item.optString("sale_date") + " " + item.optString("publisher")).put("img", server.imageUrl(item)));
            }
        }
        return new JSONObject().put("status", list.length() > 0 ? "ok" : "no_data").put("list", list);
    }

    private static JSONObject purchaseAdd(LocalServer server, Map<String, String> f) throws JSONException {
        JSONObject alert = alert(server, f);
        String asin = f.getOrDefault("asin", "");
        JSONArray items = server.catalogue().getJSONArray("items");
        JSONObject item = null;
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString("asin").equals(asin)) {
                item = items.getJSONObject(i);
            }
        }
        if (alert == null || item == null) {
            return new JSONObject().put("status", "no_data");
        }
        JSONObject added = added(server, f, alert.getString("id"));
        if (added.optString(asin).equals("0") || (matched(server, alert).contains(item) && !added.has(asin))) {
            return new JSONObject().put("status", "exists");
        }
        added.put(asin, "0");
        return new JSONObject().put("status", "ok").put("item", purchaseRow(server, f, item, "0"));
    }

    /** Works not alerted yet that share an author, magazine or label with an alerted work (any movie for a movie alert). */
    private static JSONObject recommend(LocalServer server, Map<String, String> f) throws JSONException {
        JSONArray works = server.catalogue().getJSONArray("works");
        JSONArray alerts = alerts(server, f);
        JSONArray removed = server.userOf(f.getOrDefault("appuid", "")).optJSONArray("recommend_removed");
        List<JSONObject> alerted = new ArrayList<>();
        for (int a = 0; a < alerts.length(); a++) {
            for (int w = 0; w < works.length(); w++) {
                if (works.getJSONObject(w).getString("id").equals(workOf(alerts.getJSONObject(a)))) {
                    alerted.add(works.getJSONObject(w));
                }
            }
        }
        JSONObject answer = new JSONObject().put("comic", new JSONArray()).put("ranobe", new JSONArray()).put("movie", new JSONArray());
        for (int w = 0; w < works.length(); w++) {
            JSONObject work = works.getJSONObject(w);
            String source = work.getString("category").equals("novel") ? "ranobe" : work.getString("category");
            if (alerted.contains(work) || (removed != null && removed.toString().contains("\"" + source + ":" + work.getString("id") + "\""))) {
                continue;
            }
            for (JSONObject near : alerted) {
                boolean shares = near.getString("category").equals(work.getString("category")) && (source.equals("movie")
                        || near.optString("author_id").equals(work.optString("author_id"))
                        || (!near.optString("magazine_id").isEmpty() && near.optString("magazine_id").equals(work.optString("magazine_id")))
                        || (!near.optString("label_id").isEmpty() && near.optString("label_id").equals(work.optString("label_id"))));
                if (shares) {
                    answer.getJSONArray(source).put(new JSONObject().put("id", work.getString("id")).put("title", work.getString("title")));
                    break;
                }
            }
        }
        return answer;
    }

    private static JSONObject sync(LocalServer server, Map<String, String> f) throws JSONException {
        JSONObject user = server.userOf(f.getOrDefault("appuid", ""));
        if (!user.has("google_calendar")) {
            user.put("google_calendar", new JSONObject().put("status", "disabled").put("throughout", "1")
                    .put("start", "09:00").put("end", "10:00").put("calendar_id", "").put("calendar_name", ""));
        }
        return user.getJSONObject("google_calendar");
    }
}
