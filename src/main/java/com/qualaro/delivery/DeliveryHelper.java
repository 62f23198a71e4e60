/*
 * Fetches store-pickup and local-delivery options from the app backend, parses them into
 * DeliveryOptions, StoreLocation and DaySlots objects, and hands them to a ResponseCallback.
 * Checkout runs as a chain of callbacks: startCheckout stores the picker in the static
 * checkoutConfig and clears the cart. It then adds each product in a separate request, fetches a
 * cart token once every add has answered, and posts the line items and note attributes in
 * postCheckout. postCheckout reads checkoutConfig, so startCheckout must run first. In the
 * checkout chain, failures are logged and still reported through onSuccess, with an empty string
 * or the cart token.
 */
package com.qualaro.delivery;

import android.util.Log;

import com.qualaro.model.AppConfig;
import com.qualaro.model.Product;
import com.qualaro.robin.api.ApiClient;
import com.qualaro.robin.api.CartHelper;
import com.qualaro.robin.api.ResponseCallback;
import com.qualaro.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryHelper {
    /**
     * One shared yyyy-MM-dd formatter, used both to format store-pickup blackout dates and to
     * parse minDate in both fetch methods.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Sent with every add-to-cart request; built once in the static block below, and left null if
     * that parse throws. org.json accepts the single-quoted key and value used there.
     */
    static JSONObject headers = null;

    /**
     * Written by startCheckout and read later by postCheckout for the checkout method and, for
     * pickup, the selected store.
     */
    static ZapietDeliveryPicker checkoutConfig = null;

    static {
        try {
            headers = new JSONObject("{'User-Agent': 'Mozilla/5.0 (Macintosh; Intel Mac OS X 10_13_5) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/67.0.3396.99 Safari/537.36'}");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void fetchStorePickupOptions(final ResponseCallback<DeliveryOptions> callback) {
        try {
            final DeliveryOptions options = new DeliveryOptions();
            JSONObject body = new JSONObject();
            body.put("appid", AppConfig.appIdentifier);
            body.put("method_name", "store_pickup");

            // The app id and method name go both in the query string and in the body.
            ApiClient.fetchJson(AppConfig.baseUrl + "/delivery_options?appid=" + AppConfig.appIdentifier + "&method_name=store_pickup", body, new ResponseCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        // A "failure" status passes the server's message to onError and skips all
                        // parsing.
                        if (result.getString("status").equals("failure")) {
                            callback.onError(result.getString("message"));
                            return;
                        }
                        // The one store_id in the response is copied onto every day slot and every
                        // location below.
                        String storeId = result.getString("store_id");

                        JSONObject calendar = result.getJSONObject("calendar");
                        JSONArray daysOfWeek = calendar.getJSONArray("daysOfWeek");
                        for (int index = 0; index < daysOfWeek.length(); index++) {
                            final List<String> timeSlots = new ArrayList<>();
                            DaySlots slots = new DaySlots();
                            slots.setDay(daysOfWeek.getJSONObject(index).getString("day"));
                            JSONArray times = daysOfWeek.getJSONObject(index).getJSONArray("timeInterval");
                            for (int tindex = 0; tindex < times.length(); tindex++) {
                                // String.valueOf keeps each interval entry as text, whatever its
                                // JSON type.
                                timeSlots.add(String.valueOf(times.get(tindex)));
                            }
                            slots.setStoreId(storeId);
                            slots.setTimeSlots(timeSlots);

                            options.days.add(slots);
                        }
                        JSONArray disabled = calendar.getJSONArray("disabled");
                        for (int index = 0; index < disabled.length(); index++) {
                            try {
                                // Each disabled entry is read as text with its brackets stripped,
                                // so a three-number array becomes "a,b,c". Entries that split into
                                // any other count are skipped, and a non-numeric part throws and
                                // is logged for that entry only.
                                String str = String.valueOf(disabled.get(index)).replace("[", "").replace("]", "");
                                String[] parts = str.split(",");
                                if (parts.length == 3) {
                                    // getInstance starts from the current moment, so the time of
                                    // day carries over, but DATE_FORMAT drops it.
                                    Calendar c = Calendar.getInstance();
                                    c.set(Calendar.YEAR, Integer.parseInt(parts[0]));
                                    c.set(Calendar.MONTH, Integer.parseInt(parts[1]));
                                    c.set(Calendar.DATE, Integer.parseInt(parts[2]));
                                    Date date = c.getTime();
                                    options.blackouts.add(DATE_FORMAT.format(date));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }


                        JSONArray locations = result.getJSONArray("locations");
                        for (int index = 0; index < locations.length(); index++) {
                            StoreLocation store = new StoreLocation();
                            store.setStoreId(storeId);
                            store.setCompanyName(locations.getJSONObject(index).getString("company_name"));
                            store.setAddress1(locations.getJSONObject(index).getString("address_line_1"));
                            store.setAddress2(locations.getJSONObject(index).getString("address_line_2"));
                            store.setCity(locations.getJSONObject(index).getString("city"));
                            store.setPostalCode(locations.getJSONObject(index).getString("postal_code"));
                            store.setCountry(locations.getJSONObject(index).getString("country"));
                            store.setTimezone(locations.getJSONObject(index).getString("timezone"));
                            // "state" wins over "province"; with neither key, the field keeps its
                            // "" default, which StoreAdapter relies on.
                            if (locations.getJSONObject(index).has("state")) {
                                store.setState(locations.getJSONObject(index).getString("state"));
                            } else if (locations.getJSONObject(index).has("province")) {
                                store.setState(locations.getJSONObject(index).getString("province"));
                            }

                            JSONArray openingHours = locations.getJSONObject(index).getJSONArray("opening_hours");
                            for (int hindex = 0; hindex < openingHours.length(); hindex++) {
                                String day = openingHours.getJSONObject(hindex).getString("day");
                                // Builds a label such as "09:00 - 17:00" from the open and close
                                // values.
                                String hours = openingHours.getJSONObject(hindex).getString("open") + " - " + openingHours.getJSONObject(hindex).getString("close");
                                // getBoolean throws when "closed" is missing, which ends the whole
                                // parse at the outer catch.
                                Boolean closed = openingHours.getJSONObject(hindex).getBoolean("closed");
                                store.addOpeningHours(new OpeningHours(day, hours, closed));
                            }
                            options.stores.add(store);

                        }

                        String minDate = result.getJSONObject("calendar").getString("minDate");
                        // minDate is parsed last, so any earlier failure leaves it null.
                        options.minDate = DATE_FORMAT.parse(minDate);


                    } catch (Exception e) {
                        // Any missing key or parse error above lands here, and the options built
                        // so far are still passed to onSuccess. Callers can therefore get partly
                        // filled lists or a null minDate.
                        e.printStackTrace();
                    }
                    callback.onSuccess(options);
                }

                @Override
                public void onError(String error) {
                    // Transport errors reach the caller only as "generic".
                    callback.onError("generic");
                }
            });

        } catch (JSONException e) {
            // Only setup failures before the request reach these catches, and the callback is not
            // invoked for them.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void fetchLocalDeliveryOptions(String pincode, final ResponseCallback<DeliveryOptions> callback) {
        try {
            final DeliveryOptions options = new DeliveryOptions();
            JSONObject body = new JSONObject();
            // Only the pincode is sent in the body; the method name travels in the query string.
            body.put("pincode", pincode);

            ApiClient.fetchJson(AppConfig.baseUrl + "/delivery_options?appid=" + AppConfig.appIdentifier + "&method_name=local_delivery", body, new ResponseCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        if (result.getString("status").equals("failure")) {
                            callback.onError(result.getString("message"));
                            return;
                        }
                        // Here "locations" is a single object holding the store id and its
                        // delivery settings, not an array as in store pickup.
                        String storeId = result.getJSONObject("locations").getString("id");

                        JSONObject delivery = result.getJSONObject("locations").getJSONObject("delivery");

                        // A fixed Sunday-to-Saturday order, so days always gets seven entries in
                        // this order, whatever the response contains.
                        String[] days = {"sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"};
                        List<DaySlots> slots = new ArrayList<>();
                        for (String s : days) {
                            JSONObject day = null;
                            DaySlots slot = null;
                            try {
                                day = delivery.getJSONObject(s);
                                slot = new DaySlots();
                                slot.setDay(s);
                                List<String> times = new ArrayList<>();
                                JSONArray day_slots = day.getJSONObject("slots").getJSONArray("slots");
                                for (int index = 0; index < day_slots.length(); index++) {
                                    JSONObject sl = day_slots.getJSONObject(index);
                                    String str = "";
                                    try {
                                        // A slot missing "from" or "until" leaves str empty, and
                                        // the length check below skips it.
                                        str = sl.getString("from") + " - " + sl.getString("until");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (str.length() > 0)
                                        times.add(str);
                                }
                                slot.setStoreId(storeId);
                                slot.setTimeSlots(times);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The slot is added even when parsing failed. It is null if the
                            // weekday object was missing, or a DaySlots with no times if a later
                            // step threw.
                            slots.add(slot);
                        }
                        try {
                            // Each entry overwrites the day, so the last entry's day_of_week wins.
                            // Any failure here only leaves options.minDateSlots null; it does not
                            // stop the rest of the parse.
                            JSONArray day_slots = result.getJSONObject("calendar").getJSONArray("minDateSlots");
                            DaySlots minSlots = new DaySlots();
                            List<String> times = new ArrayList<>();
                            for (int index = 0; index < day_slots.length(); index++) {
                                JSONObject sl = day_slots.getJSONObject(index);

                                minSlots.setDay(sl.getString("day_of_week"));

                                String str = "";
                                try {
                                    str = sl.getString("available_from") + " - " + sl.getString("available_until");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (str.length() > 0)
                                    times.add(str);
                            }
                            minSlots.setStoreId(storeId);
                            minSlots.setTimeSlots(times);
                            options.minDateSlots = minSlots;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        List<String> blackouts = new ArrayList<>();
                        // Blackouts are kept as the server's raw strings, not reformatted through
                        // DATE_FORMAT as in store pickup.
                        for (int index = 0; index < delivery.getJSONArray("blackouts").length(); index++) {
                            blackouts.add(String.valueOf(delivery.getJSONArray("blackouts").get(index)));
                        }

                        // Assigned only after both loops finish, so a failure while reading
                        // blackouts leaves days and blackouts as the empty lists from the
                        // constructor.
                        options.blackouts = blackouts;
                        options.days = slots;
                        String minDate = result.getJSONObject("calendar").getString("minDate");
                        options.minDate = DATE_FORMAT.parse(minDate);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    callback.onSuccess(options);
                }

                @Override
                public void onError(String error) {
                    Log.d("Zapiet_Delivery", error);
                    callback.onError("generic");
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            // Unlike store pickup, a setup failure here is reported to the caller.
            callback.onError("generic");

        }
    }

    /**
     * Days without an entry, or closed set to false, count as open.
     */
    public static boolean isClosedOn(StoreLocation store, String day) {
        // Returns true on the first entry whose day matches exactly (String.equals,
        // case-sensitive) and is marked closed.
        for (OpeningHours oh : store.openingHours) {
            if (oh.day.equals(day) && oh.closed) {
                return true;
            }
        }
        return false;
    }

    public static void startCheckout(ZapietDeliveryPicker checkoutPicker, List<Product> cartList, ResponseCallback<String> callback) {
        DeliveryHelper.checkoutConfig = checkoutPicker;
        // Both outcomes of clearCart continue to addItemsToCart, so a failed clear still proceeds
        // to adding items.
        CartHelper.clearCart(new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                addItemsToCart(cartList, callback);
            }

            @Override
            public void onError(String error) {
                addItemsToCart(cartList, callback);
            }
        });
    }

    private static void addItemsToCart(List<Product> cartList, ResponseCallback<String> callback) {
        try {
            // Filled once per product with the formatted variant id and cartCount; %d requires
            // cartCount to be an integer type.
            String url = AppConfig.storeUrl + "/cart/add.js?id=%s&quantity=%d";
            // number of add-to-cart requests still pending
            final int[] i = {0};
            final JSONArray items = new JSONArray();
            // An empty cart reports "" at once, and the loop then sends no requests, so nothing is
            // posted.
            if (cartList.isEmpty()) callback.onSuccess("");
            for (Product product : cartList) {
                String uri = String.format(url, StringUtils.formatId(product.variantId), product.cartCount);
                // Any http store URL is rewritten to https.
                String endPoint = uri.contains("http://") ? (uri.replace("http://", "https://")) : uri;
                // Incremented before each request is sent. Whichever response arrives last,
                // success or error, brings the counter to zero and decides what happens next.
                i[0]++;
                ApiClient.fetchJsonWithHeaders(endPoint, headers, new ResponseCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        try {
                            // Each successful add contributes its cart line key with an empty
                            // properties array, which postCheckout later fills in.
                            String key = result.getString("key");
                            JSONObject obj = new JSONObject();
                            obj.put("key", key);
                            obj.put("properties", new JSONArray());

                            items.put(obj);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        i[0]--;
                        if (i[0] == 0) {
                            // The result of getCheckoutUrl is cast to String and used as the cart
                            // token.
                            CartHelper.getCheckoutUrl(true, new ResponseCallback() {
                                @Override
                                public void onSuccess(Object result) {
                                    postCheckout((String) result, items, callback);
                                }

                                @Override
                                public void onError(String error) {
                                    // A token failure is reported as success with an empty string.
                                    callback.onSuccess("");
                                    Log.e("Error cart token", error);
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(String error) {
                        i[0]--;
                        // If the last response is an error, checkout is skipped with "", even when
                        // earlier adds succeeded.
                        if (i[0] == 0) {
                            callback.onSuccess("");
                            Log.e("Error cart token", error);
                        }

                    }
                });

            }


        } catch (Exception e) {
            e.printStackTrace();
            // Setup failures also end the chain with "".
            callback.onSuccess("");
        }
    }

    private static void postCheckout(final String cartToken, JSONArray items, final ResponseCallback callback) {
        try {
            JSONObject header = new JSONObject();
            header.put("Content-Type", "application/json");
            header.put("X-Shopify-Shop-Domain", AppConfig.shopifyDomain);
            header.put("X-Shopify-Topic", "checkouts/update");


            // A one-element note array tying each line item to the cart token.
            String attribute = "[{\"name\":\"_ZapietId\", \"value\":\"" + cartToken + "\"}]";

            // The body is built by string formatting, with the cart token, the collected line
            // items, and a Checkout-Method note named by getCheckoutMethod.
            String str = String.format("{\"cart_token\":\"%s\",\"line_items\":%s,\"note_attributes\":[{\"name\":\"Checkout-Method\",\"value\":\"%s\"}]}", cartToken, items.toString(),
                    getCheckoutMethod(checkoutConfig.checkoutMethod));
            // This textual replace depends on items.toString() rendering each empty array with no
            // spaces. {"key":"k1","properties":[]} becomes
            // {"key":"k1","properties":[{"name":"_ZapietId","value":"<token>"}]}, and every line
            // item gets the same attribute.
            str = str.replace("\"properties\":[]", "\"properties\":" + attribute);

            JSONObject json = new JSONObject(str);
            // Method 2 means pickup, matching getCheckoutMethod, and it replaces the note
            // attributes with the pickup location.
            if (checkoutConfig.checkoutMethod == 2) {
                // Pickup needs checkoutConfig.getSelectedStore() to return a store; its id becomes
                // the Pickup-Location-Id note.
                String method = "[{\"name\":\"Checkout-Method\",\"value\":\"pickup\"},{\"name\":\"Pickup-Location-Id\",\"value\":\"" + checkoutConfig.getSelectedStore().getStoreId() + "\"}]";
                JSONArray jArray = new JSONArray(method);
                json.put("note_attributes", jArray);
            }
            // updated_at is the current time in UTC, with milliseconds and a literal Z.
            SimpleDateFormat updatedFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            updatedFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            json.put("updated_at", updatedFormat.format(new Date()));


            // The response body is ignored, and both outcomes report the cart token as success.
            ApiClient.fetchJsonWithParams("https://rates.storepickup.io/v1/checkouts",
                    header, json, new ResponseCallback<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            callback.onSuccess(cartToken);
                        }

                        @Override
                        public void onError(String error) {
                            callback.onSuccess(cartToken);
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
            // Even a failure while building the request hands the token back through onSuccess.
            callback.onSuccess(cartToken);
        }
    }


    /**
     * Maps 0 to shipping and 1 to delivery; every other value, such as 2 or -1, maps to pickup.
     */
    public static String getCheckoutMethod(int value) {
        if (value == 0) {
            return "shipping";
        } else if (value == 1) {
            return "delivery";
        } else {
            return "pickup";
        }
    }

    /**
     * One day's hours for a store; isClosedOn reads day and closed.
     */
    private static class OpeningHours {
        String day;
        String hours;
        Boolean closed = false;

        private OpeningHours(String day, String hours, Boolean closed) {
            this.day = day;
            this.hours = hours;
            this.closed = closed;
        }
    }

    /**
     * String fields default to "" except postalCode and timezone, which stay null until set.
     */
    public static class StoreLocation {
        String storeId = "";
        String companyName = "";
        String address1 = "";
        String address2 = "";
        String city = "";
        String postalCode;
        String country = "";
        String timezone;
        List<OpeningHours> openingHours = new ArrayList<>();
        String state = "";

        public String getCompanyName() {
            return companyName;
        }

        public void setCompanyName(String companyName) {
            this.companyName = companyName;
        }

        public String getAddress1() {
            return address1;
        }

        public void setAddress1(String address1) {
            this.address1 = address1;
        }

        public String getAddress2() {
            return address2;
        }

        public void setAddress2(String address2) {
            this.address2 = address2;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getPostalCode() {
            return postalCode;
        }

        public void setPostalCode(String postalCode) {
            this.postalCode = postalCode;
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public void setTimezone(String timezone) {
            this.timezone = timezone;
        }

        public void addOpeningHours(OpeningHours openingHours) {
            // Guards against openingHours having been set to null before an add.
            if (this.openingHours == null) {
                this.openingHours = new ArrayList<>();
            }
            this.openingHours.add(openingHours);
        }

        public String getStoreId() {
            return storeId;
        }

        public void setStoreId(String storeId) {
            this.storeId = storeId;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }
    }

    /**
     * The lists start empty, so after a partial parse callers see empty lists rather than null.
     * minDate and minDateSlots stay null until parsed.
     */
    public static class DeliveryOptions {
        public List<StoreLocation> stores;
        public List<DaySlots> days;
        public Date minDate;
        public List<String> blackouts;
        public DaySlots minDateSlots;

        public DeliveryOptions() {
            this.stores = new ArrayList<>();
            this.days = new ArrayList<>();
            this.blackouts = new ArrayList<>();
        }
    }

    /**
     * One day's time-slot labels, tagged with the store id from the response.
     */
    public static class DaySlots {
        String day;
        String storeId = "";
        List<String> timeSlots = new ArrayList<>();

        public String getDay() {
            return day;
        }

        public void setDay(String day) {
            this.day = day;
        }

        public List<String> getTimeSlots() {
            return timeSlots;
        }

        public void setTimeSlots(List<String> timeSlots) {
            this.timeSlots = timeSlots;
        }

        public String getStoreId() {
            return storeId;
        }

        public void setStoreId(String storeId) {
            this.storeId = storeId;
        }
    }
}
