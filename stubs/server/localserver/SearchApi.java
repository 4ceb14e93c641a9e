// Part of the local server (see LocalServer): the search endpoints, the purchase choice from a
// search result and the alert registration. Per user it keeps, on the user's JSONObject,
// "purchases" (asin -> {status "yet"|"already", search_index, change_time}) and "alerts" (the
// registered alerts, each with its id, search_index, conditions, master_id and source).
package localserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class SearchApi {
    /** Products per page of /appapi_search/index690/. */
    static final int PAGE_SIZE = 5;
    private static final String[][] CONDITIONS = {{"Title", "title"}, {"Author", "author"}, {"Publisher", "publisher"},
            {"Director", "director"}, {"Actor", "actor"}, {"Manufacturer", "manufacturer"}, {"Artist", "artist"},
            {"Format", "format"}};
    private static final String[] ALERT_FIELDS = {"Title", "Author", "Publisher", "Director", "Actor", "Manufacture",
            "Format", "Artist", "BrowseNode"};
    private static final String[] FLAGS = {"set", "calendar", "official", "guide", "funbook", "bunko", "comic", "tokuso",
            "gentei", "dokon", "gaiden", "box", "anthology", "shinso", "kmuryo", "part"};
    private static int lastReminderId;

    private SearchApi() {
    }

    static void register(LocalServer server) {
        server.endpoint("/appapi_search/page/", fields -> page(server, fields));
        server.endpoint("/appapi_search/index690/", fields -> products(server, fields));
        server.endpoint("/appapi_purchase/add_buy/", fields -> addPurchase(server, fields, "already"));
        server.endpoint("/appapi_purchase/add_plan/", fields -> addPurchase(server, fields, "yet"));
        server.endpoint("/appapi_reminder430/add/", fields -> addReminder(server, fields));
        server.endpoint("/appapi_search/search_scanned_item/", fields -> {
            JSONObject item = scanned(server, fields);
            if (item == null) {
                return new JSONObject().put("status", "NG");
            }
            return new JSONObject().put("status", "OK").put("code", code(fields))
                    .put("search_index", fields.getOrDefault("search_index", ""))
                    .put("item_data", itemData(server, item, user(server, fields)));
        });
        server.endpoint("/appapi_product/scanned_item/", fields -> {
            JSONObject item = scanned(server, fields);
            return item == null ? new JSONObject().put("status", "NG") : new JSONObject().put("status", "OK").put("asin", item.getString("asin"));
        });
    }

    private static JSONObject user(LocalServer server, Map<String, String> fields) throws JSONException {
        return server.userOf(fields.getOrDefault("appuid", ""));
    }

    private static boolean contains(String value, String term) {
        return term == null || term.isEmpty() || value.contains(term);
    }

    private static JSONObject byId(JSONArray list, String id) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).optString("id").equals(id)) {
                return list.getJSONObject(i);
            }
        }
        return new JSONObject();
    }

    /** The row with the ids of the user's paper and Kindle alerts for the master (work or author). */
    static JSONObject withReminderIds(JSONObject row, JSONObject user, String masterId) throws JSONException {
        return row.put("books_reminder_id", reminderId(user, masterId, "Books"))
                .put("kindle_reminder_id", reminderId(user, masterId, "KindleStore"));
    }

    /** The id of the user's alert for the master (work or author) on the index, or "". */
    static String reminderId(JSONObject user, String masterId, String searchIndex) throws JSONException {
        JSONArray reminders = user.optJSONArray("alerts");
        for (int i = 0; reminders != null && i < reminders.length(); i++) {
            JSONObject reminder = reminders.getJSONObject(i);
            if (reminder.getString("master_id").equals(masterId) && reminder.getString("search_index").equals(searchIndex)) {
                return reminder.getString("id");
            }
        }
        return "";
    }

    /** The works, authors and films that match the title and author: the landing rows of a search. */
    private static JSONObject page(LocalServer server, Map<String, String> fields) throws JSONException {
        JSONObject catalogue = server.catalogue();
        JSONObject user = user(server, fields);
        String index = fields.getOrDefault("SearchIndex", "");
        String title = fields.getOrDefault("Title", "");
        String author = fields.getOrDefault("Author", "");
        boolean books = index.equals("Books") || index.equals("KindleStore");
        JSONArray comic = new JSONArray();
        JSONArray ranobe = new JSONArray();
        JSONArray authors = new JSONArray();
        JSONArray movie = new JSONArray();
        JSONArray works = catalogue.getJSONArray("works");
        for (int i = 0; i < works.length() && !(title.isEmpty() && author.isEmpty()); i++) {
            JSONObject work = works.getJSONObject(i);
            String category = work.getString("category");
            String name = byId(catalogue.getJSONArray("authors"), work.optString("author_id")).optString("name");
            if (!contains(work.getString("title"), title) || !contains(name.isEmpty() ? work.optString("director") : name, author)) {
                continue;
            }
            if (books && !category.equals("movie")) {
                String publisher = work.has("magazine_id")
                        ? byId(catalogue.getJSONArray("magazines"), work.getString("magazine_id")).getString("publisher")
                        : byId(catalogue.getJSONArray("labels"), work.getString("label_id")).getString("publisher");
                (category.equals("comic") ? comic : ranobe).put(withReminderIds(new JSONObject().put("id", work.getString("id"))
                        .put("name", work.getString("kana")).put("title", work.getString("title"))
                        .put("browsenode", category.equals("comic") ? "46628001" : "46628002").put("author", name)
                        .put("publisher", publisher).put("status", status(catalogue, work.getString("id"))),
                        user, work.getString("id")));
            } else if (index.equals("DVD") && category.equals("movie")) {
                String status = status(catalogue, work.getString("id"));
                movie.put(new JSONObject().put("id", work.getString("id")).put("title", work.getString("title"))
                        .put("browsenode", "562002").put("director", work.getString("director"))
                        .put("status", status.isEmpty() ? "selling" : "").put("reminder_id", reminderId(user, work.getString("id"), "DVD")));
            }
        }
        JSONArray people = catalogue.getJSONArray("authors");
        for (int i = 0; i < people.length() && books && !author.isEmpty(); i++) {
            JSONObject person = people.getJSONObject(i);
            if (person.getString("name").contains(author)) {
                authors.put(withReminderIds(new JSONObject().put("id", person.getString("id")).put("name", person.getString("name"))
                        .put("browsenode", "466280").put("author", person.getString("name")),
                        user, person.getString("id")));
            }
        }
        return new JSONObject().put("comic", comic).put("ranobe", ranobe).put("author", authors).put("movie", movie);
    }

    /** "today" or "next" when a volume of the work comes out today or later, else "". */
    private static String status(JSONObject catalogue, String workId) throws JSONException {
        String today = LocalDate.now().toString();
        String status = "";
        JSONArray items = catalogue.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            String date = items.getJSONObject(i).getString("sale_date");
            if (items.getJSONObject(i).getString("work_id").equals(workId) && date.compareTo(today) >= 0) {
                status = date.equals(today) ? "today" : status.isEmpty() ? "next" : status;
            }
        }
        return status;
    }

    /** The page ItemPage of the products that meet every condition given, split into future and past releases. */
    private static JSONObject products(LocalServer server, Map<String, String> fields) throws JSONException {
        JSONObject catalogue = server.catalogue();
        JSONObject genres = catalogue.getJSONObject("search").getJSONObject("genres");
        List<JSONObject> found = new ArrayList<>();
        JSONArray items = catalogue.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            boolean match = item.getString("search_index").equals(fields.getOrDefault("SearchIndex", ""));
            for (String[] condition : CONDITIONS) {
                match &= contains(item.optString(condition[1]), fields.get(condition[0]));
            }
            String node = fields.getOrDefault("BrowseNode", "");
            JSONArray within = genres.optJSONArray(item.getString("browse_node"));
            boolean inGenre = node.isEmpty() || node.equals(item.getString("browse_node"));
            for (int j = 0; within != null && j < within.length(); j++) {
                inGenre |= within.getString(j).equals(node);
            }
            match &= inGenre;
            if (match) {
                found.add(item);
            }
        }
        String today = LocalDate.now().toString();
        // Future releases first, so that the pages list them before the past ones.
        found.sort(Comparator.comparing(item -> item.optString("sale_date").compareTo(today) <= 0));
        int page = Math.max(1, Integer.parseInt(fields.getOrDefault("ItemPage", "1")));
        JSONObject user = user(server, fields);
        JSONArray future = new JSONArray();
        JSONArray past = new JSONArray();
        for (JSONObject item : found.subList(Math.min(found.size(), (page - 1) * PAGE_SIZE), Math.min(found.size(), page * PAGE_SIZE))) {
            (item.getString("sale_date").compareTo(today) > 0 ? future : past).put(itemData(server, item, user));
        }
        return new JSONObject().put("has_next_page", page * PAGE_SIZE < found.size() ? "1" : "0")
                .put("last_page", String.valueOf(page)).put("future", future).put("past", past);
    }

    /** A product as the result cells read it, with the user's purchase state. */
    private static JSONObject itemData(LocalServer server, JSONObject item, JSONObject user) throws JSONException {
        JSONObject catalogue = server.catalogue();
        String purchase = LocalServer.purchaseStatus(user, item.getString("asin"));
        String status = purchase.equals("0") ? "plan" : purchase.equals("1") ? "buy" : "";
        JSONObject work = byId(catalogue.getJSONArray("works"), item.getString("work_id"));
        String ean = item.optString("ean");
        JSONObject data = new JSONObject().put("title", item.getString("title"))
                .put("url", "https://www.amazon.co.jp/dp/" + item.getString("asin"))
                .put("rurl", ean.isEmpty() ? "" : "https://search.rakuten.co.jp/search/mall/" + ean + "/")
                .put("browsenode", item.getString("browse_node")).put("asin", item.getString("asin"))
                .put("img", server.imageUrl(item))
                .put("ean", ean).put("price", item.getString("price")).put("sale_date", item.getString("sale_date"))
                .put("platform", item.getString("search_index").equals("VideoGames") ? item.getString("format") : "")
                .put("reg_title", work.optString("title", item.getString("title"))).put("available", "1")
                .put("is_comic", item.getString("genre").equals("comic") ? "1" : "0")
                .put("is_novel", item.getString("genre").equals("novel") ? "1" : "0")
                .put("purchase_status", status).put("product", status.equals("buy") ? "1" : "0");
        for (String field : new String[] {"author", "publisher", "actor", "director", "manufacturer", "artist"}) {
            data.put(field, item.optString(field));
        }
        if (item.has("author_id")) {
            JSONObject author = byId(catalogue.getJSONArray("authors"), item.getString("author_id"));
            data.put("author_id", new JSONArray().put(new JSONObject().put("id", author.getString("id"))
                    .put("name", author.getString("name")).put("kana", author.getString("kana"))
                    .put("genre", author.getString("genre").equals("comic") ? "c" : "r")));
        }
        return data;
    }

    /** Adds the product to the user's purchase list; one already listed keeps its list, which the answer names ("0" planned, "1" bought). */
    private static JSONArray addPurchase(LocalServer server, Map<String, String> fields, String status) throws JSONException {
        String asin = fields.getOrDefault("asin", "");
        JSONArray items = server.catalogue().getJSONArray("items");
        boolean known = false;
        for (int i = 0; i < items.length(); i++) {
            known |= items.getJSONObject(i).getString("asin").equals(asin);
        }
        if (!known) {
            return new JSONArray().put("NG");
        }
        JSONObject user = user(server, fields);
        String listed = LocalServer.purchaseStatus(user, asin);
        if (listed.equals("0") || listed.equals("1")) {
            return new JSONArray().put(listed);
        }
        LocalServer.setPurchase(user, asin, status.equals("yet") ? "0" : "1");
        return new JSONArray().put("OK");
    }

    /** Stores the alert: some condition is needed, the reading is kana only, the same conditions twice are refused. */
    private static JSONObject addReminder(LocalServer server, Map<String, String> fields) throws JSONException {
        JSONObject user = user(server, fields);
        JSONObject reminder = new JSONObject().put("search_index", fields.getOrDefault("SearchIndex", ""));
        boolean empty = true;
        for (String field : ALERT_FIELDS) {
            reminder.put(field.toLowerCase(), fields.getOrDefault(field, ""));
            empty &= field.equals("BrowseNode") || field.equals("Format") || fields.getOrDefault(field, "").isEmpty();
        }
        if (empty) {
            return new JSONObject().put("r", "NG").put("m", "アラートの条件を入力してください");
        }
        if (!fields.getOrDefault("name", "").matches("[\\p{InHiragana}\\p{InKatakana}ー\\s　]*")) {
            return new JSONObject().put("r", "KANA");
        }
        boolean words = !(fields.getOrDefault("exclude_word", "") + fields.getOrDefault("include_word", "")).isEmpty()
                || fields.getOrDefault("irrevocable", "0").equals("1");
        if (words && !user.getString("is_premium").equals("1")) {
            return new JSONObject().put("r", "NG").put("m", "除外ワード・包含ワードと解除不可の指定はプレミアム会員のみご利用いただけます");
        }
        if (!user.has("alerts")) {
            user.put("alerts", new JSONArray());
        }
        JSONArray reminders = user.getJSONArray("alerts");
        for (int i = 0; i < reminders.length(); i++) {
            boolean same = reminders.getJSONObject(i).getString("search_index").equals(reminder.getString("search_index"));
            for (String field : ALERT_FIELDS) {
                same &= reminders.getJSONObject(i).getString(field.toLowerCase()).equals(reminder.getString(field.toLowerCase()));
            }
            if (same) {
                return new JSONObject().put("r", "DUP");
            }
        }
        JSONObject exclude = new JSONObject();
        for (String flag : FLAGS) {
            exclude.put(flag, fields.getOrDefault(flag, "0").equals("1") ? "1" : "0");
        }
        reminder.put("id", String.valueOf(++lastReminderId)).put("name", fields.getOrDefault("name", ""))
                .put("kana", fields.getOrDefault("name", ""))
                .put("master_id", fields.getOrDefault("MasterId", "")).put("source", fields.getOrDefault("Source", ""))
                .put("bn_string", fields.getOrDefault("BnString", "")).put("exclude", exclude)
                .put("exclude_word", fields.getOrDefault("exclude_word", "")).put("include_word", fields.getOrDefault("include_word", ""))
                .put("irrevocable", fields.getOrDefault("irrevocable", "0"));
        reminders.put(reminder);
        return new JSONObject().put("r", "OK").put("new_reminder_id", reminder.getString("id"))
                .put("search_index", reminder.getString("search_index"));
    }

    private static String code(Map<String, String> fields) {
        String isbn13 = fields.getOrDefault("isbn13", "");
        return isbn13.isEmpty() ? fields.getOrDefault("jan", "") : isbn13;
    }

    /** The product of the index whose EAN is the scanned code, or null. */
    private static JSONObject scanned(LocalServer server, Map<String, String> fields) throws JSONException {
        JSONArray items = server.catalogue().getJSONArray("items");
        for (int i = 0; i < items.length() && !code(fields).isEmpty(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (item.optString("ean").equals(code(fields)) && item.getString("search_index").equals(fields.getOrDefault("search_index", ""))) {
                return item;
            }
        }
        return null;
    }
}
