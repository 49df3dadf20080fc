/*
 * Stand-in for the store's REST server that the app talks to: the default-data call
 * (AppConfig.baseUrl + "/api/wc/default"), every endpoint its api_version_info names, and the
 * relative calls POST user/logout and POST user/user-app. A loopback HTTP server (127.0.0.1, free
 * port) over the data file DATA_FILE: it filters, sorts and pages, checks credentials and issues
 * tokens, and keeps new users, reviews and orders in memory. Tests read what it received through
 * requests() and bodies().
 */
package store;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Function;
import javax.imageio.ImageIO;

public final class StoreServer {

    /** The store's data, relative to the working directory (the project root). */
    public static final String DATA_FILE = "stubs/store/store-data.json";
    private static final String API = "/api/wc/";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final JsonObject db;
    private final String base;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final List<String> bodies = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, JsonObject> tokens = new ConcurrentHashMap<>();
    private int nextId = 5000;

    /** Thrown by a handler: answered with this HTTP status and a JSON error body. */
    @SuppressWarnings("serial")
    private static final class Fail extends RuntimeException {
        final int status;
        final String code;

        Fail(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    /** One request: method, decoded path segments after the prefix, query, JSON body, Authorization. */
    private static final class Req {
        String method;
        List<String> seg = new ArrayList<>();
        Map<String, String> q = new LinkedHashMap<>();
        JsonObject body = new JsonObject();
        String auth;

        String seg(int i) {
            return i < seg.size() ? seg.get(i) : null;
        }

        String q(String key) {
            String v = q.get(key);
            return v == null || v.isEmpty() ? null : v;
        }
    }

    private StoreServer() throws IOException {
        db = JsonParser.parseString(Files.readString(Path.of(DATA_FILE))).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "store-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    /** Binds 127.0.0.1 on a free port and starts serving. */
    public static StoreServer start() {
        try {
            return new StoreServer();
        } catch (IOException e) {
            throw new IllegalStateException("store stand-in could not start", e);
        }
    }

    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
    }

    /** Every request received, as "METHOD path?query", oldest first. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The request bodies in the order of requests() ("" when there was none). */
    public List<String> bodies() {
        synchronized (bodies) {
            return new ArrayList<>(bodies);
        }
    }

    // ---------------------------------------------------------------- transport

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath(), query = ex.getRequestURI().getRawQuery();
        int amp = path.indexOf('&'); // the filter screen appends "&filter[..]=.." even without "?"
        if (amp >= 0) {
            query = path.substring(amp + 1) + (query == null ? "" : "&" + query);
            path = path.substring(0, amp);
        }
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
        bodies.add(text);
        if (path.startsWith("/img/")) {
            sendImage(ex, path);
            return;
        }
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.auth = ex.getRequestHeaders().getFirst("Authorization");
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (pair.isEmpty()) continue;
                r.q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        int status = 200;
        Object reply;
        try {
            JsonElement json = text.isBlank() ? null : JsonParser.parseString(text);
            if (json != null && json.isJsonObject()) r.body = json.getAsJsonObject();
            String route = path.startsWith(API) ? path.substring(API.length())
                    : path.startsWith("/user/") || path.startsWith("/checkout/") ? path.substring(1) : "";
            for (String s : route.split("/")) if (!s.isEmpty()) r.seg.add(decode(s));
            synchronized (this) {
                reply = route(r);
            }
            if (r.method.equals("POST") && reply instanceof JsonObject && ((JsonObject) reply).has("date_created")) status = 201;
        } catch (Fail f) {
            status = f.status;
            reply = obj("code", f.code, "message", f.getMessage(), "data", obj("status", f.status));
        } catch (JsonParseException e) {
            status = 400;
            reply = obj("code", "rest_invalid_json", "message", "Invalid JSON body passed.", "data", obj("status", 400));
        } catch (RuntimeException e) {
            status = 500;
            reply = obj("code", "internal_error", "message", String.valueOf(e), "data", obj("status", 500));
        }
        boolean html = reply instanceof String;
        byte[] out = (html ? (String) reply : GSON.toJson(reply)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", (html ? "text/html" : "application/json") + "; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** /img/... answers with a small PNG whose colour follows the path. */
    private static void sendImage(HttpExchange ex, String path) throws IOException {
        BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        // Every path under /img/ answers with the same 8×8 PNG of one solid colour, worked out
        // from the path's hash. A real store serves the uploaded image file, so here images never
        // differ in size or content, and a missing image never gives 404.
        int rgb = 0x404040 | (path.hashCode() & 0xBFBFBF);
        for (int x = 0; x < 8; x++) for (int y = 0; y < 8; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.size());
        try (OutputStream os = ex.getResponseBody()) {
            png.writeTo(os);
        }
    }

    private Object route(Req r) {
        String s0 = r.seg(0) == null ? "" : r.seg(0), s1 = r.seg(1), m = r.method;
        boolean get = m.equals("GET"), post = m.equals("POST");
        switch (s0 + " " + m) {
            case "default GET": return loginFirst(withBase(db.get("default_data")));
            case "init GET": return db.get("init");
            case "settings GET": return db.get("settings");
            case "dashboard GET": return dashboard();
            case "products GET":
                if (s1 == null) return products(r);
                return "variations".equals(r.seg(2)) ? variations(product(s1)) : view(product(s1));
            case "search-products GET": return products(r);
            case "product GET": return view(product(s1));
            case "categories GET": return categories(r.q("category"));
            case "attributes GET": return attributes(r);
            case "reviews GET": return "ratings".equals(s1) ? ratings(r.q("product_id")) : reviews(r);
            case "reviews POST": return postReview(r.body);
            case "custom GET": return custom(r);
            case "pages GET": return posts(list("pages"), r);
            case "blog-categories GET": return db.get("blog_categories");
            case "menu GET": return menu(r.q("menu_name"));
            case "coupons GET": return coupons(s1);
            case "countries GET": return db.get("countries");
            case "checkout-fields GET": return db.get("checkout_fields");
            case "shipping-methods POST": return shippingMethods(r.body);
            case "payment-gateways GET": return gateways(r.q("shipping_method"));
            case "orders GET": return orders(r);
            case "orders POST": return createOrder(r);
            case "checkout GET":
                if ("order-pay".equals(s1)) return payPage(r.seg(2), r.q("cancel_order") != null);
                if ("order-received".equals(s1)) return paid(r.seg(2));
                break;
            case "rewards GET": if ("settings".equals(s1)) return db.get("rewards"); break;
            case "rewards POST": if ("discount".equals(s1)) return rewardDiscount(r.body); break;
            default:
                if (s0.equals("user") && s1 != null) return user(r, s1, get, post);
        }
        throw notFound();
    }

    // ---------------------------------------------------------------- helpers

    private static Fail notFound() {
        return new Fail(404, "rest_no_route", "No route was found matching the URL and request method.");
    }

    /** A JsonObject from key/value pairs. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    /** A copy with every "{base}" replaced by this server's base URL. */
    private JsonElement withBase(JsonElement e) {
        return JsonParser.parseString(GSON.toJson(e).replace("{base}", base));
    }

    /** With -Dstore.loginFirst=true the default data asks for the login screen first. */
    private static JsonElement loginFirst(JsonElement data) {
        if (Boolean.getBoolean("store.loginFirst")) {
            data.getAsJsonObject().getAsJsonObject("theme").getAsJsonObject("app_settings")
                    .getAsJsonObject("general_settings").addProperty("is_login_first_screen", 1);
        }
        return data;
    }

    private JsonObject copy(JsonObject o) {
        return withBase(o).getAsJsonObject();
    }

    private JsonArray list(String key) {
        return db.getAsJsonArray(key);
    }

    private static List<JsonObject> objects(JsonElement arr) {
        List<JsonObject> out = new ArrayList<>();
        if (arr != null && arr.isJsonArray()) for (JsonElement e : arr.getAsJsonArray()) out.add(e.getAsJsonObject());
        return out;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static double num(JsonObject o, String key) {
        try {
            return Double.parseDouble(str(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean flag(JsonObject o, String key) {
        return truthy(str(o, key));
    }

    private static boolean truthy(String v) {
        return v != null && (v.equals("1") || v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes"));
    }

    private static Set<String> csv(String v) {
        Set<String> out = new HashSet<>();
        if (v != null) for (String p : v.split(",")) if (!p.isBlank()) out.add(p.trim());
        return out;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    private static String now() {
        return LocalDateTime.now().withNano(0).toString();
    }

    private static JsonObject find(JsonArray arr, String key, String value) {
        for (JsonObject o : objects(arr)) if (str(o, key).equals(value)) return o;
        return null;
    }

    private static String required(JsonObject b, String key) {
        String v = str(b, key).trim();
        if (v.isEmpty()) throw new Fail(400, "rest_missing_callback_param", "Missing parameter(s): " + key);
        return v;
    }

    /** page and per_page (or limit; default 10); past the end an empty list. */
    private static JsonArray page(List<JsonObject> items, Req r) {
        int per, pg;
        try {
            per = Integer.parseInt(r.q("per_page") != null ? r.q("per_page") : r.q("limit") != null ? r.q("limit") : "10");
            pg = Math.max(1, Integer.parseInt(r.q("page") == null ? "1" : r.q("page")));
        } catch (NumberFormatException e) {
            throw new Fail(400, "rest_invalid_param", "Invalid parameter(s): page");
        }
        JsonArray out = new JsonArray();
        for (int i = (pg - 1) * per; i < items.size() && i < pg * per; i++) out.add(items.get(i));
        return out;
    }

    private static <T extends Comparable<T>> void sort(List<JsonObject> items, Function<JsonObject, T> key, String order) {
        Comparator<JsonObject> c = Comparator.comparing(key);
        items.sort("asc".equalsIgnoreCase(order) ? c : c.reversed());
    }

    // ---------------------------------------------------------------- products

    private JsonObject product(String id) {
        JsonObject p = find(list("products"), "id", String.valueOf(id));
        if (p == null) throw new Fail(404, "woocommerce_rest_product_invalid_id", "Invalid ID.");
        return p;
    }

    /** The product as served: price, sale flag, discount and rating figures from the reviews. */
    private JsonObject view(JsonObject p) {
        JsonObject v = copy(p);
        v.remove("variation_list");
        priced(v);
        int count = 0;
        double sum = 0;
        for (JsonObject rv : objects(list("reviews"))) {
            if (str(rv, "product_id").equals(str(p, "id")) && num(rv, "rating") > 0) {
                count++;
                sum += num(rv, "rating");
            }
        }
        v.addProperty("rating_count", count);
        v.addProperty("average_rating", count == 0 ? "0" : money(sum / count));
        return v;
    }

    private static void priced(JsonObject v) {
        double regular = num(v, "regular_price"), sale = num(v, "sale_price");
        boolean onSale = !str(v, "sale_price").isEmpty() && sale < regular;
        v.addProperty("on_sale", onSale);
        v.addProperty("price", str(v, onSale ? "sale_price" : "regular_price"));
        v.addProperty("ams_product_discount_percentage", onSale ? Math.round((regular - sale) * 100 / regular) : 0);
        v.addProperty("purchasable", !str(v, "regular_price").isEmpty());
        if (!v.has("status") || v.get("status").isJsonNull()) v.addProperty("status", "publish");
    }

    private JsonArray variations(JsonObject p) {
        JsonArray out = new JsonArray();
        for (JsonObject var : objects(p.get("variation_list"))) {
            JsonObject v = copy(var);
            v.addProperty("parent_id", p.get("id").getAsInt());
            v.addProperty("type", "variation");
            priced(v);
            out.add(v);
        }
        return out;
    }

    private JsonObject variationOrProduct(String id) {
        JsonObject p = find(list("products"), "id", id);
        if (p != null) return view(p);
        for (JsonObject prod : objects(list("products"))) {
            JsonObject v = find(variations(prod), "id", id);
            if (v != null) return v;
        }
        throw new Fail(404, "woocommerce_rest_product_invalid_id", "Invalid ID.");
    }

    /**
     * Products filtered by include, category (with its children), search, featured, on_sale,
     * stock_status and filter[attribute]=term ids; sorted by orderby/order; paged.
     */
    private JsonArray products(Req r) {
        Set<String> include = csv(r.q("include")), cats = new HashSet<>();
        for (String c : csv(r.q("category"))) cats.addAll(withChildren(c));
        String search = r.q("search") == null ? null : r.q("search").toLowerCase();
        List<JsonObject> found = new ArrayList<>();
        next:
        for (JsonObject p : objects(list("products"))) {
            JsonObject v = view(p);
            if (!include.isEmpty() && !include.contains(str(v, "id"))) continue;
            if (!cats.isEmpty() && objects(v.get("categories")).stream().noneMatch(c -> cats.contains(str(c, "id")))) continue;
            String text = str(v, "name") + " " + str(v, "sku") + " " + str(v, "short_description");
            if (search != null && !text.toLowerCase().contains(search)) continue;
            if (truthy(r.q("featured")) && !flag(v, "featured") || truthy(r.q("on_sale")) && !flag(v, "on_sale")) continue;
            if (r.q("stock_status") != null && !r.q("stock_status").equals(str(v, "stock_status"))) continue;
            for (Map.Entry<String, String> e : r.q.entrySet()) {
                String k = e.getKey();
                boolean filter = k.startsWith("filter[") && !e.getValue().isEmpty();
                if (filter && !hasTerm(v, k.substring(7, k.length() - 1), csv(e.getValue()))) continue next;
            }
            found.add(v);
        }
        String by = r.q("orderby") != null ? r.q("orderby") : include.isEmpty() ? "date" : "include";
        switch (by) {
            case "price": sort(found, v -> num(v, "price"), r.q("order")); break;
            case "popularity": sort(found, v -> num(v, "total_sales"), r.q("order")); break;
            case "rating": sort(found, v -> num(v, "average_rating"), r.q("order")); break;
            case "title": sort(found, v -> str(v, "name").toLowerCase(), r.q("order")); break;
            case "menu_order": sort(found, v -> num(v, "menu_order"), r.q("order")); break;
            case "id": sort(found, v -> num(v, "id"), r.q("order")); break;
            case "include":
                List<String> order = new ArrayList<>();
                for (String id : String.valueOf(r.q("include")).split(",")) order.add(id.trim());
                found.sort(Comparator.comparingInt(v -> order.indexOf(str(v, "id"))));
                break;
            default: sort(found, v -> str(v, "date_created"), r.q("order"));
        }
        return page(found, r);
    }

    /** Whether the product has one of the terms (by term id) of the attribute (by slug). */
    private boolean hasTerm(JsonObject v, String attr, Set<String> termIds) {
        JsonObject a = find(list("attributes"), "id", attr);
        Set<String> labels = new HashSet<>();
        for (JsonObject t : objects(a == null ? null : a.get("values"))) {
            if (termIds.contains(str(t, "term_id"))) labels.add(str(t, "label"));
        }
        for (JsonObject pa : objects(v.get("attributes"))) {
            if (a != null && str(pa, "name").equals(str(a, "label"))) {
                for (JsonElement o : pa.getAsJsonArray("options")) if (labels.contains(o.getAsString())) return true;
            }
        }
        return false;
    }

    private Set<String> withChildren(String id) {
        Set<String> out = new HashSet<>(Collections.singleton(id));
        for (JsonObject c : objects(list("categories"))) if (str(c, "parent").equals(id)) out.addAll(withChildren(str(c, "id")));
        return out;
    }

    /** The category tree under parent (the whole tree without one). */
    private JsonArray categories(String parent) {
        JsonArray out = new JsonArray();
        for (JsonObject c : objects(list("categories"))) {
            if (!str(c, "parent").equals(parent == null ? "0" : parent)) continue;
            JsonObject v = copy(c);
            v.add("term_id", c.get("id"));
            v.add("children", categories(str(c, "id")));
            out.add(v);
        }
        return out;
    }

    /** Attributes with only the terms that products in scope (category, on_sale) carry. */
    private JsonArray attributes(Req r) {
        Req scope = new Req();
        scope.q.put("per_page", "1000");
        for (String k : new String[]{"category", "on_sale"}) if (r.q(k) != null) scope.q.put(k, r.q(k));
        List<JsonObject> inScope = objects(products(scope));
        JsonArray out = new JsonArray();
        for (JsonObject a : objects(list("attributes"))) {
            JsonArray values = new JsonArray();
            for (JsonObject t : objects(a.get("values"))) {
                if (inScope.stream().anyMatch(p -> hasTerm(p, str(a, "id"), Set.of(str(t, "term_id"))))) values.add(t);
            }
            if (values.size() > 0) out.add(obj("id", str(a, "id"), "label", str(a, "label"), "values", values));
        }
        return out;
    }

    // ---------------------------------------------------------------- reviews

    private JsonArray reviews(Req r) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject rv : objects(list("reviews"))) {
            boolean ofProduct = r.q("product_id") == null || str(rv, "product_id").equals(r.q("product_id"));
            if (ofProduct && str(rv, "status").equals("approved")) found.add(rv);
        }
        sort(found, v -> str(v, "date_created") + String.format("%09d", (long) num(v, "id")), "desc");
        return page(found, r);
    }

    private JsonObject ratings(String productId) {
        int[] stars = new int[6];
        for (JsonObject rv : objects(list("reviews"))) {
            int n = (int) num(rv, "rating");
            if (str(rv, "product_id").equals(productId) && n >= 1 && n <= 5) stars[n]++;
        }
        return obj("total_star_ratings", stars[1] + stars[2] + stars[3] + stars[4] + stars[5],
                "five_star_ratings", stars[5], "four_star_ratings", stars[4], "three_star_ratings", stars[3],
                "two_star_ratings", stars[2], "one_star_ratings", stars[1]);
    }

    private JsonObject postReview(JsonObject b) {
        int pid = (int) num(b, "product_id");
        String review = required(b, "review"), reviewer = required(b, "reviewer"), email = required(b, "reviewer_email");
        product(String.valueOf(pid));
        int rating = (int) num(b, "rating");
        boolean ratingRequired = "yes".equals(str(find(list("settings"), "id", "woocommerce_review_rating_required"), "value"));
        if ((b.has("rating") || ratingRequired) && (rating < 1 || rating > 5)) {
            throw new Fail(400, "rest_invalid_param", "Invalid parameter(s): rating");
        }
        JsonObject rv = obj("id", ++nextId, "date_created", now(), "product_id", pid, "status", "approved", "reviewer", reviewer,
                "reviewer_email", email, "review", review, "rating", rating, "verified", false);
        list("reviews").add(rv);
        return rv;
    }

    // ---------------------------------------------------------------- users

    private Object user(Req r, String action, boolean get, boolean post) {
        switch (action + (get ? " GET" : post ? " POST" : " " + r.method)) {
            case "verify POST":
                JsonObject u = findUser(str(r.body, "username"));
                return obj("user_login", u == null ? "" : str(u, "username"), "user_email", u == null ? "" : str(u, "email"));
            case "login POST": return login(r.body);
            case "register POST": return register(r.body);
            case "profile GET": return profile(auth(r));
            case "profile POST": return updateProfile(auth(r), r.body);
            case "cookies GET":
                JsonObject me = auth(r);
                return obj("cookie_hash", Integer.toHexString((base + str(me, "email")).hashCode()),
                        "wordpress_logged_in_",
                        str(me, "username") + "|" + (System.currentTimeMillis() / 1000 + 86400) + "|" + token(r.auth));
            case "change-password POST": return changePassword(auth(r), r.body);
            case "reset-password POST":
                String who = str(r.body, "email") + str(r.body, "user_login") + str(r.body, "username");
                if (findUser(who) == null) {
                    throw new Fail(400, "invalid_email", "There is no account with that username or email address.");
                }
                // Only the success reply is given and no mail goes out, so no reset link ever
                // exists here. A real store mails that link to the account's address.
                return obj("status", 200, "message", "Password reset link has been sent to your registered email.");
            case "delete DELETE":
                JsonObject gone = auth(r);
                String id = r.seg(2) != null ? r.seg(2) : r.q("id") != null ? r.q("id") : r.q("user_id");
                if (id != null && !id.equals(str(gone, "id"))) {
                    throw new Fail(403, "rest_cannot_delete", "Sorry, you are not allowed to delete this user.");
                }
                list("users").remove(gone);
                tokens.values().removeIf(x -> x == gone);
                return profile(gone);
            case "logout POST":
                if (r.auth != null) tokens.remove(token(r.auth));
                return new JsonObject();
            case "user-app POST": return apps(r);
            default: throw notFound();
        }
    }

    private JsonObject findUser(String login) {
        for (JsonObject u : objects(list("users"))) {
            boolean match = str(u, "email").equalsIgnoreCase(login) || str(u, "username").equalsIgnoreCase(login);
            if (!login.isEmpty() && match) return u;
        }
        return null;
    }

    private static String token(String header) {
        return header.replaceFirst("^Bearer ", "").trim();
    }

    /** The user behind "Authorization: Bearer TOKEN", else 401. */
    private JsonObject auth(Req r) {
        JsonObject u = r.auth == null ? null : tokens.get(token(r.auth));
        if (u == null) throw new Fail(401, "rest_not_logged_in", "You are not currently logged in.");
        return u;
    }

    private JsonObject issueToken(JsonObject u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        return obj("token_type", "Bearer", "access_token", token, "expires_in", 86400, "user_id", u.get("id").getAsInt(),
                "user_email", str(u, "email"));
    }

    private JsonObject login(JsonObject b) {
        String login = str(b, "username");
        JsonObject u = findUser(login);
        if (!str(b, "login_type").isEmpty() && !str(b, "login_type").equals("0")) {
            // social sign-in: the provider vouches for the email; an unknown one is registered
            if (str(b, "social_access_token").isEmpty() || login.isEmpty()) {
                throw new Fail(403, "invalid_social_token", "The social sign-in could not be verified.");
            }
            return issueToken(u != null ? u : newUser(login, UUID.randomUUID().toString(), b));
        }
        if (u == null) throw new Fail(403, "invalid_username", "Unknown email address. Check again or try your username.");
        if (!str(u, "password").equals(str(b, "password"))) {
            throw new Fail(403, "incorrect_password",
                    "The password you entered for the email address " + login + " is incorrect.");
        }
        return issueToken(u);
    }

    private JsonObject register(JsonObject b) {
        String email = str(b, "email").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Fail(400, "registration-error-invalid-email", "Please provide a valid email address.");
        }
        required(b, "password");
        if (findUser(email) != null) {
            throw new Fail(400, "registration-error-email-exists",
                    "An account is already registered with your email address. Please log in.");
        }
        return issueToken(newUser(email, str(b, "password"), b));
    }

    private JsonObject newUser(String email, String password, JsonObject b) {
        String first = str(b, "first_name"), last = str(b, "last_name");
        JsonObject shipping = obj("first_name", first, "last_name", last, "company", "", "address_1", "", "address_2", "",
                "city", "", "state", "", "postcode", "", "country", "");
        JsonObject billing = shipping.deepCopy();
        billing.addProperty("email", email);
        billing.addProperty("phone", str(b, "phone"));
        JsonObject u = obj("id", ++nextId, "email", email, "username", email.split("@")[0], "password", password,
                "first_name", first, "last_name", last, "role", "customer", "avatar_url", "{base}/img/avatar.png",
                "ams_rewards_points_balance", 0,
                "billing", billing, "shipping", shipping);
        list("users").add(u);
        return u;
    }

    private JsonObject profile(JsonObject u) {
        JsonObject v = copy(u);
        v.remove("password");
        v.addProperty("name", (str(u, "first_name") + " " + str(u, "last_name")).trim());
        return v;
    }

    /** Updates names, email, and the billing/shipping fields sent; answers the profile. */
    private JsonObject updateProfile(JsonObject u, JsonObject b) {
        // A billing address sent with a required field blank is refused, and nothing is changed.
        JsonObject billing = b.has("billing") && b.get("billing").isJsonObject() ? b.getAsJsonObject("billing") : null;
        String[][] requiredBilling = {{"first_name", "First name"}, {"last_name", "Last name"}, {"email", "Email address"},
                {"address_1", "Street address"}, {"city", "Town / City"}, {"postcode", "Postcode / ZIP"}, {"country", "Country / Region"}};
        for (String[] f : requiredBilling) {
            if (billing != null && billing.has(f[0]) && str(billing, f[0]).isBlank()) {
                throw new Fail(400, "rest_invalid_param", "Billing " + f[1] + " is a required field.");
            }
        }
        for (String k : new String[]{"first_name", "last_name"}) if (b.has(k)) u.addProperty(k, str(b, k));
        if (b.has("email")) {
            JsonObject other = findUser(str(b, "email"));
            if (other != null && other != u) {
                throw new Fail(400, "registration-error-email-exists", "This email address is already registered.");
            }
            u.addProperty("email", str(b, "email"));
        }
        for (String part : new String[]{"billing", "shipping"}) {
            if (b.has(part) && b.get(part).isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : b.getAsJsonObject(part).entrySet()) {
                    u.getAsJsonObject(part).add(e.getKey(), e.getValue());
                }
            }
        }
        return profile(u);
    }

    private JsonObject changePassword(JsonObject u, JsonObject b) {
        String fresh = str(b, "new_password");
        if (!str(u, "password").equals(str(b, "old_password"))) {
            throw new Fail(400, "incorrect_password", "Your current password is incorrect.");
        }
        if (fresh.length() < 8) throw new Fail(400, "weak_password", "The new password must be at least 8 characters long.");
        if (b.has("confirm_password") && !fresh.equals(str(b, "confirm_password"))) {
            throw new Fail(400, "password_mismatch", "New passwords do not match.");
        }
        u.addProperty("password", fresh);
        return obj("status", 200, "message", "Password changed successfully.");
    }

    /** The signed-in user's apps by name search, paged by page/limit; 401 without a token. */
    private JsonObject apps(Req r) {
        auth(r);
        String search = str(r.body, "search_field").toLowerCase();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject a : objects(list("apps"))) if (str(a, "app_name").toLowerCase().contains(search)) found.add(copy(a));
        Req paging = new Req();
        paging.q.put("page", str(r.body, "page").replaceAll("\\.0$", ""));
        paging.q.put("per_page", str(r.body, "limit").isEmpty() ? "20" : str(r.body, "limit").replaceAll("\\.0$", ""));
        return obj("code", 200, "data", page(found, paging));
    }

    // ---------------------------------------------------------------- posts, pages, menus, dashboard

    /**
     * custom/{posts|pages}[/{id}] lists or one item; custom/product the products as posts;
     * custom/categories[/{parent}] blog terms.
     */
    private Object custom(Req r) {
        String type = String.valueOf(r.seg(1)), id = r.seg(2);
        if (type.equals("posts") || type.equals("pages")) {
            if (id == null) return posts(list(type), r);
            JsonObject item = find(list(type), "id", id);
            if (item == null) throw new Fail(404, "rest_post_invalid_id", "Invalid post ID.");
            return copy(item);
        }
        if (type.equals("product") && id == null) return posts(productsAsPosts(), r);
        if (!type.equals("categories")) throw notFound();
        JsonArray out = new JsonArray();
        for (JsonObject c : objects(list("blog_categories"))) {
            if (id == null || str(c, "parent").equals(id)) {
                out.add(obj("id", c.get("term_id"), "name", str(c, "name"), "parent", c.get("parent"),
                        "link", base + "/category/" + str(c, "slug")));
            }
        }
        return out;
    }

    /** The products as the posts of type "product" (title = name, link = permalink), for custom/product. */
    private JsonArray productsAsPosts() {
        JsonArray out = new JsonArray();
        for (JsonObject p : objects(list("products"))) {
            JsonObject v = view(p);
            List<JsonObject> images = objects(v.get("images"));
            out.add(obj("id", v.get("id").getAsInt(), "date", str(v, "date_created"), "link", str(v, "permalink"),
                    "title", obj("rendered", str(v, "name")), "content", obj("rendered", str(v, "description")),
                    "featured_image_src", images.isEmpty() ? "" : str(images.get(0), "src")));
        }
        return out;
    }

    /** Posts or pages filtered by include, exclude, categories, parent, slug, sticky, search; by date or title; paged. */
    private JsonArray posts(JsonArray all, Req r) {
        Set<String> include = csv(r.q("include")), exclude = csv(r.q("exclude")), cats = csv(r.q("categories"));
        String search = r.q("search") == null ? null : r.q("search").toLowerCase();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : objects(all)) {
            if (!include.isEmpty() && !include.contains(str(p, "id")) || exclude.contains(str(p, "id"))) continue;
            if (r.q("parent") != null && !str(p, "parent").equals(r.q("parent"))) continue;
            if (r.q("slug") != null && !str(p, "slug").equals(r.q("slug"))) continue;
            if (truthy(r.q("sticky")) && !flag(p, "sticky")) continue;
            if (!cats.isEmpty()) {
                if (!p.has("categories")) continue;
                boolean in = false;
                for (JsonElement c : p.getAsJsonArray("categories")) in |= cats.contains(c.getAsString());
                if (!in) continue;
            }
            String text = str(p.getAsJsonObject("title"), "rendered") + " " + str(p.getAsJsonObject("content"), "rendered");
            if (search != null && !text.toLowerCase().contains(search)) continue;
            found.add(copy(p));
        }
        if (!"title".equals(r.q("orderby"))) sort(found, p -> str(p, "date"), r.q("order"));
        else sort(found, p -> str(p.getAsJsonObject("title"), "rendered").toLowerCase(), r.q("order"));
        return page(found, r);
    }

    /** menu_name is one or more menu ids or names ("3, 7"): their items, in that order. */
    private JsonArray menu(String names) {
        JsonArray out = new JsonArray();
        for (String name : csv(names)) {
            for (Map.Entry<String, JsonElement> m : db.getAsJsonObject("menus").entrySet()) {
                JsonObject menu = m.getValue().getAsJsonObject();
                if (m.getKey().equals(name) || str(menu, "name").equalsIgnoreCase(name)) {
                    out.addAll(withBase(menu.get("items")).getAsJsonArray());
                }
            }
        }
        if (out.size() == 0) throw new Fail(404, "menu_not_found", "No menu named " + names + ".");
        return out;
    }

    /** The dashboard sections, each section's value drawn from the store by its item_type. */
    private JsonArray dashboard() {
        JsonArray out = new JsonArray();
        for (JsonObject s : objects(list("dashboard"))) {
            JsonObject sec = copy(s);
            Req q = new Req();
            q.q.put("per_page", "8");
            switch (str(s, "item_type")) {
                case "featured_products": q.q.put("featured", "1"); sec.add("value", products(q)); break;
                case "sale_products": q.q.put("on_sale", "1"); sec.add("value", products(q)); break;
                case "recent_products": sec.add("value", products(q)); break;
                case "product_categories": sec.add("value", categories(null)); break;
                case "blog_categories":
                    JsonArray cats = new JsonArray();
                    for (JsonObject c : objects(list("blog_categories"))) {
                        JsonObject v = copy(c);
                        v.add("id", c.get("term_id"));
                        cats.add(v);
                    }
                    sec.add("value", cats);
                    break;
                case "recent_blogs":
                    JsonArray posts = posts(list("posts"), q);
                    for (JsonObject post : objects(posts)) post.remove("categories"); // Value.categories holds objects
                    sec.add("value", posts);
                    break;
                case "pages": sec.add("value", posts(list("pages"), q)); break;
                default: if (!sec.has("value")) sec.add("value", new JsonArray());
            }
            out.add(sec);
        }
        return out;
    }

    // ---------------------------------------------------------------- cart, checkout, orders, rewards

    private JsonArray coupons(String code) {
        JsonArray out = new JsonArray();
        for (JsonObject c : objects(list("coupons"))) if (code == null || str(c, "code").equalsIgnoreCase(code)) out.add(c);
        return out;
    }

    /** The methods of the first zone covering the destination country (a zone without countries covers all). */
    private JsonArray shippingMethods(JsonObject b) {
        String country = str(b, "country");
        if (country.isEmpty() && b.has("shipping")) country = str(b.getAsJsonObject("shipping"), "country");
        for (JsonObject zone : objects(list("shipping_zones"))) {
            JsonArray cs = zone.getAsJsonArray("countries");
            // A zone is matched by looking for the country, in quotes, in the zone's country list;
            // state and postcode are never looked at. WooCommerce zones can also be limited by
            // state or postcode, so an address the real store would put in another zone still gets
            // the first zone that names its country here.
            if (cs.size() == 0 || cs.toString().contains("\"" + country + "\"")) return zone.getAsJsonArray("methods");
        }
        return new JsonArray();
    }

    /** Gateways; one limited to some shipping methods comes back disabled for the others. */
    private JsonArray gateways(String shippingMethod) {
        JsonArray out = new JsonArray();
        String method = shippingMethod == null ? "" : shippingMethod.split(":")[0];
        for (JsonObject g : objects(list("payment_gateways"))) {
            JsonObject v = g.deepCopy();
            JsonArray only = v.getAsJsonArray("enable_for_methods");
            boolean limited = only != null && only.size() > 0 && !only.toString().contains("\"" + method + "\"");
            if (limited) v.addProperty("enabled", false);
            out.add(v);
        }
        return out;
    }

    private JsonArray orders(Req r) {
        String me = str(auth(r), "id");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject o : objects(list("orders"))) if (str(o, "customer_id").equals(me)) mine.add(copy(o));
        sort(mine, o -> str(o, "date_created") + String.format("%09d", (long) num(o, "id")), "desc");
        return page(mine, r);
    }

    /** Stores an order: line totals from the store's prices, coupon discounts, shipping cost, fees as sent, total; its note and meta data as sent. */
    private JsonObject createOrder(Req r) {
        JsonObject b = r.body, u = r.auth == null ? null : tokens.get(token(r.auth));
        List<JsonObject> items = objects(b.get("line_items"));
        if (items.isEmpty()) throw new Fail(400, "woocommerce_rest_missing_line_items", "The order has no line items.");
        double subtotal = 0, discount = 0, shipping = 0, fees = 0;
        boolean freeShipping = false;
        JsonArray lines = new JsonArray(), couponLines = new JsonArray(), shippingLines = new JsonArray(), feeLines = new JsonArray();
        for (JsonObject li : items) {
            JsonObject p = view(product(str(li, "product_id").replaceAll("\\.0$", "")));
            int variation = (int) num(li, "variation_id");
            JsonObject item = variation > 0 ? find(variations(product(str(p, "id"))), "id", String.valueOf(variation)) : p;
            if (item == null) throw new Fail(400, "woocommerce_rest_invalid_variation_id", "Invalid variation ID.");
            if (str(item, "stock_status").equals("outofstock")) {
                throw new Fail(400, "woocommerce_rest_out_of_stock", str(p, "name") + " is out of stock.");
            }
            int qty = Math.max(1, (int) num(li, "quantity"));
            double total = num(item, "price") * qty;
            subtotal += total;
            lines.add(obj("id", ++nextId, "name", str(p, "name"), "product_id", p.get("id"), "variation_id", variation,
                    "quantity", qty, "price", num(item, "price"), "subtotal", money(total), "total", money(total)));
        }
        for (JsonObject cl : objects(b.get("coupon_lines"))) {
            JsonArray match = coupons(str(cl, "code"));
            if (match.size() == 0) {
                throw new Fail(400, "woocommerce_rest_invalid_coupon", "Coupon \"" + str(cl, "code") + "\" does not exist!");
            }
            JsonObject c = match.get(0).getAsJsonObject();
            // Only the expiry date, the minimum spend and product_ids are checked. WooCommerce
            // coupons also have usage limits, a maximum spend, excluded products and email
            // restrictions, which are never enforced here.
            if (!str(c, "date_expires").isEmpty() && str(c, "date_expires").compareTo(now()) < 0) {
                throw new Fail(400, "woocommerce_rest_invalid_coupon", "This coupon has expired.");
            }
            if (num(c, "minimum_amount") > subtotal) {
                throw new Fail(400, "woocommerce_rest_invalid_coupon",
                        "The minimum spend for this coupon is " + str(c, "minimum_amount") + ".");
            }
            String only = str(c, "product_ids");
            double eligible = 0, qty = 0;
            for (JsonObject l : objects(lines)) {
                if (only.equals("[]") || only.isEmpty() || csv(only.replaceAll("[\\[\\]]", "")).contains(str(l, "product_id"))) {
                    eligible += num(l, "subtotal");
                    qty += num(l, "quantity");
                }
            }
            double amount = num(c, "amount");
            double off = str(c, "discount_type").equals("percent") ? eligible * amount / 100
                    : str(c, "discount_type").equals("fixed_product") ? amount * qty : amount;
            off = Math.min(Math.min(off, eligible), subtotal - discount);
            discount += off;
            freeShipping |= flag(c, "free_shipping");
            couponLines.add(obj("code", str(c, "code"), "discount", money(off)));
        }
        for (JsonObject sl : objects(b.get("shipping_lines"))) {
            JsonObject m = null;
            for (JsonObject zone : objects(list("shipping_zones"))) {
                for (JsonObject cand : objects(zone.get("methods"))) {
                    if ((str(cand, "method_id") + ":" + str(cand, "id")).startsWith(str(sl, "method_id"))) m = cand;
                }
            }
            if (m == null) throw new Fail(400, "woocommerce_rest_invalid_shipping_method", "Invalid shipping method.");
            if (str(m, "method_id").equals("free_shipping") && !freeShipping && subtotal < num(m, "min_amount")) {
                throw new Fail(400, "woocommerce_rest_invalid_shipping_method",
                        "Free shipping needs an order of at least " + str(m, "min_amount") + ".");
            }
            double cost = freeShipping ? 0 : num(m, "cost");
            shipping += cost;
            shippingLines.add(obj("method_id", str(m, "method_id"), "method_title", str(m, "title"), "total", money(cost)));
        }
        for (JsonObject fl : objects(b.get("fee_lines"))) {
            fees += num(fl, "total");
            feeLines.add(obj("name", str(fl, "name"), "total", money(num(fl, "total"))));
        }
        int id = ++nextId;
        String pay = base + "/checkout/order-pay/" + id;
        // The total has no tax in it (subtotal − discount + shipping + fees). A WooCommerce order
        // would also carry tax lines and a tax total, added to what the customer pays.
        JsonObject o = obj("id", id, "status", "pending",
                "currency", str(db.getAsJsonObject("default_data"), "currency"), "date_created", now(),
                "customer_id", u != null ? u.get("id").getAsInt() : (int) num(b, "customer_id"),
                "billing", b.has("billing") ? b.get("billing") : u == null ? null : u.get("billing"),
                "shipping", b.has("shipping") ? b.get("shipping") : u == null ? null : u.get("shipping"),
                "payment_method", str(b, "payment_method"), "customer_note", str(b, "customer_note"),
                "meta_data", b.has("meta_data") ? b.get("meta_data") : new JsonArray(),
                "line_items", lines, "coupon_lines", couponLines, "shipping_lines", shippingLines, "fee_lines", feeLines,
                "subtotal", money(subtotal), "discount_total", money(discount), "shipping_total", money(shipping),
                "total", money(subtotal - discount + shipping + fees),
                "payment_url", pay, "order_checkout_payment_url", pay);
        list("orders").add(o);
        return o;
    }

    /**
     * The page a payment URL opens: the order awaiting payment, with Pay (to the order-received
     * page) and Cancel (cancel_order=true, which cancels the pending order).
     */
    private String payPage(String id, boolean cancel) {
        JsonObject o = find(list("orders"), "id", String.valueOf(id));
        if (o == null) throw new Fail(404, "woocommerce_rest_shop_order_invalid_id", "Invalid ID.");
        if (cancel && str(o, "status").equals("pending")) o.addProperty("status", "cancelled");
        return "<html><body><h1>Order #" + id + "</h1><p>Total: " + str(o, "total") + " " + str(o, "currency")
                + "</p><p>Status: " + str(o, "status") + "</p>" + (!str(o, "status").equals("pending") ? ""
                : "<p><a href=\"" + base + "/checkout/order-received/" + id + "\">Pay</a> <a href=\"" + base
                + "/checkout/order-pay/" + id + "?cancel_order=true\">Cancel</a></p>") + "</body></html>";
    }

    /** The order-received page the payment ends on: the pending order is paid and goes to processing. */
    private String paid(String id) {
        JsonObject o = find(list("orders"), "id", String.valueOf(id));
        if (o == null) throw new Fail(404, "woocommerce_rest_shop_order_invalid_id", "Invalid ID.");
        // Only the status changes. WooCommerce also reduces stock and counts the sale when an
        // order is paid, but here stock_status and total_sales never move, so popularity sorting
        // and out-of-stock checks stay as the data file has them.
        if (str(o, "status").equals("pending")) o.addProperty("status", "processing");
        return "<html><body><h1>Thank you. Your order #" + id + " has been received.</h1></body></html>";
    }

    /** What the points in coupon_code are worth: redeem ratio, capped by the cart and the max discount, at least the min. */
    private JsonArray rewardDiscount(JsonObject b) {
        JsonObject u = find(list("users"), "id", str(b, "userId")), rules = db.getAsJsonObject("rewards");
        if (u == null) throw new Fail(404, "invalid_user", "Unknown customer.");
        int points = (int) num(b, "coupon_code");
        if (points <= 0 || points > num(u, "ams_rewards_points_balance")) {
            throw new Fail(400, "insufficient_points", "You do not have enough points.");
        }
        double cart = 0;
        for (JsonObject li : objects(b.get("line_items"))) {
            cart += num(variationOrProduct(str(li, "product_id")), "price") * Math.max(1, num(li, "quantity"));
        }
        String[] ratio = str(rules, "wc_points_rewards_redeem_points_ratio").split(":");
        double value = Math.min(cart, points * Double.parseDouble(ratio[1]) / Double.parseDouble(ratio[0]));
        String max = str(rules, "wc_points_rewards_cart_max_discount"), min = str(rules, "wc_points_rewards_cart_min_discount");
        if (!max.isEmpty()) {
            double cap = max.endsWith("%") ? cart * Double.parseDouble(max.replace("%", "")) / 100 : Double.parseDouble(max);
            value = Math.min(value, cap);
        }
        if (!min.isEmpty() && value < Double.parseDouble(min)) {
            throw new Fail(400, "below_minimum", "The discount must be at least " + min + ".");
        }
        JsonArray out = new JsonArray();
        out.add(obj("effective_discount_value", Math.round(value * 100) / 100.0, "points_used", points));
        return out;
    }
}
