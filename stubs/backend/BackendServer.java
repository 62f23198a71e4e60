/*
 * Stand-in for the app's own backend (AppConfig.baseUrl) and for the store's web cart
 * (AppConfig.storeUrl), which can't be had here. It serves the endpoints the app calls over HTTPS
 * on 127.0.0.1, with the localhost keystore kept beside this file (password "changeit"), and reads
 * its stores from stores.json, keyed by app id. Registrations, tags, carts and orders live in
 * memory for as long as the server runs. "{host}" in the data stands for this server's host:port,
 * so store URLs and the Shopify shop domain point back here; POST /api/graphql goes to ShopifyShop.
 * Run from the repository root: java -cp "target/classes:$(cat target/aar/compile.txt)" backend.BackendServer
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {
    static final String DIR = "stubs/backend/";
    static final char[] PASSWORD = "changeit".toCharArray();
    /** Stock that stands for an untracked item. */
    static final int UNTRACKED = 100;
    static final Pattern WEB = Pattern.compile("(/store/([^/]+))?(/cart/add\\.js|/cart/clear\\.js|/cart\\.js|/cart/(?:\\w+:\\d+,?)+|/account/login|/checkout|/checkouts/\\w+)");
    static final Pattern PAGE = Pattern.compile("/store/([^/]+)/pages/([\\w-]+)");

    private final HttpsServer server;
    private final List<HttpsServer> alsoOn = new ArrayList<>();
    private final JSONObject stores;
    private final Map<String, JSONObject> sessions = new HashMap<>();

    /** A failed request: answered with this HTTP status and {"status":"failure","message":…}. */
    static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private BackendServer(int port) throws Exception {
        stores = new JSONObject(new String(Files.readAllBytes(Paths.get(DIR + "stores.json")), StandardCharsets.UTF_8));
        for (Iterator<String> it = stores.keys(); it.hasNext(); ) {
            String appId = it.next();
            stores.getJSONObject(appId).getJSONObject("config").put("appid", appId)
                    .put("storeUrl", "https://{host}/store/" + appId);
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(DIR + "localhost.p12")) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1 at the given port (0 picks a free one). */
    public static BackendServer start(int port) throws Exception {
        BackendServer backend = new BackendServer(port);
        backend.server.start();
        return backend;
    }

    public static void main(String[] args) throws Exception {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        System.out.println("Backend stand-in at " + backend.url() + ", stores: " + backend.stores.names());
    }

    public void stop() {
        server.stop(0);
        for (HttpsServer other : alsoOn) other.stop(0);
    }

    /** Answers on another port of 127.0.0.1 too, with the same stores and sessions (a run's rates.storepickup.io on 443). */
    public void listen(int port) throws IOException {
        HttpsServer other = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        other.setHttpsConfigurator(server.getHttpsConfigurator());
        other.createContext("/", this::handle);
        other.start();
        alsoOn.add(other);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String host() {
        return "127.0.0.1:" + port();
    }

    /** The base URL for AppConfig.baseUrl. */
    public String url() {
        return "https://" + host();
    }

    // ---- what the Shopify shop side shares with this server ----

    /** The store whose apidata carries this Storefront access token, or null. */
    public JSONObject storeForToken(String token) {
        for (Iterator<String> it = stores.keys(); it.hasNext(); ) {
            JSONObject store = stores.optJSONObject(it.next());
            JSONObject apidata = store.optJSONObject("config").optJSONObject("apidata");
            if (token != null && apidata != null && token.equals(apidata.optString("shopify_storefront_accesstoken")))
                return store;
        }
        return null;
    }

    public static JSONArray customers(JSONObject store) {
        return list(store, "customers");
    }

    public static JSONArray products(JSONObject store) {
        return list(store, "products");
    }

    public static JSONArray orders(JSONObject store) {
        return list(store, "orders");
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json";
        String out;
        try {
            String path = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject p = params(ex.getRequestURI().getRawQuery());
            if (path.startsWith("/img/")) {
                // The stores' images: one plain placeholder picture for each.
                byte[] png = Files.readAllBytes(Paths.get(DIR + "img.png"));
                ex.getResponseHeaders().set("Content-Type", "image/png");
                ex.sendResponseHeaders(200, png.length);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(png);
                }
                return;
            }
            if (path.equals("/api/graphql")) {
                out = new ShopifyShop(this).handle(ex.getRequestHeaders().getFirst("X-Shopify-Storefront-Access-Token"), body);
            } else {
                JSONObject in = body.trim().startsWith("{") ? new JSONObject(body) : params(body);
                for (Iterator<String> it = in.keys(); it.hasNext(); ) {
                    String key = it.next();
                    p.put(key, in.get(key));
                }
                Matcher web = WEB.matcher(path), page = PAGE.matcher(path);
                if (web.matches()) {
                    JSONObject session = session(ex, web.group(2) != null ? web.group(2) : storeOwning(web.group(3)));
                    if (web.group(3).startsWith("/checkouts/")) {
                        type = "text/html";
                        out = new ShopifyShop(this).checkoutPage(stores.getJSONObject(session.getString("appid")), web.group(3).substring(11));
                    } else if (web.group(3).equals("/checkout")) {
                        type = "text/html";
                        out = checkoutPage(session);
                    } else {
                        out = webCart(session, web.group(3), p).toString();
                        if (web.group(3).contains(":")) {
                            // A Shopify cart permalink also redirects to checkout. Here the
                            // redirect goes to this server's own /checkout page, which only lists
                            // the items, the total, the customer, the note and the attributes, and
                            // takes no address or payment.
                            ex.getResponseHeaders().set("Location", url() + "/store/" + session.getString("appid") + "/checkout");
                            status = 302;
                        }
                    }
                } else if (page.matches()) {
                    out = webPage(page.group(1), page.group(2));
                    type = "text/html";
                } else {
                    out = route(path, p).toString();
                }
            }
        } catch (Fail f) {
            status = f.status;
            out = failure(f.getMessage()).toString();
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = failure(String.valueOf(e)).toString();
        }
        byte[] bytes = out.replace("{host}", host()).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, status == 302 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            if (status != 302) os.write(bytes);
        }
    }

    private JSONObject route(String path, JSONObject p) throws JSONException {
        if (path.equals("/appinfo")) return appInfo(p);
        if (path.equals("/v1/checkouts")) return pickupCheckout(p);
        JSONObject store = stores.optJSONObject(p.optString("appid"));
        if (store == null) throw new Fail(404, "Unknown app id");
        switch (path) {
            case "/v0.7/storedata": return store.getJSONObject("config");
            case "/v1/login": return login(store, p);
            case "/v1/register": return register(store, p);
            case "/update_tags": return updateTags(store, p);
            case "/add_tags_to_order": return addTagsToOrder(store, p);
            case "/v3/get_orders": return orderList(store, p.optString("customer_id"));
            case "/v1/getOrdersById": return new JSONObject().put("order", order(store, p.optString("order_id")));
            case "/getNotifications": return new JSONObject().put("data", list(store, "notices"));
            case "/deliveryslots": return deliverySlots(store, p);
            case "/deliveryareas": return deliveryAreas(store);
            case "/delivery_options": return deliveryOptions(store, p);
            case "/v0.6/pincodecheck": return pincodeCheck(store, p);
            case "/v2/product": return product(store, p);
            case "/v3/products": return productPage(store, p);
            case "/v1/reviews": return reviews(store, p.optString("productid"));
            case "/v1/fetchProducts/withID": return productsById(store, p.optString("ids"));
            case "/v1/get_store_credits":
                return new JSONObject().put("current_points", String.valueOf(customer(store, p.optString("customer_id")).optDouble("credits", 0)));
            case "/fetch_shopify_article": return articles(store, p);
            case "/get_recurring_order_info": return recurringInfo(store, p);
            default: throw new Fail(404, "No such endpoint " + path);
        }
    }

    // ---- stores and apps ----

    private JSONObject appInfo(JSONObject p) throws JSONException {
        JSONArray apps = new JSONArray();
        String query = p.optString("q").toLowerCase(Locale.ROOT);
        for (Iterator<String> it = stores.keys(); it.hasNext(); ) {
            String appId = it.next();
            JSONObject config = stores.getJSONObject(appId).getJSONObject("config");
            JSONObject app = new JSONObject(stores.getJSONObject(appId).getJSONObject("info").toString())
                    .put("appid", appId).put("name", config.getString("name")).put("platform", config.getString("platform"));
            String text = (appId + " " + app.optString("code") + " " + app.optString("name") + " " + app.optString("website")).toLowerCase(Locale.ROOT);
            if (p.has("appid") ? appId.equals(p.optString("appid")) : query.length() > 0 && text.contains(query))
                apps.put(app);
        }
        if (p.has("appid") && apps.length() == 0) return failure("Unknown app id").put("apps", apps);
        return new JSONObject().put("status", "success").put("apps", apps);
    }

    // ---- customers ----

    private JSONObject login(JSONObject store, JSONObject p) throws JSONException {
        JSONObject customer = customerByEmail(store, p.optString("email"));
        if (customer == null || !customer.optString("password").equals(p.optString("password")))
            throw new Fail(401, "Invalid email or password");
        return new JSONObject().put("status", "success").put("customer", publicCustomer(customer));
    }

    private JSONObject register(JSONObject store, JSONObject p) throws JSONException {
        String email = p.optString("email").trim();
        if (!email.contains("@") || p.optString("password").length() < 5)
            throw new Fail(422, "A valid email and a password of at least 5 characters are needed");
        if (customerByEmail(store, email) != null) throw new Fail(409, "Email has already been taken");
        JSONArray customers = customers(store);
        long id = 1000;
        for (int i = 0; i < customers.length(); i++)
            id = Math.max(id, Long.parseLong(customers.getJSONObject(i).getString("id")));
        JSONObject customer = new JSONObject().put("id", String.valueOf(id + 1)).put("email", email)
                .put("password", p.optString("password")).put("first_name", p.optString("first_name"))
                .put("last_name", p.optString("last_name")).put("phone", p.optString("phone"))
                .put("tags", new JSONArray()).put("credits", 0).put("addresses", new JSONArray());
        customers.put(customer);
        return new JSONObject().put("status", "success").put("customer_id", customer.getString("id"))
                .put("customer", publicCustomer(customer));
    }

    private JSONObject updateTags(JSONObject store, JSONObject p) throws JSONException {
        JSONObject customer = customer(store, p.optString("customer_id"));
        if (p.has("email") && !customer.getString("email").equalsIgnoreCase(p.optString("email")))
            throw new Fail(404, "The email doesn't belong to this customer");
        return new JSONObject().put("status", "success").put("customer_id", customer.getString("id"))
                .put("tags", addTags(customer, list(store, "customer_tags")));
    }

    private JSONObject customer(JSONObject store, String id) {
        JSONObject found = find(customers(store), "id", id);
        if (found == null) throw new Fail(404, "Unknown customer");
        return found;
    }

    private JSONObject customerByEmail(JSONObject store, String email) {
        JSONArray customers = customers(store);
        for (int i = 0; i < customers.length(); i++)
            if (customers.optJSONObject(i).optString("email").equalsIgnoreCase(email.trim()))
                return customers.optJSONObject(i);
        return null;
    }

    /** The customer as the app gets it: no password, and its default address picked out. */
    private static JSONObject publicCustomer(JSONObject customer) throws JSONException {
        JSONObject out = new JSONObject(customer.toString());
        out.remove("password");
        JSONArray addresses = out.optJSONArray("addresses");
        for (int i = 0; addresses != null && i < addresses.length(); i++)
            if (addresses.getJSONObject(i).optBoolean("default")) out.put("default_address", addresses.get(i));
        return out;
    }

    private static JSONArray addTags(JSONObject holder, JSONArray tags) throws JSONException {
        JSONArray have = holder.optJSONArray("tags");
        if (have == null) holder.put("tags", have = new JSONArray());
        for (int i = 0; i < tags.length(); i++)
            if (!contains(have, tags.getString(i))) have.put(tags.getString(i));
        return have;
    }

    // ---- orders ----

    private JSONObject orderList(JSONObject store, String customerId) throws JSONException {
        List<JSONObject> orders = new ArrayList<>();
        for (int i = 0; i < orders(store).length(); i++)
            if (orders(store).getJSONObject(i).optString("customer_id").equals(customerId))
                orders.add(orders(store).getJSONObject(i));
        orders.sort(Comparator.comparing((JSONObject o) -> o.optString("created_at")).reversed());
        JSONArray out = new JSONArray();
        for (JSONObject order : orders)
            out.put(new JSONObject().put("order_id", order.getString("order_id")).put("order_name", order.getString("order_name"))
                    .put("total_price", total(order)).put("created_at", order.getString("created_at"))
                    .put("financial_status", order.getString("financial_status"))
                    .put("order_status_url", statusUrl(store, order)));
        return new JSONObject().put("orders", out);
    }

    private JSONObject order(JSONObject store, String orderId) throws JSONException {
        JSONObject order = find(orders(store), "order_id", orderId);
        if (order == null) throw new Fail(404, "Unknown order");
        return new JSONObject(order.toString()).put("total_price", total(order)).put("order_status_url", statusUrl(store, order));
    }

    private JSONObject addTagsToOrder(JSONObject store, JSONObject p) throws JSONException {
        JSONObject order = find(orders(store), "order_id", p.optString("order_id"));
        if (order == null) throw new Fail(404, "Unknown order");
        return new JSONObject().put("status", "success").put("order_id", order.getString("order_id"))
                .put("tags", addTags(order, list(store, "order_tags")));
    }

    private static String total(JSONObject order) throws JSONException {
        double total = 0;
        JSONArray items = order.getJSONArray("line_items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            total += num(item.optString("price")) * item.optInt("quantity") - num(item.optString("total_discount"));
        }
        return money(total);
    }

    private static String statusUrl(JSONObject store, JSONObject order) throws JSONException {
        return store.getJSONObject("config").getString("storeUrl") + "/account/orders/" + order.getString("order_id");
    }

    // ---- delivery ----

    private JSONObject deliverySlots(JSONObject store, JSONObject p) throws JSONException {
        JSONObject delivery = store.optJSONObject("delivery");
        JSONArray slots = new JSONArray();
        if (delivery == null) return new JSONObject().put("slots", slots);
        ZoneId zone = ZoneId.of(p.optString("tz", "UTC").isEmpty() ? "UTC" : p.optString("tz"));
        LocalDate day = Instant.ofEpochSecond(Long.parseLong(p.optString("day"))).atZone(zone).toLocalDate();
        LocalDate first = LocalDate.now(zone).plusDays(delivery.optInt("lead_days"));
        if (!day.isBefore(first) && !contains(delivery.optJSONArray("blackouts"), day.toString()))
            slots = delivery.getJSONObject("slots").optJSONArray(dayName(day.getDayOfWeek()));
        return new JSONObject().put("slots", slots == null ? new JSONArray() : slots);
    }

    private JSONObject deliveryAreas(JSONObject store) throws JSONException {
        JSONObject delivery = store.optJSONObject("delivery");
        if (delivery == null) throw new Fail(404, "No delivery areas for this store");
        return new JSONObject().put("areas", delivery.getJSONArray("areas"))
                .put("config", new JSONObject().put("mandatory", delivery.optBoolean("area_mandatory")));
    }

    /** Store pickup locations and calendar, or the local delivery zone that serves a pincode. */
    private JSONObject deliveryOptions(JSONObject store, JSONObject p) throws JSONException {
        JSONObject delivery = store.optJSONObject("delivery");
        String method = p.optString("method_name");
        if (delivery == null || !delivery.has(method)) return failure("This store offers no " + method.replace('_', ' '));
        JSONObject calendar = new JSONObject();
        if (method.equals("store_pickup")) {
            JSONObject pickup = delivery.getJSONObject("store_pickup");
            JSONArray days = new JSONArray();
            JSONArray disabled = new JSONArray();
            for (Iterator<String> it = pickup.getJSONObject("days").keys(); it.hasNext(); ) {
                String day = it.next();
                days.put(new JSONObject().put("day", day).put("timeInterval", pickup.getJSONObject("days").get(day)));
            }
            for (int i = 0; i < pickup.getJSONArray("blackouts").length(); i++) {
                LocalDate date = LocalDate.parse(pickup.getJSONArray("blackouts").getString(i));
                disabled.put(new JSONArray().put(date.getYear()).put(date.getMonthValue() - 1).put(date.getDayOfMonth()));
            }
            calendar.put("daysOfWeek", days).put("disabled", disabled);
            if (pickup.has("lead_days")) calendar.put("minDate", LocalDate.now().plusDays(pickup.getInt("lead_days")).toString());
            return new JSONObject().put("status", "success").put("store_id", pickup.getString("store_id"))
                    .put("calendar", calendar).put("locations", pickup.getJSONArray("locations"));
        }
        JSONObject zone = zoneFor(delivery, p.optString("pincode"));
        if (zone == null) return failure("We don't deliver to " + p.optString("pincode") + " yet");
        LocalDate minDate = LocalDate.now().plusDays(zone.optInt("lead_days"));
        JSONObject days = new JSONObject();
        for (Iterator<String> it = zone.getJSONObject("days").keys(); it.hasNext(); ) {
            String day = it.next();
            days.put(day, new JSONObject().put("slots", new JSONObject().put("slots", zone.getJSONObject("days").get(day))));
        }
        JSONArray minDateSlots = new JSONArray();
        JSONArray first = zone.getJSONObject("days").optJSONArray(dayName(minDate.getDayOfWeek()));
        for (int i = 0; first != null && i < first.length(); i++)
            minDateSlots.put(new JSONObject().put("day_of_week", dayName(minDate.getDayOfWeek()))
                    .put("available_from", first.getJSONObject(i).getString("from"))
                    .put("available_until", first.getJSONObject(i).getString("until")));
        JSONObject location = new JSONObject().put("id", zone.getString("id"))
                .put("delivery", days.put("blackouts", zone.getJSONArray("blackouts")));
        calendar.put("minDate", minDate.toString()).put("minDateSlots", minDateSlots);
        return new JSONObject().put("status", "success").put("locations", location).put("calendar", calendar);
    }

    private JSONObject pincodeCheck(JSONObject store, JSONObject p) throws JSONException {
        JSONObject card = card(store, productById(store, p.optString("productid")));
        String pincode = p.optString("pincode");
        boolean served = store.has("delivery") && zoneFor(store.getJSONObject("delivery"), pincode) != null;
        boolean inStock = card.getInt("quantity") > 0;
        String message = !served ? "Delivery is not available to " + pincode
                : inStock ? "Delivery available to " + pincode : "Out of stock";
        return new JSONObject().put("data", new JSONArray().put(new JSONObject().put("available", served && inStock).put("message", message)));
    }

    private static JSONObject zoneFor(JSONObject delivery, String pincode) {
        JSONArray zones = delivery.optJSONArray("local_delivery");
        for (int i = 0; zones != null && i < zones.length(); i++)
            if (contains(zones.optJSONObject(i).optJSONArray("pincodes"), pincode.trim())) return zones.optJSONObject(i);
        return null;
    }

    // ---- catalogue ----

    private JSONObject product(JSONObject store, JSONObject p) throws JSONException {
        JSONObject product = null;
        if (p.has("handle")) {
            for (int i = 0; i < products(store).length(); i++)
                if (card(store, products(store).getJSONObject(i)).getString("handle").equals(p.optString("handle")))
                    product = products(store).getJSONObject(i);
            if (product == null) throw new Fail(404, "Unknown product");
        } else {
            product = productById(store, p.optString("productid"));
        }
        return withFileBase(store, new JSONObject().put("product", product));
    }

    /**
     * One page of a collection (by handle or id), a vendor or a search, filtered by
     * "alias:value" clauses (values of one alias are alternatives, aliases must all match),
     * sorted by price, title or date, with the filter values counted over what was selected.
     */
    private JSONObject productPage(JSONObject store, JSONObject p) throws JSONException {
        String collection = p.optString("collectionid");
        if (p.has("handle")) {
            JSONObject category = find(store.getJSONObject("config").getJSONObject("categories").getJSONArray("results"), "alias", p.optString("handle"));
            if (category == null) throw new Fail(404, "Unknown collection");
            collection = category.getString("categoryId");
        }
        String[] words = p.optString("q").toLowerCase(Locale.ROOT).trim().split("\\s+");
        List<JSONObject[]> selected = new ArrayList<>();
        for (int i = 0; i < products(store).length(); i++) {
            JSONObject product = products(store).getJSONObject(i);
            JSONObject card = card(store, product);
            String text = (card.getString("productName") + " " + card.getString("vendor") + " " + card.getString("productType")
                    + " " + product.optString("tags")).toLowerCase(Locale.ROOT);
            boolean match = (collection.isEmpty() || contains(product.optJSONArray("collections"), collection))
                    && (!p.has("vendor") || card.getString("vendor").equalsIgnoreCase(p.optString("vendor")));
            for (String word : words) match &= text.contains(word);
            if (match) selected.add(new JSONObject[]{product, card});
        }
        JSONArray filters = new JSONArray();
        for (String alias : new String[]{"vendor", "productType"}) {
            Map<String, Integer> counts = new java.util.TreeMap<>();
            for (JSONObject[] item : selected)
                if (!item[1].getString(alias).isEmpty()) counts.merge(item[1].getString(alias), 1, Integer::sum);
            JSONArray values = new JSONArray();
            for (Map.Entry<String, Integer> count : counts.entrySet())
                values.put(new JSONObject().put("name", count.getKey()).put("alias", count.getKey()).put("count", count.getValue()));
            if (values.length() > 0)
                filters.put(new JSONObject().put("title", alias.equals("vendor") ? "Vendor" : "Product type").put("alias", alias).put("values", values));
        }
        String filter = p.optString("filter");
        if (!filter.isEmpty()) {
            Map<String, List<String>> wanted = new HashMap<>();
            for (String clause : filter.split(",")) {
                String[] parts = clause.split(":", 2);
                if (parts.length == 2) wanted.computeIfAbsent(parts[0].trim(), k -> new ArrayList<>()).add(parts[1].trim());
            }
            selected.removeIf(item -> {
                for (Map.Entry<String, List<String>> clause : wanted.entrySet())
                    if (!clause.getValue().contains(item[1].optString(clause.getKey()))) return true;
                return false;
            });
        }
        Comparator<JSONObject[]> order = null;
        String sort = p.optString("sort");
        if (sort.startsWith("price")) order = Comparator.comparingDouble(item -> item[1].optDouble("sellingPrice"));
        if (sort.startsWith("title")) order = Comparator.comparing(item -> item[1].optString("productName").toLowerCase(Locale.ROOT));
        if (sort.startsWith("created")) order = Comparator.comparing(item -> item[0].optString("created_at"));
        if (order != null) selected.sort(sort.endsWith("descending") ? order.reversed() : order);
        int size = store.optInt("page_size", 20);
        String cursor = p.optString("cursor");
        int page = p.optString("page").matches("\\d+") ? Math.max(1, Integer.parseInt(p.optString("page"))) : 1;
        int from = Math.min(selected.size(), cursor.matches("\\d+") ? Integer.parseInt(cursor) : (page - 1) * size);
        int to = Math.min(selected.size(), from + size);
        JSONArray items = new JSONArray();
        for (JSONObject[] item : selected.subList(from, to)) items.put(item[0]);
        return withFileBase(store, new JSONObject().put("products", items).put("page", page).put("total", selected.size())
                .put("next_cursor", to < selected.size() ? String.valueOf(to) : "")
                .put("hasFilter", !filter.isEmpty()).put("filters", filters));
    }

    private JSONObject reviews(JSONObject store, String productId) throws JSONException {
        JSONObject all = store.optJSONObject("reviews");
        JSONArray reviews = all == null || !all.has(productId) ? new JSONArray() : all.getJSONArray(productId);
        double sum = 0;
        for (int i = 0; i < reviews.length(); i++) sum += reviews.getJSONObject(i).getDouble("rating");
        String rating = String.format(Locale.ROOT, "%.1f", reviews.length() == 0 ? 0 : sum / reviews.length());
        return new JSONObject().put("rating", rating).put("reviews", reviews);
    }

    /** The products with these ids, in the app's generic shape and in the platform's own. */
    private JSONObject productsById(JSONObject store, String ids) throws JSONException {
        JSONArray generic = new JSONArray();
        JSONArray own = new JSONArray();
        for (String id : ids.split(",")) {
            for (int i = 0; i < products(store).length(); i++) {
                JSONObject card = card(store, products(store).getJSONObject(i));
                if (card.getString("productId").equals(id.trim())) {
                    generic.put(card);
                    own.put(products(store).getJSONObject(i));
                }
            }
        }
        JSONObject out = new JSONObject().put("products", generic);
        String platform = store.getJSONObject("config").getString("platform");
        if (platform.equals("Shopify")) out.put("shopify_products", own);
        if (platform.equals("KartRocket")) out.put("kr_products", own);
        return out;
    }

    private JSONObject productById(JSONObject store, String id) throws JSONException {
        for (int i = 0; i < products(store).length(); i++)
            if (card(store, products(store).getJSONObject(i)).getString("productId").equals(id))
                return products(store).getJSONObject(i);
        throw new Fail(404, "Unknown product");
    }

    private static JSONObject withFileBase(JSONObject store, JSONObject response) throws JSONException {
        return store.has("fileBaseUrl") ? response.put("fileBaseUrl", store.getString("fileBaseUrl")) : response;
    }

    /**
     * What every platform's product shape tells, read under each platform's key names (Shopify,
     * WooCommerce, KartRocket/Opencart, StoreHippo), in the app's generic product shape.
     */
    static JSONObject card(JSONObject store, JSONObject p) throws JSONException {
        JSONArray variants = p.optJSONArray("variants");
        JSONObject first = variants != null && variants.length() > 0 ? variants.getJSONObject(0) : p;
        String special = p.optString("special", "false");
        boolean offer = p.has("special") && !special.equals("false");
        double selling = num(offer ? special : first.optString("price"));
        double retail = Math.max(selling, num(offer ? p.optString("price") : pick(first, "compare_at_price", "regular_price", "compare_price")));
        int quantity = 0;
        if (variants != null) {
            for (int i = 0; i < variants.length(); i++) {
                quantity += stock(variants.getJSONObject(i));
            }
        } else if (p.has("in_stock")) {
            quantity = p.optBoolean("in_stock") ? p.optInt("stock_quantity", UNTRACKED) : 0;
        } else {
            quantity = p.optString("inventory_management").equals("none") ? UNTRACKED : p.optInt("quantity", p.optInt("inventory_quantity"));
        }
        JSONArray images = p.optJSONArray("images");
        Object firstImage = images != null && images.length() > 0 ? images.get(0) : "";
        String image = p.optJSONObject("image") != null ? p.getJSONObject("image").optString("src")
                : p.has("image") ? p.optString("image")
                : firstImage instanceof JSONObject ? store.optString("fileBaseUrl") + pick((JSONObject) firstImage, "src", "image")
                : p.has("featured_src") ? p.optString("featured_src") : firstImage.toString();
        JSONArray categories = p.optJSONArray("categories");
        String handle = pick(p, "handle", "alias", "id", "_id");
        String url = p.has("variants") ? store.getJSONObject("config").getString("storeUrl") + "/products/" + handle : pick(p, "permalink", "href");
        JSONArray options = p.optJSONArray("options");
        return new JSONObject().put("productId", pick(p, "id", "_id", "product_id")).put("productName", pick(p, "title", "name"))
                .put("imageUrl", image).put("sellingPrice", selling).put("retailPrice", retail)
                .put("vendor", pick(p, "vendor", "manufacturer", "seller"))
                .put("productType", categories != null && categories.length() > 0 ? categories.getString(0) : p.optString("product_type"))
                .put("quantity", quantity).put("url", url).put("handle", handle)
                .put("hasOptions", variants != null ? variants.length() > 1 : options != null && options.length() > 0);
    }

    private static int stock(JSONObject variant) {
        boolean tracked = variant.optString("inventory_management").equals("shopify") && !variant.optString("inventory_policy").equals("continue");
        return tracked ? variant.optInt("inventory_quantity") : UNTRACKED;
    }

    // ---- content ----

    private JSONObject articles(JSONObject store, JSONObject p) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray all = list(store, "articles");
        for (int i = 0; i < all.length(); i++) {
            JSONObject article = all.getJSONObject(i);
            if (p.has("handle") ? article.getString("handle").equals(p.optString("handle"))
                    : p.has("blog_handle") ? article.getString("blog_handle").equals(p.optString("blog_handle"))
                    : article.getString("blog_id").equals(p.optString("blogId")))
                out.put(article);
        }
        return new JSONObject().put("articles", out);
    }

    private JSONObject recurringInfo(JSONObject store, JSONObject p) throws JSONException {
        JSONArray plans = list(store, "subscriptions");
        for (int i = 0; i < plans.length(); i++) {
            JSONObject plan = plans.getJSONObject(i);
            JSONArray variants = plan.optJSONArray("variant_ids");
            if (!contains(plan.getJSONArray("product_ids"), p.optString("product_id"))
                    || variants != null && !contains(variants, p.optString("variant_id")))
                continue;
            JSONObject data = new JSONObject().put("limited_subscription", new JSONObject().put("lengths", plan.getJSONArray("lengths")))
                    .put("frequency_type", plan.getJSONArray("frequency_types"))
                    .put("discount_percentage", plan.getDouble("discount_percentage"))
                    .put("subscription_only", plan.getBoolean("subscription_only"))
                    .put("csrf_token", UUID.randomUUID().toString())
                    .put("shop_url", store.getJSONObject("config").getJSONObject("apidata").getString("shopifyDomain"))
                    .put("frequency_num", plan.getString("frequency_num")).put("group_id", plan.getString("group_id"))
                    .put("recurring_mode", new JSONObject().put("single_product", plan.getBoolean("single_product")));
            return new JSONObject().put("status", "success").put("data", data);
        }
        return failure("No subscription plan for this product");
    }

    /** A page of the store's web shop, /store/<appid>/pages/<handle>: the HTML the store keeps under that handle in "web_pages". */
    private String webPage(String appId, String handle) throws JSONException {
        JSONObject pages = stores.has(appId) ? stores.getJSONObject(appId).optJSONObject("web_pages") : null;
        if (pages == null || !pages.has(handle)) throw new Fail(404, "No such page " + handle);
        return pages.getString(handle);
    }

    // ---- the store's web cart, kept per cookie session ----

    /**
     * The store pickup app's checkout update (https://rates.storepickup.io/v1/checkouts, which the
     * tests and runs point at this machine): keeps its note attributes on the web cart of that token.
     */
    private JSONObject pickupCheckout(JSONObject p) throws JSONException {
        for (JSONObject session : sessions.values()) {
            if (session.getString("token").equals(p.optString("cart_token"))) {
                session.put("attributes", p.getJSONArray("note_attributes"));
                return new JSONObject().put("status", "success").put("cart_token", session.getString("token"));
            }
        }
        throw new Fail(404, "Unknown cart");
    }

    private JSONObject session(HttpExchange ex, String appId) throws JSONException {
        String cookie = String.valueOf(ex.getRequestHeaders().getFirst("Cookie"));
        Matcher m = Pattern.compile("session=([\\w-]+)").matcher(cookie);
        JSONObject session = m.find() ? sessions.get(m.group(1)) : null;
        if (session == null) {
            String id = UUID.randomUUID().toString();
            session = new JSONObject().put("token", UUID.randomUUID().toString().replace("-", ""))
                    .put("items", new JSONArray()).put("note", "");
            sessions.put(id, session);
            ex.getResponseHeaders().add("Set-Cookie", "session=" + id + "; Path=/");
        }
        if (appId != null) session.put("appid", appId);
        if (!stores.has(session.optString("appid"))) throw new Fail(404, "Unknown store");
        return session;
    }

    private JSONObject webCart(JSONObject session, String path, JSONObject p) throws JSONException {
        JSONObject store = stores.getJSONObject(session.getString("appid"));
        // On Shopify, posting to /account/login is answered with a redirect. Here a JSON status
        // comes back instead: 200 on success, 401 otherwise.
        if (path.equals("/account/login")) {
            JSONObject customer = customerByEmail(store, p.optString("customer[email]"));
            if (customer == null || !customer.optString("password").equals(p.optString("customer[password]")))
                throw new Fail(401, "Incorrect email or password");
            session.put("customer", customer.getString("email"));
            return new JSONObject().put("status", "success").put("customer", customer.getString("email"));
        }
        if (path.equals("/cart/clear.js")) session.put("items", new JSONArray());
        if (path.equals("/cart/add.js")) {
            JSONObject properties = new JSONObject();
            for (Iterator<String> it = p.keys(); it.hasNext(); ) {
                String key = it.next();
                if (key.startsWith("properties[")) properties.put(key.substring(11, key.length() - 1), p.get(key));
            }
            return addItem(store, session, p.optString("id"), Integer.parseInt(p.optString("quantity", "1")), properties);
        }
        if (!path.equals("/cart.js") && !path.equals("/cart/clear.js")) {
            // The cart permalink /cart/<variant>:<quantity>,… replaces the cart, then goes to checkout.
            session.put("items", new JSONArray()).put("note", p.optString("note"));
            for (String pair : path.substring(6).split(",")) {
                String[] parts = pair.split(":");
                if (parts.length == 2) addItem(store, session, parts[0], Integer.parseInt(parts[1]), new JSONObject());
            }
        }
        return cart(session);
    }

    /** Adds a variant (a Shopify variant id, or a product id elsewhere) to the session's cart. */
    private JSONObject addItem(JSONObject store, JSONObject session, String id, int quantity, JSONObject properties) throws JSONException {
        JSONObject[] found = variant(store, id);
        if (found == null) throw new Fail(404, "Cannot find variant " + id);
        JSONObject card = card(store, found[0]);
        String key = id + ":" + Integer.toHexString(properties.toString().hashCode());
        JSONObject item = find(session.getJSONArray("items"), "key", key);
        int inCart = 0;
        for (int i = 0; i < session.getJSONArray("items").length(); i++)
            if (session.getJSONArray("items").getJSONObject(i).getString("variant_id").equals(id))
                inCart += session.getJSONArray("items").getJSONObject(i).getInt("quantity");
        int stock = found[1] == found[0] ? card.getInt("quantity") : stock(found[1]);
        if (quantity < 1 || inCart + quantity > stock) throw new Fail(422, "You can't add more " + card.getString("productName") + " to the cart");
        if (item == null) {
            long price = Math.round((found[1] == found[0] ? card.getDouble("sellingPrice") : num(found[1].optString("price"))) * 100);
            item = new JSONObject().put("id", id).put("key", key).put("product_id", card.getString("productId"))
                    .put("variant_id", id).put("title", card.getString("productName"))
                    .put("variant_title", found[1] == found[0] ? "" : found[1].optString("title")).put("price", price)
                    .put("properties", properties);
            session.getJSONArray("items").put(item);
        }
        int total = quantity + item.optInt("quantity");
        return item.put("quantity", total).put("line_price", item.getLong("price") * total);
    }

    /** {product, variant} for a Shopify variant id, or {product, product} for a product id; else null. */
    private static JSONObject[] variant(JSONObject store, String id) throws JSONException {
        for (int i = 0; i < products(store).length(); i++) {
            JSONObject product = products(store).getJSONObject(i);
            JSONArray variants = product.optJSONArray("variants");
            for (int j = 0; variants != null && j < variants.length(); j++)
                if (variants.getJSONObject(j).optString("id").equals(id)) return new JSONObject[]{product, variants.getJSONObject(j)};
            if (variants == null && pick(product, "id", "_id", "product_id").equals(id)) return new JSONObject[]{product, product};
        }
        return null;
    }

    /** The store a cart permalink's first variant belongs to, for permalinks on the bare shop domain. */
    private String storeOwning(String path) throws JSONException {
        Matcher m = Pattern.compile("/cart/(\\w+):").matcher(path);
        if (!m.find()) return null;
        for (Iterator<String> it = stores.keys(); it.hasNext(); ) {
            String appId = it.next();
            if (variant(stores.getJSONObject(appId), m.group(1)) != null) return appId;
        }
        return null;
    }

    private static JSONObject cart(JSONObject session) throws JSONException {
        JSONArray items = session.getJSONArray("items");
        long total = 0;
        int count = 0;
        for (int i = 0; i < items.length(); i++) {
            total += items.getJSONObject(i).getLong("line_price");
            count += items.getJSONObject(i).getInt("quantity");
        }
        return new JSONObject().put("token", session.getString("token")).put("note", session.optString("note"))
                .put("items", items).put("item_count", count).put("total_price", total)
                .put("attributes", session.opt("attributes"));
    }

    private static String checkoutPage(JSONObject session) throws JSONException {
        JSONObject cart = cart(session);
        StringBuilder html = new StringBuilder("<html><body><h1>Checkout</h1><ul>");
        for (int i = 0; i < cart.getJSONArray("items").length(); i++) {
            JSONObject item = cart.getJSONArray("items").getJSONObject(i);
            html.append("<li>").append(item.getInt("quantity")).append(" x ").append(escape(item.getString("title")))
                    .append(" ").append(escape(item.getString("variant_title"))).append(": ")
                    .append(money(item.getLong("line_price") / 100.0)).append("</li>");
        }
        html.append("</ul><p>Total: ").append(money(cart.getLong("total_price") / 100.0)).append("</p>");
        if (session.has("customer")) html.append("<p>Customer: ").append(escape(session.getString("customer"))).append("</p>");
        if (!session.optString("note").isEmpty()) html.append("<p>Note: ").append(escape(session.getString("note"))).append("</p>");
        for (int i = 0; session.has("attributes") && i < session.getJSONArray("attributes").length(); i++) {
            JSONObject attribute = session.getJSONArray("attributes").getJSONObject(i);
            html.append("<p>").append(escape(attribute.getString("name"))).append(": ").append(escape(attribute.getString("value"))).append("</p>");
        }
        return html.append("</body></html>").toString();
    }

    // ---- small helpers ----

    private static JSONObject failure(String message) {
        try {
            return new JSONObject().put("status", "failure").put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONArray list(JSONObject store, String name) {
        if (!store.has(name)) {
            try {
                store.put(name, new JSONArray());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return store.optJSONArray(name);
    }

    private static JSONObject find(JSONArray list, String key, String value) {
        for (int i = 0; list != null && i < list.length(); i++)
            if (list.optJSONObject(i).optString(key).equals(value)) return list.optJSONObject(i);
        return null;
    }

    private static boolean contains(JSONArray list, String value) {
        for (int i = 0; list != null && i < list.length(); i++)
            if (list.optString(i).equals(value)) return true;
        return false;
    }

    private static String pick(JSONObject o, String... keys) {
        for (String key : keys)
            if (o.has(key) && !o.isNull(key)) return o.optString(key);
        return "";
    }

    private static double num(String text) {
        String digits = text.replaceAll("[^0-9.]", "");
        return digits.isEmpty() ? 0 : Double.parseDouble(digits);
    }

    private static String money(double amount) {
        return String.format(Locale.ROOT, "%.2f", amount);
    }

    private static String dayName(DayOfWeek day) {
        return day.name().toLowerCase(Locale.ROOT);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;");
    }

    private static JSONObject params(String query) throws JSONException {
        JSONObject params = new JSONObject();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }
}
