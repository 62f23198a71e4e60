/*
 * Fetches store data from the backend over HTTP and hands it back to the app as JSON or parsed
 * models. Each callback-style entry point builds an endpoint URL from AppConfig.baseUrl and
 * AppConfig.appIdentifier, then starts an AsyncTask subclass. That task does the request in
 * doInBackground, keeps the result in a field, and passes it in onPostExecute to an ApiCallback,
 * usually an anonymous DefaultApiCallback. That callback turns it into ResponseCallback.onSuccess
 * or onError. checkPincode and the product-page methods return JsonHttpClient's result directly,
 * with no task in between, so the call waits in the caller's thread. Shared static state in
 * AppConfig, AppState and User.getCurrent() is read when each URL is built, not cached.
 */
package com.qualaro.robin.api;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Log;

import com.qualaro.model.AppConfig;
import com.qualaro.model.AppState;
import com.qualaro.model.Contact;
import com.qualaro.model.Product;
import com.qualaro.model.Screen;
import com.qualaro.model.User;
import com.qualaro.utils.LanguageUtils;
import com.qualaro.utils.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state. Every entry point is static, and each call creates a fresh task,
 * because an AsyncTask instance can be executed only once.
 */
public class ApiClient {

    // Callback interface for async operations
    private interface ApiCallback {
        /**
         * Receives the response exactly as JsonHttpClient returned it, including null. The
         * wrappers below treat null as failure.
         */
        void onJson(JSONObject json);
        void onNotifications(List<Contact> contacts);
        void onProduct(Product product);
        void onProducts(List<Product> products);
        /**
         * The first list comes from the response's "products" array. The second is built from
         * "shopify_products" and "kr_products" (see ProductsByIdTask.deliverProducts).
         */
        void onProductLists(List<Product> products, List<Product> krProducts);
    }

    /**
     * Default implementation for when you only care about certain callbacks.
     */
    public static class DefaultApiCallback implements ApiCallback {
        /**
         * Every method here does nothing, so a task given a bare DefaultApiCallback, as in
         * updateCustomerTags, runs its request and drops the result.
         */
        @Override public void onJson(JSONObject json) {}
        @Override public void onNotifications(List<Contact> contacts) {}
        @Override public void onProduct(Product product) {}
        @Override public void onProducts(List<Product> products) {}
        @Override public void onProductLists(List<Product> products,
                                             List<Product> krProducts) {}
        /**
         * These two are not part of ApiCallback. Only tasks whose listener field is typed
         * DefaultApiCallback, namely DeliveryAreasTask and DeliverySlotsTask, can call them.
         */
        public void onAreas(List<String> areas, Boolean mandatory) {}
        public void onSlots(List<String> slots) {}
    }

    // 1) Generic Json + Params
    public static void fetchJson(
            String url,
            JSONObject params,
            final ResponseCallback<JSONObject> listener) {
        // Passes null as the headers, so no extra request headers are sent.
        fetchJsonWithParams(url, null, params, listener);
    }

    /**
     * Runs the request in a JsonWithParamsTask and maps a null response to onError with a fixed
     * message. The listener is called from onPostExecute, so it runs on the main thread.
     */
    public static void fetchJsonWithParams(
            String url,
            JSONObject headers,
            JSONObject params,
            final ResponseCallback<JSONObject> listener) {
        new JsonWithParamsTask(
                headers,
                params,
                new DefaultApiCallback() {
                    @Override
                    public void onJson(JSONObject json) {
                        if (json != null) {
                            listener.onSuccess(json);
                        } else {
                            listener.onError(
                                    "Error while fetching json data");
                        }
                    }
                }
        ).execute(url);
    }

    // 2) App Info
    public static void fetchAppInfo(
            String appId,
            Boolean byQuery,
            final ResponseCallback<List> listener) {
        // byQuery picks the lookup: true sends appId as /appinfo?q=, false as /appinfo?appid=. On
        // success the listener gets JsonDataParser.parseApps's result as a raw List.
        new AppInfoTask(
                byQuery,
                new DefaultApiCallback() {
                    @Override
                    public void onJson(JSONObject json) {
                        if (json != null) {
                            listener.onSuccess(
                                    JsonDataParser.parseApps(json));
                        } else {
                            listener.onError(
                                    "Error while fetching json data");
                        }
                    }
                }
        ).execute(appId);
    }

    // 3) Generic JSON — surfaces errors instead of swallowing them
    public static void fetchJsonData(
            String url,
            final ResponseCallback<JSONObject> listener) {
        // Goes through JsonTask with no headers, so the request is a plain
        // JsonHttpClient.fetchJson call.
        new JsonTask(new DefaultApiCallback() {
            @Override
            public void onJson(JSONObject json) {
                if (json != null) listener.onSuccess(json);
                else listener.onError("Error while fetching json data");
            }
        }).execute(url);
    }

    // 4) Generic JSON with headers — same error propagation
    public static void fetchJsonWithHeaders(
            String url,
            JSONObject headers,
            final ResponseCallback<JSONObject> listener) {
        // If headers is null here, JsonTask still falls back to the plain fetchJson path.
        new JsonTask(
                headers,
                new DefaultApiCallback() {
                    @Override
                    public void onJson(JSONObject json) {
                        if (json != null) listener.onSuccess(json);
                        else listener.onError("Error while fetching json data");
                    }
                }
        ).execute(url);
    }

    // 5) Update Customer Tags
    public static void updateCustomerTags() {
        // The email is URL-encoded, so a '+' or '&' in it reaches the server as typed.
        String tagsUrl = AppConfig.baseUrl
                + "/update_tags?appid="
                + AppConfig.appIdentifier
                + "&customer_id="
                + StringUtils.formatId(User.getCurrent().userId);
        // customer_id goes in through StringUtils.formatId without URL encoding, while the email
        // is encoded. Both are read from User.getCurrent() at the moment of the call.
        try {
            tagsUrl += "&email=" + URLEncoder.encode(User.getCurrent().email, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // fire-and-forget — caller doesn't need the response
        new JsonTask(new DefaultApiCallback()).execute(tagsUrl);
    }

    // 6) Add Tags to Order
    public static void addTagsToOrder(Screen orderScreen) {
        String tagsUrl = AppConfig.baseUrl
                + "/add_tags_to_order?appid="
                + AppConfig.appIdentifier
                + "&order_id="
                + AppState.getCurrentScreen().subtitleText;
        new JsonTask(
                new DefaultApiCallback() {
                    @Override
                    public void onJson(JSONObject json) {
                        // Only logs the response at error level. A null response is logged as the
                        // text "tagsnull".
                        Log.e("order", "tags" + json);
                    }
                }
        ).execute(tagsUrl);
    }

    // 7) Recent Orders
    public static void fetchOrders(String customerId, final ResponseCallback<List<Screen>> listener) {
        // parseOrders is always the Shopify parser, whatever the active platform.
        new OrdersTask(new DefaultApiCallback() {
            @Override
            public void onJson(JSONObject json) {
                if (json != null) listener.onSuccess(ShopifyJsonParser.parseOrders(json));
                else listener.onError("Error while fetching json data");
            }
        }).execute(customerId);
    }

    // 8) Notifications
    public static void fetchNotifications(final ResponseCallback<List> listener) {
        // NotificationsTask hands on null when the response is null, so a network failure ends in
        // the error branch.
        new NotificationsTask(new DefaultApiCallback() {
            @Override
            public void onNotifications(List<Contact> contacts) {
                if (contacts != null) listener.onSuccess(contacts);
                else listener.onError("Error while fetching json data");
            }
        }).execute();
    }

    // 9) Store Data & Config
    public static void fetchStoreData(
            final ResponseCallback<JSONObject> listener) {
        // The error message here is the single word "invalid", unlike the fixed sentence used by
        // the other wrappers.
        new StoreDataTask(new DefaultApiCallback() {
            @Override
            public void onJson(JSONObject json) {
                if (json == null) {
                    listener.onError("invalid");
                } else {
                    listener.onSuccess(json);
                }
            }
        }).execute();
    }

    // 10) Delivery Slots
    public static void fetchDeliverySlots(String day, final ResponseCallback<List<String>> listener) {
        // DeliverySlotsTask always hands on a non-null list. It is empty when no day is given, the
        // request returns null or "slots" can't be read, so the listener sees an empty list in
        // each of those cases.
        new DeliverySlotsTask(new DefaultApiCallback() {
            @Override
            public void onSlots(List<String> s) {
                listener.onSuccess(s);
            }
        }).execute(day);
    }

    // 11) Delivery Areas
    public static void fetchDeliveryAreas(
            final ResponseCallback<List<String>> areasListener,
            final ResponseCallback<Boolean> mandatoryListener) {
        // Both listeners are called from one onAreas, areas first and then mandatory. After a
        // failed request they get the task's defaults: an empty list and false.
        new DeliveryAreasTask(new DefaultApiCallback() {
            @Override
            public void onAreas(List<String> areas, Boolean m) {
                areasListener.onSuccess(areas);
                mandatoryListener.onSuccess(m);
            }
        }).execute();
    }

    // 12) Check Pincode
    public static JSONObject checkPincode(
            String productId,
            String pincode) {
        // productId and pincode are appended without URL encoding. Other code in this class treats
        // a null from JsonHttpClient.fetchJson as failure, so callers should check the result for
        // null.
        String pincodeUrl = AppConfig.baseUrl
                + "/v0.6/pincodecheck?productid="
                + productId
                + "&pincode="
                + pincode
                + "&appid="
                + AppConfig.appIdentifier;
        return JsonHttpClient.fetchJson(pincodeUrl);
    }

    // 13) Single Product
    /**
     * Fetches a single product. {@code onSuccess} fires when the
     * request returned a parseable product; {@code onError} fires
     * when no product could be obtained.
     */
    public static void fetchProduct(
            String mode,
            String productIdOrHandle,
            final ResponseCallback<Product> listener) {
        // Arguments go in (id or handle, mode) order. Passing "product_handle" as mode selects
        // the handle lookup, and any other value is treated as a product id.
        new ProductTask(new DefaultApiCallback() {
            @Override
            public void onProduct(Product p) {
                if (p != null) listener.onSuccess(p);
                else listener.onError("Could not fetch the product");
            }
        }).execute(productIdOrHandle, mode);
    }

    // 14) Products Page / Collection / Vendor / Search
    public static JSONObject fetchProductsPage(
            String handle,
            Integer page,
            String filter,
            String sortOrder,
            String cursor) {
        // Builds the shared page, appid, sort, cursor and filter part first, then adds the handle
        // encoded. For example, the handle "summer sale" is sent as handle=summer+sale.
        String url = buildProductsUrl(page, filter, sortOrder, cursor);
        try {
            url += "&handle=" + URLEncoder.encode(handle, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The language code is added only when multi-language is on and the code is non-empty. For
        // example, "fr" adds &language_code=fr. The other three page methods repeat this rule.
        if (AppState.multiLanguageEnabled && LanguageUtils.getLanguageCode().length() > 0)
            url += "&language_code=" + LanguageUtils.getLanguageCode();
        return JsonHttpClient.fetchJson(url);
    }

    public static JSONObject fetchCollectionProducts(
            String collectionId,
            Integer page,
            String filter,
            String sortOrder,
            String cursor) {
        // collectionId is appended as given, without the URL encoding used for the handle, vendor
        // and query.
        String url = buildProductsUrl(page, filter, sortOrder, cursor)
                + "&collectionid=" + collectionId;
        if (AppState.multiLanguageEnabled && LanguageUtils.getLanguageCode().length() > 0)
            url += "&language_code=" + LanguageUtils.getLanguageCode();
        return JsonHttpClient.fetchJson(url);
    }

    public static JSONObject fetchVendorProducts(
            String vendor,
            Integer page,
            String filter,
            String sortOrder,
            String cursor) {
        String url = buildProductsUrl(page, filter, sortOrder, cursor);
        try {
            // Encoding keeps a vendor name with spaces or '&' inside one parameter. For example,
            // "A&B Co" becomes vendor=A%26B+Co.
            url += "&vendor=" + URLEncoder.encode(vendor, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (AppState.multiLanguageEnabled && LanguageUtils.getLanguageCode().length() > 0)
            url += "&language_code=" + LanguageUtils.getLanguageCode();
        return JsonHttpClient.fetchJson(url);
    }

    public static JSONObject searchProducts(
            String query,
            Integer page,
            String filter,
            String sortOrder,
            String cursor) {
        String url = buildProductsUrl(page, filter, sortOrder, cursor);
        try {
            // The query is encoded, so a search for "red & blue" goes out as q=red+%26+blue and
            // the '&' does not start a new parameter.
            url += "&q=" + URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (AppState.multiLanguageEnabled && LanguageUtils.getLanguageCode().length() > 0)
            url += "&language_code=" + LanguageUtils.getLanguageCode();
        return JsonHttpClient.fetchJson(url);
    }

    // Helper to build products URL
    private static String buildProductsUrl(
            Integer page,
            String filter,
            String sortOrder,
            String cursor) {
        // Every URL from here carries page, appid and sort, so callers can always append more
        // parameters starting with '&'. With page 2, sort "best" and empty cursor and filter, the
        // result is baseUrl/v3/products?page=2&appid=<id>&sort=best.
        String baseUrl = AppConfig.baseUrl + "/v3/products";
        String url = baseUrl
                + "?page=" + page + "&appid=" + AppConfig.appIdentifier;
        url += "&sort=" + sortOrder;
        // cursor must not be null, because length() is called on it. An empty cursor adds no
        // cursor parameter.
        if (cursor.length() > 0) {
            url += "&cursor=" + cursor;
        }
        // Only filters longer than one character are added. "" and a one-character value such as
        // "a" both leave the filter parameter out. filter must also be non-null here.
        if (filter.length() > 1) {
            try {
                url += "&filter=" + URLEncoder.encode(filter, "UTF-8");
            } catch (
                    UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return url;
    }

    // 15) Reviews
    public static void fetchReviews(
            String productId,
            final ResponseCallback<Product> listener) {
        // Every outcome goes to onSuccess. Whatever JsonDataParser.parseReviewSummary returned is
        // passed on unchanged.
        new ReviewsTask(
                new DefaultApiCallback() {
                    @Override
                    public void onProduct(Product p) {
                        listener.onSuccess(p);
                    }
                }
        ).execute(productId);
    }

    // 16) Products by IDs
    public static void fetchProductsById(
            String productIds,
            DefaultApiCallback callback) {
        // The inner callback forwards onProductLists, and the onProducts(null) that
        // ProductsByIdTask calls on a null response.
        new ProductsByIdTask(
                new DefaultApiCallback() {
                    @Override
                    public void onProductLists(
                            List<Product> p,
                            List<Product> kr) {
                        callback.onProductLists(p, kr);
                    }

                    @Override
                    public void onProducts(List<Product> p) {
                        callback.onProducts(p);
                    }
                }
        ).execute(productIds);
    }

    // 17) Fetch Store Credits
    public static void fetchStoreCredits() {
        // The outer try covers only building the URL and starting the task. The callback runs
        // later and has its own try.
        try {
            String currentUserId =
                    StringUtils.formatId(
                            User.getCurrent().userId);
            String url =
                    AppConfig.baseUrl
                            + "/v1/get_store_credits?appid="
                            + AppConfig.appIdentifier
                            + "&customer_id="
                            + currentUserId;

            // The response arrives through fetchJsonData's task, so balance is updated on the main
            // thread some time after this method has returned.
            fetchJsonData(url, new ResponseCallback<JSONObject>() {
                @SuppressLint("NewApi")
                @Override
                public void onSuccess(JSONObject json) {
                    try {
                        // current_points is read as text and parsed as a float, so "12.5" gives a
                        // balance of 12.5. A missing key or non-numeric text throws inside the try
                        // and leaves balance unchanged.
                        String pts = json.getString("current_points");
                        User.getCurrent().balance = Float.parseFloat(pts);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onError(String message) {
                    // Store-credit fetch is best-effort; errors are ignored.
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---------------- ANDROID TASKS ----------------

    public static class JsonWithParamsTask extends AsyncTask<String, Integer, Void> {
        JSONObject headers;
        JSONObject params;
        ApiCallback listener;
        /**
         * Written in doInBackground on a worker thread and read in onPostExecute on the main
         * thread. AsyncTask orders the two, so no extra locking is used.
         */
        JSONObject response;

        /**
         * The constructor is private, so only code inside ApiClient, such as fetchJsonWithParams,
         * can create this task.
         */
        private JsonWithParamsTask(
                JSONObject headers,
                JSONObject params,
                ApiCallback listener) {
            this.listener = listener;
            this.headers = headers;
            this.params = params;
        }

        @Override
        protected Void doInBackground(String... args) {
            // Only the first execute argument is used, as the URL. headers and params are passed
            // through as the task received them.
            response = JsonHttpClient.fetchJsonWithParams(
                    args[0],
                    headers,
                    params);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            listener.onJson(response);
        }
    }

    public static class AppInfoTask extends AsyncTask<String, Integer, Void> {
        Boolean byQuery = true;
        ApiCallback listener;
        JSONObject response;

        public AppInfoTask(Boolean byQuery, ApiCallback listener) {
            this.listener = listener;
            this.byQuery = byQuery;
        }

        @Override
        protected Void doInBackground(String... args) {
            // appId, given as args[0], is appended without encoding in both branches. byQuery is a
            // Boolean and is unboxed here.
            if (byQuery) {
                response = JsonHttpClient.fetchJson(
                        AppConfig.baseUrl
                                + "/appinfo?q="
                                + args[0]);
            } else {
                response = JsonHttpClient.fetchJson(
                        AppConfig.baseUrl
                                + "/appinfo?appid="
                                + args[0]);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            listener.onJson(response);
        }
    }

    /**
     * Shared by several wrappers. With the one-argument constructor, headers stays null, which
     * selects the plain GET in doInBackground.
     */
    public static class JsonTask extends AsyncTask<String, Integer, Void> {
        ApiCallback listener;
        JSONObject headers;
        JSONObject response;

        public JsonTask(ApiCallback listener) {
            this.listener = listener;
        }

        public JsonTask(JSONObject headers, ApiCallback listener) {
            this.listener = listener;
            this.headers = headers;
        }

        @Override
        protected Void doInBackground(String... args) {
            String url = args[0];
            // Without headers this is a plain GET through fetchJson. Otherwise the headers are sent
            // through fetchJsonWithHeaders.
            if (headers == null) {
                response = JsonHttpClient.fetchJson(url);
            } else {
                response = JsonHttpClient.fetchJsonWithHeaders(url, headers);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            listener.onJson(response);
        }
    }

    public static class NotificationsTask extends AsyncTask<String, Integer, Void> {
        ApiCallback listener;
        JSONObject response;

        public NotificationsTask(
                ApiCallback listener) {
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(String... ids) {
            // Takes no arguments and ignores any that are passed. fetchNotifications calls
            // execute() with none.
            response =
                    JsonHttpClient.fetchJson(
                            AppConfig.baseUrl
                                    + "/getNotifications?appid="
                                    + AppConfig.appIdentifier);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            deliverNotifications(result);
        }

        /**
         * Parsing with parseNotices happens here on the main thread, while ProductTask and
         * ReviewsTask parse on the worker thread.
         */
        protected void deliverNotifications(Void result) {
            if (response != null) {
                List<Contact> contacts = JsonDataParser.parseNotices(response);
                listener.onNotifications(contacts);
            } else {
                listener.onNotifications(null);
            }
        }
    }

    /**
     * Private, so fetchOrders is the only way to start it.
     */
    private static class OrdersTask extends AsyncTask<String, Integer, Void> {
        ApiCallback listener;
        JSONObject response;

        public OrdersTask(
                ApiCallback listener) {
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(String... args) {
            String customerId = args[0];
            // customerId, given as args[0], is appended unencoded, so the caller must pass an id
            // that is already URL-safe.
            String url =
                    AppConfig.baseUrl
                            + "/v3/get_orders?appid="
                            + AppConfig.appIdentifier
                            + "&customer_id="
                            + customerId;
            response = JsonHttpClient.fetchJson(url);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            deliverOrders(result);
        }

        /**
         * Passes the raw JSON on. Turning it into Screen objects happens in fetchOrders's
         * callback, on the main thread.
         */
        protected void deliverOrders(Void result) {
            listener.onJson(response);
        }
    }

    /**
     * The listener is typed DefaultApiCallback rather than ApiCallback, so any anonymous
     * DefaultApiCallback fits.
     */
    public static class StoreDataTask extends AsyncTask<String, Integer, Void> {
        private DefaultApiCallback listener;
        JSONObject response;

        public StoreDataTask(
                DefaultApiCallback listener) {
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(String... args) {
            // This request sends no arguments beyond the appid. fetchStoreData calls execute()
            // with none.
            response =
                    JsonHttpClient.fetchJson(
                            AppConfig.baseUrl
                                    + "/v0.7/storedata?appid="
                                    + AppConfig.appIdentifier);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            deliverStoreData(result);
        }

        protected void deliverStoreData(Void result) {
            listener.onJson(response);
        }
    }

    public static class DeliverySlotsTask extends AsyncTask<String, Integer, Void> {
        private DefaultApiCallback listener;
        /**
         * Starts as an empty list, so onSlots never receives null, even when no day is given or
         * the request fails.
         */
        List<String> slots = new ArrayList<>();

        public DeliverySlotsTask(DefaultApiCallback listener) {
            this.listener = listener;
        }

        private JSONObject requestSlots(String day) {
            // day is appended unencoded. tz is the device's default zone ID, for example
            // "Asia/Kolkata", so the server gets the caller's local zone with each request.
            String url =
                    AppConfig.baseUrl
                            + "/deliveryslots?v=v1"
                            + "&appid="
                            + AppConfig.appIdentifier
                            + "&day="
                            + day
                            + "&tz="
                            + TimeZone.getDefault().getID();
            return JsonHttpClient.fetchJson(url);
        }

        /**
         * Each element is stored by its toString, so a numeric slot such as 9 becomes "9". If
         * reading fails midway, the slots gathered so far are kept, and a missing "slots" key
         * gives an empty list.
         */
        private List<String> parseSlots(JSONObject json) {
            List<String> slots = new ArrayList<>();
            try {
                JSONArray arr = json.getJSONArray("slots");
                for (int i = 0; i < arr.length(); i++) {
                    slots.add(arr.get(i).toString());
                }
            } catch (Exception ignored) {}
            return slots;
        }

        @Override
        protected Void doInBackground(String... args) {
            if (args.length > 0) {
                JSONObject resp = requestSlots(args[0]);
                if (resp != null) {
                    slots = parseSlots(resp);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            deliverSlots(result);
        }

        protected void deliverSlots(Void result) {
            listener.onSlots(slots);
        }
    }

    public static class DeliveryAreasTask extends AsyncTask<String, Integer, Void> {
        private DefaultApiCallback listener;
        List<String> areas = new ArrayList<>();
        /**
         * Stays false unless config.mandatory is read successfully in doInBackground.
         */
        Boolean isMandatory = false;

        public DeliveryAreasTask(DefaultApiCallback listener) {
            this.listener = listener;
        }

        /**
         * Opens its own HttpURLConnection instead of going through JsonHttpClient. Every failure
         * path, whether a bad URL, an I/O error, a non-success status or bad JSON, returns null.
         */
        public static JSONObject requestDeliveryAreas() {
            String url =
                    AppConfig.baseUrl
                            + "/deliveryareas?v=1"
                            + "&appid="
                            + AppConfig.appIdentifier;
            JSONObject jsonObj = null;
            try {
                URL obj = new URL(url);
                HttpURLConnection con =
                        (HttpURLConnection) obj.openConnection();
                con.setRequestMethod("GET");
                // The connect timeout is 30000 ms, which is 30 seconds. The read timeout is
                // 2000000 ms, about 33 minutes.
                con.setConnectTimeout(30000);
                con.setReadTimeout(2000000);
                con.connect();
                int responseCode = con.getResponseCode();
                System.out.println(
                        "GET Response Code : " + responseCode);
                // Only 200 and 201 have their body read. Any other status leaves jsonObj null.
                if (responseCode == HttpURLConnection.HTTP_OK
                        || responseCode == HttpURLConnection.HTTP_CREATED) {
                    BufferedReader br =
                            new BufferedReader(
                                    new InputStreamReader(
                                            con.getInputStream()));
                    String inputLine;
                    StringBuffer response = new StringBuffer();
                    // readLine strips line breaks, so the lines are joined with nothing between
                    // them before parsing.
                    while ((inputLine = br.readLine()) != null) {
                        response.append(inputLine);
                    }
                    br.close();
                    String json = response.toString();
                    try {
                        // A parse failure is logged and leaves jsonObj null, so the caller sees
                        // the same result as a failed request.
                        jsonObj = new JSONObject(json);
                    } catch (JSONException e) {
                        Log.e(
                                "JSON Parser",
                                "Error parsing data " + e.toString());
                    }
                } else {
                    System.out.println("GET request not worked");
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return jsonObj;
        }

        /**
         * Keeps only areas whose "enabled" is true. For example,
         * [{name:"A",enabled:true},{name:"B",enabled:false}] gives ["A"]. An exception stops the
         * loop but keeps the areas already added.
         */
        public static List<String> parseAreas(JSONObject response) {
            List<String> areas = new ArrayList<>();
            try {
                JSONArray arr = response.getJSONArray("areas");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject areaObj = arr.getJSONObject(i);
                    String area = areaObj.getString("name");
                    Boolean isEnabled = areaObj.getBoolean("enabled");
                    if (isEnabled) {
                        areas.add(area);
                    }
                }
            } catch (
                    Exception e) {
                e.printStackTrace();
            }
            return areas;
        }

        @Override
        protected Void doInBackground(String... args) {
            JSONObject jsonDataObj = requestDeliveryAreas();
            if (jsonDataObj != null) {
                try {
                    areas = parseAreas(jsonDataObj);
                    // Read after areas, so a response without config.mandatory still delivers its
                    // parsed areas while isMandatory stays false.
                    isMandatory =
                            jsonDataObj.getJSONObject("config")
                                    .getBoolean("mandatory");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            deliverAreas(result);
        }

        protected void deliverAreas(Void result) {
            listener.onAreas(areas, isMandatory);
        }
    }

    public static class ProductTask extends AsyncTask<String, Integer, Void> {
        private ApiCallback listener;
        JSONObject response;
        Product product;

        public ProductTask(
                ApiCallback listener) {
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(String... args) {
            String url = "";
            if (args.length > 0) {
                // A single argument is always treated as a product id. For example,
                // execute("my-shirt", "product_handle") requests /v2/product?handle=my-shirt,
                // while execute("123") requests ?productid=123.
                if (args.length > 1) {
                    if (args[1].equals("product_handle")) {
                        url =
                                AppConfig.baseUrl
                                        + "/v2/product?handle="
                                        + args[0]
                                        + "&appid="
                                        + AppConfig.appIdentifier;
                    } else {
                        url =
                                AppConfig.baseUrl
                                        + "/v2/product?productid="
                                        + args[0]
                                        + "&appid="
                                        + AppConfig.appIdentifier;
                    }
                } else {
                    url =
                            AppConfig.baseUrl
                                    + "/v2/product?productid="
                                    + args[0]
                                    + "&appid="
                                    + AppConfig.appIdentifier;
                }
            }
            if (AppState.multiLanguageEnabled && LanguageUtils.getLanguageCode().length() > 0)
                url = url + "&language_code=" + LanguageUtils.getLanguageCode();
            // The language code, when added above, is attached to whichever of the three URLs was
            // chosen.
            response = JsonHttpClient.fetchJson(url);
            if (response != null) {
                // The returned product can still be null, for example when the platform is unknown.
                // fetchProduct reports that as onError.
                product = ProductRouter.parseProduct(response);
            } else {
                product = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            deliverProduct(result);
        }

        protected void deliverProduct(Void result) {
            super.onPostExecute(result);
            // Runs on the main thread with the product set in doInBackground, which may be null.
            listener.onProduct(product);
        }
    }

    public static class ReviewsTask extends AsyncTask<String, Integer, Void> {
        private ApiCallback listener;
        Product product;

        public ReviewsTask(
                ApiCallback listener) {
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(String... args) {
            String url =
                    AppConfig.baseUrl
                            + "/v1/reviews"
                            + "?appid="
                            + AppConfig.appIdentifier
                            + "&productid="
                            + args[0];
            // The response is a local here, not a field, because only the parsed product is needed
            // after the background work.
            JSONObject response =
                    JsonHttpClient.fetchJson(url);
            product = JsonDataParser.parseReviewSummary(response);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            deliverReview(result);
        }

        protected void deliverReview(Void result) {
            listener.onProduct(product);
        }
    }

    public static class ProductsByIdTask extends AsyncTask<String, Integer, Void> {
        ApiCallback listener;
        JSONObject response;

        public ProductsByIdTask(
                ApiCallback listener) {
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(String... args) {
            // args[0] is sent as the ids parameter unchanged, so the caller decides the list
            // format and any encoding.
            String url =
                    AppConfig.baseUrl
                            + "/v1/fetchProducts/withID?appid="
                            + AppConfig.appIdentifier
                            + "&ids="
                            + args[0];
            response = JsonHttpClient.fetchJson(url);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            deliverProducts(result);
        }

        protected void deliverProducts(Void result) {
            if (response != null) {
                // Both lists start empty, so onProductLists always receives two non-null lists,
                // even if parsing fails partway.
                List<Product> krProds = new ArrayList<>();
                List<Product> products = new ArrayList<>();
                // the store-specific lists are only read when the main list parsed
                try {
                    products =
                            JsonDataParser.parseProducts(
                                    response.getJSONArray("products"),
                                    null);
                    if (response.has("shopify_products")) {
                        JSONObject shopifyList = new JSONObject();
                        // The array is wrapped under a "products" key to match the shape used at
                        // the top level of the response before it goes to
                        // ShopifyJsonParser.parseProducts.
                        shopifyList.put("products", response.getJSONArray("shopify_products"));
                        // This replaces the empty krProds list. KartRocket products from the next
                        // block are then added to the same list, so Shopify items come first.
                        krProds = ShopifyJsonParser.parseProducts(shopifyList);
                    }
                    if (response.has("kr_products")) {
                        for (int i = 0; i < response.getJSONArray("kr_products").length(); i++) {
                            try {
                                // The array is looked up again on each pass. A non-object item
                                // fails the cast and is caught here, so only that item is skipped.
                                JSONObject item = (JSONObject) response.getJSONArray("kr_products").get(i);
                                JSONObject wrapper = new JSONObject();
                                // Each item is wrapped under a "product" key before being passed
                                // to KartRocketParser.parseProduct.
                                wrapper.put("product", item);
                                krProds.add(KartRocketParser.parseProduct(wrapper));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listener.onProductLists(products, krProds);
            } else {
                // A failed request goes to onProducts, not onProductLists.
                listener.onProducts(null);
            }
        }
    }
}
