// Stand-in for the app's backend: a small HTTP server on 127.0.0.1 whose state lives in memory,
// seeded from catalogue.json beside this file. Each endpoint computes its answer from that state
// and the request. The start and the tests run it and point the app at it through the setting
// bellalert.baseUrl. Every user is a free user: is_premium is "0". Every cover ("/images/…") is
// the one plain placeholder cover.png beside the catalogue.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class LocalServer {
    private final JSONObject catalogue;
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, String> deviceTokens = new HashMap<>();
    private int versionCode;
    private int minSdk;
    private HttpServer server;
    private final Map<String, Endpoint> endpoints = new HashMap<>();

    /** An endpoint of an area: its answer to a request's fields (form body and query together). */
    public interface Endpoint {
        /** A JSONObject or JSONArray goes as JSON, a String starting with "<html" as a page, else as text. */
        Object answer(Map<String, String> fields) throws JSONException;
    }

    public LocalServer() throws IOException, JSONException {
        catalogue = new JSONObject(new String(
                Files.readAllBytes(Paths.get("stubs/server/catalogue.json")), StandardCharsets.UTF_8));
        versionCode = catalogue.getJSONObject("app").getInt("version_code");
        minSdk = catalogue.getJSONObject("app").getInt("min_sdk");
        SearchApi.register(this);
        AlertsApi.register(this);
        ProductsApi.register(this);
        BrowseApi.register(this);
    }

    /** Registers an endpoint; a path ending in "*" takes every path that starts with the rest. */
    public void endpoint(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /** The purchase state of an item ("0" planned, "1" bought, "999" not needed), or "" if unlisted. */
    public static String purchaseStatus(JSONObject user, String asin) throws JSONException {
        JSONArray purchases = user.optJSONArray("purchases");
        for (int i = 0; purchases != null && i < purchases.length(); i++) {
            if (purchases.getJSONObject(i).getString("asin").equals(asin)) {
                return purchases.getJSONObject(i).getString("status");
            }
        }
        return "";
    }

    /** Lists an item in the user's purchases ({asin, status, purchase_date, change_time}) with the state. */
    public static JSONObject setPurchase(JSONObject user, String asin, String status) throws JSONException {
        if (!user.has("purchases")) {
            user.put("purchases", new JSONArray());
        }
        JSONArray purchases = user.getJSONArray("purchases");
        JSONObject purchase = null;
        for (int i = 0; i < purchases.length(); i++) {
            if (purchases.getJSONObject(i).getString("asin").equals(asin)) {
                purchase = purchases.getJSONObject(i);
            }
        }
        if (purchase == null) {
            purchase = new JSONObject().put("asin", asin).put("purchase_date", "");
            purchases.put(purchase);
        }
        purchase.put("status", status).put("change_time",
                java.time.LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        if (status.equals("1") && purchase.getString("purchase_date").isEmpty()) {
            purchase.put("purchase_date", LocalDate.now().toString());
        }
        return purchase;
    }

    /** The base URL of this server, which the app is pointed at. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The absolute address, on this server, of an item's cover. */
    public String imageUrl(JSONObject item) throws JSONException {
        return baseUrl() + item.getString("image");
    }

    /** The endpoint registered at exactly this path, if any. */
    public Endpoint endpointAt(String path) {
        return endpoints.get(path);
    }

    public JSONObject catalogue() {
        return catalogue;
    }

    /** Starts on a free port of 127.0.0.1 and returns the base URL the app is to use. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return baseUrl();
    }

    public void stop() {
        server.stop(0);
    }

    /** A new release of the app is published: the version file names it from now on. */
    public synchronized void publishVersion(int versionCode, int minSdk) {
        this.versionCode = versionCode;
        this.minSdk = minSdk;
    }

    public synchronized String deviceToken(String userId) {
        return deviceTokens.get(userId);
    }

    /** A test's own call: the user becomes a premium member, or a free one again. */
    public synchronized void setPremium(String appuid, boolean premium) throws JSONException {
        userOf(appuid).put("is_premium", premium ? "1" : "0");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        try {
            Endpoint endpoint = endpoints.get(path);
            for (Map.Entry<String, Endpoint> entry : endpoints.entrySet()) {
                String key = entry.getKey();
                if (endpoint == null && key.endsWith("*") && path.startsWith(key.substring(0, key.length() - 1))) {
                    endpoint = entry.getValue();
                }
            }
            if (endpoint != null) {
                Map<String, String> fields = new HashMap<>(query(exchange));
                fields.putAll(form);
                fields.put("_path", path);
                Object answer = endpoint.answer(fields);
                String text = answer.toString();
                send(exchange, 200, answer instanceof String ? (text.startsWith("<html") ? "text/html" : "text/plain")
                        : "application/json", text);
                return;
            }
            switch (path) {
                case "/appapi_server_date/":
                    send(exchange, 200, "application/json", new JSONObject().put("date", LocalDate.now().toString()).toString());
                    return;
                case "/appapi_remote_config/android/": {
                    JSONObject config = catalogue.getJSONObject("remote_config");
                    send(exchange, 200, "application/json", new JSONObject()
                            .put("limit", String.valueOf(config.getInt("limit")))
                            .put("date_span", String.valueOf(config.getInt("date_span"))).toString());
                    return;
                }
                case "/files/android_ver2.txt":
                    send(exchange, 200, "text/plain", versionCode + "," + minSdk);
                    return;
                case "/app_device_token/receiveAndroidToken/":
                    if (form.getOrDefault("userId", "").isEmpty() || form.getOrDefault("regId", "").isEmpty()) {
                        send(exchange, 200, "text/plain", "error");
                        return;
                    }
                    deviceTokens.put(form.get("userId"), form.get("regId"));
                    send(exchange, 200, "text/plain", "complete");
                    return;
                case "/appapi_user/get_by_appuid/":
                    send(exchange, 200, "application/json", user(form).toString());
                    return;
                case "/appapi_user/profile_update/":
                    send(exchange, 200, "application/json", new JSONArray().put(updateProfile(form)).toString());
                    return;
                case "/appapi_user/email_update_v2/":
                    send(exchange, 200, "application/json", new JSONArray().put(updateEmail(form)).toString());
                    return;
                case "/premium/confirm/":
                    send(exchange, 200, "text/html", page("メールアドレスの確認", confirmEmail(query(exchange).get("key"))));
                    return;
                case "/appapi_premium/get_premium_reg_status/": {
                    JSONObject user = userOf(form.getOrDefault("appuid", ""));
                    send(exchange, 200, "application/json", new JSONObject().put("is_premium", user.getString("is_premium"))
                            .put("email", user.getString("email")).put("reg_key", user.getString("reg_key"))
                            .put("tmp_email", user.getString("tmp_email")).toString());
                    return;
                }
                case "/appapi_premium/index/":
                    send(exchange, 200, "text/html", premiumPage(userOf(form.getOrDefault("appuid", ""))));
                    return;
                case "/appapi_premium_g_p/item_list/":
                    send(exchange, 200, "application/json", catalogue.getJSONObject("premium").getJSONArray("plans").toString());
                    return;
                case "/appapi_premium/card_registration/": {
                    JSONObject premium = catalogue.getJSONObject("premium");
                    boolean member = userOf(form.getOrDefault("appuid", "")).getString("is_premium").equals("1");
                    send(exchange, 200, "application/json", new JSONObject().put("status", member ? "NG" : "OK")
                            .put("message", member ? "既にプレミアム会員です" : "")
                            .put("next_charge_date", LocalDate.now().toString())
                            .put("charge_period", premium.getString("charge_period"))
                            .put("price", premium.getString("price")).toString());
                    return;
                }
                case "/appapi_premium_g_p/save_purchase_data/":
                case "/appapi_premium/wp_payment/":
                case "/appapi_premium/card_update/":
                    // No payment goes through here: the store and the card company are not reached.
                    send(exchange, 200, "application/json", new JSONObject().put("status", "NG")
                            .put("message", "お支払いを確認できませんでした。").toString());
                    return;
                default:
                    if (path.startsWith("/images/")) {
                        send(exchange, 200, "image/png", Files.readAllBytes(Paths.get("stubs/server/cover.png")));
                        return;
                    }
                    JSONObject pages = catalogue.getJSONObject("pages");
                    if (pages.has(path)) {
                        JSONObject page = pages.getJSONObject(path);
                        send(exchange, 200, "text/html", page(page.getString("title"), page.getString("body")));
                        return;
                    }
                    send(exchange, 404, "text/plain", "not found");
            }
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", e.toString());
        }
    }

    public static String page(String title, String body) {
        return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + body + "</p></body></html>";
    }

    private String premiumPage(JSONObject user) throws JSONException {
        StringBuilder body = new StringBuilder(user.getString("is_premium").equals("1") ? "プレミアム会員です。" : "無料会員です。");
        JSONArray features = catalogue.getJSONObject("premium").getJSONArray("features");
        for (int i = 0; i < features.length(); i++) {
            body.append("<br>・").append(features.getString(i));
        }
        return page("プレミアムサービス", body + "</p><p><a href=\"/premium/method/card/\">クレジットカードで申し込む</a>"
                + " <a href=\"/premium/method/email/\">メールアドレスを登録して申し込む</a>"
                + " <a href=\"/premium/contract/\">利用規約</a> <a href=\"/premium/legal/\">特定商取引法に基づく表記</a>");
    }

    private String updateProfile(Map<String, String> form) throws JSONException {
        String nickname = form.getOrDefault("nickname", "");
        String birthYear = form.getOrDefault("birth_year", "");
        String gender = form.getOrDefault("gender", "");
        if (nickname.length() > 20) {
            return "ニックネームは20文字以内で入力してください";
        }
        if (!birthYear.isEmpty() && (!birthYear.matches("[0-9]{4}") || Integer.parseInt(birthYear) < 1900
                || Integer.parseInt(birthYear) > LocalDate.now().getYear())) {
            return "生まれた年を正しく入力してください";
        }
        if (!gender.matches("[mf]?")) {
            return "性別を正しく選んでください";
        }
        userOf(form.getOrDefault("appuid", "")).put("nickname", nickname).put("birth_year", birthYear).put("gender", gender);
        return "OK";
    }

    /** Keeps the address until the link mailed to it is opened (a mail to it is not sent here). */
    private String updateEmail(Map<String, String> form) throws JSONException {
        String email = form.getOrDefault("email", "");
        JSONObject user = userOf(form.getOrDefault("appuid", ""));
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return "メールアドレスが正しくありません";
        }
        if (!user.getString("email").isEmpty() && "1".equals(form.get("add_only"))) {
            return "既にメールアドレスが登録されています";
        }
        for (JSONObject other : users.values()) {
            if (other != user && other.getString("email").equals(email)) {
                return "このメールアドレスは既に使われています";
            }
        }
        String answer = user.getString("tmp_email").isEmpty() ? "NEW" : "UPD";
        user.put("tmp_email", email).put("reg_key", UUID.randomUUID().toString());
        return answer;
    }

    /** The link of the confirmation mail: the address it was sent to becomes the user's. */
    private String confirmEmail(String key) throws JSONException {
        for (JSONObject user : users.values()) {
            if (!user.getString("reg_key").isEmpty() && user.getString("reg_key").equals(key)) {
                user.put("email", user.getString("tmp_email")).put("tmp_email", "").put("reg_key", "");
                return "メールアドレスの登録が完了しました。";
            }
        }
        return "このリンクは無効です。";
    }

    /** The key of the confirmation mail last sent to the address, as the mail would carry it. */
    public synchronized String confirmationKey(String email) throws JSONException {
        for (JSONObject user : users.values()) {
            if (user.getString("tmp_email").equals(email)) {
                return user.getString("reg_key");
            }
        }
        return null;
    }

    /** The user of an app id, made with the defaults the first time the app asks for it. */
    private JSONObject user(Map<String, String> form) throws JSONException {
        JSONObject answer = new JSONObject(userOf(form.getOrDefault("appuid", "")).toString());
        if (form.containsKey("source")) {
            // The user's alerts for the title, on paper, Kindle and film.
            String[][] kinds = {{"books_reminder_id", "Books"}, {"kindle_reminder_id", "KindleStore"}, {"movie_reminder_id", "DVD"}};
            JSONArray alerts = answer.optJSONArray("alerts");
            for (String[] kind : kinds) {
                answer.put(kind[0], "");
                for (int i = 0; alerts != null && i < alerts.length(); i++) {
                    JSONObject alert = alerts.getJSONObject(i);
                    if (alert.optString("master_id").equals(form.getOrDefault("master_id", ""))
                            && alert.optString("search_index").equals(kind[1])) {
                        answer.put(kind[0], alert.getString("id"));
                    }
                }
            }
        }
        return answer;
    }

    public synchronized JSONObject userOf(String appuid) throws JSONException {
        JSONObject user = users.get(appuid);
        if (user == null) {
            JSONObject exclude = new JSONObject();
            for (String flag : new String[] {"set", "calendar", "guide", "official", "funbook", "bunko", "comic",
                    "tokuso", "gentei", "dokon", "gaiden", "box", "anthology", "shinso", "kmuryo"}) {
                exclude.put(flag, "0");
            }
            user = new JSONObject()
                    .put("id", String.valueOf(users.size() + 1)).put("email", "")
                    .put("exclude", exclude)
                    .put("alert_time", new JSONObject().put("ondata", "1").put("onsale", "1").put("onopen", "0"))
                    .put("notice_to", "app").put("nickname", "").put("gender", "").put("birth_year", "")
                    .put("monthly_report", "1").put("monthly_report_date", "1")
                    .put("buy_auto", "0").put("notify_purchased", "0").put("is_premium", "0")
                    .put("remind_on_off", "0").put("remind_days", "1").put("remind_before_after", "before")
                    .put("remind_time", "9").put("remind_minute", "0")
                    .put("tmp_email", "").put("reg_key", "");
            users.put(appuid, user);
        }
        return user;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        String query = exchange.getRequestURI().getRawQuery();
        return parseForm(query == null ? "" : query);
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
