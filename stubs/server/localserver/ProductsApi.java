// Part of the local server (see LocalServer): the products endpoints. The product page, the own
// review and its comments, ownership, tags (which are the shelves), done dates, the bookshelf and
// the purchase lists. Each user's state is kept in the user's own record (server.userOf):
//   "purchases": [{asin, status ("0" to buy, "1" bought, "999" not needed), purchase_date, change_time}]
//   "ownership": {asin: {active, active_date, piled, piled_date, private, private_date}}
//   "dones": [{id, asin, date}]          "tags": {asin: "space separated tags"}
//   "reviews": {asin: {review_id, review, draft, rate, spoiler, private, published, deleted}}
//   "comments": [{comment_id, review_id, comment, created}]
//   "shelves": [{id, tag, sort, format}] (one per tag)    "shelf_settings": {fixed shelf id: {sort, format}}
package localserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ProductsApi {
    private static final String ZERO = "0000-00-00 00:00:00";
    private static final String[] FIXED_SHELVES = {"0", "PLAN", "PILED", "ACTIVE", "REVIEWED"};
    private static final String[] FIXED_TITLES = {"すべて", "購入予定", "積読", "所有中", "感想を書いた商品"};

    private final LocalServer server;
    private final JSONObject seed;
    /** Every user these endpoints have met, by app id: reviews, comments and shelves are looked up across them. */
    private final Map<String, JSONObject> people = new LinkedHashMap<>();
    private int nextId = 1;

    private ProductsApi(LocalServer server) throws JSONException {
        this.server = server;
        this.seed = server.catalogue().getJSONObject("products");
    }

    static void register(LocalServer server) throws JSONException {
        ProductsApi api = new ProductsApi(server);
        api.seedUsers();
        server.endpoint("/appapi_product/index/", api::product);
        server.endpoint("/appapi_product/new_review_tree/", f -> api.reviewPage(api.user(f), f.get("asin"),
                Integer.parseInt(f.getOrDefault("page", "1"))));
        server.endpoint("/product/get_whole_review/", api::wholeReview);
        server.endpoint("/product/post_comment/", api::postComment);
        server.endpoint("/product/edit_comment/", api::editComment);
        server.endpoint("/product/delete_comment/", api::deleteComment);
        server.endpoint("/product/set_ownership_status/", api::setOwnership);
        server.endpoint("/product/change_purchase/", api::changePurchase);
        server.endpoint("/product/auto_save_review/", api::autoSave);
        server.endpoint("/product/save_review/", api::saveReview);
        server.endpoint("/product/delete_review/", api::deleteReview);
        server.endpoint("/product/update_tags/", api::updateTags);
        server.endpoint("/product/add_done/", api::addDone);
        server.endpoint("/product/update_done/", api::updateDone);
        server.endpoint("/product/delete_done/", api::deleteDone);
        server.endpoint("/appapi_shelf/index/", f -> api.shelf(f, true));
        server.endpoint("/shelf/get_item_data/", f -> api.shelf(f, false));
        server.endpoint("/shelf/save_setting/", api::saveSetting);
        server.endpoint("/shelf/delete_setting/", api::deleteSetting);
        server.endpoint("/shelf/unify_shelf/", api::unifyShelf);
        for (String status : new String[] {"yet", "already", "unnecessary"}) {
            server.endpoint("/appapi_purchase/get_" + status + "/", f -> api.purchases(api.user(f), code(status), "", "desc"));
            server.endpoint("/appapi_purchase/to_" + status + "/", f -> api.movePurchases(api.user(f), f.getOrDefault("asin", ""), code(status)));
        }
        server.endpoint("/appapi_purchase/search/", f -> api.purchases(api.user(f), f.getOrDefault("status", ""),
                f.getOrDefault("keyword", ""), f.getOrDefault("sort", "desc")));
    }

    static String code(String status) {
        return status.equals("yet") ? "0" : status.equals("already") ? "1" : "999";
    }

    // ---- users and the seed ----

    private JSONObject user(Map<String, String> fields) throws JSONException {
        return person(fields.getOrDefault("appuid", ""));
    }

    private JSONObject person(String appuid) throws JSONException {
        JSONObject user = server.userOf(appuid);
        people.put(appuid, user);
        for (String key : new String[] {"purchases", "dones", "comments", "shelves"}) {
            if (!user.has(key)) {
                user.put(key, new JSONArray());
            }
        }
        for (String key : new String[] {"ownership", "tags", "reviews", "shelf_settings"}) {
            if (!user.has(key)) {
                user.put(key, new JSONObject());
            }
        }
        return user;
    }

    /** The user of a user id, or the asking user for an empty one. */
    private JSONObject userById(String id, JSONObject asking) throws JSONException {
        if (id == null || id.isEmpty()) {
            return asking;
        }
        for (JSONObject user : people.values()) {
            if (user.getString("id").equals(id)) {
                return user;
            }
        }
        return null;
    }

    private void seedUsers() throws JSONException {
        JSONArray users = seed.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject s = users.getJSONObject(i);
            JSONObject user = person(s.getString("appuid")).put("nickname", s.getString("nickname"));
            JSONArray reviews = s.optJSONArray("reviews");
            for (int j = 0; reviews != null && j < reviews.length(); j++) {
                JSONObject r = new JSONObject(reviews.getJSONObject(j).toString());
                String asin = (String) r.remove("asin");
                user.getJSONObject("reviews").put(asin, r.put("review_id", id()).put("draft", "").put("deleted", "0"));
            }
            JSONArray purchases = s.optJSONArray("purchases");
            for (int j = 0; purchases != null && j < purchases.length(); j++) {
                user.getJSONArray("purchases").put(purchases.getJSONObject(j));
            }
            JSONArray dones = s.optJSONArray("dones");
            for (int j = 0; dones != null && j < dones.length(); j++) {
                user.getJSONArray("dones").put(new JSONObject(dones.getJSONObject(j).toString()).put("id", id()));
            }
            JSONObject tags = s.optJSONObject("tags");
            for (String asin : tags == null ? new ArrayList<String>() : tags.keySet()) {
                setTags(user, asin, tags.getString(asin));
            }
        }
        for (int i = 0; i < users.length(); i++) {
            JSONArray comments = users.getJSONObject(i).optJSONArray("comments");
            for (int j = 0; comments != null && j < comments.length(); j++) {
                JSONObject c = comments.getJSONObject(j);
                JSONObject review = person(c.getString("on")).getJSONObject("reviews").getJSONObject(c.getString("asin"));
                person(users.getJSONObject(i).getString("appuid")).getJSONArray("comments").put(new JSONObject()
                        .put("comment_id", id()).put("review_id", review.getString("review_id"))
                        .put("comment", c.getString("comment")).put("created", c.getString("created")));
            }
        }
    }

    /** The index of the first object of the array whose key holds the value, or -1. */
    private static int indexOf(JSONArray array, String key, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).getString(key).equals(value)) {
                return i;
            }
        }
        return -1;
    }

    private static JSONObject find(JSONArray array, String key, String value) throws JSONException {
        int index = indexOf(array, key, value);
        return index < 0 ? null : array.getJSONObject(index);
    }

    private String id() {
        return String.valueOf(nextId++);
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("response_status", "ok").put("message", "");
    }

    private static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("response_status", "error").put("message", message);
    }

    private JSONObject item(String asin) throws JSONException {
        return find(server.catalogue().getJSONArray("items"), "asin", asin);
    }

    private static String url(JSONObject item) throws JSONException {
        return "https://www.amazon.co.jp/dp/" + item.getString("asin");
    }

    // ---- the product page ----

    private Object product(Map<String, String> f) throws JSONException {
        JSONObject user = user(f);
        String asin = f.getOrDefault("asin", "");
        JSONObject item = item(asin);
        if (item == null) {
            return error("商品が見つかりません");
        }
        JSONArray authors = new JSONArray();
        JSONArray all = server.catalogue().getJSONArray("authors");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("id").equals(item.optString("author_id"))) {
                authors.put(new JSONObject().put("id", all.getJSONObject(i).getString("id"))
                        .put("name", all.getJSONObject(i).getString("name")).put("kana", all.getJSONObject(i).getString("kana")));
            }
        }
        JSONObject purchase = purchaseOf(user, asin);
        JSONObject own = user.getJSONObject("ownership").optJSONObject(asin);
        if (own == null) {
            own = new JSONObject().put("active", "0").put("active_date", "").put("piled", "0").put("piled_date", "")
                    .put("private", "0").put("private_date", "");
        }
        own = new JSONObject(own.toString()).put("done", new JSONArray());
        JSONArray dones = user.getJSONArray("dones");
        for (int i = 0; i < dones.length(); i++) {
            if (dones.getJSONObject(i).getString("asin").equals(asin)) {
                own.getJSONArray("done").put(new JSONObject().put("id", dones.getJSONObject(i).getString("id"))
                        .put("date", dones.getJSONObject(i).getString("date")));
            }
        }
        List<JSONObject> visible = visibleReviews(user, asin);
        JSONArray myReview = new JSONArray();
        JSONObject mine = user.getJSONObject("reviews").optJSONObject(asin);
        if (mine != null && !mine.getString("deleted").equals("1")) {
            myReview.put(entry(user, user, mine, false));
            for (JSONObject comment : comments(user, mine.getString("review_id"))) {
                myReview.put(comment);
            }
        }
        return new JSONObject().put("nickname", user.getString("nickname"))
                .put("product", new JSONObject().put("title", item.getString("title")).put("type", item.getString("search_index"))
                        .put("sale_date", item.getString("sale_date")).put("img", server.imageUrl(item)).put("url", url(item))
                        .put("page", seed.getJSONObject("page_count").optString(item.optString("format"), ""))
                        .put("running_time", seed.getJSONObject("running_time").optString(asin, ""))
                        .put("jan", item.optString("ean")))
                .put("authors", authors)
                .put("purchase", new JSONObject().put("status", purchase == null ? "999" : purchase.getString("status"))
                        .put("purchase_date", purchase == null ? "" : purchase.getString("purchase_date")))
                .put("ownership", own)
                .put("my_tags", user.getJSONObject("tags").optString(asin, ""))
                .put("registered_tags", tagNames(user))
                .put("review_count", visible.isEmpty() ? "false" : String.valueOf(visible.size()))
                .put("review_tree", reviewPage(user, asin, 1))
                .put("my_review", myReview);
    }

    /** The reviews of the product that the asking user may see, newest first (each with its owner under "_owner"). */
    private List<JSONObject> visibleReviews(JSONObject asking, String asin) throws JSONException {
        List<JSONObject> visible = new ArrayList<>();
        for (JSONObject owner : people.values()) {
            JSONObject review = owner.has("reviews") ? owner.getJSONObject("reviews").optJSONObject(asin) : null;
            if (review == null || !published(review.getString("published"))
                    || (review.getString("private").equals("1") && owner != asking)
                    || (review.getString("deleted").equals("1") && comments(asking, review.getString("review_id")).isEmpty())) {
                continue;
            }
            visible.add(new JSONObject(review.toString()).put("_owner", owner.getString("id")));
        }
        visible.sort(Comparator.comparing((JSONObject r) -> r.optString("published")).reversed());
        return visible;
    }

    private static boolean published(String date) {
        return !date.isEmpty() && !date.startsWith("0000");
    }

    private Object reviewPage(JSONObject asking, String asin, int page) throws JSONException {
        int size = seed.getInt("review_page_size");
        List<JSONObject> visible = visibleReviews(asking, asin);
        JSONArray tree = new JSONArray();
        for (int i = (page - 1) * size; i >= 0 && i < Math.min(visible.size(), page * size); i++) {
            JSONObject review = visible.get(i);
            JSONObject owner = userById(review.getString("_owner"), asking);
            tree.put(entry(asking, owner, review, true));
            for (JSONObject comment : comments(asking, review.getString("review_id"))) {
                tree.put(comment);
            }
            tree.put(blank(review.getString("review_id")).put("type", "end").put("published", ZERO));
        }
        return tree;
    }

    private static JSONObject blank(String reviewId) throws JSONException {
        return new JSONObject().put("review_id", reviewId).put("comment_id", "").put("type", "review").put("user_id", "")
                .put("review", "").put("draft", "").put("rate", "").put("spoiler", "0").put("private", "0")
                .put("deleted", "0").put("published", "").put("nickname", "").put("owner", "0").put("shorten", "0");
    }

    /** A review as the client reads it; in the tree, a long one is cut short (shorten "1"). */
    private JSONObject entry(JSONObject asking, JSONObject owner, JSONObject review, boolean inTree) throws JSONException {
        String text = review.getString("review");
        int cut = seed.getInt("shorten_length");
        boolean deleted = review.getString("deleted").equals("1");
        return blank(review.getString("review_id")).put("user_id", deleted ? "" : owner.getString("id"))
                .put("review", deleted ? "この感想は削除されました" : inTree && text.length() > cut ? text.substring(0, cut) + "…" : text)
                .put("draft", review.getString("draft")).put("rate", review.getString("rate"))
                .put("spoiler", review.getString("spoiler")).put("private", review.getString("private"))
                .put("deleted", review.getString("deleted")).put("published", review.getString("published"))
                .put("nickname", deleted ? "" : owner.getString("nickname")).put("owner", owner == asking ? "1" : "0")
                .put("shorten", inTree && !deleted && text.length() > cut ? "1" : "0");
    }

    /** The comments on a review, oldest first, as tree entries. */
    private List<JSONObject> comments(JSONObject asking, String reviewId) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject writer : people.values()) {
            JSONArray comments = writer.optJSONArray("comments");
            for (int i = 0; comments != null && i < comments.length(); i++) {
                JSONObject c = comments.getJSONObject(i);
                if (c.getString("review_id").equals(reviewId)) {
                    found.add(blank(reviewId).put("type", "comment").put("comment_id", c.getString("comment_id"))
                            .put("user_id", writer.getString("id")).put("review", c.getString("comment"))
                            .put("published", c.getString("created")).put("nickname", writer.getString("nickname"))
                            .put("owner", writer == asking ? "1" : "0"));
                }
            }
        }
        found.sort(Comparator.comparing((JSONObject c) -> c.optString("published")));
        return found;
    }

    /** The review of an id with its owner's reviews object and asin, or null. */
    private Object[] review(String reviewId) throws JSONException {
        for (JSONObject owner : people.values()) {
            JSONObject reviews = owner.getJSONObject("reviews");
            for (String asin : reviews.keySet()) {
                if (reviews.getJSONObject(asin).getString("review_id").equals(reviewId)) {
                    return new Object[] {owner, asin, reviews.getJSONObject(asin)};
                }
            }
        }
        return null;
    }

    private Object wholeReview(Map<String, String> f) throws JSONException {
        user(f);
        Object[] found = review(f.getOrDefault("review_id", ""));
        if (found == null || ((JSONObject) found[2]).getString("deleted").equals("1")) {
            return new JSONObject().put("response_status", "error").put("error", "この感想は表示できません");
        }
        return ok().put("review", ((JSONObject) found[2]).getString("review"));
    }

    // ---- comments ----

    private Object postComment(Map<String, String> f) throws JSONException {
        JSONObject user = user(f);
        String comment = f.getOrDefault("comment", "").trim();
        if (user.getString("nickname").isEmpty()) {
            return error("コメントを投稿するには、ニックネームの登録が必要です。");
        }
        if (comment.isEmpty() || comment.length() > 400) {
            return error("コメントは1文字以上400文字以内で入力してください");
        }
        if (review(f.getOrDefault("review_id", "")) == null) {
            return error("感想が見つかりません");
        }
        String created = now();
        JSONObject c = new JSONObject().put("comment_id", id()).put("review_id", f.get("review_id"))
                .put("comment", comment).put("created", created);
        user.getJSONArray("comments").put(c);
        return ok().put("comment_id", c.getString("comment_id")).put("comment", new JSONObject()
                .put("Comment", new JSONObject().put("created", created))
                .put("User", new JSONObject().put("id", user.getString("id")).put("nickname", user.getString("nickname"))));
    }

    private Object editComment(Map<String, String> f) throws JSONException {
        JSONObject user = user(f);
        int index = indexOf(user.getJSONArray("comments"), "comment_id", f.getOrDefault("comment_id", ""));
        String comment = f.getOrDefault("comment", "").trim();
        if (index < 0) {
            return error("コメントが見つかりません");
        }
        if (comment.isEmpty() || comment.length() > 400) {
            return error("コメントは1文字以上400文字以内で入力してください");
        }
        user.getJSONArray("comments").getJSONObject(index).put("comment", comment);
        return ok();
    }

    private Object deleteComment(Map<String, String> f) throws JSONException {
        JSONObject user = user(f);
        int index = indexOf(user.getJSONArray("comments"), "comment_id", f.getOrDefault("comment_id", ""));
        if (index < 0) {
            return error("コメントが見つかりません");
        }
        String reviewId = user.getJSONArray("comments").getJSONObject(index).getString("review_id");
        user.getJSONArray("comments").remove(index);
        Object[] found = review(reviewId);
        if (found != null && ((JSONObject) found[2]).getString("deleted").equals("1") && comments(user, reviewId).isEmpty()) {
            ((JSONObject) found[0]).getJSONObject("reviews").remove((String) found[1]);
        }
        return ok();
    }

    // ---- ownership, purchase and done dates ----

    private Object setOwnership(Map<String, String> f) throws JSONException {
        JSONObject user = user(f);
        String asin = f.getOrDefault("asin", "");
        String key = Map.of("PILED", "piled", "ACTIVE", "active", "PRIVATE_ITEM", "private").get(f.getOrDefault("status", ""));
        String flag = f.getOrDefault("flag", "");
        if (item(asin) == null || key == null || !flag.matches("[01]")) {
            return error("リクエストの値が正しくありません。");
        }
        JSONObject own = user.getJSONObject("ownership").optJSONObject(asin);
        if (own == null) {
            own = new JSONObject().put("active", "0").put("active_date", "").put("piled", "0").put("piled_date", "")
                    .put("private", "0").put("private_date", "");
            user.getJSONObject("ownership").put(asin, own);
        }
        own.put(key, flag).put(key + "_date", flag.equals("1") ? LocalDate.now().toString() : own.getString(key + "_date"));
        return ok();
    }

    private static JSONObject purchaseOf(JSONObject user, String asin) throws JSONException {
        return find(user.getJSONArray("purchases"), "asin", asin);
    }

    /** Sets the purchase state of an item; "999" from the product page clears it. */
    private void setPurchase(JSONObject user, String asin, String status, String date, boolean clear) throws JSONException {
        if (clear) {
            if (purchaseOf(user, asin) != null) {
                user.getJSONArray("purchases").remove(indexOf(user.getJSONArray("purchases"), "asin", asin));
            }
            return;
        }
        JSONObject purchase = LocalServer.setPurchase(user, asin, status);
        if (status.equals("1")) {
            purchase.put("purchase_date", date.isEmpty() ? LocalDate.now().toString() : date);
        }
    }

    private Object changePurchase(Map<String, String> f) throws JSONException {
        JSONObject user = user(f);
        String asin = f.getOrDefault("asin", "");
        String status = f.getOrDefault("status", "");
        String date = f.getOrDefault("purchase_date", "");
        if (item(asin) == null || !status.matches("0|1|999") || !date.matches("|\\d{4}-\\d{2}-\\d{2}")) {
            return error("リクエストの値が正しくありません。");
        }
        setPurchase(user, asin, status, date, status.equals("999"));
        return ok();
    }

    private Object addDone(Map<String, String> f) throws JSONException {
        JSONObject user = user(f);
        if (item(f.getOrDefault("asin", "")) == null) {
            return error("商品が見つかりません");
        }
        JSONObject done = new JSONObject().put("id", id()).put("asin", f.get("asin")).put("date", day(f.get("particular_date")));
        user.getJSONArray("dones").put(done);
        return ok().put("id", done.getString("id")).put("particular_date", done.getString("date"));
    }

    /** A date as yyyy-MM-dd; anything else (the dialog's unknown date) is no date. */
    private static String day(String date) {
        return date != null && date.matches("\\d{4}-\\d{2}-\\d{2}") ? date : "0000-00-00";
    }

    private Object updateDone(Map<String, String> f) throws JSONException {
        JSONObject user = user(f);
        int index = indexOf(user.getJSONArray("dones"), "id", f.getOrDefault("id", ""));
        if (index < 0) {
            return error("日付が見つかりません");
        }
        user.getJSONArray("dones").getJSONObject(index).put("date", day(f.get("particular_date")));
        return ok().put("particular_date", day(f.get("particular_date")));
    }

    private Object deleteDone(Map<String, String> f) throws JSONException {
        JSONObject user = user(f);
        int index = indexOf(user.getJSONArray("dones"), "id", f.getOrDefault("id", ""));
        if (index < 0) {
            return error("日付が見つかりません");
        }
        user.getJSONArray("dones").remove(index);
        return ok();
    }

    // ---- the own review ----

    private JSONObject ownReview(JSONObject user, String asin) throws JSONException {
        JSONObject review = user.getJSONObject("reviews").optJSONObject(asin);
        if (review == null || review.getString("deleted").equals("1")) {
            review = new JSONObject().put("review_id", id()).put("review", "").put("draft", "").put("rate", "0")
                    .put("spoiler", "0").put("private", "0").put("published", ZERO).put("deleted", "0");
            user.getJSONObject("reviews").put(asin, review);
        }
        return review;
    }

    private Object autoSave(Map<String, String> f) throws JSONException {
        JSONObject user = user(f);
        if (item(f.getOrDefault("asin", "")) == null) {
            return error("商品が見つかりません");
        }
        JSONObject review = ownReview(user, f.get("asin")).put("draft", f.getOrDefault("draft", ""));
        return ok().put("review_id", review.getString("review_id")).put("message", "下書きを保存しました");
    }

    private Object saveReview(Map<String, String> f) throws JSONException {
        JSONObject user = user(f);
        String text = f.getOrDefault("review", "").trim();
        String published = f.getOrDefault("published", "");
        if (user.getString("nickname").isEmpty()) {
            return error("感想を投稿するには、ニックネームの登録が必要です。");
        }
        if (item(f.getOrDefault("asin", "")) == null) {
            return error("商品が見つかりません");
        }
        if (text.isEmpty() || text.length() > 10000) {
            return error("感想は1文字以上10000文字以内で入力してください");
        }
        if (!published.matches("|\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}(:\\d{2})?")) {
            return error("投稿日時が正しくありません");
        }
        published = published.isEmpty() ? now() : published.length() == 16 ? published + ":00" : published;
        JSONObject review = ownReview(user, f.get("asin")).put("review", text).put("draft", "")
                .put("rate", f.getOrDefault("rate", "0")).put("spoiler", f.getOrDefault("spoiler", "0"))
                .put("private", f.getOrDefault("private", "0")).put("published", published);
        return ok().put("id", review.getString("review_id")).put("user_id", user.getString("id")).put("published", published);
    }

    private Object deleteReview(Map<String, String> f) throws JSONException {
        JSONObject user = user(f);
        JSONObject review = user.getJSONObject("reviews").optJSONObject(f.getOrDefault("asin", ""));
        if (review == null || review.getString("deleted").equals("1")) {
            return error("感想が見つかりません");
        }
        if (comments(user, review.getString("review_id")).isEmpty()) {
            user.getJSONObject("reviews").remove(f.get("asin"));
        } else {
            review.put("deleted", "1");
        }
        return ok().put("id", review.getString("review_id"));
    }

    // ---- tags and shelves ----

    private JSONArray tagNames(JSONObject user) throws JSONException {
        JSONArray names = new JSONArray();
        JSONArray shelves = user.getJSONArray("shelves");
        for (int i = 0; i < shelves.length(); i++) {
            names.put(shelves.getJSONObject(i).getString("tag"));
        }
        return names;
    }

    private static JSONObject shelfByTag(JSONObject user, String tag) throws JSONException {
        return find(user.getJSONArray("shelves"), "tag", tag);
    }

    private void setTags(JSONObject user, String asin, String tags) throws JSONException {
        Set<String> set = new LinkedHashSet<>(Arrays.asList(tags.trim().split("\\s+")));
        set.remove("");
        for (String tag : set) {
            if (shelfByTag(user, tag) == null) {
                user.getJSONArray("shelves").put(new JSONObject().put("id", id()).put("tag", tag).put("sort", "sale_desc").put("format", "0"));
            }
        }
        if (set.isEmpty()) {
            user.getJSONObject("tags").remove(asin);
        } else {
            user.getJSONObject("tags").put(asin, String.join(" ", set));
        }
    }

    private Object updateTags(Map<String, String> f) throws JSONException {
        JSONObject user = user(f);
        String asin = f.getOrDefault("asin", "");
        if (item(asin) == null) {
            return error("商品が見つかりません");
        }
        for (String tag : f.getOrDefault("tags", "").trim().split("\\s+")) {
            if (tag.length() > 20) {
                return error("タグは20文字以内で入力してください");
            }
        }
        setTags(user, asin, f.getOrDefault("tags", ""));
        return ok().put("tags", user.getJSONObject("tags").optString(asin, "")).put("registered_tags", tagNames(user));
    }

    /** Replaces one tag with another (or drops it, for null) on every item of the user. */
    private void retag(JSONObject user, String from, String to) throws JSONException {
        JSONObject tags = user.getJSONObject("tags");
        for (String asin : new ArrayList<>(tags.keySet())) {
            List<String> list = new ArrayList<>(Arrays.asList(tags.getString(asin).split(" ")));
            if (list.remove(from)) {
                if (to != null) {
                    list.add(to);
                }
                setTags(user, asin, String.join(" ", list));
            }
        }
    }

    /** The setting of a shelf: a tag shelf's record, or the stored setting of a fixed one; null if there is no such shelf. */
    private JSONObject setting(JSONObject owner, String shelfId) throws JSONException {
        JSONObject shelf = find(owner.getJSONArray("shelves"), "id", shelfId);
        if (shelf != null) {
            return shelf;
        }
        int fixed = Arrays.asList(FIXED_SHELVES).indexOf(shelfId);
        if (fixed < 0) {
            return null;
        }
        JSONObject setting = owner.getJSONObject("shelf_settings").optJSONObject(shelfId);
        return new JSONObject().put("id", shelfId).put("tag", FIXED_TITLES[fixed])
                .put("sort", setting == null ? "sale_desc" : setting.getString("sort"))
                .put("format", setting == null ? "0" : setting.getString("format"));
    }

    /** The items of a shelf that the viewer may see, filtered, searched and sorted. */
    private List<JSONObject> shelfItems(JSONObject owner, boolean own, String shelfId, String tag, String filter,
            String word, String sort) throws JSONException {
        Set<String> asins = new LinkedHashSet<>();
        JSONArray purchases = owner.getJSONArray("purchases");
        for (int i = 0; i < purchases.length(); i++) {
            String status = purchases.getJSONObject(i).getString("status");
            if (status.equals("1") && shelfId.equals("0") || status.equals("0") && shelfId.equals("PLAN")) {
                asins.add(purchases.getJSONObject(i).getString("asin"));
            }
        }
        JSONObject ownership = owner.getJSONObject("ownership");
        for (String asin : ownership.keySet()) {
            JSONObject o = ownership.getJSONObject(asin);
            if (shelfId.equals("0") && (o.getString("piled").equals("1") || o.getString("active").equals("1"))
                    || shelfId.equals("PILED") && o.getString("piled").equals("1")
                    || shelfId.equals("ACTIVE") && o.getString("active").equals("1")) {
                asins.add(asin);
            }
        }
        JSONArray dones = owner.getJSONArray("dones");
        for (int i = 0; shelfId.equals("0") && i < dones.length(); i++) {
            asins.add(dones.getJSONObject(i).getString("asin"));
        }
        JSONObject tags = owner.getJSONObject("tags");
        for (String asin : tags.keySet()) {
            if (shelfId.equals("0") || !Arrays.asList(FIXED_SHELVES).contains(shelfId)
                    && Arrays.asList(tags.getString(asin).split(" ")).contains(tag)) {
                asins.add(asin);
            }
        }
        JSONObject reviews = owner.getJSONObject("reviews");
        for (String asin : reviews.keySet()) {
            if ((shelfId.equals("0") || shelfId.equals("REVIEWED")) && published(reviews.getJSONObject(asin).getString("published"))
                    && reviews.getJSONObject(asin).getString("deleted").equals("0")) {
                asins.add(asin);
            }
        }
        List<JSONObject> items = new ArrayList<>();
        for (String asin : asins) {
            JSONObject item = item(asin);
            JSONObject o = ownership.optJSONObject(asin);
            if (item == null || !own && o != null && o.getString("private").equals("1")
                    || !filter.equals("all") && !item.getString("search_index").equals(filter)
                    || !item.getString("title").contains(word)) {
                continue;
            }
            items.add(item);
        }
        Comparator<JSONObject> order = sort.equals("title") ? Comparator.comparing((JSONObject i) -> i.optString("title"))
                : Comparator.comparing((JSONObject i) -> i.optString("sale_date"));
        items.sort(sort.equals("sale_desc") ? order.reversed() : order);
        return items;
    }

    private Object shelf(Map<String, String> f, boolean index) throws JSONException {
        JSONObject asking = user(f);
        JSONObject owner = userById(f.get("user_id"), asking);
        String shelfId = f.getOrDefault("shelf_id", "0");
        JSONObject setting = owner == null ? null : setting(owner, shelfId);
        if (setting == null) {
            return error("シェルフが見つかりません");
        }
        String filter = f.getOrDefault("filter", "").isEmpty() ? "all" : f.get("filter");
        String sort = f.getOrDefault("sort", "").isEmpty() ? setting.getString("sort") : f.get("sort");
        List<JSONObject> all = shelfItems(owner, owner == asking, shelfId, setting.getString("tag"), filter,
                f.getOrDefault("search_word", ""), sort);
        int size = seed.getInt("shelf_page_size");
        int page = index ? 1 : Integer.parseInt(f.getOrDefault("page", "1"));
        JSONArray items = new JSONArray();
        for (int i = (page - 1) * size; i >= 0 && i < Math.min(all.size(), page * size); i++) {
            JSONObject review = owner.getJSONObject("reviews").optJSONObject(all.get(i).getString("asin"));
            boolean reviewed = review != null && published(review.getString("published")) && review.getString("deleted").equals("0");
            items.put(new JSONObject().put("asin", all.get(i).getString("asin")).put("title", all.get(i).getString("title"))
                    .put("img", server.imageUrl(all.get(i)))
                    .put("review_published", reviewed ? review.getString("published") : JSONObject.NULL)
                    .put("new_comment", reviewed && !comments(owner, review.getString("review_id")).isEmpty() ? "1" : "0"));
        }
        if (!index) {
            return new JSONObject().put("items", items);
        }
        JSONArray shelves = new JSONArray();
        for (int i = 0; i < owner.getJSONArray("shelves").length(); i++) {
            JSONObject s = owner.getJSONArray("shelves").getJSONObject(i);
            shelves.put(new JSONObject().put("id", s.getString("id")).put("tag", s.getString("tag")));
        }
        JSONArray[] summaries = summaries(owner);
        return new JSONObject()
                .put("shelf_setting", new JSONObject().put("user_id", owner.getString("id")).put("title", setting.getString("tag"))
                        .put("format", setting.getString("format")).put("sort", setting.getString("sort")))
                .put("filter", filter).put("sort", sort).put("format", setting.getString("format"))
                .put("items", items).put("item_count", String.valueOf(all.size())).put("shelves", shelves)
                .put("purchase_summary", summaries[0]).put("page_summary", summaries[1]).put("running_summary", summaries[2])
                .put("graph_x_label", summaries[3])
                .put("shelf_owner", owner == asking ? "1" : "0").put("nickname", owner.getString("nickname"));
    }

    /**
     * The last six months, this one last: the items bought each month, the pages of the books and
     * the minutes of the films finished each month (empty when there are none), and the month labels.
     */
    private JSONArray[] summaries(JSONObject owner) throws JSONException {
        JSONArray bought = new JSONArray(), pages = new JSONArray(), minutes = new JSONArray(), labels = new JSONArray();
        int pageTotal = 0, minuteTotal = 0;
        for (int back = 5; back >= 0; back--) {
            String month = LocalDate.now().minusMonths(back).toString().substring(0, 7);
            int count = 0, pageCount = 0, minuteCount = 0;
            JSONArray purchases = owner.getJSONArray("purchases");
            for (int i = 0; i < purchases.length(); i++) {
                JSONObject p = purchases.getJSONObject(i);
                if (p.getString("status").equals("1") && p.getString("purchase_date").startsWith(month)) {
                    count++;
                }
            }
            JSONArray dones = owner.getJSONArray("dones");
            for (int i = 0; i < dones.length(); i++) {
                JSONObject item = item(dones.getJSONObject(i).getString("asin"));
                if (item != null && dones.getJSONObject(i).getString("date").startsWith(month)) {
                    pageCount += Integer.parseInt(seed.getJSONObject("page_count").optString(item.optString("format"), "0"));
                    minuteCount += Integer.parseInt(seed.getJSONObject("running_time").optString(item.getString("asin"), "0"));
                }
            }
            bought.put(String.valueOf(count));
            pages.put(String.valueOf(pageCount));
            minutes.put(String.valueOf(minuteCount));
            labels.put(Integer.parseInt(month.substring(5)) + "月");
            pageTotal += pageCount;
            minuteTotal += minuteCount;
        }
        return new JSONArray[] {bought, pageTotal == 0 ? new JSONArray() : pages, minuteTotal == 0 ? new JSONArray() : minutes, labels};
    }

    /** The asking user's own shelf of the request, or null when the shelf is not theirs. */
    private JSONObject ownShelf(Map<String, String> f, JSONObject user) throws JSONException {
        return userById(f.get("user_id"), user) == user ? setting(user, f.getOrDefault("shelf_id", "")) : null;
    }

    private Object saveSetting(Map<String, String> f) throws JSONException {
        JSONObject user = user(f);
        JSONObject setting = ownShelf(f, user);
        String title = f.getOrDefault("title", "").trim();
        if (setting == null) {
            return error("このシェルフは変更できません");
        }
        String sort = f.getOrDefault("sort", "").isEmpty() ? setting.getString("sort") : f.get("sort");
        String format = f.getOrDefault("format", "").matches("[01]") ? f.get("format") : setting.getString("format");
        JSONObject tagShelf = shelfByTag(user, setting.getString("tag"));
        if (tagShelf == null || !tagShelf.getString("id").equals(f.get("shelf_id"))) {
            user.getJSONObject("shelf_settings").put(f.get("shelf_id"), new JSONObject().put("sort", sort).put("format", format));
        } else {
            tagShelf.put("sort", sort).put("format", format);
            if (!title.isEmpty() && !title.equals(tagShelf.getString("tag"))) {
                if (title.contains(" ") || title.length() > 20) {
                    return error("シェルフ名は空白なしの20文字以内で入力してください");
                }
                if (shelfByTag(user, title) != null) {
                    return ok().put("message", "dup_name");
                }
                String old = tagShelf.getString("tag");
                tagShelf.put("tag", title);
                retag(user, old, title);
            }
        }
        JSONArray list = new JSONArray();
        for (int i = 0; i < user.getJSONArray("shelves").length(); i++) {
            JSONObject s = user.getJSONArray("shelves").getJSONObject(i);
            list.put(new JSONObject().put("id", s.getString("id")).put("tag", s.getString("tag")));
        }
        return ok().put("title", setting(user, f.get("shelf_id")).getString("tag")).put("tag_list", list);
    }

    private Object deleteSetting(Map<String, String> f) throws JSONException {
        JSONObject user = user(f);
        JSONObject setting = ownShelf(f, user);
        if (setting == null) {
            return error("このシェルフは削除できません");
        }
        if (Arrays.asList(FIXED_SHELVES).contains(f.get("shelf_id"))) {
            user.getJSONObject("shelf_settings").remove(f.get("shelf_id"));
        } else {
            user.getJSONArray("shelves").remove(indexOf(user.getJSONArray("shelves"), "id", f.get("shelf_id")));
            retag(user, setting.getString("tag"), null);
        }
        return ok();
    }

    private Object unifyShelf(Map<String, String> f) throws JSONException {
        JSONObject user = user(f);
        JSONObject setting = ownShelf(f, user);
        JSONObject target = shelfByTag(user, f.getOrDefault("title", "").trim());
        if (setting == null || target == null || Arrays.asList(FIXED_SHELVES).contains(f.get("shelf_id"))
                || target.getString("id").equals(f.get("shelf_id"))) {
            return error("シェルフを統合できません");
        }
        user.getJSONArray("shelves").remove(indexOf(user.getJSONArray("shelves"), "id", f.get("shelf_id")));
        retag(user, setting.getString("tag"), target.getString("tag"));
        return ok().put("shelf_id", target.getString("id"));
    }

    // ---- purchase management ----

    private Object purchases(JSONObject user, String status, String keyword, String order) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray purchases = user.getJSONArray("purchases");
        for (int i = 0; i < purchases.length(); i++) {
            JSONObject p = purchases.getJSONObject(i);
            JSONObject item = item(p.getString("asin"));
            String info = item == null ? "" : item.optString("author", item.optString("artist", item.optString("director",
                    item.optString("manufacturer", item.optString("publisher")))));
            if (item == null || !status.isEmpty() && !p.getString("status").equals(status)
                    || !keyword.isEmpty() && !(item.getString("title") + " " + info).contains(keyword)) {
                continue;
            }
            String sale = item.getString("sale_date");
            rows.add(new JSONObject().put("title", item.getString("title")).put("info", info).put("status", p.getString("status"))
                    .put("asin", item.getString("asin")).put("item_url", url(item)).put("img_url", server.imageUrl(item))
                    .put("item_rurl", item.getString("search_index").equals("Books")
                            ? "https://books.rakuten.co.jp/search?sitem=" + item.optString("ean") : "")
                    .put("price", item.optString("price")).put("sale_date", sale)
                    .put("jdate", sale.substring(0, 4) + "年" + sale.substring(5, 7) + "月" + sale.substring(8) + "日")
                    .put("change_time", p.getString("change_time")).put("search_index", item.getString("search_index")));
        }
        Comparator<JSONObject> bySale = Comparator.comparing((JSONObject r) -> r.optString("sale_date"));
        rows.sort(order.equals("asc") ? bySale : bySale.reversed());
        return new JSONArray(rows);
    }

    private Object movePurchases(JSONObject user, String asins, String status) throws JSONException {
        for (String asin : asins.split(",")) {
            if (item(asin.trim()) == null) {
                return error("商品が見つかりません");
            }
        }
        for (String asin : asins.split(",")) {
            setPurchase(user, asin.trim(), status, "", false);
        }
        return ok();
    }
}
