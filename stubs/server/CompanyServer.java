package server;

/*
 * A small working stand-in for the company's HTTP JSON server, for tests and local runs (the real
 * server can't be had). It loads the seed (classpath /seed.json, else the file stubs/seed.json)
 * into memory at start and computes every answer from that data and from what earlier calls stored.
 *
 * Run (port 8080 unless given, on 127.0.0.1): after a build, as README.md says, or straight from
 * the project folder:
 *   java -cp ~/.m2/repository/com/google/code/gson/gson/2.8.5/gson-2.8.5.jar stubs/server/CompanyServer.java [port]
 * In tests: CompanyServer s = new CompanyServer(0); s.start(); s.getPort(); ... s.stop();
 * Seed: dated records (orders, comments, attendance, announcements) give "days_ago" instead of a
 * date; a seeded image_url may hold a base64 picture, stored like an uploaded one.
 *
 * Wire: token in "Authorization: Bearer <token>" (every /api/ call but read/company); the model is
 * the POST body, or the query parameter "model"; the extra params are the query parameter "params".
 * Dates sent in either are Gson's default format. Answers are JSON, lists as {"items": [...]};
 * account and attendance dates are written dd/MM/yyyy, the others dd/MM/yyyy HH:mm:ss; a refusal
 * is {"message": ".."} with a 4xx status. Pictures are served at the paths image_url holds.
 */

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import static java.nio.charset.StandardCharsets.UTF_8;

public class CompanyServer {
    static final String DAY = "dd/MM/yyyy", TIME = "dd/MM/yyyy HH:mm:ss", NO_PHOTO = "images/no_photo.jpg";
    static final String[] MONTHS = {"January", "February", "March", "April", "May", "June", "July",
            "August", "September", "October", "November", "December"};
    static final int POPULAR = 6;
    // account fields a client may not set directly (computed, or handled apart)
    static final List<String> ACCOUNT_KEPT = Arrays.asList("id", "type", "employee", "emp_id", "created",
            "last_visited", "uid", "image_url");

    private final HttpServer http;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonObject db;
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private int pictures;

    /** A refusal, answered as {"message": ..} with its status. */
    static class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public CompanyServer(int port) throws IOException {
        db = new JsonParser().parse(readSeed()).getAsJsonObject();
        long now = System.currentTimeMillis();
        for (String list : new String[]{"orders", "comments", "attendance", "announcements"})
            for (JsonObject o : all(list))
                o.addProperty("created", now - o.remove("days_ago").getAsLong() * 86400000L);
        for (JsonObject o : all("orders"))
            price(o, o.getAsJsonArray("details"));
        for (String list : new String[]{"accounts", "announcements"})
            for (JsonObject o : all(list))
                if (str(o, "image_url") != null)
                    o.addProperty("image_url", storePicture(list, num(o, "id"), str(o, "image_url")));
        db.add("account_collections", new JsonArray());
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
    }

    public void start() {
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        CompanyServer server = new CompanyServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start();
        System.out.println("Company server stand-in on http://127.0.0.1:" + server.getPort() + "/");
    }

    private static String readSeed() throws IOException {
        try (InputStream in = CompanyServer.class.getResourceAsStream("/seed.json")) {
            return in != null ? new String(in.readAllBytes(), UTF_8) : Files.readString(Paths.get("stubs/seed.json"));
        }
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            if (path.startsWith("images/")) {
                out = picture(path);
                type = out[0] == (byte) 0x89 ? "image/png" : "image/jpeg";
            } else {
                out = gson.toJson(answer(ex, path)).getBytes(UTF_8);
            }
        } catch (Refusal r) {
            status = r.status;
            out = message(r.getMessage());
        } catch (JsonParseException | IllegalStateException | IllegalArgumentException | ClassCastException
                | UnsupportedOperationException e) {
            status = 400;
            out = message("Bad request: " + e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = message("Server error: " + e);
        }
        if (status == 401)
            ex.getResponseHeaders().set("WWW-Authenticate", "Bearer");
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private byte[] message(String text) {
        return gson.toJson(reply(text)).getBytes(UTF_8);
    }

    private JsonObject answer(HttpExchange ex, String path) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0)
                    query.put(URLDecoder.decode(pair.substring(0, i), UTF_8), URLDecoder.decode(pair.substring(i + 1), UTF_8));
            }
        String body = new String(ex.getRequestBody().readAllBytes(), UTF_8).trim();
        JsonObject m = object(body.isEmpty() ? query.get("model") : body), p = object(query.get("params"));

        if (path.equals("auth"))
            return signIn(m);
        if (path.equals("api/read/company"))
            return items(all("companies").stream());
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        Integer myId = auth == null ? null : tokens.get(auth.replaceFirst("^Bearer\\s+", ""));
        if (myId == null)
            throw new Refusal(401, "Sign in first");
        JsonObject me = find("employees", myId);

        switch (path) {
            case "api/read/type": return items(all("account_types").stream());
            case "api/read/states": return items(all("states").stream());
            case "api/read/contact":
                return items(all("accounts").stream()
                        .filter(a -> num(p, "tier") == null || num(p, "tier") == tier(a))
                        .map(this::accountOut));
            case "api/search/contact": {
                String q = str(p, "query") == null ? "" : str(p, "query").trim().toLowerCase(Locale.ENGLISH);
                return items(all("accounts").stream()
                        .filter(a -> str(a, "name").toLowerCase(Locale.ENGLISH).contains(q)).map(this::accountOut));
            }
            case "api/read/contact_near": return near(m, num(p, "count"));
            case "api/create/contact": return saveAccount(me, m, true);
            case "api/update/contact": return saveAccount(me, m, false);
            case "api/create/account_collection": return collection(me, m);
            case "api/read/announcements":
                return items(newestFirst(all("announcements").stream()
                        .filter(a -> !flag(p, "active") || flag(a, "active"))).map(a -> dated(a, TIME)));
            case "api/read/attendance": return attendance(me, p);
            case "api/create/attendance": return markAttendance(me, m);
            case "api/read/staff": return staff(me, p);
            case "api/read/comment":
                return items(newestFirst(mine(me, "comments")).map(this::commentOut));
            case "api/create/comment": return saveComment(me, m, true);
            case "api/update/comment": return saveComment(me, m, false);
            case "api/delete/comment":
                arr("comments").remove(own(me, get("comments", num(m, "id"), "Comment")));
                return reply("Comment deleted successfully");
            case "api/read/order": return orders(p);
            case "api/read/order_details": return orderDetails(get("orders", num(p, "order_id"), "Order"));
            case "api/read/variants": return items(all("variants").stream());
            case "api/read/product_fields": {
                JsonObject o = new JsonObject();
                o.add("categories", arr("categories"));
                o.add("variants", arr("variants"));
                return o;
            }
            case "api/delete/order":
                arr("orders").remove(own(me, get("orders", num(m, "id"), "Order")));
                return reply("Order deleted successfully");
            case "api/read/order_history": return orderHistory(str(p, "account"));
            case "api/read/order_stats_by/month": return stats(me, true);
            case "api/read/order_stats_by/year": return stats(me, false);
            case "api/read/target":
                if (num(p, "emp_id") == null)
                    throw new Refusal(400, "Employee needed");
                return target(num(p, "emp_id"));
            case "api/read/product": return products(num(p, "account_id"));
            case "api/create/order": return saveOrder(me, m, true);
            case "api/update/order": return saveOrder(me, m, false);
            default: throw new Refusal(404, "No such endpoint: /" + path);
        }
    }

    // ---- sign-in and staff ----

    private JsonObject signIn(JsonObject m) {
        String[] user = String.valueOf(str(m, "username")).split("###", 2);
        for (JsonObject e : all("employees"))
            if (user.length == 2 && user[0].trim().equals(String.valueOf(num(e, "company_id")))
                    && user[1].trim().equalsIgnoreCase(str(e, "username")) && str(e, "password").equals(str(m, "password"))) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, num(e, "id"));
                JsonObject o = new JsonObject();
                o.addProperty("access_token", token);
                o.add("employee", employeeOut(e));
                return o;
            }
        throw new Refusal(401, "Invalid username or password");
    }

    private JsonObject employeeOut(JsonObject e) {
        JsonObject o = e.deepCopy();
        o.remove("password");
        return o;
    }

    /** Seniors: up the senior_id chain; juniors: everyone below; neither flag: both. */
    private JsonObject staff(JsonObject me, JsonObject p) {
        boolean both = !flag(p, "senior") && !flag(p, "junior");
        List<JsonObject> out = new ArrayList<>();
        if (both || flag(p, "senior"))
            for (JsonObject e = find("employees", num(me, "senior_id")); e != null && !out.contains(e); e = find("employees", num(e, "senior_id")))
                out.add(e);
        if (both || flag(p, "junior")) {
            List<JsonObject> level = List.of(me);
            while (!level.isEmpty()) {
                List<JsonObject> next = new ArrayList<>();
                for (JsonObject e : all("employees"))
                    for (JsonObject s : level)
                        if (num(s, "id").equals(num(e, "senior_id")) && !out.contains(e) && e != me)
                            next.add(e);
                out.addAll(next);
                level = next;
            }
        }
        return items(out.stream().map(this::employeeOut));
    }

    // ---- accounts ----

    private int tier(JsonObject account) {
        JsonObject t = find("account_types", num(account, "type_id"));
        return t == null ? 0 : num(t, "tier");
    }

    private JsonObject accountOut(JsonObject a) {
        JsonObject o = a.deepCopy();
        JsonObject type = find("account_types", num(a, "type_id")), e = find("employees", num(a, "emp_id"));
        if (type != null)
            o.addProperty("type", str(type, "name"));
        if (e != null)
            o.addProperty("employee", str(e, "name"));
        if (str(a, "image_url") == null)
            o.addProperty("image_url", NO_PHOTO);
        long last = all("orders").stream().filter(x -> num(a, "id").equals(num(x, "account_id")))
                .mapToLong(x -> x.get("created").getAsLong()).max().orElse(-1);
        o.addProperty("last_visited", last < 0 ? -1 : ChronoUnit.DAYS.between(day(last), LocalDate.now()));
        return o;
    }

    /** Accounts nearest the sent location first, at most count of them. */
    private JsonObject near(JsonObject location, Integer count) {
        if (str(location, "latitude") == null || str(location, "longitude") == null)
            throw new Refusal(400, "Location needed");
        double lat = location.get("latitude").getAsDouble(), lng = location.get("longitude").getAsDouble();
        return items(all("accounts").stream().filter(a -> str(a, "latitude") != null && str(a, "longitude") != null)
                .sorted(Comparator.comparingDouble(a -> distance(lat, lng, a.get("latitude").getAsDouble(), a.get("longitude").getAsDouble())))
                .limit(count == null ? Long.MAX_VALUE : count).map(this::accountOut));
    }

    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    /** Creates or updates an account; fields sent as null (or not sent) stay as they were. */
    private JsonObject saveAccount(JsonObject me, JsonObject m, boolean create) {
        JsonObject old = create ? null : get("accounts", num(m, "id"), "Account");
        JsonObject a = create ? new JsonObject() : old.deepCopy();
        for (Map.Entry<String, JsonElement> f : m.entrySet())
            if (!f.getValue().isJsonNull() && !ACCOUNT_KEPT.contains(f.getKey()))
                if (f.getKey().equals("cp_dob") || f.getKey().equals("cp_anniversary"))
                    a.addProperty(f.getKey(), format(DAY, date(m, f.getKey()).getTime()));
                else
                    a.add(f.getKey(), f.getValue());
        String name = str(a, "name"), mobile = str(a, "mobile_no");
        if (name == null || name.trim().isEmpty())
            throw new Refusal(400, "Name cannot be empty");
        if (mobile == null || mobile.trim().isEmpty())
            throw new Refusal(400, "Mobile number cannot be empty");
        if (find("account_types", num(a, "type_id")) == null)
            throw new Refusal(400, "Select a valid account type");
        for (JsonObject o : all("accounts"))
            if (o != old && mobile.trim().equals(str(o, "mobile_no")))
                throw new Refusal(409, "Mobile number " + mobile.trim() + " is already taken by " + str(o, "name"));
        a.addProperty("emp_id", num(me, "id"));
        if (create) {
            a.addProperty("id", nextId("accounts"));
            a.addProperty("uid", String.format("SR%05d", num(a, "id")));
            a.addProperty("created", format(DAY, System.currentTimeMillis()));
            arr("accounts").add(a);
        } else {
            arr("accounts").set(all("accounts").indexOf(old), a);
        }
        String picture = str(m, "image_url");
        if ("".equals(picture))
            a.remove("image_url");
        else if (picture != null && !picture.startsWith("images/"))
            a.addProperty("image_url", storePicture("accounts", num(a, "id"), picture));
        JsonObject o = accountOut(a);
        o.addProperty("message", create ? "Account created successfully" : "Account updated successfully");
        return o;
    }

    private JsonObject collection(JsonObject me, JsonObject m) {
        JsonObject account = get("accounts", num(m, "account_id"), "Account");
        if (!m.has("amount") || m.get("amount").getAsDouble() <= 0)
            throw new Refusal(400, "Enter a valid amount");
        boolean cheque = "Cheque".equals(str(m, "payment_method"));
        if (!cheque && !"Cash".equals(str(m, "payment_method")))
            throw new Refusal(400, "Select a valid payment method");
        if (cheque && (str(m, "cheque_no") == null || str(m, "draw_bank") == null || !m.has("draw_date")))
            throw new Refusal(400, "Cheque number, bank and date are needed");
        JsonObject c = new JsonObject();
        c.addProperty("id", nextId("account_collections"));
        c.addProperty("account_id", num(account, "id"));
        c.addProperty("account", str(account, "name"));
        for (String k : new String[]{"payment_method", "amount", "cheque_no", "draw_bank"})
            if (m.has(k))
                c.add(k, m.get(k));
        if (cheque)
            c.addProperty("draw_date", format(DAY, date(m, "draw_date").getTime()));
        c.addProperty("emp_id", num(me, "id"));
        c.addProperty("created", format(TIME, System.currentTimeMillis()));
        arr("account_collections").add(c);
        JsonObject o = c.deepCopy();
        o.addProperty("message", "Collection saved successfully");
        return o;
    }

    // ---- attendance and comments ----

    /** The signed-in employee's records on the days start_date..end_date (this month when none). */
    private JsonObject attendance(JsonObject me, JsonObject p) {
        Date s = date(p, "start_date"), e = date(p, "end_date");
        LocalDate from = s != null ? day(s.getTime()) : LocalDate.now().withDayOfMonth(1);
        LocalDate to = e != null ? day(e.getTime()) : from.withDayOfMonth(from.lengthOfMonth());
        return items(mine(me, "attendance").filter(a -> within(a, from, to)).map(a -> dated(a, DAY)));
    }

    /** Today's record of the signed-in employee, replaced when saved again. */
    private JsonObject markAttendance(JsonObject me, JsonObject m) {
        Integer type = num(m, "type");
        if (type == null || type < 0 || type > 3)
            throw new Refusal(400, "Attendance type must be 0 to 3");
        LocalDate today = LocalDate.now();
        JsonObject a = mine(me, "attendance").filter(x -> within(x, today, today)).findFirst().orElse(null);
        if (a == null) {
            a = new JsonObject();
            a.addProperty("id", nextId("attendance"));
            a.addProperty("emp_id", num(me, "id"));
            arr("attendance").add(a);
        }
        a.addProperty("type", type);
        a.add("note", m.has("note") ? m.get("note") : null);
        a.addProperty("created", System.currentTimeMillis());
        return dated(a, DAY);
    }

    private JsonObject commentOut(JsonObject c) {
        JsonObject o = dated(c, TIME);
        JsonObject senior = find("employees", num(c, "senior_id")), junior = find("employees", num(c, "junior_id"));
        if (senior != null)
            o.addProperty("senior", str(senior, "name"));
        if (junior != null)
            o.addProperty("junior", str(junior, "name"));
        return o;
    }

    private JsonObject saveComment(JsonObject me, JsonObject m, boolean create) {
        JsonObject old = create ? null : own(me, get("comments", num(m, "id"), "Comment"));
        JsonObject c = create ? new JsonObject() : old.deepCopy();
        for (String k : new String[]{"category", "comment", "senior_id", "junior_id", "latitude", "longitude"})
            if (m.has(k) && !m.get(k).isJsonNull())
                c.add(k, m.get(k));
        if (str(c, "category") == null || str(c, "category").isEmpty())
            throw new Refusal(400, "Select a category first");
        if (create) {
            c.addProperty("id", nextId("comments"));
            c.addProperty("emp_id", num(me, "id"));
            c.addProperty("created", System.currentTimeMillis());
            arr("comments").add(c);
        } else {
            arr("comments").set(all("comments").indexOf(old), c);
        }
        JsonObject o = commentOut(c);
        o.addProperty("message", create ? "Comment created successfully" : "Comment updated successfully");
        return o;
    }

    // ---- products and orders ----

    /** Every product, with popular = ordered by this account before (no orders yet: the most ordered overall). */
    private JsonObject products(Integer accountId) {
        Map<Integer, Integer> mine = new HashMap<>(), everyone = new HashMap<>();
        for (JsonObject o : all("orders"))
            for (JsonObject d : objects(o.getAsJsonArray("details"))) {
                int qty = 0;
                for (Map.Entry<String, JsonElement> v : d.getAsJsonObject("variant_qty").entrySet())
                    qty += v.getValue().getAsInt();
                everyone.merge(num(d, "product_id"), qty, Integer::sum);
                if (num(o, "account_id").equals(accountId))
                    mine.merge(num(d, "product_id"), qty, Integer::sum);
            }
        List<Integer> popular = new ArrayList<>();
        mine.forEach((id, qty) -> {
            if (qty > 0)
                popular.add(id);
        });
        if (popular.isEmpty())
            all("products").stream().map(x -> num(x, "id"))
                    .sorted(Comparator.comparing((Integer id) -> -everyone.getOrDefault(id, 0)).thenComparing(id -> id))
                    .limit(POPULAR).forEach(popular::add);
        return items(all("products").stream().map(x -> {
            JsonObject o = x.deepCopy();
            o.addProperty("popular", popular.contains(num(x, "id")));
            return o;
        }));
    }

    /** Checks and prices the details, then sets them, value and order_id on the order. */
    private void price(JsonObject order, JsonArray sent) {
        if (sent == null || sent.size() == 0)
            throw new Refusal(400, "An order needs at least one product");
        JsonArray details = new JsonArray();
        double value = 0;
        int total = 0;
        for (JsonObject d : objects(sent)) {
            Integer id = num(d, "product_id") != null ? num(d, "product_id") : num(d.getAsJsonObject("product"), "id");
            JsonObject product = get("products", id, "Product");
            JsonObject qty = d.getAsJsonObject("variant_qty");
            if (qty == null)
                throw new Refusal(400, "No quantities for " + str(product, "name"));
            for (Map.Entry<String, JsonElement> v : qty.entrySet()) {
                JsonElement unitPrice = product.getAsJsonObject("variants").get(v.getKey());
                int n = v.getValue().getAsInt();
                if (unitPrice == null || n < 0)
                    throw new Refusal(400, "Invalid variant or quantity for " + str(product, "name"));
                value += unitPrice.getAsDouble() * n;
                total += n;
            }
            JsonObject detail = new JsonObject();
            detail.addProperty("product_id", id);
            detail.add("variant_qty", qty);
            details.add(detail);
        }
        if (total == 0)
            throw new Refusal(400, "At least one quantity must be more than zero");
        order.add("details", details);
        order.add("value", number(value));
        order.addProperty("order_id", String.format("ORD%05d", num(order, "id")));
    }

    private JsonObject saveOrder(JsonObject me, JsonObject m, boolean create) {
        JsonObject order = create ? new JsonObject() : own(me, get("orders", num(m, "id"), "Order"));
        if (create) {
            JsonObject account = get("accounts", num(m, "account_id"), "Account");
            order.addProperty("id", nextId("orders"));
            order.addProperty("account_id", num(account, "id"));
            order.addProperty("emp_id", num(me, "id"));
            order.addProperty("created", System.currentTimeMillis());
        }
        price(order, m.getAsJsonArray("details"));
        if (create)
            arr("orders").add(order);
        JsonObject o = new JsonObject();
        o.addProperty("message", create ? "Order created successfully" : "Order updated successfully");
        o.addProperty("id", num(order, "id"));
        o.addProperty("order_id", str(order, "order_id"));
        return o;
    }

    private JsonObject orderOut(JsonObject order) {
        JsonObject o = dated(order, TIME);
        o.remove("details");
        o.addProperty("account", str(get("accounts", num(order, "account_id"), "Account"), "name"));
        JsonObject e = find("employees", num(order, "emp_id"));
        if (e != null)
            o.addProperty("employee", str(e, "name"));
        return o;
    }

    /** Orders by emp_id and account_id when sent, on the days start_date..end_date when sent, newest first. */
    private JsonObject orders(JsonObject p) {
        Date s = date(p, "start_date"), e = date(p, "end_date");
        LocalDate from = s == null ? LocalDate.MIN : day(s.getTime()), to = e == null ? LocalDate.MAX : day(e.getTime());
        return items(newestFirst(all("orders").stream()
                .filter(o -> num(p, "emp_id") == null || num(p, "emp_id").equals(num(o, "emp_id")))
                .filter(o -> num(p, "account_id") == null || num(p, "account_id").equals(num(o, "account_id")))
                .filter(o -> within(o, from, to))).map(this::orderOut));
    }

    private JsonObject orderDetails(JsonObject order) {
        return items(objects(order.getAsJsonArray("details")).stream().map(d -> {
            JsonObject o = d.deepCopy();
            o.add("product", get("products", num(d, "product_id"), "Product"));
            return o;
        }));
    }

    /** The account with this mobile number and the accounts below it, by number of orders. */
    private JsonObject orderHistory(String mobile) {
        JsonObject account = all("accounts").stream().filter(a -> str(a, "mobile_no").equals(mobile)).findFirst()
                .orElseThrow(() -> new Refusal(404, "No account with mobile number " + mobile));
        Integer id = num(account, "id");
        JsonObject counts = new JsonObject();
        for (JsonObject a : all("accounts"))
            if (a == account || id.equals(num(a, "super_distributor_id")) || id.equals(num(a, "distributor_id")))
                counts.addProperty(str(a, "name"), all("orders").stream().filter(o -> num(a, "id").equals(num(o, "account_id"))).count());
        JsonObject o = new JsonObject();
        o.add("items", counts);
        return o;
    }

    /** The signed-in employee's orders of this month (or year): total and [quantity, price] per product. */
    private JsonObject stats(JsonObject me, boolean month) {
        LocalDate today = LocalDate.now();
        LocalDate from = month ? today.withDayOfMonth(1) : today.withDayOfYear(1);
        LocalDate to = month ? from.withDayOfMonth(from.lengthOfMonth()) : from.withDayOfYear(from.lengthOfYear());
        Map<String, double[]> perProduct = new LinkedHashMap<>();
        double total = 0;
        for (JsonObject o : mine(me, "orders").filter(o -> within(o, from, to)).toArray(JsonObject[]::new))
            for (JsonObject d : objects(o.getAsJsonArray("details"))) {
                JsonObject product = get("products", num(d, "product_id"), "Product");
                double[] sums = perProduct.computeIfAbsent(str(product, "name"), k -> new double[2]);
                for (Map.Entry<String, JsonElement> v : d.getAsJsonObject("variant_qty").entrySet()) {
                    double price = product.getAsJsonObject("variants").get(v.getKey()).getAsDouble() * v.getValue().getAsInt();
                    sums[0] += v.getValue().getAsInt();
                    sums[1] += price;
                    total += price;
                }
            }
        JsonObject qty = new JsonObject();
        for (Map.Entry<String, double[]> e : perProduct.entrySet()) {
            JsonArray pair = new JsonArray();
            pair.add(number(e.getValue()[0]));
            pair.add(number(e.getValue()[1]));
            qty.add(e.getKey(), pair);
        }
        JsonObject o = new JsonObject();
        o.add("total_price", number(total));
        o.add("product_qty", qty);
        return o;
    }

    /** All twelve months by English name; "" where the seed sets no target. */
    private JsonObject target(int empId) {
        JsonObject set = db.getAsJsonObject("targets").getAsJsonObject(String.valueOf(empId)), months = new JsonObject();
        for (String month : MONTHS)
            months.addProperty(month, set != null && set.has(month) ? set.get(month).getAsString() : "");
        JsonObject o = new JsonObject();
        o.add("target", months);
        return o;
    }

    // ---- pictures ----

    /** Stores a base64 picture and answers the path it is served at. */
    private String storePicture(String folder, int id, String base64) {
        byte[] bytes = Base64.getMimeDecoder().decode(base64);
        if (bytes.length == 0)
            throw new Refusal(400, "The picture is empty");
        String path = "images/" + folder + "/" + id + "_" + (++pictures) + (bytes[0] == (byte) 0x89 ? ".png" : ".jpg");
        images.put(path, bytes);
        return path;
    }

    private byte[] picture(String path) throws IOException {
        if (path.equals(NO_PHOTO) && !images.containsKey(NO_PHOTO)) {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(0xDDDDDD));
            g.fillRect(0, 0, 64, 64);
            g.setColor(new Color(0x999999));
            g.fillOval(22, 10, 20, 20);
            g.fillOval(12, 34, 40, 40);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", out);
            images.put(NO_PHOTO, out.toByteArray());
        }
        if (!images.containsKey(path))
            throw new Refusal(404, "No picture at " + path);
        return images.get(path);
    }

    // ---- helpers ----

    private JsonArray arr(String name) {
        return db.getAsJsonArray(name);
    }

    private static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array)
            list.add(e.getAsJsonObject());
        return list;
    }

    private List<JsonObject> all(String name) {
        return objects(arr(name));
    }

    private Stream<JsonObject> mine(JsonObject me, String list) {
        return all(list).stream().filter(o -> num(me, "id").equals(num(o, "emp_id")));
    }

    private static JsonObject own(JsonObject me, JsonObject record) {
        if (!num(me, "id").equals(num(record, "emp_id")))
            throw new Refusal(403, "Only its own employee may change this");
        return record;
    }

    private JsonObject find(String list, Integer id) {
        for (JsonObject o : all(list))
            if (id != null && id.equals(num(o, "id")))
                return o;
        return null;
    }

    private JsonObject get(String list, Integer id, String what) {
        JsonObject o = find(list, id);
        if (o == null)
            throw new Refusal(404, what + " " + id + " not found");
        return o;
    }

    private int nextId(String list) {
        return all(list).stream().mapToInt(o -> num(o, "id")).max().orElse(0) + 1;
    }

    private static JsonObject items(Stream<JsonObject> stream) {
        JsonArray array = new JsonArray();
        stream.forEach(array::add);
        JsonObject o = new JsonObject();
        o.add("items", array);
        return o;
    }

    private static JsonObject reply(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("message", text);
        return o;
    }

    private static Stream<JsonObject> newestFirst(Stream<JsonObject> stream) {
        return stream.sorted(Comparator.comparingLong((JsonObject o) -> -o.get("created").getAsLong()));
    }

    /** A copy with "created" (millis) written in the given format. */
    private static JsonObject dated(JsonObject record, String pattern) {
        JsonObject o = record.deepCopy();
        o.addProperty("created", format(pattern, record.get("created").getAsLong()));
        return o;
    }

    private static boolean within(JsonObject record, LocalDate from, LocalDate to) {
        LocalDate d = day(record.get("created").getAsLong());
        return !d.isBefore(from) && !d.isAfter(to);
    }

    private static LocalDate day(long millis) {
        return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(millis));
    }

    /**
     * A date as plain Gson writes it on the client: US "MMM d, yyyy h:mm:ss a", with or without the
     * comma after the year and with the no-break spaces newer Android and Java put before AM/PM.
     */
    private static Date date(JsonObject o, String key) {
        if (!o.has(key) || o.get(key).isJsonNull())
            return null;
        String text = o.get(key).getAsString().replaceAll("[\u00a0\u202f]", " ").replaceFirst("(\\d{4}),", "$1");
        try {
            return new SimpleDateFormat("MMM d, yyyy h:mm:ss a", Locale.US).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Unreadable date " + text);
        }
    }

    private static JsonPrimitive number(double d) {
        return d == Math.rint(d) ? new JsonPrimitive((long) d) : new JsonPrimitive(Math.round(d * 100) / 100.0);
    }

    private static JsonObject object(String json) {
        JsonElement e = json == null || json.trim().isEmpty() ? null : new JsonParser().parse(json);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static Integer num(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsInt();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean flag(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }
}
