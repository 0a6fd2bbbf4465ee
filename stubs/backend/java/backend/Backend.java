/*
 * STAND-IN for the app's server, which can't be had. A small working replacement, not the real thing:
 * an in-memory store seeded from stubs/backend/seed.json, served with the JDK's HTTP server on
 * http://localhost:18080/api/ (the app's HOST_URL + APPLICATION_CONTEXT). Every answer is computed from
 * the current state: customers, passwords, session tokens, one-time codes, kitchens with positions,
 * categories, products with stock, wallets and promo codes, orders, feedbacks, requests and pictures.
 * The one-time code the real server sends by SMS is printed on the console and kept in the system
 * properties "backend.otp.<mobile>" and "backend.otp.last".
 * Uses only the org.json API common to org.json:json and Android's org.json.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {
    public static final int PORT = 18080;
    public static final String URL = "http://localhost:" + PORT + "/api/";
    static final String DATE = "dd-MM-yyyy HH:mm:ss";

    private static HttpServer server;
    public static final Object LOCK = new Object();
    private static final SecureRandom RND = new SecureRandom();

    // ---- state ----
    static class Customer { String id, mobile, email, password, name, code, address, status, referredBy, deviceToken = ""; double bonus, earnings; }
    static class Kitchen { String id, name, email, mobile, address, speciality, deliveryStatus, pickupStatus; boolean thirdParty; double lat, lng; int[] stars = new int[5]; List<Category> cats = new ArrayList<>(); }
    static class Category { String id, name; boolean active; Kitchen kitchen; List<Product> products = new ArrayList<>(); }
    static class Product { int id; String title, desc, skuId, skuTitle, speciality; double price; int units; Category cat; }
    static class Promo { String code, type, sellerId, customerId, pct, amt, from, to; }
    static class Feedback { String id, customerId, status, rating, comment; int orderId; }

    static final List<String[]> configs = new ArrayList<>();
    static final Map<String, Customer> customers = new LinkedHashMap<>();
    static final Map<String, Kitchen> kitchens = new LinkedHashMap<>();
    static final Map<Integer, Product> products = new HashMap<>();
    static final Map<String, Category> categories = new HashMap<>();
    static final List<Promo> promos = new ArrayList<>();
    static final Map<Integer, JSONObject> orders = new LinkedHashMap<>();
    static final Map<String, Feedback> feedbacks = new LinkedHashMap<>();
    static final List<JSONObject> requests = new ArrayList<>();
    static final Map<String, String> sessions = new HashMap<>();   // token -> genId
    static final Map<String, String> otps = new HashMap<>();       // genId/verificationType -> code
    static final Set<String> resetAllowed = new HashSet<>();       // genIds that passed the password OTP
    static final Map<String, byte[]> pictures = new HashMap<>();   // "profile/101" -> bytes
    static double referralBonus;
    static int nextOrderId = 5001, nextItemId = 1, nextFeedbackId = 7001, nextGenId = 101;

    public static void main(String[] args) {
        start();
        System.out.println("Backend stand-in serving " + URL);
    }

    /** Idempotent; when another class loader's copy already holds the port, that copy keeps serving. */
    public static synchronized void start() {
        if (server != null) return;
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(PORT), 0);
            try {
                synchronized (LOCK) { load(); }
            } catch (Exception e) {
                s.stop(0);
                throw e;
            }
            s.createContext("/", Backend::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; }));
            s.start();
            server = s;
        } catch (BindException e) {
            System.out.println("Backend stand-in: port " + PORT + " already bound; the running instance serves");
        } catch (Exception e) {
            throw new RuntimeException("Backend stand-in failed to start", e);
        }
    }

    // ---- seed ----
    static void load() throws Exception {
        String text = new String(Files.readAllBytes(seedFile().toPath()), StandardCharsets.UTF_8);
        JSONObject seed = new JSONObject(text);
        referralBonus = d(seed, "referralBonus");
        JSONArray a = seed.getJSONArray("configs");
        for (int i = 0; i < a.length(); i++) configs.add(new String[]{s(a.getJSONObject(i), "key"), s(a.getJSONObject(i), "value")});
        a = seed.getJSONArray("customers");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Customer c = new Customer();
            c.id = s(o, "profileID"); c.mobile = s(o, "mobile"); c.email = s(o, "email"); c.password = s(o, "password");
            c.name = s(o, "name"); c.code = s(o, "code"); c.address = s(o, "profileAddress"); c.status = s(o, "accountStatus");
            c.bonus = d(o, "bonus"); c.earnings = d(o, "earnings");
            customers.put(c.id, c);
            nextGenId = Math.max(nextGenId, Integer.parseInt(c.id) + 1);
        }
        a = seed.getJSONArray("kitchens");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Kitchen k = new Kitchen();
            k.id = s(o, "profileID"); k.name = s(o, "name"); k.email = s(o, "email"); k.mobile = s(o, "mobile");
            k.address = s(o, "profileAddress"); k.speciality = s(o, "speciality"); k.deliveryStatus = s(o, "deliveryStatus");
            k.pickupStatus = s(o, "pickupStatus"); k.thirdParty = "true".equals(s(o, "deliveryByThirdParty"));
            k.lat = d(o, "lat"); k.lng = d(o, "lng");
            JSONArray st = o.getJSONArray("starCounts");
            for (int j = 0; j < 5 && j < st.length(); j++) k.stars[j] = st.getInt(j);
            JSONArray ca = o.getJSONArray("categories");
            for (int j = 0; j < ca.length(); j++) {
                JSONObject co = ca.getJSONObject(j);
                Category c = new Category();
                c.id = s(co, "categoryId"); c.name = s(co, "categoryName"); c.active = !"false".equals(s(co, "active")); c.kitchen = k;
                JSONArray pa = co.getJSONArray("products");
                for (int m = 0; m < pa.length(); m++) {
                    JSONObject po = pa.getJSONObject(m);
                    Product p = new Product();
                    p.id = po.getInt("productId"); p.title = s(po, "title"); p.desc = s(po, "description"); p.skuId = s(po, "skuId");
                    p.skuTitle = s(po, "skuTitle"); p.speciality = s(po, "speciality"); p.price = d(po, "sellingPrice");
                    p.units = po.getInt("units"); p.cat = c;
                    c.products.add(p); products.put(p.id, p);
                }
                k.cats.add(c); categories.put(c.id, c);
            }
            kitchens.put(k.id, k);
        }
        a = seed.getJSONArray("promoCodes");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Promo p = new Promo();
            p.code = s(o, "promoCode"); p.type = s(o, "promoType"); p.sellerId = s(o, "sellerId"); p.customerId = s(o, "customerId");
            p.pct = s(o, "discountPercentage"); p.amt = s(o, "discountAmount"); p.from = s(o, "fromDate"); p.to = s(o, "toDate");
            promos.add(p);
        }
        a = seed.getJSONArray("orders");   // past orders go through the same builder as new ones
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            JSONObject order = buildOrder(o, customers.get(s(o, "customerId")), kitchens.get(s(o, "sellerId")), s(o, "dateCreated"));
            order.put("status", s(o, "status"));
            order.put("paymentStatus", s(o, "paymentStatus"));
            JSONArray its = order.getJSONArray("orderItems");
            for (int j = 0; j < its.length(); j++) its.getJSONObject(j).put("status", s(o, "status"));
            String fs = s(o, "feedbackStatus");
            if (!fs.isEmpty()) {
                Feedback f = newFeedback(order);
                f.status = fs; f.rating = s(o, "feedbackRating").isEmpty() ? "0.0" : s(o, "feedbackRating"); f.comment = s(o, "feedbackComment");
            }
        }
    }

    static File seedFile() {
        List<File> tries = new ArrayList<>();
        if (System.getProperty("backend.seed") != null) tries.add(new File(System.getProperty("backend.seed")));
        tries.add(new File("stubs/backend/seed.json"));
        try {   // from <build dir>/test-classes back to the project root
            File f = new File(Backend.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (int i = 0; i < 4 && f != null; i++, f = f.getParentFile()) tries.add(new File(f, "stubs/backend/seed.json"));
        } catch (Exception ignored) { }
        for (File f : tries) if (f.isFile()) return f;
        throw new IllegalStateException("seed.json not found; tried " + tries);
    }

    // ---- HTTP plumbing ----
    static class Resp { int code = 200; String type = "application/json; charset=UTF-8"; byte[] data; }

    static void handle(HttpExchange ex) {
        Resp r;
        try {
            String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
            if (path.startsWith("/")) path = path.substring(1);
            if (path.startsWith("api/")) path = path.substring(4);
            if (path.endsWith("/")) path = path.substring(0, path.length() - 1);
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            synchronized (LOCK) { r = route(ex.getRequestMethod().toUpperCase(Locale.US), path, body, auth == null ? "" : auth.trim()); }
        } catch (Exception e) {
            e.printStackTrace();
            r = text("{\"status\":\"1\",\"errorMessage\":\"Server error\",\"description\":\"Error\"}");
            r.code = 500;
        }
        try {
            ex.getResponseHeaders().set("Content-Type", r.type);
            ex.sendResponseHeaders(r.code, r.data.length == 0 ? -1 : r.data.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(r.data); }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    static Resp route(String m, String path, String body, String token) throws Exception {
        String me = sessions.get(token);
        Matcher x;
        switch (m + " " + path) {
            case "POST login": return json(login(obj(body)));
            case "POST profile": return json(register(obj(body)));
            case "POST otpVerified": return json(otpVerified(obj(body)));
            case "POST resendOTP": return json(resendOtp(obj(body)));
            case "POST lostPassword": return json(lostPassword(obj(body)));
            case "POST isUnique": return text(String.valueOf(isUnique(obj(body))));
            case "PUT reset": {
                JSONObject b = obj(body);
                if ("RESET_PASSWORD".equals(s(b, "action"))) return json(resetPassword(b));
                return json(me == null ? invalidSession() : changePassword(me, b));
            }
            default:
        }
        if (m.equals("GET") && (x = Pattern.compile("images/(profile|categories|products)/([^/]+)").matcher(path)).matches())
            return image(x.group(1), x.group(2));
        switch (m + " " + path) {   // every call below sends the session token
            case "PUT profile": return authed(me, () -> updateProfile(me, obj(body)));
            case "GET noticeBoards": return authed(me, () -> noticeBoards());
            case "POST vendorsNearby": return authed(me, () -> vendorsNearby(obj(body)));
            case "POST customers/feedbacks": return authed(me, () -> listFeedbacks(raw(body)));
            case "POST customers/recentOrders": return authed(me, () -> recentOrders(raw(body)));
            case "POST customers/orders/feedbacks": return authed(me, () -> submitFeedback(obj(body)));
            case "POST customers/orders": return authed(me, () -> placeOrder(obj(body)));
            case "POST customers/deviceToken": return authed(me, () -> deviceToken(obj(body)));
            case "POST userRequest": return authed(me, () -> userRequest(obj(body)));
            case "POST profile/images": return authed(me, () -> uploadPicture(me, body));
            default:
        }
        if (m.equals("GET") && (x = Pattern.compile("customer/([^/]*)/balances").matcher(path)).matches()) {
            String id = x.group(1);
            return authed(me, () -> balances(id));
        }
        if (m.equals("GET") && (x = Pattern.compile("sellers/([^/]*)/activeCategories").matcher(path)).matches()) {
            String id = x.group(1);
            return authed(me, () -> activeCategories(id));
        }
        if (m.equals("GET") && (x = Pattern.compile("sellers/([^/]*)/categories/([^/]*)/activeProducts").matcher(path)).matches()) {
            String id = x.group(1), cat = x.group(2);
            return authed(me, () -> activeProducts(id, cat));
        }
        Resp r = json(err("No such call: " + m + " " + path, "Not found"));
        r.code = 404;
        return r;
    }

    interface Call { JSONObject run() throws Exception; }

    static Resp authed(String me, Call call) throws Exception { return json(me == null ? invalidSession() : call.run()); }

    // ---- accounts ----
    static JSONObject login(JSONObject b) throws Exception {
        Customer c = findUser(s(b, "userID"));
        if (c == null || !c.password.equals(s(b, "password"))) return err("Invalid user ID or password", "Sign in failed");
        if (!"verified".equals(c.status)) sendOtp(c, 1);   // the app goes on to the code screen
        return ok().put("token", newSession(c)).put("profile", profile(c));
    }

    static JSONObject register(JSONObject b) throws Exception {
        String email = s(b, "email").trim(), mobile = s(b, "mobile").trim(), name = s(b, "name").trim(), code = s(b, "code").trim();
        boolean emailUsed = !email.isEmpty() && emailOwner(email) != null, mobileUsed = findByMobile(mobile) != null;
        if (emailUsed && mobileUsed) return err("Email address and mobile number already registered", "Registration failed");
        if (emailUsed) return err("Email address already registered", "Registration failed");
        if (mobileUsed) return err("Mobile number already registered", "Registration failed");
        if (!mobile.matches("\\d{10}")) return err("Invalid mobile number", "Registration failed");
        if (name.isEmpty() || s(b, "password").isEmpty()) return err("Name and password are required", "Registration failed");
        Customer ref = null;
        if (!code.isEmpty()) {
            for (Customer o : customers.values()) if (o.code.equalsIgnoreCase(code)) ref = o;
            if (ref == null) return err("Invalid referral code", "Registration failed");
        }
        Customer c = new Customer();
        c.id = String.valueOf(nextGenId++); c.email = email; c.mobile = mobile; c.name = name; c.password = s(b, "password");
        c.address = ""; c.status = "unverified"; c.referredBy = ref == null ? null : ref.id;
        c.code = (name.replaceAll("[^A-Za-z]", "").toUpperCase(Locale.US) + "XXXX").substring(0, 4) + c.id;
        customers.put(c.id, c);
        sendOtp(c, 1);
        return ok().put("genId", c.id);
    }

    static JSONObject otpVerified(JSONObject b) throws Exception {
        Customer c = customers.get(s(b, "identifier"));
        int type = (int) d(b, "verificationType");
        String key = (c == null ? "" : c.id) + "/" + type;
        if (c == null || !otps.containsKey(key) || !otps.get(key).equals(s(b, "otp").trim())) return err("OTP mismatch", "Verification failed");
        otps.remove(key);
        if (type == 2) { resetAllowed.add(c.id); return ok(); }
        if (!"verified".equals(c.status)) {
            c.status = "verified";
            Customer ref = c.referredBy == null ? null : customers.get(c.referredBy);
            if (ref != null) { c.bonus += referralBonus; ref.earnings += referralBonus; }
        }
        return ok().put("token", newSession(c)).put("profile", profile(c));
    }

    static JSONObject resendOtp(JSONObject b) throws Exception {
        Customer c = customers.get(s(b, "identifier"));
        if (c == null) return err("Unknown account", "Resend failed");
        int type = (int) d(b, "verificationType");
        sendOtp(c, type == 2 ? 2 : 1);
        return ok();
    }

    static JSONObject lostPassword(JSONObject b) throws Exception {
        Customer c = findUser(s(b, "userID"));
        if (c == null) return err("Mobile number not registered", "Forgot password");
        sendOtp(c, 2);
        return ok().put("genId", c.id);
    }

    static JSONObject resetPassword(JSONObject b) throws Exception {
        Customer c = customers.get(s(b, "identifier"));
        if (c == null || !resetAllowed.contains(c.id)) return err("The one-time code was not verified", "Reset failed");
        if (s(b, "newPassword").isEmpty()) return err("Password is required", "Reset failed");
        c.password = s(b, "newPassword");
        resetAllowed.remove(c.id);
        sessions.values().removeIf(c.id::equals);   // signed out everywhere
        return ok();
    }

    static JSONObject changePassword(String me, JSONObject b) throws Exception {
        Customer c = customers.get(me);
        if (!c.password.equals(s(b, "oldPassword"))) return err("Old password did not match", "Change password failed");
        if (s(b, "newPassword").isEmpty()) return err("Password is required", "Change password failed");
        c.password = s(b, "newPassword");
        return ok();
    }

    static boolean isUnique(JSONObject b) throws Exception {
        if (b.has("email")) return !s(b, "email").trim().isEmpty() && emailOwner(s(b, "email").trim()) == null;
        for (Customer c : customers.values()) if (c.name.equalsIgnoreCase(s(b, "name").trim())) return false;
        return true;
    }

    static JSONObject updateProfile(String me, JSONObject b) throws Exception {
        Customer c = customers.get(s(b, "profileID"));
        if (c == null || !c.id.equals(me)) return err("Not allowed to change this profile", "Update failed");
        String email = s(b, "email").trim();
        Customer owner = email.isEmpty() ? null : emailOwner(email);
        if (owner != null && owner != c) return err("Email address already registered", "Update failed");
        if (b.has("name") && s(b, "name").trim().isEmpty()) return err("Name is required", "Update failed");
        if (b.has("name")) c.name = s(b, "name").trim();
        if (b.has("email")) c.email = email;
        if (b.has("profileAddress")) c.address = s(b, "profileAddress").trim();
        return ok().put("profile", profile(c));
    }

    static JSONObject uploadPicture(String me, String body) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(dec(pair.substring(0, eq)), dec(pair.substring(eq + 1)));
        }
        String pid = form.getOrDefault("pid", me);
        if (!pid.equals(me)) return err("Not allowed to change this picture", "Upload failed");
        byte[] img;
        try { img = Base64.getMimeDecoder().decode(form.getOrDefault("image", "")); } catch (IllegalArgumentException e) { img = new byte[0]; }
        if (img.length == 0) return err("No image received", "Upload failed");
        pictures.put("profile/" + pid, img);
        return ok().put("size", img.length);
    }

    // ---- kitchens and menus ----
    static JSONObject noticeBoards() throws Exception {
        JSONArray a = new JSONArray();
        for (String[] kv : configs) a.put(new JSONObject().put("key", kv[0]).put("value", kv[1]));
        return ok().put("configs", a);
    }

    static String config(String key, String def) throws Exception {
        for (String[] kv : configs) if (kv[0].equals(key)) return kv[1];
        return def;
    }

    static JSONObject vendorsNearby(JSONObject b) throws Exception {
        double radius = num(s(b, "radius").isEmpty() ? config("SEARCH_RADIUS", "10") : s(b, "radius"));
        double lat = num(s(b, "lat")), lng = num(s(b, "lang"));
        List<Object[]> found = new ArrayList<>();
        for (Kitchen k : kitchens.values()) {
            double dist = haversine(lat, lng, k.lat, k.lng);
            if (dist <= radius) found.add(new Object[]{dist, k});
        }
        found.sort((p, q) -> Double.compare((Double) p[0], (Double) q[0]));
        JSONArray a = new JSONArray();
        for (Object[] f : found) {
            Kitchen k = (Kitchen) f[1];
            StringBuilder titles = new StringBuilder();
            for (Category c : k.cats) if (c.active) for (Product p : c.products) if (p.units > 0) titles.append(titles.length() > 0 ? ", " : "").append(p.title);
            int[] st = stars(k);
            int n = 0, sum = 0;
            for (int i = 0; i < 5; i++) { n += st[i]; sum += st[i] * (i + 1); }
            JSONObject summary = new JSONObject().put("finalAvgRating", String.format(Locale.US, "%.1f", n == 0 ? 0.0 : (double) sum / n))
                    .put("ones", st[0]).put("twos", st[1]).put("threes", st[2]).put("fours", st[3]).put("fives", st[4]);
            a.put(new JSONObject().put("profileID", k.id).put("name", k.name).put("email", k.email).put("mobile", k.mobile)
                    .put("profileAddress", k.address).put("lat", String.valueOf(k.lat)).put("lng", String.valueOf(k.lng))
                    .put("distance", String.format(Locale.US, "%.2f", (Double) f[0])).put("csTitles", titles.toString())
                    .put("speciality", k.speciality).put("deliveryStatus", k.deliveryStatus).put("deliveryByThirdParty", k.thirdParty)
                    .put("pickupStatus", k.pickupStatus).put("summary", summary));
        }
        return ok().put("object", a);
    }

    /** Seed star counts plus the ratings of completed feedbacks on the kitchen's orders. */
    static int[] stars(Kitchen k) throws Exception {
        int[] st = k.stars.clone();
        for (Feedback f : feedbacks.values()) {
            JSONObject o = orders.get(f.orderId);
            if ("completed".equals(f.status) && o != null && s(o, "sellerId").equals(k.id)) {
                int r = (int) Math.round(num(f.rating));
                if (r >= 1 && r <= 5) st[r - 1]++;
            }
        }
        return st;
    }

    static double haversine(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    static JSONObject activeCategories(String sellerId) throws Exception {
        Kitchen k = kitchens.get(sellerId);
        if (k == null) return err("Unknown kitchen", "Menu");
        JSONArray a = new JSONArray();
        for (Category c : k.cats) if (c.active) a.put(new JSONObject().put("categoryId", c.id).put("categoryName", c.name));
        return ok().put("object", a);
    }

    static JSONObject activeProducts(String sellerId, String categoryId) throws Exception {
        Category c = categories.get(categoryId);
        if (c == null || !c.kitchen.id.equals(sellerId) || !c.active) return err("Unknown category", "Menu");
        JSONArray a = new JSONArray();
        for (Product p : c.products) {
            if (p.units <= 0) continue;
            JSONObject sku = new JSONObject().put("skuId", p.skuId).put("sellingPrice", p.price)
                    .put("title", p.skuTitle).put("speciality", p.speciality).put("units", String.valueOf(p.units)).put("status", "active");
            a.put(new JSONObject().put("category", c.name).put("productId", String.valueOf(p.id)).put("title", p.title)
                    .put("description", p.desc).put("skus", new JSONArray().put(sku)));
        }
        return ok().put("object", a);
    }

    // ---- wallet ----
    static JSONObject balances(String genId) throws Exception {
        Customer c = customers.get(genId);
        if (c == null) return err("Unknown customer", "Wallet");
        JSONArray codes = new JSONArray();
        for (Promo p : promos) {
            if ("customer_only".equals(p.type) && !genId.equals(p.customerId)) continue;
            Kitchen k = kitchens.get(p.sellerId);
            codes.put(new JSONObject().put("promoCode", p.code).put("sellerId", p.sellerId).put("discountPercentage", p.pct)
                    .put("discountAmount", p.amt).put("fromDate", p.from).put("toDate", p.to).put("promoType", p.type)
                    .put("kitchenName", k == null ? "" : k.name));
        }
        JSONObject w = new JSONObject().put("totalBalance", money(c.bonus + c.earnings)).put("bonus", money(c.bonus))
                .put("earnings", money(c.earnings)).put("customerId", c.id).put("codes", codes);
        return ok().put("object", new JSONArray().put(w));
    }

    // ---- orders ----
    static JSONObject placeOrder(JSONObject b) throws Exception {
        Customer c = customers.get(s(b, "customerId"));
        Kitchen k = kitchens.get(s(b, "sellerId"));
        if (c == null) return err("Unknown customer", "Order failed");
        if (k == null) return err("Unknown kitchen", "Order failed");
        JSONArray items = b.has("orderItems") ? b.getJSONArray("orderItems") : new JSONArray();
        if (items.length() == 0) return err("The cart is empty", "Order failed");
        Map<Integer, Integer> want = new HashMap<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject it = items.getJSONObject(i);
            Product p = products.get((int) d(it, "productId"));
            if (p == null || !p.cat.kitchen.id.equals(k.id)) return err("Unknown product " + s(it, "productId"), "Order failed");
            want.merge(p.id, (int) d(it, "units"), Integer::sum);
            if (want.get(p.id) <= 0) return err("Invalid quantity for " + p.title, "Order failed");
            if (want.get(p.id) > p.units) return err("Only " + p.units + " left of " + p.title, "Order failed");
        }
        String mode = s(b, "deliveryMode");
        if (!mode.equalsIgnoreCase("PickUp") && !mode.equalsIgnoreCase("Deliver")) return err("Unknown delivery mode", "Order failed");
        if (mode.equalsIgnoreCase("Deliver") && !"active".equals(k.deliveryStatus)) return err(k.name + " does not deliver", "Order failed");
        if (mode.equalsIgnoreCase("PickUp") && !"active".equals(k.pickupStatus)) return err(k.name + " has no pick-up", "Order failed");
        String coupon = s(b, "couponCode").trim();
        if (!coupon.isEmpty() && !couponValid(coupon, c, k)) return err("Coupon " + coupon + " cannot be applied", "Order failed");
        double wallet = d(b, "walletCashDiscount");
        if (wallet < 0 || wallet > c.bonus + c.earnings + 0.001) return err("Wallet balance too low", "Order failed");
        JSONObject order = buildOrder(b, c, k, new SimpleDateFormat(DATE, Locale.US).format(new Date()));
        for (Map.Entry<Integer, Integer> e : want.entrySet()) products.get(e.getKey()).units -= e.getValue();
        double fromBonus = Math.min(wallet, c.bonus);
        c.bonus -= fromBonus;
        c.earnings = Math.max(0, c.earnings - (wallet - fromBonus));
        newFeedback(order);
        return ok().put("orderNumber", order.getInt("orderId"));
    }

    static boolean couponValid(String code, Customer c, Kitchen k) throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        Date today = day.parse(day.format(new Date()));
        for (Promo p : promos) {
            if (!p.code.equalsIgnoreCase(code)) continue;
            if ("customer_only".equals(p.type) && !c.id.equals(p.customerId)) continue;
            if ("vendor_only".equals(p.type) && !k.id.equals(p.sellerId)) continue;
            if (day.parse(p.from).after(today) || day.parse(p.to).before(today)) continue;
            return true;
        }
        return false;
    }

    /** Builds and stores an order from the order body (items carry productId and units; other item fields default from the product). */
    static JSONObject buildOrder(JSONObject b, Customer c, Kitchen k, String date) throws Exception {
        int id = nextOrderId++;
        JSONArray in = b.getJSONArray("orderItems"), out = new JSONArray();
        String coupon = s(b, "couponCode");
        double cart = 0;
        for (int i = 0; i < in.length(); i++) {
            JSONObject it = in.getJSONObject(i);
            Product p = products.get((int) d(it, "productId"));
            double price = it.has("listingPrice") ? d(it, "listingPrice") : p.price;
            int units = (int) d(it, "units");
            cart += price * units;
            String title = it.has("productTitle") ? s(it, "productTitle") : p.title;
            out.put(new JSONObject().put("orderItemId", nextItemId++).put("orderId", id).put("productId", p.id)
                    .put("sku", it.has("sku") ? s(it, "sku") : p.skuId).put("productTitle", title)
                    .put("sellerProductTitle", p.skuTitle.isEmpty() ? p.title : p.skuTitle).put("listingPrice", price).put("units", units)
                    .put("taxes", 0.0).put("shippingCharges", 0.0).put("promoCode", coupon).put("discount", 0)
                    .put("effectiveSellingPrice", price).put("status", "pending"));
        }
        double couponDiscount = Math.min(Math.max(0, d(b, "couponDiscount")), cart), wallet = d(b, "walletCashDiscount");
        double delivery = d(b, "totalDeliveryCharges"), discount = couponDiscount + wallet;
        String pay = s(b, "paymentType");
        JSONObject o = new JSONObject().put("orderId", id).put("customerId", Integer.parseInt(c.id)).put("customerName", c.name)
                .put("sellerId", Integer.parseInt(k.id)).put("kitchenName", k.name).put("kitchenMobile", k.mobile)
                .put("cartValue", round(cart)).put("totalTaxesApplied", 0).put("totalDeliveryCharges", round(delivery))
                .put("couponCode", coupon).put("couponDiscount", round(couponDiscount)).put("walletCashDiscount", round(wallet))
                .put("discountApplied", round(discount)).put("orderValue", round(Math.max(0, cart - discount + delivery)))
                .put("shippingAddrId", 0).put("deliveryMode", s(b, "deliveryMode")).put("deliveryAddress", s(b, "deliveryAddress"))
                .put("paymentType", pay).put("paymentStatus", "COD".equalsIgnoreCase(pay) ? "cash on delivery" : "pending")
                .put("trasactionId", "").put("dateCreated", date).put("status", "pending").put("instructions", s(b, "instructions"))
                .put("orderItems", out);
        orders.put(id, o);
        return o;
    }

    static Feedback newFeedback(JSONObject order) throws Exception {
        Feedback f = new Feedback();
        f.id = String.valueOf(nextFeedbackId++); f.orderId = order.getInt("orderId"); f.customerId = s(order, "customerId");
        f.status = "pending"; f.rating = "0.0"; f.comment = "";
        feedbacks.put(f.id, f);
        return f;
    }

    static JSONObject recentOrders(String genId) throws Exception {
        if (!customers.containsKey(genId)) return err("Unknown customer", "Orders");
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject o : orders.values()) if (s(o, "customerId").equals(genId)) mine.add(0, o);
        JSONArray a = new JSONArray();
        for (JSONObject o : mine) a.put(o);
        return ok().put("object", a);
    }

    static JSONObject listFeedbacks(String genId) throws Exception {
        if (!customers.containsKey(genId)) return err("Unknown customer", "Feedbacks");
        JSONArray a = new JSONArray();
        List<Feedback> mine = new ArrayList<>();
        for (Feedback f : feedbacks.values()) if (f.customerId.equals(genId)) mine.add(0, f);
        for (Feedback f : mine)
            a.put(new JSONObject().put("id", f.id).put("status", f.status).put("rating", f.rating).put("comment", f.comment).put("order", orders.get(f.orderId)));
        return ok().put("object", a);
    }

    static JSONObject submitFeedback(JSONObject b) throws Exception {
        Feedback f = feedbacks.get(s(b, "id"));
        if (f == null) return err("Unknown feedback", "Feedback failed");
        double r;
        try { r = num(s(b, "rating")); } catch (NumberFormatException e) { r = 0; }
        if (r <= 0 || r > 5) return err("Rating must be between 1 and 5", "Feedback failed");
        f.rating = String.valueOf(r); f.comment = s(b, "comment"); f.status = "completed";
        return ok();
    }

    static JSONObject deviceToken(JSONObject b) throws Exception {
        Customer c = customers.get(s(b, "genId"));
        if (c == null) return err("Unknown customer", "Device token");
        if (s(b, "token").isEmpty()) return err("Token is required", "Device token");
        c.deviceToken = s(b, "token");
        return ok();
    }

    static JSONObject userRequest(JSONObject b) throws Exception {
        if (s(b, "requestText").trim().isEmpty() || s(b, "requestType").trim().isEmpty()) return err("Request type and text are required", "Request failed");
        JSONObject r = new JSONObject().put("requestId", requests.size() + 1).put("profileId", s(b, "profileId"))
                .put("requestType", s(b, "requestType")).put("requestText", s(b, "requestText"))
                .put("dateCreated", new SimpleDateFormat(DATE, Locale.US).format(new Date()));
        requests.add(r);
        System.out.println("[backend] user request " + r);
        return ok().put("requestId", r.getInt("requestId"));
    }

    // ---- images ----
    static Resp image(String kind, String id) throws Exception {
        Resp r = new Resp();
        byte[] img = pictures.get(kind + "/" + id);
        if (img == null) img = png(96, 96, 0x404040 | (((kind + "/" + id).hashCode() & 0x7f7f7f) + 0x202020) & 0xffffff);
        r.data = img;
        r.type = (img.length > 1 && (img[0] & 0xff) == 0xFF && (img[1] & 0xff) == 0xD8) ? "image/jpeg" : "image/png";
        return r;
    }

    /** A plain PNG: one colour with a lighter border. */
    static byte[] png(int w, int h, int rgb) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                boolean edge = x < 4 || y < 4 || x >= w - 4 || y >= h - 4;
                int c = edge ? 0xf0f0f0 : rgb;
                raw.write(c >> 16); raw.write((c >> 8) & 0xff); raw.write(c & 0xff);
            }
        }
        java.util.zip.Deflater def = new java.util.zip.Deflater();
        def.setInput(raw.toByteArray()); def.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!def.finished()) z.write(buf, 0, def.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        byte[] ihdr = {(byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w, (byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0};
        chunk(out, "IHDR", ihdr); chunk(out, "IDAT", z.toByteArray()); chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        crc.update(t); crc.update(data);
        writeInt(out, data.length); out.write(t, 0, 4); out.write(data, 0, data.length); writeInt(out, (int) crc.getValue());
    }

    static void writeInt(ByteArrayOutputStream out, int v) { out.write(v >>> 24); out.write(v >>> 16); out.write(v >>> 8); out.write(v); }

    // ---- helpers ----
    static void sendOtp(Customer c, int type) {
        String code = String.valueOf(100000 + RND.nextInt(900000));
        otps.put(c.id + "/" + type, code);
        System.setProperty("backend.otp." + c.mobile, code);
        System.setProperty("backend.otp.last", code);
        System.out.println("[backend] SMS to " + c.mobile + " from VM-KATMTA: " + code + " is your one-time code ("
                + (type == 1 ? "registration" : "password reset") + ")");
    }

    static String newSession(Customer c) {
        String t = UUID.randomUUID().toString();
        sessions.put(t, c.id);
        return t;
    }

    static JSONObject profile(Customer c) throws Exception {
        return new JSONObject().put("profileID", c.id).put("mobile", c.mobile).put("email", c.email).put("name", c.name)
                .put("type", "customer").put("code", c.code).put("accountStatus", c.status).put("profileAddress", c.address);
    }

    static Customer findUser(String userId) throws Exception {
        userId = userId.trim();
        Customer c = findByMobile(userId);
        return c != null || userId.isEmpty() ? c : emailOwner(userId);
    }

    static Customer findByMobile(String mobile) throws Exception {
        for (Customer c : customers.values()) if (c.mobile.equals(mobile)) return c;
        return null;
    }

    static Customer emailOwner(String email) throws Exception {
        for (Customer c : customers.values()) if (!c.email.isEmpty() && c.email.equalsIgnoreCase(email)) return c;
        return null;
    }

    static JSONObject ok() throws Exception { return new JSONObject().put("status", "0"); }

    static JSONObject err(String msg, String desc) throws Exception { return new JSONObject().put("status", "1").put("errorMessage", msg).put("description", desc); }

    static JSONObject invalidSession() throws Exception { return err("Invalid Session. Please sign in again.", "Session expired"); }

    static Resp json(JSONObject o) throws Exception { Resp r = text(o.toString()); r.type = "application/json; charset=UTF-8"; return r; }

    static Resp text(String t) { Resp r = new Resp(); r.type = "text/plain; charset=UTF-8"; r.data = t.getBytes(StandardCharsets.UTF_8); return r; }

    static JSONObject obj(String body) throws Exception { return body.trim().startsWith("{") ? new JSONObject(body) : new JSONObject(); }

    /** A bare genId body; tolerates quotes around it. */
    static String raw(String body) { return body.trim().replaceAll("^\"|\"$", ""); }

    static String s(JSONObject o, String k) throws Exception {
        if (!o.has(k)) return "";
        Object v = o.get(k);
        return v == null || v == JSONObject.NULL ? "" : String.valueOf(v);
    }

    static double d(JSONObject o, String k) throws Exception { String v = s(o, k).trim(); return v.isEmpty() ? 0 : Double.parseDouble(v); }

    static double num(String v) { return v == null || v.trim().isEmpty() ? 0 : Double.parseDouble(v.trim()); }

    static double round(double v) { return Math.round(v * 100) / 100.0; }

    static String money(double v) { return String.valueOf(round(v)); }

    static String dec(String v) { try { return URLDecoder.decode(v, "UTF-8"); } catch (Exception e) { return v; } }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
