// Part of the local server (see LocalServer): the browse endpoints. Title and author lists, author
// pages, labels, magazines, films, landing pages, the publish calendar, rankings and news, all
// computed from the catalogue ("browse" holds the magazines' readings, the finished series, the
// films' opening dates, related works and the users' alert registrations the rankings count) and
// from the user's purchases and alerts (the one purchase list, LocalServer.purchaseStatus, and the
// alerts the search area stores).
package localserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.Normalizer;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class BrowseApi {
    private static final int ITEMS_PER_PAGE = 4;
    private final LocalServer server;
    private final JSONObject catalogue;
    private final JSONObject browse;

    private BrowseApi(LocalServer server) {
        this.server = server;
        this.catalogue = server.catalogue();
        this.browse = catalogue.optJSONObject("browse");
    }

    static void register(LocalServer server) {
        BrowseApi api = new BrowseApi(server);
        server.endpoint("/appapi_work430/initial/*", f -> api.initialTitles("comic", f));
        server.endpoint("/appapi_ranobe430/initial/*", f -> api.initialTitles("novel", f));
        server.endpoint("/appapi_author/index/*", f -> api.authorIndex(last(f)));
        server.endpoint("/appapi_author/item_page/", api::authorItemPage);
        server.endpoint("/appapi_author/comic/*", api::authors);
        server.endpoint("/appapi_author/novel/*", api::authors);
        server.endpoint("/appapi_ranobe_label/label_list/", f -> api.groups("labels"));
        server.endpoint("/appapi_ranobe_label/titles/*", f -> api.groupTitles("label_id", last(f), api.user(f)));
        server.endpoint("/appapi_magazine/magazine_list/", f -> api.groups("magazines"));
        server.endpoint("/appapi_magazine/titles/*", f -> api.groupTitles("magazine_id", last(f), api.user(f)));
        server.endpoint("/appapi_movie430/titles/", f -> api.movies(null, api.user(f)));
        server.endpoint("/appapi_movie430/monthly/*", f -> api.movies(last(f), api.user(f)));
        server.endpoint("/appapi_landing/*", api::landing);
        server.endpoint("/appapi_calendar/monthly/", api::calendar);
        server.endpoint("/appapi_ranking/*", api::ranking);
        server.endpoint("/appapi_news/", f -> api.news(""));
        server.endpoint("/news/*", api::newsPage);
        // Shared with other areas: these take a request only when no area registered the exact path.
        // The author page asks the search page for one author's works; other searches stay the search's.
        LocalServer.Endpoint search = server.endpointAt("/appapi_search/page/");
        server.endpoint("/appapi_search/page/", fields -> search == null || fields.containsKey("author_id")
                ? api.searchPage(fields) : search.answer(fields));
        server.endpoint("/appapi_purchase/add_buy/*", f -> api.recordPurchase(f, "buy"));
        server.endpoint("/appapi_purchase/add_plan/*", f -> api.recordPurchase(f, "plan"));
        server.endpoint("/appapi_purchase/buy/*", f -> new JSONArray().put("OK"));
    }

    // ---- helpers over the catalogue

    /** The last segment of the request's path (the path is decoded already). */
    private static String last(Map<String, String> f) {
        String[] parts = f.get("_path").split("/");
        return parts[parts.length - 1];
    }

    private JSONObject user(Map<String, String> f) throws JSONException {
        return server.userOf(f.getOrDefault("appuid", ""));
    }

    private List<JSONObject> list(String key) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray array = catalogue.getJSONArray(key);
        for (int i = 0; i < array.length(); i++) {
            out.add(array.getJSONObject(i));
        }
        return out;
    }

    private JSONObject byId(String key, String id) throws JSONException {
        for (JSONObject o : list(key)) {
            if (o.getString("id").equals(id)) {
                return o;
            }
        }
        return null;
    }

    private List<JSONObject> itemsOf(String workId) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject item : list("items")) {
            if (item.getString("work_id").equals(workId)) {
                out.add(item);
            }
        }
        out.sort(Comparator.comparing(o -> o.optString("sale_date")));
        return out;
    }

    /** The kana without voicing marks, so が is listed under か. */
    private static boolean startsWith(String kana, String initial) {
        String plain = Normalizer.normalize(kana, Normalizer.Form.NFD).replaceAll("[\\u3099\\u309A]", "");
        return plain.startsWith(initial);
    }

    /** "today" when a volume comes out today, "next" when one is to come, else "calc". */
    private String status(String workId) throws JSONException {
        String today = LocalDate.now().toString();
        String status = "calc";
        for (JSONObject item : itemsOf(workId)) {
            int cmp = item.getString("sale_date").compareTo(today);
            if (cmp == 0) {
                return "today";
            }
            if (cmp > 0) {
                status = "next";
            }
        }
        return status;
    }

    /** A work released lately: a volume in the last 60 days or one still to come. */
    private boolean isNew(String workId) throws JSONException {
        String since = LocalDate.now().minusDays(60).toString();
        for (JSONObject item : itemsOf(workId)) {
            if (item.getString("sale_date").compareTo(since) >= 0) {
                return true;
            }
        }
        return false;
    }

    private boolean closed(String workId) throws JSONException {
        JSONArray closed = browse.getJSONArray("closed");
        for (int i = 0; i < closed.length(); i++) {
            if (closed.getString(i).equals(workId)) {
                return true;
            }
        }
        return false;
    }

    private String authorName(JSONObject work) throws JSONException {
        JSONObject author = byId("authors", work.optString("author_id"));
        return author == null ? "" : author.getString("name");
    }

    private String publisher(JSONObject work) throws JSONException {
        List<JSONObject> items = itemsOf(work.getString("id"));
        return items.isEmpty() ? "" : items.get(0).getString("publisher");
    }

    /** A work as the title lists read it, with the user's alerts for it; a finished series is "close". */
    private JSONObject titleRow(JSONObject work, JSONObject user) throws JSONException {
        List<JSONObject> items = itemsOf(work.getString("id"));
        return SearchApi.withReminderIds(new JSONObject().put("id", work.getString("id")).put("name", work.getString("title"))
                .put("title", work.getString("title")).put("kana", work.getString("kana"))
                .put("author", authorName(work)).put("publisher", publisher(work)).put("source", "Books")
                .put("browsenode", items.isEmpty() ? "" : items.get(0).getString("browse_node"))
                .put("closed", closed(work.getString("id")) ? "1" : "0")
                .put("status", closed(work.getString("id")) ? "close" : status(work.getString("id"))),
                user, work.getString("id"));
    }

    private JSONArray authorsOf(JSONObject item, boolean shortGenre) throws JSONException {
        JSONArray out = new JSONArray();
        JSONObject author = byId("authors", item.optString("author_id"));
        if (author != null) {
            String genre = author.getString("genre");
            out.put(new JSONObject().put("id", author.getString("id")).put("name", author.getString("name"))
                    .put("kana", author.getString("kana"))
                    .put("genre", shortGenre ? genre.substring(0, 1) : genre));
        }
        return out;
    }

    private static String rakutenUrl(JSONObject item) {
        return item.has("ean") && item.optString("search_index").equals("Books")
                ? "https://books.rakuten.co.jp/search?isbn=" + item.optString("ean") : "";
    }

    /** A volume as the author page, landing page and calendar read it. */
    private JSONObject itemRow(JSONObject item, JSONObject user) throws JSONException {
        String asin = item.getString("asin");
        String listed = LocalServer.purchaseStatus(user, asin);
        String purchase = listed.equals("0") ? "plan" : listed.equals("1") ? "buy" : "";
        return new JSONObject().put("title", item.getString("title")).put("asin", asin)
                .put("url", "https://www.amazon.co.jp/dp/" + asin).put("rurl", rakutenUrl(item))
                .put("browsenode", item.getString("browse_node")).put("img", server.imageUrl(item))
                .put("author", item.optString("author", item.optString("director"))).put("actor", item.optString("actor"))
                .put("publisher", item.getString("publisher")).put("price", item.getString("price"))
                .put("sale_date", item.getString("sale_date")).put("author_id", authorsOf(item, false))
                .put("reg_title", item.getString("title").replaceAll(" [0-9]+.*$", "")).put("available", "1")
                .put("is_comic", item.getString("genre").equals("comic") ? "1" : "0")
                .put("is_novel", item.getString("genre").equals("novel") ? "1" : "0")
                .put("purchase_status", purchase).put("ownership", purchase.equals("buy") ? "1" : "0")
                .put("product", item.getString("search_index"));
    }

    // ---- title and author lists

    /** [[group names], [titles of group 1], ...]: a kana's (or the new) titles under their magazine or label. */
    private JSONArray initialTitles(String category, Map<String, String> f) throws JSONException {
        String initial = last(f);
        JSONObject user = user(f);
        Map<String, JSONArray> groups = new LinkedHashMap<>();
        for (JSONObject work : list("works")) {
            if (!work.getString("category").equals(category)
                    || !(initial.equals("新着") ? isNew(work.getString("id")) : startsWith(work.getString("kana"), initial))) {
                continue;
            }
            JSONObject group = byId(category.equals("comic") ? "magazines" : "labels",
                    work.optString(category.equals("comic") ? "magazine_id" : "label_id"));
            groups.computeIfAbsent(group == null ? "その他" : group.getString("title"), k -> new JSONArray()).put(titleRow(work, user));
        }
        JSONArray answer = new JSONArray().put(new JSONArray(groups.keySet()));
        for (JSONArray titles : groups.values()) {
            answer.put(titles);
        }
        return answer;
    }

    /** /appapi_author/{comic|novel}/{kana or 新着}/: the authors of that genre. */
    private JSONArray authors(Map<String, String> f) throws JSONException {
        String[] parts = f.get("_path").split("/");
        String genre = parts.length > 2 ? parts[2] : "";
        String initial = parts.length > 3 ? parts[3] : "";
        JSONObject user = user(f);
        JSONArray answer = new JSONArray();
        for (JSONObject author : list("authors")) {
            boolean shown = initial.equals("新着") ? false : startsWith(author.getString("kana"), initial);
            for (JSONObject work : list("works")) {
                shown |= initial.equals("新着") && work.optString("author_id").equals(author.getString("id"))
                        && isNew(work.getString("id"));
            }
            if (author.getString("genre").equals(genre) && shown) {
                answer.put(SearchApi.withReminderIds(new JSONObject().put("id", author.getString("id"))
                        .put("name", author.getString("name")).put("kana", author.getString("kana")), user, author.getString("id")));
            }
        }
        return answer;
    }

    private JSONObject authorIndex(String id) throws JSONException {
        JSONObject author = byId("authors", id);
        if (author == null) {
            return new JSONObject();
        }
        return new JSONObject().put("name", author.getString("name")).put("kana", author.getString("kana"))
                .put("comic", author.getString("genre").equals("comic") ? "1" : "0")
                .put("novel", author.getString("genre").equals("novel") ? "1" : "0");
    }

    /** The author's volumes, the upcoming ones first, ITEMS_PER_PAGE a page. */
    private JSONObject authorItemPage(Map<String, String> f) throws JSONException {
        String today = LocalDate.now().toString();
        List<JSONObject> future = new ArrayList<>();
        List<JSONObject> past = new ArrayList<>();
        for (JSONObject item : list("items")) {
            if (item.optString("author_id").equals(f.get("author_id"))) {
                (item.getString("sale_date").compareTo(today) > 0 ? future : past).add(item);
            }
        }
        future.sort(Comparator.comparing(o -> o.optString("sale_date")));
        past.sort(Comparator.comparing((JSONObject o) -> o.optString("sale_date")).reversed());
        int page = Integer.parseInt(f.getOrDefault("page", "1"));
        JSONObject user = user(f);
        JSONArray futureRows = new JSONArray();
        JSONArray pastRows = new JSONArray();
        for (int i = (page - 1) * ITEMS_PER_PAGE; i < Math.min(page * ITEMS_PER_PAGE, future.size() + past.size()); i++) {
            if (i < future.size()) {
                futureRows.put(itemRow(future.get(i), user));
            } else {
                pastRows.put(itemRow(past.get(i - future.size()), user));
            }
        }
        return new JSONObject().put("future", futureRows).put("past", pastRows).put("last_page", String.valueOf(page))
                .put("has_next_page", page * ITEMS_PER_PAGE < future.size() + past.size() ? "1" : "0");
    }

    /**
     * The series of an author (author_id) or that match Title and Author, by genre, with the news
     * that name them. Search area's own answer to this path, where registered, takes the request.
     */
    private JSONObject searchPage(Map<String, String> f) throws JSONException {
        String title = f.getOrDefault("Title", "");
        String authorText = f.getOrDefault("Author", "");
        String authorId = f.getOrDefault("author_id", "");
        JSONObject user = user(f);
        JSONArray comic = new JSONArray();
        JSONArray ranobe = new JSONArray();
        JSONArray movie = new JSONArray();
        List<String> titles = new ArrayList<>();
        for (JSONObject work : list("works")) {
            String director = work.optString("director");
            boolean matches = work.getString("title").contains(title) && (authorId.isEmpty()
                    ? (authorName(work) + director).contains(authorText) : work.optString("author_id").equals(authorId));
            if (!matches) {
                continue;
            }
            titles.add(work.getString("title"));
            if (work.getString("category").equals("movie")) {
                List<JSONObject> items = itemsOf(work.getString("id"));
                movie.put(new JSONObject().put("id", work.getString("id")).put("title", work.getString("title"))
                        .put("browsenode", items.isEmpty() ? "" : items.get(0).getString("browse_node"))
                        .put("director", director).put("status", status(work.getString("id")))
                        .put("reminder_id", SearchApi.reminderId(user, work.getString("id"), "DVD")));
            } else {
                (work.getString("category").equals("comic") ? comic : ranobe).put(titleRow(work, user));
            }
        }
        JSONArray authors = new JSONArray();
        for (JSONObject author : list("authors")) {
            if (!authorText.isEmpty() && author.getString("name").contains(authorText)) {
                authors.put(SearchApi.withReminderIds(new JSONObject().put("id", author.getString("id"))
                        .put("name", author.getString("name")).put("browsenode", "").put("author", author.getString("name")),
                        user, author.getString("id")));
            }
        }
        JSONArray news = new JSONArray();
        for (JSONObject article : newsAbout(titles)) {
            news.put(newsRow(article));
        }
        return new JSONObject().put("comic", comic).put("ranobe", ranobe).put("author", authors).put("movie", movie)
                .put("news", news)
                .put("al_books_registered_id", authorId.isEmpty() ? "" : SearchApi.reminderId(user, authorId, "Books"))
                .put("al_kindle_registered_id", authorId.isEmpty() ? "" : SearchApi.reminderId(user, authorId, "KindleStore"));
    }

    // ---- labels, magazines, films

    /** Labels or magazines: id, title, and the reading they sort by. */
    private JSONArray groups(String key) throws JSONException {
        JSONArray answer = new JSONArray();
        for (JSONObject group : list(key)) {
            String kana = group.has("kana") ? group.getString("kana")
                    : browse.getJSONObject("magazine_kana").getString(group.getString("id"));
            answer.put(new JSONObject().put("id", group.getString("id")).put("title", group.getString("title"))
                    .put("kana", kana).put("sort", kana));
        }
        return answer;
    }

    /** The titles of a label or a magazine. */
    private JSONArray groupTitles(String key, String id, JSONObject user) throws JSONException {
        JSONArray answer = new JSONArray();
        for (JSONObject work : list("works")) {
            if (work.optString(key).equals(id)) {
                answer.put(titleRow(work, user));
            }
        }
        return answer;
    }

    private JSONObject movieRow(JSONObject work, String openDate, JSONObject user) throws JSONException {
        String today = LocalDate.now().toString();
        List<JSONObject> items = itemsOf(work.getString("id"));
        String saleDate = items.isEmpty() ? "" : items.get(0).getString("sale_date");
        boolean coming = openDate.compareTo(today) > 0 || saleDate.compareTo(today) > 0;
        return new JSONObject().put("id", work.getString("id")).put("title", work.getString("title"))
                .put("director", work.optString("director")).put("actor", items.isEmpty() ? "" : items.get(0).optString("actor"))
                .put("open_date", openDate).put("sale_date", saleDate).put("rental_date", saleDate)
                .put("open_enable", openDate.compareTo(today) <= 0 ? "1" : "0").put("status", status(work.getString("id")))
                .put("add_enable", coming ? "1" : "0").put("reminder_id", SearchApi.reminderId(user, work.getString("id"), "DVD"));
    }

    /**
     * All films, or (month "YYYY年MM月") [[opening days], [films of day 1], ...]: the films that
     * open in that month, by their opening day.
     */
    private JSONArray movies(String month, JSONObject user) throws JSONException {
        JSONObject openDates = browse.getJSONObject("open_dates");
        JSONArray all = new JSONArray();
        Map<String, JSONArray> days = new java.util.TreeMap<>();
        for (JSONObject work : list("works")) {
            if (!work.getString("category").equals("movie")) {
                continue;
            }
            String openDate = openDates.optString(work.getString("id"));
            all.put(movieRow(work, openDate, user));
            String[] ymd = openDate.split("-");
            if (month != null && ymd.length == 3 && month.equals(ymd[0] + "年" + ymd[1] + "月")) {
                days.computeIfAbsent(Integer.parseInt(ymd[1]) + "月" + Integer.parseInt(ymd[2]) + "日公開", k -> new JSONArray())
                        .put(movieRow(work, openDate, user));
            }
        }
        if (month == null) {
            return all;
        }
        JSONArray answer = new JSONArray().put(new JSONArray(days.keySet()));
        for (JSONArray films : days.values()) {
            answer.put(films);
        }
        return answer;
    }

    // ---- landing pages

    /** The works most registered for alerts, in one category, over the span, by the users of a gender. */
    private List<Map.Entry<String, Integer>> ranked(String category, String span, String gender) throws JSONException {
        LocalDate today = LocalDate.now();
        Map<String, Integer> counts = new LinkedHashMap<>();
        JSONArray registrations = browse.getJSONArray("registrations");
        for (int i = 0; i < registrations.length(); i++) {
            JSONObject r = registrations.getJSONObject(i);
            JSONObject work = byId("works", r.getString("work_id"));
            int daysAgo = r.getInt("days_ago");
            int spanDays = span.equals("w") ? 7 : span.equals("m") ? 31 : span.equals("6") ? 183 : span.equals("y") ? 365 : Integer.MAX_VALUE;
            boolean newWork = !span.equals("n") || itemsOf(work.getString("id")).stream()
                    .allMatch(o -> o.optString("sale_date").compareTo(today.minusDays(183).toString()) >= 0);
            if (work.getString("category").equals(category) && daysAgo < spanDays && newWork
                    && (gender.equals("b") || r.getString("gender").equals(gender))) {
                counts.merge(work.getString("id"), 1, Integer::sum);
            }
        }
        List<Map.Entry<String, Integer>> out = new ArrayList<>(counts.entrySet());
        out.sort(Map.Entry.<String, Integer>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()));
        return out;
    }

    /** /appapi_landing/{kind}/{work}/: the work's label or magazine, related and most registered works, its volumes in the store. */
    private JSONObject landing(Map<String, String> f) throws JSONException {
        JSONObject work = byId("works", last(f));
        if (work == null) {
            return new JSONObject();
        }
        String id = work.getString("id");
        JSONObject answer = new JSONObject();
        JSONObject label = byId("labels", work.optString("label_id"));
        JSONObject magazine = byId("magazines", work.optString("magazine_id"));
        if (label != null) {
            answer.put("label", new JSONObject().put("id", label.getString("id")).put("title", label.getString("title")));
        }
        if (magazine != null) {
            answer.put("magazine", new JSONObject().put("id", magazine.getString("id")).put("title", magazine.getString("title")));
        }
        Set<String> related = new LinkedHashSet<>();
        for (JSONObject other : list("works")) {
            if (!other.optString("author_id").isEmpty() && other.optString("author_id").equals(work.optString("author_id"))) {
                related.add(other.getString("id"));
            }
        }
        JSONArray pairs = browse.getJSONArray("relations");
        for (int i = 0; i < pairs.length(); i++) {
            JSONArray pair = pairs.getJSONArray(i);
            if (pair.getString(0).equals(id) || pair.getString(1).equals(id)) {
                related.add(pair.getString(pair.getString(0).equals(id) ? 1 : 0));
            }
        }
        related.remove(id);
        JSONArray relation = new JSONArray();
        for (String other : related) {
            JSONObject o = byId("works", other);
            relation.put(new JSONObject().put("id", other).put("title", o.getString("title"))
                    .put("type", o.getString("category").equals("comic") ? "Work" : "Ranobe"));
        }
        JSONArray totalize = new JSONArray();
        for (Map.Entry<String, Integer> e : ranked(work.getString("category"), "all", "b")) {
            if (!e.getKey().equals(id)) {
                totalize.put(new JSONObject().put("id", e.getKey()).put("title", byId("works", e.getKey()).getString("title")));
            }
        }
        JSONArray items = new JSONArray();
        JSONObject user = user(f);
        for (JSONObject item : itemsOf(id)) {
            if (item.getString("search_index").equals(f.getOrDefault("store", "Books"))) {
                items.put(itemRow(item, user));
            }
        }
        return answer.put("relation", relation).put("totalize", totalize).put("items", items);
    }

    // ---- publish calendar, rankings

    /**
     * A month (yyyyMM) of comic or novel releases, paper or Kindle, narrowed to a publisher and a
     * day when given; the upcoming ones are marked premium (their alert is a premium option).
     */
    private JSONObject calendar(Map<String, String> f) throws JSONException {
        String month = f.getOrDefault("month", "");
        String genre = f.getOrDefault("category", "").equals("Comic") ? "comic" : "novel";
        String store = f.getOrDefault("type", "").equals("Kindle") ? "KindleStore" : "Books";
        String publisher = f.getOrDefault("publisher", "");
        String day = f.getOrDefault("day", "");
        String today = LocalDate.now().toString();
        JSONObject user = user(f);
        JSONArray items = new JSONArray();
        Set<String> dates = new LinkedHashSet<>();
        Set<String> publishers = new LinkedHashSet<>();
        List<JSONObject> all = list("items");
        all.sort(Comparator.comparing(o -> o.optString("sale_date")));
        for (JSONObject item : all) {
            String date = item.getString("sale_date");
            if (!item.getString("genre").equals(genre) || !item.getString("search_index").equals(store)
                    || month.length() != 6 || !date.startsWith(month.substring(0, 4) + "-" + month.substring(4))
                    || !(publisher.isEmpty() || item.getString("publisher").equals(publisher))) {
                continue;
            }
            dates.add(date);
            publishers.add(item.getString("publisher"));
            if (day.isEmpty() || Integer.parseInt(date.substring(8)) == Integer.parseInt(day)) {
                items.put(itemRow(item, user).put("author_id", authorsOf(item, true))
                        .put("premium", date.compareTo(today) >= 0 ? "1" : "0"));
            }
        }
        return new JSONObject().put("items", items).put("dates", new JSONArray(dates)).put("publishers", new JSONArray(publishers));
    }

    /** /appapi_ranking/{comic|ranobe|movie}/: the works most registered for alerts over the span by the users of the gender. */
    private JSONObject ranking(Map<String, String> f) throws JSONException {
        String category = last(f).equals("ranobe") ? "novel" : last(f);
        JSONArray ranking = new JSONArray();
        int rank = 0;
        for (Map.Entry<String, Integer> e : ranked(category, f.getOrDefault("span", "w"), f.getOrDefault("gender", "b"))) {
            JSONObject work = byId("works", e.getKey());
            ranking.put(new JSONObject().put("id", e.getKey()).put("rank", String.valueOf(++rank))
                    .put("title", work.getString("title")).put("info", authorName(work) + work.optString("director"))
                    .put("count", String.valueOf(e.getValue())));
        }
        LocalDate today = LocalDate.now();
        return new JSONObject().put("date", today.getYear() + "年" + today.getMonthValue() + "月" + today.getDayOfMonth() + "日")
                .put("ranking", ranking);
    }

    /** Records a title as bought or to be bought in the user's purchases. */
    private JSONArray recordPurchase(Map<String, String> f, String type) throws JSONException {
        LocalServer.setPurchase(user(f), f.getOrDefault("asin", ""), type.equals("buy") ? "1" : "0");
        return new JSONArray().put("OK");
    }

    // ---- news

    private List<JSONObject> newsAbout(List<String> titles) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject article : list("news")) {
            for (String title : titles) {
                if (article.getString("title").contains(title)) {
                    out.add(article);
                    break;
                }
            }
        }
        return out;
    }

    private JSONObject newsRow(JSONObject article) throws JSONException {
        return new JSONObject().put("title", article.getString("title")).put("summary", article.getString("date"))
                .put("url", server.baseUrl() + article.getString("url")).put("img", "");
    }

    /** The news, newest first, whose title holds the text. */
    private JSONArray news(String text) throws JSONException {
        List<JSONObject> articles = list("news");
        articles.sort(Comparator.comparing((JSONObject o) -> o.optString("date")).reversed());
        JSONArray answer = new JSONArray();
        for (JSONObject article : articles) {
            if (article.getString("title").contains(text)) {
                answer.put(newsRow(article));
            }
        }
        return answer;
    }

    /** /news/ (?s= an author: the news of the author's works) and /news/{id}/ pages. */
    private String newsPage(Map<String, String> f) throws JSONException {
        for (JSONObject article : list("news")) {
            if (article.getString("url").equals(f.get("_path"))) {
                return LocalServer.page(article.getString("title"), article.getString("date"));
            }
        }
        List<String> titles = new ArrayList<>();
        for (JSONObject work : list("works")) {
            if (!f.containsKey("s") || authorName(work).equals(f.get("s"))) {
                titles.add(work.getString("title"));
            }
        }
        StringBuilder body = new StringBuilder();
        for (JSONObject article : f.containsKey("s") ? newsAbout(titles) : list("news")) {
            body.append("<br><a href=\"").append(article.getString("url")).append("\">").append(article.getString("title")).append("</a>");
        }
        return LocalServer.page("ニュース", body.length() == 0 ? "ニュースはありません。" : body.substring(4));
    }
}
