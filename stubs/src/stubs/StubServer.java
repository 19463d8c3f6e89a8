// Stand-in for the app's servers, run on 127.0.0.1 for the tests and the start command: its backend
// (https://app.example: HTML form login/signup with captcha, PHPSESSID session, chat page, saved recipes,
// account deletion, chat bootstrap/quota, AI reports, app update, recipe PDF), plus Corpus (pantry.example),
// Pizza (pizza finder API and map tiles). Written from the app's callers in data/ and pizza/. Accounts,
// sessions and reports live in memory. Sign-in (Google) and billing (Gumroad, Play, rewarded ads) are plain
// stand-ins: only GOOGLE_ID_TOKEN is accepted, and every purchase check answers unpaid.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.*;
import java.util.concurrent.*;
import org.json.JSONException;
import org.json.JSONObject;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class StubServer implements AutoCloseable {
    /** The one Google ID token the sign-in stand-in accepts; the app's stand-in Google credential carries it. */
    public static final String GOOGLE_ID_TOKEN = "stub-google-id-token";
    static final int FREE_LIMIT = 15, SAVED_MAX = 25;
    static final String PRODUCT_URL = "https://store.example/l/premium-1-month";

    static final class Account {
        final String username, email, password; // password null: Google-only account
        final List<JSONObject> saved = new CopyOnWriteArrayList<>();
        Account(String username, String email, String password) { this.username = username; this.email = email; this.password = password; }
    }

    static final class Session {
        final String id, csrf;
        volatile Account account;
        volatile String captcha, flashError, flashSuccess;
        Session(String id, String csrf) { this.id = id; this.csrf = csrf; }
    }

    static final class Reply {
        final int code; final String type; final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();
        Reply(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
        Reply header(String name, String value) { headers.put(name, value); return this; }
    }

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    });
    private final Corpus corpus;
    private final Pizza pizza;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final List<JSONObject> reports = new CopyOnWriteArrayList<>();
    private final List<String> log = new CopyOnWriteArrayList<>();
    private volatile int versionCode = 410;
    private volatile String versionName = "4.1.0", lastCaptcha;

    private StubServer() throws IOException {
        Path data = Paths.get(System.getProperty("stubs.data", "stubs/data"));
        corpus = new Corpus(data);
        pizza = new Pizza(data);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts a server on 127.0.0.1 on a free port, with the data set of stubs/data (system property stubs.data). */
    public static StubServer start() throws IOException { return new StubServer(); }

    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    @Override public void close() { http.stop(0); pool.shutdownNow(); }

    /** The release that GET /api/app/android reports. */
    public void setAppVersion(int code, String name) { versionCode = code; versionName = name; }

    /** Seconds of Retry-After that every pizza call answers with 429; 0 turns the limit off. */
    public void setPizzaRateLimit(int retryAfterSeconds) { pizza.rateLimitSeconds = retryAfterSeconds; }

    /** The text of the captcha last served (what a user would read off the image). */
    public String lastCaptcha() { return lastCaptcha; }

    /** Reports received on /api/ai/report, oldest first. */
    public List<JSONObject> reports() { return reports; }

    /** Recipes saved to an account, each {title, content}; empty for an unknown account. */
    public List<JSONObject> savedRecipes(String username) {
        Account a = accounts.get(username.toLowerCase(Locale.ROOT));
        return a == null ? List.of() : a.saved;
    }

    /** One line per request served: "METHOD /path status". */
    public List<String> log() { return log; }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        Reply r;
        try {
            r = route(ex, method, path, decode(ex.getRequestURI().getRawQuery()));
        } catch (JSONException | RuntimeException e) {
            r = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF_8));
        }
        log.add(method + " " + path + " " + r.code);
        if (r.type != null) ex.getResponseHeaders().set("Content-Type", r.type);
        r.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        boolean empty = r.body.length == 0 || "HEAD".equals(method) || r.code == 304;
        ex.sendResponseHeaders(r.code, empty ? -1 : r.body.length);
        if (!empty) try (OutputStream out = ex.getResponseBody()) { out.write(r.body); }
        ex.close();
    }

    private Reply route(HttpExchange ex, String method, String path, Map<String, String> q) throws IOException, JSONException {
        if (path.startsWith("/api/corpus/")) return corpus.serve(path.substring(12), ex.getRequestHeaders().getFirst("If-None-Match"));
        if (path.startsWith("/api/pizza/")) return pizza.api(path.substring(11), q);
        if (path.startsWith("/tiles/")) return Pizza.tile(path.substring(7));
        if (path.equals("/api/recipe/pdf")) return pdf(q);
        if (path.equals("/api/app/android")) return json(200, new JSONObject().put("version_code", versionCode)
            .put("version_name", versionName).put("apk_url", "https://app.example/download/app-" + versionName + ".apk")
            .put("page_url", "https://app.example/download"));
        Session s = session(ex);
        String body = "POST".equals(method) ? new String(ex.getRequestBody().readAllBytes(), UTF_8) : "";
        String token = ex.getRequestHeaders().getFirst("X-CSRF-Token");
        switch (method + " " + path) {
            case "GET /login": return formPage(s, "Log in", "/login");
            case "GET /signup": return formPage(s, "Sign up", "/signup");
            case "GET /captcha-image": return captcha(s);
            case "POST /login": return login(s, decode(body));
            case "POST /signup": return signup(s, decode(body));
            case "GET /logout": sessions.remove(s.id); return redirect("/login");
            case "GET /user/chat":
                if (s.account == null) return redirect("/login");
                return html("<!doctype html><title>Chef chat</title><script>window.chat = { user: '"
                    + s.account.username + "', csrfToken: '" + s.csrf + "' };</script>");
            case "POST /user/chat/save-recipe": return saveRecipe(s, decode(body));
            case "GET /api/chat/bootstrap": return json(200, bootstrap(s));
            // No challenge is ever issued, since the challenge route answers 503, so this status
            // check always reports an unknown challenge.
            case "GET /api/chat/reward/status": return error(404, "unknown_challenge", "No such challenge.");
        }
        JSONObject in;
        try {
            in = new JSONObject(body.isBlank() ? "{}" : body);
        } catch (JSONException e) {
            return error(400, "invalid_json", "The request body is not JSON.");
        }
        if (!"POST".equals(method)) return error(404, "not_found", "No such endpoint: " + method + " " + path);
        if (!s.csrf.equals(token != null && !token.isEmpty() ? token : in.optString("csrf_token")))
            return path.equals("/auth/google") ? json(403, new JSONObject().put("ok", false).put("message", "Your session expired. Please try again."))
                : error(403, "csrf", "Security token mismatch. Please reload and retry.");
        switch (path) {
            case "/auth/google": return google(s, in);
            case "/api/ai/report": return report(s, in);
        }
        if (s.account == null) return json(401, new JSONObject().put("success", false).put("error", "login_required").put("message", "Please log in first."));
        Account a = s.account;
        switch (path) {
            case "/api/account/delete":
                accounts.values().remove(a);
                sessions.values().removeIf(x -> x.account == a);
                return json(200, new JSONObject().put("success", true).put("message", "The account " + a.username + " and its " + a.saved.size() + " saved recipes were deleted."));
            case "/api/gumroad/verify": return json(200, plan(a).put("checked", true)); // billing stand-in: never paid
            case "/api/play/verify":
                if (in.optString("product_id").isEmpty() || in.optString("purchase_token").isEmpty()) return error(400, "invalid", "product_id and purchase_token are required.");
                return json(200, new JSONObject().put("ok", false).put("state", "not_purchased"));
            case "/api/chat/reward/challenge": return error(503, "rewards_unavailable", "Rewarded ads are not served here.");
            case "/api/premium/unlock/use": return error(403, "invalid_unlock", "No unlock receipts are issued here.");
        }
        return error(404, "not_found", "No such endpoint: POST " + path);
    }

    // ---- HTML form auth ----

    private Session session(HttpExchange ex) {
        String id = null;
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
            for (String c : header.split(";"))
                if (c.trim().startsWith("PHPSESSID=")) id = c.trim().substring(10);
        Session s = id == null ? null : sessions.get(id);
        if (s == null) {
            s = new Session(token(16), token(32));
            sessions.put(s.id, s);
            ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + s.id + "; Path=/; HttpOnly; SameSite=Lax");
        }
        return s;
    }

    private Reply formPage(Session s, String title, String action) {
        StringBuilder h = new StringBuilder("<!doctype html><html><head><title>").append(title).append("</title></head><body>");
        if (s.flashError != null) h.append("<div class=\"auth-alert auth-alert--error\">").append(escape(s.flashError)).append("</div>");
        if (s.flashSuccess != null) h.append("<div class=\"auth-alert auth-alert--success\">").append(escape(s.flashSuccess)).append("</div>");
        s.flashError = s.flashSuccess = null;
        h.append("<form method=\"post\" action=\"").append(action).append("\">")
            .append("<input type=\"hidden\" name=\"csrf_token\" value=\"").append(s.csrf).append("\">")
            .append("<input type=\"hidden\" name=\"form_start_time\" id=\"form_start_time\" value=\"").append(Instant.now().getEpochSecond()).append("\">")
            .append("<input type=\"text\" name=\"website\" value=\"\" style=\"display:none\">")
            .append("<input name=\"username\"><input name=\"password\" type=\"password\"><img src=\"/captcha-image\"><input name=\"captcha\">")
            .append("</form></body></html>");
        return html(h.toString());
    }

    /** SVG in the subset data/CaptchaRenderer reads: one background rect, self-closing lines, one rotated text per glyph. */
    private Reply captcha(Session s) {
        String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder text = new StringBuilder(), svg = new StringBuilder(
            "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"150\" height=\"50\" viewBox=\"0 0 150 50\"><rect width=\"150\" height=\"50\" fill=\"#f4f1ea\"/>");
        for (int i = 0; i < 6; i++)
            svg.append(String.format("<line x1=\"%d\" y1=\"%d\" x2=\"%d\" y2=\"%d\" stroke=\"%s\" stroke-width=\"%d\" opacity=\"0.%d\"/>",
                random.nextInt(150), random.nextInt(50), random.nextInt(150), random.nextInt(50), dark(), 1 + random.nextInt(2), 3 + random.nextInt(5)));
        for (int i = 0; i < 5; i++) {
            char c = alphabet.charAt(random.nextInt(alphabet.length()));
            text.append(c);
            int x = 12 + i * 27, y = 30 + random.nextInt(10), deg = random.nextInt(41) - 20;
            svg.append(String.format("<text x=\"%d\" y=\"%d\" fill=\"%s\" font-size=\"24\" transform=\"rotate(%d %d %d)\">%c</text>", x, y, dark(), deg, x, y, c));
        }
        s.captcha = lastCaptcha = text.toString();
        return new Reply(200, "image/svg+xml", svg.append("</svg>").toString().getBytes(UTF_8)).header("Cache-Control", "no-store");
    }

    /** Null when the post carries this session's token, an empty honeypot and the captcha last shown; one try per captcha. */
    private String formError(Session s, Map<String, String> f) {
        String captcha = s.captcha;
        s.captcha = null;
        if (!s.csrf.equals(f.get("csrf_token")) || !f.getOrDefault("form_start_time", "").matches("\\d+"))
            return "Your session expired. Please reload the form.";
        if (!f.getOrDefault("website", "").isEmpty()) return "The form could not be accepted.";
        if (captcha == null || !captcha.equalsIgnoreCase(f.getOrDefault("captcha", "").trim())) return "The captcha was not correct. Please try again.";
        return null;
    }

    private Reply login(Session s, Map<String, String> f) {
        String err = formError(s, f);
        if (err == null) {
            Account a = find(f.getOrDefault("username", "").trim());
            if (a != null && a.password != null && a.password.equals(f.get("password"))) {
                s.account = a;
                return redirect("/user/dashboard");
            }
            err = "Invalid username or password.";
        }
        s.flashError = err;
        return redirect("/login");
    }

    private Reply signup(Session s, Map<String, String> f) {
        String err = formError(s, f), user = f.getOrDefault("username", "").trim(), email = f.getOrDefault("email", "").trim(),
            pw = f.getOrDefault("password", "");
        if (err == null && !user.matches("[A-Za-z0-9_.-]{3,32}")) err = "Username: 3 to 32 letters, digits, dots, dashes or underscores.";
        if (err == null && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) err = "Please enter a valid email address.";
        if (err == null && (pw.length() < 12 || pw.chars().noneMatch(Character::isUpperCase) || pw.chars().noneMatch(Character::isLowerCase)
            || pw.chars().noneMatch(Character::isDigit) || pw.chars().allMatch(Character::isLetterOrDigit)))
            err = "Password: at least 12 characters with upper and lower case letters, a number and a symbol.";
        if (err == null && (find(user) != null || find(email) != null)) err = "That username or email is already registered.";
        if (err != null) {
            s.flashError = err;
            return redirect("/signup");
        }
        accounts.put(user.toLowerCase(Locale.ROOT), new Account(user, email, pw));
        s.flashSuccess = "Registration successful! You can log in now.";
        return redirect("/login");
    }

    private Account find(String nameOrEmail) {
        for (Account a : accounts.values())
            if (a.username.equalsIgnoreCase(nameOrEmail) || a.email.equalsIgnoreCase(nameOrEmail)) return a;
        return null;
    }

    private Reply google(Session s, JSONObject in) throws JSONException {
        if (!GOOGLE_ID_TOKEN.equals(in.optString("credential")))
            return json(401, new JSONObject().put("ok", false).put("message", "Google could not confirm this sign-in."));
        // Every accepted Google sign-in lands on this one fixed account and never reads an
        // identity from the credential, so separate Google users cannot be told apart here. The
        // first sign-in creates the account with no password, and later ones reuse it.
        s.account = accounts.computeIfAbsent("google-cook", k -> new Account("google-cook", "google-cook@gmail.example", null));
        return json(200, new JSONObject().put("ok", true).put("message", "Signed in with Google.").put("username", s.account.username));
    }

    private Reply saveRecipe(Session s, Map<String, String> f) throws JSONException {
        if (s.account == null) return error(401, "login_required", "Please log in first.");
        if (!s.csrf.equals(f.get("csrf_token"))) return error(403, "csrf", "Security token mismatch.");
        JSONObject content;
        try {
            content = new JSONObject(f.getOrDefault("content", ""));
        } catch (JSONException e) {
            return error(400, "invalid_recipe", "The recipe is not valid JSON.");
        }
        if (s.account.saved.size() >= SAVED_MAX) return error(403, "saved_limit", "Free accounts keep up to " + SAVED_MAX + " recipes.");
        s.account.saved.add(new JSONObject().put("title", f.getOrDefault("title", "My Recipe")).put("content", content));
        return json(200, new JSONObject().put("success", true).put("saved", s.account.saved.size()));
    }

    // ---- chat / premium JSON ----

    private JSONObject bootstrap(Session s) throws JSONException {
        Account a = s.account;
        // Nothing the app calls spends chat quota (the chef runs on the device), so none is used.
        JSONObject o = new JSONObject().put("csrf_token", s.csrf)
            .put("quota", new JSONObject().put("used", 0).put("limit", FREE_LIMIT).put("remaining", FREE_LIMIT).put("premium", false)
                .put("guest", a == null).put("rewarded_today", 0).put("rewarded_daily_limit", 3))
            .put("features", new JSONObject().put("plan_days", 3).put("recipe_pdf_custom", false).put("shopping_pdf", false)
                .put("saved_max", SAVED_MAX).put("cookbook_pdf", false))
            .put("gumroad_product_url", PRODUCT_URL);
        // A guest has the free plan too, with no account behind it.
        return o.put("plan", a == null ? new JSONObject().put("premium", false) : plan(a));
    }

    private static JSONObject plan(Account a) throws JSONException {
        return new JSONObject().put("premium", false).put("until", JSONObject.NULL).put("source", JSONObject.NULL).put("email", a.email)
            .put("rewarded_pass", new JSONObject().put("hours", 24).put("cooldown_days", 7).put("next_available", JSONObject.NULL));
    }

    private Reply report(Session s, JSONObject in) throws JSONException {
        if (in.optString("source").isEmpty() || !Set.of("offensive", "unsafe", "incorrect", "other").contains(in.optString("category"))
            || !in.optString("content_hash").matches("[0-9a-fA-F]{64}") || in.optString("note").length() > 500 || in.optString("content_ref").length() > 128)
            return json(400, new JSONObject().put("success", false).put("message", "The report is incomplete or invalid."));
        JSONObject stored = new JSONObject();
        for (String k : new String[]{"source", "category", "content_ref", "content_hash", "note"}) stored.put(k, in.optString(k));
        stored.put("user", s.account == null ? JSONObject.NULL : s.account.username).put("received_at", Instant.now().toString());
        reports.add(stored);
        return json(200, new JSONObject().put("success", true).put("message", "Thanks. Your report #" + reports.size() + " was submitted."));
    }

    /** The app asks for custom servings or units only when features.recipe_pdf_custom is on, which this stand-in never grants. */
    private Reply pdf(Map<String, String> q) throws JSONException {
        JSONObject recipe = corpus.recipe(q.getOrDefault("slug", ""));
        if (recipe == null) return error(404, "not_found", "No recipe with that slug.");
        if (q.containsKey("servings") || q.containsKey("units") || q.containsKey("unlock"))
            return error(403, "premium_required", "Custom servings and units are a Premium feature.");
        return new Reply(200, "application/pdf", PdfCard.render(recipe))
            .header("Content-Disposition", "attachment; filename=\"" + recipe.getString("slug") + ".pdf\"");
    }

    // ---- helpers ----

    private String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private String dark() { return String.format("#%02x%02x%02x", random.nextInt(110), random.nextInt(110), random.nextInt(110)); }

    static Map<String, String> decode(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            out.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        return out;
    }

    static String escape(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#039;"); }

    static Reply json(int code, JSONObject o) { return new Reply(code, "application/json; charset=utf-8", o.toString().getBytes(UTF_8)); }

    static Reply error(int code, String error, String message) throws JSONException { return json(code, new JSONObject().put("error", error).put("message", message)); }

    static Reply html(String page) { return new Reply(200, "text/html; charset=utf-8", page.getBytes(UTF_8)); }

    static Reply redirect(String location) { return new Reply(302, null, new byte[0]).header("Location", location); }
}
