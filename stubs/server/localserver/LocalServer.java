// Stand-in for the app's backend: a small HTTP server on 127.0.0.1 whose state lives in memory,
// seeded from catalogue.json beside this file. Each endpoint computes its answer from that state
// and the request. The start and the tests run it and point the app at it through the setting
// bellalert.baseUrl. Every user is a free user: is_premium is "0".
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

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

public class LocalServer {
    private final JSONObject catalogue;
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, String> deviceTokens = new HashMap<>();
    private int versionCode;
    private int minSdk;
    private HttpServer server;

    public LocalServer() throws IOException, JSONException {
        catalogue = new JSONObject(new String(
                Files.readAllBytes(Paths.get("stubs/server/catalogue.json")), StandardCharsets.UTF_8));
        versionCode = catalogue.getJSONObject("app").getInt("version_code");
        minSdk = catalogue.getJSONObject("app").getInt("min_sdk");
    }

    /** Starts on a free port of 127.0.0.1 and returns the base URL the app is to use. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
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

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        try {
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
                default:
                    JSONObject pages = catalogue.getJSONObject("pages");
                    if (pages.has(path)) {
                        JSONObject page = pages.getJSONObject(path);
                        send(exchange, 200, "text/html", "<html><head><title>" + page.getString("title")
                                + "</title></head><body><h1>" + page.getString("title") + "</h1><p>"
                                + page.getString("body") + "</p></body></html>");
                        return;
                    }
                    send(exchange, 404, "text/plain", "not found");
            }
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", e.toString());
        }
    }

    /** The user of an app id, made with the defaults the first time the app asks for it. */
    private JSONObject user(Map<String, String> form) throws JSONException {
        String appuid = form.getOrDefault("appuid", "");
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
                    .put("remind_time", "9").put("remind_minute", "0");
            users.put(appuid, user);
        }
        JSONObject answer = new JSONObject(user.toString());
        if (form.containsKey("source")) {
            // No alert is registered for the title yet.
            answer.put("books_reminder_id", "").put("kindle_reminder_id", "").put("movie_reminder_id", "");
        }
        return answer;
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
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
