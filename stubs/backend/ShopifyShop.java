/*
 * Stand-in for a Shopify shop's Storefront API (POST /api/graphql), which can't be had here;
 * BackendServer routes each request to handle(). It reads the GraphQL subset that the SDK stand-in
 * writes (operation keyword, selection sets, aliases, literal arguments, inline fragments) and resolves
 * it over the store the Storefront token belongs to: the BackendServer's customers (with their
 * addresses) and products, plus the access tokens and checkouts it keeps in that store, and the shop's
 * shipping rates, discount codes, gift cards and tax rate from shopify.json beside this file (keyed by
 * app id). Unknown
 * fields and arguments are GraphQL errors; refused inputs are user errors, as the real API gives them.
 */
package backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopifyShop {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";
    private static final String[] ADDRESS_FIELDS = {"firstName", "lastName", "company", "address1", "address2", "city",
            "province", "country", "zip", "phone"};
    private static JSONObject shopData;
    private final BackendServer server;

    public ShopifyShop(BackendServer server) {
        this.server = server;
    }

    /** The JSON response to a Storefront GraphQL request body (the document itself). */
    public String handle(String storefrontToken, String requestBody) {
        JSONObject store = server.storeForToken(storefrontToken);
        try {
            if (store == null) {
                throw new GraphQLError("Invalid storefront access token");
            }
            synchronized (store) {
                Parser parser = new Parser(requestBody);
                boolean mutation = parser.operation();
                JSONObject data = new JSONObject();
                for (Field f : parser.selectionSet()) {
                    if (f.onType != null) {
                        // Inline fragments on the root type are refused here. GraphQL allows them
                        // in any selection set, including the query and mutation roots.
                        throw new GraphQLError("Fragments are not supported on the root type");
                    }
                    Object value = mutation ? new Mutation(store, f.args).resolve(f.name) : query(store, f);
                    data.put(f.key(), project(value, f));
                }
                return new JSONObject().put("data", data).toString();
            }
        } catch (GraphQLError | JSONException e) {
            return "{\"errors\":[{\"message\":" + JSONObject.quote(e.getMessage()) + "}]}";
        }
    }

    // ---- the query root ----

    private Object query(JSONObject store, Field f) throws JSONException {
        // Only customer and node are answered on the query root. The Storefront API has many more
        // root fields, such as shop, products and collections, and each of them is a GraphQL error
        // here.
        switch (f.name) {
            case "customer":
                return customerView(customerByToken(store, string(f.args, "customerAccessToken", true)));
            case "node":
                return checkoutView(store, find(list(store, "checkouts"), "id", globalId(string(f.args, "id", true))));
            default:
                throw new GraphQLError("Field '" + f.name + "' doesn't exist on type 'QueryRoot'");
        }
    }

    // ---- the mutations ----

    /** One mutation field: its arguments, and the user errors it collects. */
    private final class Mutation {
        final JSONObject store;
        final Map<String, Object> args;
        final JSONArray userErrors = new JSONArray();

        Mutation(JSONObject store, Map<String, Object> args) {
            this.store = store;
            this.args = args;
        }

        JSONObject resolve(String name) throws JSONException {
            switch (name) {
                case "customerCreate":
                    return customerCreate(input("input"));
                case "customerAccessTokenCreate":
                    return customerAccessTokenCreate(input("input"));
                case "customerUpdate":
                    return customerUpdate(signedIn(), input("customer"));
                case "customerRecover":
                    return customerRecover(string(args, "email", true));
                case "customerAddressCreate":
                    return customerAddressCreate(signedIn(), input("address"));
                case "customerAddressUpdate":
                    return customerAddressUpdate(signedIn(), input("address"));
                case "customerAddressDelete":
                    return customerAddressDelete(signedIn());
                case "checkoutCreate":
                    return checkoutCreate(input("input"));
                case "checkoutShippingLineUpdate":
                    return checkoutShippingLineUpdate(checkout(), string(args, "shippingRateHandle", true));
                case "checkoutDiscountCodeApply":
                    return checkoutDiscountCodeApply(checkout(), string(args, "discountCode", true));
                case "checkoutDiscountCodeRemove":
                    JSONObject checkout = checkout();
                    if (checkout != null) {
                        checkout.remove("discount_code");
                    }
                    return checkoutPayload(checkout);
                case "checkoutGiftCardApply":
                    return checkoutGiftCardApply(checkout(), string(args, "giftCardCode", true));
                default:
                    throw new GraphQLError("Field '" + name + "' doesn't exist on type 'Mutation'");
            }
        }

        @SuppressWarnings("unchecked")
        Map<String, Object> input(String name) {
            if (!(args.get(name) instanceof Map)) {
                throw new GraphQLError("Argument '" + name + "' must be an input object");
            }
            return (Map<String, Object>) args.get(name);
        }

        void userError(String message, Object... field) throws JSONException {
            userErrors.put(obj("field", field.length == 0 ? null : new JSONArray(java.util.Arrays.asList(field)), "message", message));
        }

        /** The payload: the given fields, or nulls in their place when there were user errors. */
        JSONObject payload(Object... namesAndValues) throws JSONException {
            for (int i = 1; i < namesAndValues.length && userErrors.length() > 0; i += 2) {
                namesAndValues[i] = null;
            }
            // Only userErrors is filled in. The Storefront API's customer and checkout payloads
            // also carry customerUserErrors or checkoutUserErrors with error codes. Those are
            // absent here, so selecting them is a GraphQL error.
            return obj(namesAndValues).put("userErrors", userErrors);
        }

        JSONObject customerCreate(Map<String, Object> input) throws JSONException {
            String email = string(input, "email", true).trim();
            String password = string(input, "password", true);
            if (!email.matches(EMAIL)) {
                userError("Email is invalid", "input", "email");
            } else if (customerByEmail(store, email) != null) {
                userError("Email has already been taken", "input", "email");
            }
            if (password.length() < 5) {
                userError("Password is too short (minimum is 5 characters)", "input", "password");
            }
            checkPhone(input, "input");
            JSONObject customer = null;
            if (userErrors.length() == 0) {
                customer = obj("id", String.valueOf(nextId(BackendServer.customers(store), 1000)), "email", email,
                        "password", password, "first_name", "", "last_name", "", "phone", "",
                        "tags", new JSONArray(), "credits", 0, "addresses", new JSONArray());
                copy(input, customer, "firstName", "lastName", "phone", "acceptsMarketing");
                BackendServer.customers(store).put(customer);
            }
            return payload("customer", customerView(customer));
        }

        JSONObject customerAccessTokenCreate(Map<String, Object> input) throws JSONException {
            JSONObject customer = customerByEmail(store, string(input, "email", true).trim());
            JSONObject token = null;
            if (customer == null || !customer.optString("password").equals(string(input, "password", true))) {
                userError("Unidentified customer");
            } else {
                token = obj("access_token", randomHex(), "customer_id", customer.getString("id"),
                        "expires_at", Instant.now().plus(30, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS).toString());
                list(store, "customer_access_tokens").put(token);
            }
            return payload("customerAccessToken", token == null ? null
                    : obj("accessToken", token.get("access_token"), "expiresAt", token.get("expires_at")));
        }

        JSONObject customerUpdate(JSONObject customer, Map<String, Object> input) throws JSONException {
            checkPhone(input, "customer");
            if (userErrors.length() == 0) {
                copy(input, customer, "firstName", "lastName", "phone", "acceptsMarketing");
            }
            return payload("customer", customerView(customer));
        }

        JSONObject customerRecover(String email) throws JSONException {
            JSONObject customer = customerByEmail(store, email.trim());
            if (customer == null) {
                userError("Could not find customer", "email");
            } else {
                // the token of the reset link the shop mails; a password reset needs it
                customer.put("reset_token", randomHex());
            }
            // No mail goes out here and the token only stays in the store. The real shop emails
            // the customer a reset link.
            return payload();
        }

        JSONObject customerAddressCreate(JSONObject customer, Map<String, Object> input) throws JSONException {
            JSONObject address = null;
            if (customer != null && checkCountry(input, "address")) {
                JSONArray addresses = customer.getJSONArray("addresses");
                address = obj("id", String.valueOf(nextAddressId(store)), "default", addresses.length() == 0);
                copy(input, address, ADDRESS_FIELDS);
                addresses.put(address);
            }
            return payload("customerAddress", addressView(address));
        }

        JSONObject customerAddressUpdate(JSONObject customer, Map<String, Object> input) throws JSONException {
            JSONObject address = ownAddress(customer);
            if (address != null && checkCountry(input, "address")) {
                copy(input, address, ADDRESS_FIELDS);
            }
            return payload("customerAddress", addressView(address));
        }

        JSONObject customerAddressDelete(JSONObject customer) throws JSONException {
            JSONObject address = ownAddress(customer);
            if (address != null) {
                JSONArray addresses = customer.getJSONArray("addresses");
                JSONArray kept = new JSONArray();
                for (int i = 0; i < addresses.length(); i++) {
                    if (addresses.get(i) != address) {
                        kept.put(addresses.get(i));
                    }
                }
                if (address.optBoolean("default") && kept.length() > 0) {
                    kept.getJSONObject(0).put("default", true);
                }
                customer.put("addresses", kept);
            }
            return payload("deletedCustomerAddressId", string(args, "id", true));
        }

        JSONObject checkoutCreate(Map<String, Object> input) throws JSONException {
            JSONArray lines = new JSONArray();
            List<?> items = input.get("lineItems") instanceof List ? (List<?>) input.get("lineItems") : new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                @SuppressWarnings("unchecked")
                Map<String, Object> item = (Map<String, Object>) items.get(i);
                JSONObject variant = variant(store, string(item, "variantId", true));
                int quantity = ((Number) item.get("quantity")).intValue();
                if (variant == null) {
                    userError("Variant is invalid", "input", "lineItems", String.valueOf(i), "variantId");
                } else if (quantity < 1) {
                    userError("Quantity must be greater than or equal to 1", "input", "lineItems", String.valueOf(i), "quantity");
                } else if ("shopify".equals(str(variant, "inventory_management")) && "deny".equals(str(variant, "inventory_policy"))
                        && quantity > variant.optInt("inventory_quantity")) {
                    userError("Not enough items available. Only " + Math.max(0, variant.optInt("inventory_quantity")) + " left.",
                            "input", "lineItems", String.valueOf(i), "quantity");
                } else {
                    lines.put(obj("variant_id", variant.get("id"), "quantity", quantity, "price", variant.getString("price"),
                            "requires_shipping", variant.optBoolean("requires_shipping", true),
                            "custom_attributes", attributes(item.get("customAttributes"))));
                }
            }
            String email = string(input, "email", false);
            if (email != null && !email.matches(EMAIL)) {
                userError("Email is invalid", "input", "email");
            }
            @SuppressWarnings("unchecked")
            Map<String, Object> shipping = (Map<String, Object>) input.get("shippingAddress");
            if (shipping != null && checkCountry(shipping, "input", "shippingAddress")
                    && !Boolean.TRUE.equals(input.get("allowPartialAddresses"))) {
                for (String required : new String[]{"address1", "city", "country", "zip"}) {
                    String value = string(shipping, required, false);
                    if (value == null || value.trim().isEmpty()) {
                        userError(required + " can't be blank", "input", "shippingAddress", required);
                    }
                }
            }
            JSONObject checkout = null;
            if (userErrors.length() == 0) {
                String token = randomHex();
                checkout = obj("id", "gid://shopify/Checkout/" + token, "token", token, "line_items", lines, "email", email,
                        "note", string(input, "note", false), "custom_attributes", attributes(input.get("customAttributes")),
                        "gift_card_ids", new JSONArray());
                if (shipping != null) {
                    JSONObject address = obj("id", String.valueOf(nextAddressId(store)));
                    copy(shipping, address, ADDRESS_FIELDS);
                    checkout.put("shipping_address", address);
                }
                list(store, "checkouts").put(checkout);
            }
            return checkoutPayload(checkout);
        }

        JSONObject checkoutShippingLineUpdate(JSONObject checkout, String handle) throws JSONException {
            if (checkout != null && rate(store, checkout, handle) == null) {
                userError("Shipping rate is not available for this checkout", "shippingRateHandle");
            } else if (checkout != null) {
                checkout.put("shipping_rate_handle", handle);
            }
            return checkoutPayload(checkout);
        }

        /** A code that is found is applied; whether it lowers the total is its own rule (see discount()). */
        JSONObject checkoutDiscountCodeApply(JSONObject checkout, String code) throws JSONException {
            JSONObject discount = byCode(shop(store).optJSONArray("discount_codes"), code);
            if (checkout != null && (discount == null || discount.has("ends_at")
                    && Instant.now().isAfter(Instant.parse(discount.getString("ends_at"))))) {
                userError("Discount code Unable to find a valid discount matching the code entered", "discountCode");
            } else if (checkout != null) {
                checkout.put("discount_code", discount.getString("code"));
            }
            return checkoutPayload(checkout);
        }

        JSONObject checkoutGiftCardApply(JSONObject checkout, String code) throws JSONException {
            JSONObject card = byCode(shop(store).optJSONArray("gift_cards"), code);
            if (checkout == null) {
                return checkoutPayload(null);
            }
            JSONArray applied = checkout.getJSONArray("gift_card_ids");
            if (card == null || !card.optBoolean("enabled", true)) {
                userError("Gift card code is invalid", "giftCardCode");
            } else if (new BigDecimal(card.getString("balance")).signum() <= 0) {
                userError("Gift card has no funds left", "giftCardCode");
            } else if (applied.toString().contains(JSONObject.quote(card.getString("id")))) {
                userError("Gift card has already been applied", "giftCardCode");
            } else {
                applied.put(card.getString("id"));
            }
            return checkoutPayload(checkout);
        }

        JSONObject checkoutPayload(JSONObject checkout) throws JSONException {
            return payload("checkout", checkoutView(store, checkout));
        }

        JSONObject signedIn() throws JSONException {
            JSONObject customer = customerByToken(store, string(args, "customerAccessToken", true));
            if (customer == null) {
                userError("Customer access token is invalid", "customerAccessToken");
            }
            return customer;
        }

        JSONObject ownAddress(JSONObject customer) throws JSONException {
            JSONObject address = customer == null ? null
                    : find(customer.getJSONArray("addresses"), "id", lastPart(globalId(string(args, "id", true))));
            if (customer != null && address == null) {
                userError("Address does not exist", "id");
            }
            return address;
        }

        JSONObject checkout() throws JSONException {
            JSONObject checkout = find(list(store, "checkouts"), "id", globalId(string(args, "checkoutId", true)));
            if (checkout == null) {
                userError("Checkout does not exist", "checkoutId");
            }
            return checkout;
        }

        /** A country, by name or ISO code, must be a known one. */
        boolean checkCountry(Map<String, Object> address, String... field) throws JSONException {
            String country = string(address, "country", false);
            if (country != null && !country.trim().isEmpty() && countryCode(country) == null) {
                List<Object> path = new ArrayList<>(java.util.Arrays.asList((Object[]) field));
                path.add("country");
                userError("Country is not supported", path.toArray());
                return false;
            }
            return true;
        }

        void checkPhone(Map<String, Object> input, String field) throws JSONException {
            String phone = string(input, "phone", false);
            if (phone != null && !phone.isEmpty() && !phone.replaceAll("[\\s()-]", "").matches("\\+?[0-9]{7,15}")) {
                userError("Phone is invalid", field, "phone");
            }
        }
    }

    // ---- the store's data ----

    private static JSONArray list(JSONObject owner, String name) throws JSONException {
        if (owner.optJSONArray(name) == null) {
            owner.put(name, new JSONArray());
        }
        return owner.getJSONArray(name);
    }

    /** The shop's own settings for this store (shipping rates, discount codes, gift cards, tax rate). */
    private static synchronized JSONObject shop(JSONObject store) throws JSONException {
        if (shopData == null) {
            try {
                shopData = new JSONObject(new String(Files.readAllBytes(Paths.get(BackendServer.DIR + "shopify.json")),
                        StandardCharsets.UTF_8));
            } catch (java.io.IOException e) {
                throw new JSONException("Can't read shopify.json: " + e);
            }
        }
        JSONObject shop = shopData.optJSONObject(store.getJSONObject("config").getString("appid"));
        return shop != null ? shop : new JSONObject();
    }

    private static long nextId(JSONArray items, long floor) {
        long id = floor;
        for (int i = 0; items != null && i < items.length(); i++) {
            id = Math.max(id, Long.parseLong(items.optJSONObject(i).optString("id")));
        }
        return id + 1;
    }

    /** Address ids are unique across the customers' address books and the checkouts' shipping addresses. */
    private static long nextAddressId(JSONObject store) throws JSONException {
        long id = 8000;
        JSONArray customers = BackendServer.customers(store);
        for (int i = 0; i < customers.length(); i++) {
            id = Math.max(id, nextId(customers.getJSONObject(i).optJSONArray("addresses"), 0) - 1);
        }
        JSONArray checkouts = list(store, "checkouts");
        for (int i = 0; i < checkouts.length(); i++) {
            JSONObject address = checkouts.getJSONObject(i).optJSONObject("shipping_address");
            id = Math.max(id, address == null ? 0 : address.getLong("id"));
        }
        return id + 1;
    }

    private static String randomHex() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static JSONObject find(JSONArray items, String field, String value) {
        for (int i = 0; items != null && i < items.length(); i++) {
            if (value != null && value.equals(str(items.optJSONObject(i), field))) {
                return items.optJSONObject(i);
            }
        }
        return null;
    }

    /** Codes match without regard to case or spaces. */
    private static JSONObject byCode(JSONArray items, String code) {
        for (int i = 0; items != null && i < items.length(); i++) {
            if (items.optJSONObject(i).optString("code").replace(" ", "").equalsIgnoreCase(code.replace(" ", ""))) {
                return items.optJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject customerByEmail(JSONObject store, String email) {
        JSONArray customers = BackendServer.customers(store);
        for (int i = 0; i < customers.length(); i++) {
            if (customers.optJSONObject(i).optString("email").equalsIgnoreCase(email)) {
                return customers.optJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject customerByToken(JSONObject store, String accessToken) throws JSONException {
        JSONObject token = find(list(store, "customer_access_tokens"), "access_token", accessToken);
        if (token == null || Instant.now().isAfter(Instant.parse(token.getString("expires_at")))) {
            return null;
        }
        return find(BackendServer.customers(store), "id", token.getString("customer_id"));
    }

    /** A global id as given, or decoded when it comes base64-encoded. */
    private static String globalId(String id) {
        try {
            String decoded = new String(Base64.getDecoder().decode(id), StandardCharsets.UTF_8);
            return decoded.startsWith("gid://") ? decoded : id;
        } catch (IllegalArgumentException e) {
            return id;
        }
    }

    private static String lastPart(String id) {
        String path = id.contains("?") ? id.substring(0, id.indexOf('?')) : id;
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** A variant of the store's products, by its id or global id. */
    private static JSONObject variant(JSONObject store, String id) throws JSONException {
        JSONArray products = BackendServer.products(store);
        for (int i = 0; i < products.length(); i++) {
            JSONObject found = find(products.getJSONObject(i).optJSONArray("variants"), "id", lastPart(globalId(id)));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String countryCode(String country) {
        for (String code : Locale.getISOCountries()) {
            if (code.equalsIgnoreCase(country.trim())
                    || new Locale("", code).getDisplayCountry(Locale.ENGLISH).equalsIgnoreCase(country.trim())) {
                return code;
            }
        }
        return null;
    }

    /** Copies the named input fields that are set (null clears) under the store's snake_case names. */
    private static void copy(Map<String, Object> input, JSONObject target, String... fields) throws JSONException {
        for (String field : fields) {
            if (input.containsKey(field)) {
                Object value = input.get(field);
                target.put(field.replaceAll("([A-Z])", "_$1").toLowerCase(Locale.ROOT), value == null ? JSONObject.NULL : value);
            }
        }
        if (input.containsKey("country")) {
            String country = string(input, "country", false);
            target.put("country_code", country == null ? JSONObject.NULL : countryCode(country));
        }
    }

    private static JSONArray attributes(Object list) throws JSONException {
        JSONArray attributes = new JSONArray();
        for (Object a : list instanceof List ? (List<?>) list : new ArrayList<>()) {
            @SuppressWarnings("unchecked")
            Map<String, Object> attribute = (Map<String, Object>) a;
            attributes.put(obj("__typename", "Attribute", "key", string(attribute, "key", true), "value", string(attribute, "value", true)));
        }
        return attributes;
    }

    // ---- prices ----

    private static BigDecimal money(JSONObject o, String name) {
        String value = str(o, name);
        return value == null ? BigDecimal.ZERO : new BigDecimal(value);
    }

    private static String format(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static BigDecimal subtotal(JSONObject checkout) throws JSONException {
        BigDecimal subtotal = BigDecimal.ZERO;
        JSONArray lines = checkout.getJSONArray("line_items");
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            subtotal = subtotal.add(money(line, "price").multiply(BigDecimal.valueOf(line.getInt("quantity"))));
        }
        return subtotal;
    }

    /**
     * What the applied code takes off: a percentage of the subtotal, or a fixed amount (at most the
     * subtotal); nothing while the subtotal is below the code's minimum.
     */
    private static BigDecimal discount(JSONObject store, JSONObject checkout, BigDecimal subtotal) throws JSONException {
        JSONObject code = checkout.has("discount_code")
                ? byCode(shop(store).optJSONArray("discount_codes"), checkout.getString("discount_code")) : null;
        if (code == null || subtotal.compareTo(money(code, "min_subtotal")) < 0) {
            return BigDecimal.ZERO;
        }
        if ("percentage".equals(code.optString("type"))) {
            return subtotal.multiply(money(code, "value")).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
        }
        return money(code, "value").min(subtotal);
    }

    private static boolean requiresShipping(JSONObject checkout) throws JSONException {
        JSONArray lines = checkout.getJSONArray("line_items");
        for (int i = 0; i < lines.length(); i++) {
            if (lines.getJSONObject(i).getBoolean("requires_shipping")) {
                return true;
            }
        }
        return false;
    }

    /**
     * The shop's rates for the checkout: those for the shipping address's country (or for all countries)
     * whose subtotal range holds the checkout's subtotal; null while the address has no known country.
     */
    private static JSONArray rates(JSONObject store, JSONObject checkout) throws JSONException {
        JSONObject address = checkout.optJSONObject("shipping_address");
        String country = address == null ? null : str(address, "country_code");
        if (country == null) {
            return null;
        }
        BigDecimal subtotal = subtotal(checkout);
        JSONArray rates = new JSONArray();
        JSONArray all = shop(store).optJSONArray("shipping_rates");
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject rate = all.getJSONObject(i);
            boolean inZone = !rate.has("countries") || rate.getJSONArray("countries").toString().contains(JSONObject.quote(country));
            boolean inRange = subtotal.compareTo(money(rate, "min_subtotal")) >= 0
                    && (!rate.has("max_subtotal") || subtotal.compareTo(money(rate, "max_subtotal")) <= 0);
            if (inZone && inRange) {
                String price = format(money(rate, "price"));
                rates.put(obj("handle", "shopify-" + rate.getString("title").replace(" ", "%20") + "-" + price,
                        "title", rate.getString("title"), "price", price));
            }
        }
        return rates;
    }

    private static JSONObject rate(JSONObject store, JSONObject checkout, String handle) throws JSONException {
        return handle == null ? null : find(rates(store, checkout), "handle", handle);
    }

    // ---- what the API shows ----

    private static JSONObject customerView(JSONObject customer) throws JSONException {
        if (customer == null) {
            return null;
        }
        JSONArray edges = new JSONArray();
        JSONObject defaultAddress = null;
        JSONArray addresses = customer.getJSONArray("addresses");
        for (int i = 0; i < addresses.length(); i++) {
            edges.put(obj("node", addressView(addresses.getJSONObject(i))));
            if (addresses.getJSONObject(i).optBoolean("default")) {
                defaultAddress = addressView(addresses.getJSONObject(i));
            }
        }
        return obj("__typename", "Customer", "id", "gid://shopify/Customer/" + customer.getString("id"),
                "email", customer.getString("email"), "firstName", str(customer, "first_name"),
                "lastName", str(customer, "last_name"), "phone", blankAsNull(str(customer, "phone")),
                "acceptsMarketing", customer.optBoolean("accepts_marketing"),
                "defaultAddress", defaultAddress, "addresses", obj("edges", edges));
    }

    private static JSONObject addressView(JSONObject address) throws JSONException {
        if (address == null) {
            return null;
        }
        JSONObject view = obj("__typename", "MailingAddress", "id", "gid://shopify/MailingAddress/" + address.getString("id"),
                "countryCode", str(address, "country_code"));
        for (String field : ADDRESS_FIELDS) {
            view.put(field, nullable(str(address, field.replaceAll("([A-Z])", "_$1").toLowerCase(Locale.ROOT))));
        }
        String first = str(address, "first_name");
        String last = str(address, "last_name");
        return view.put("name", ((first == null ? "" : first) + " " + (last == null ? "" : last)).trim());
    }

    /**
     * A checkout with its prices: total = subtotal - discount + shipping. Prices include tax at the
     * shop's tax rate, and totalTax is the part of the discounted subtotal that is tax. Gift cards pay
     * the total in the order they were applied, each up to its balance; paymentDue is what is left.
     */
    private JSONObject checkoutView(JSONObject store, JSONObject checkout) throws JSONException {
        if (checkout == null) {
            return null;
        }
        BigDecimal subtotal = subtotal(checkout);
        BigDecimal discounted = subtotal.subtract(discount(store, checkout, subtotal));
        JSONObject shippingLine = rate(store, checkout, str(checkout, "shipping_rate_handle"));
        BigDecimal rate = money(shop(store), "tax_rate");
        BigDecimal tax = discounted.multiply(rate).divide(rate.add(BigDecimal.ONE), 2, RoundingMode.HALF_UP);
        BigDecimal total = discounted.add(shippingLine == null ? BigDecimal.ZERO : money(shippingLine, "price"));
        BigDecimal due = total;
        JSONArray giftCards = new JSONArray();
        JSONArray applied = checkout.getJSONArray("gift_card_ids");
        for (int i = 0; i < applied.length(); i++) {
            JSONObject card = find(shop(store).optJSONArray("gift_cards"), "id", applied.getString(i));
            BigDecimal used = money(card, "balance").min(due);
            due = due.subtract(used);
            String code = card.getString("code");
            giftCards.put(obj("__typename", "AppliedGiftCard", "id", "gid://shopify/AppliedGiftCard/" + card.getString("id"),
                    "amountUsed", format(used), "balance", format(money(card, "balance")),
                    "lastCharacters", code.substring(Math.max(0, code.length() - 4))));
        }
        boolean requiresShipping = requiresShipping(checkout);
        return obj("__typename", "Checkout", "id", checkout.getString("id"),
                "webUrl", "https://{host}/store/" + store.getJSONObject("config").getString("appid") + "/checkouts/" + checkout.getString("token"),
                "email", str(checkout, "email"), "note", str(checkout, "note"), "customAttributes", checkout.get("custom_attributes"),
                "requiresShipping", requiresShipping, "shippingAddress", addressView(checkout.optJSONObject("shipping_address")),
                "shippingLine", shippingLine,
                "availableShippingRates", requiresShipping ? obj("ready", true, "shippingRates", rates(store, checkout)) : null,
                "subtotalPrice", format(subtotal), "totalTax", format(tax), "totalPrice", format(total),
                "paymentDue", format(due), "appliedGiftCards", giftCards);
    }

    /** The checkout's web page (its webUrl, which BackendServer serves): lines, shipping and what is to pay. */
    public String checkoutPage(JSONObject store, String token) throws JSONException {
        synchronized (store) {
            JSONObject checkout = find(list(store, "checkouts"), "token", token);
            if (checkout == null) {
                throw new BackendServer.Fail(404, "Unknown checkout");
            }
            JSONObject view = checkoutView(store, checkout);
            StringBuilder html = new StringBuilder("<html><body><h1>Checkout</h1><ul>");
            JSONArray lines = checkout.getJSONArray("line_items");
            for (int i = 0; i < lines.length(); i++) {
                JSONObject line = lines.getJSONObject(i);
                html.append("<li>").append(line.getInt("quantity")).append(" x ").append(line.get("variant_id"))
                        .append(": ").append(line.getString("price")).append("</li>");
            }
            html.append("</ul><p>Subtotal: ").append(view.getString("subtotalPrice")).append("</p>");
            JSONObject shipping = view.optJSONObject("shippingLine");
            if (shipping != null) {
                html.append("<p>Shipping: ").append(shipping.getString("title")).append(" ").append(shipping.getString("price")).append("</p>");
            }
            return html.append("<p>Total: ").append(view.getString("totalPrice")).append("</p><p>Payment due: ")
                    .append(view.getString("paymentDue")).append("</p></body></html>").toString();
        }
    }

    // ---- projection onto the selection ----

    private static Object project(Object value, Field field) throws JSONException {
        if (value == null || value == JSONObject.NULL) {
            return JSONObject.NULL;
        }
        if (value instanceof JSONArray) {
            JSONArray out = new JSONArray();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                out.put(project(((JSONArray) value).get(i), field));
            }
            return out;
        }
        if (field.selections == null) {
            if (value instanceof JSONObject) {
                throw new GraphQLError("Field '" + field.name + "' of an object type must have selections");
            }
            return value;
        }
        if (!(value instanceof JSONObject)) {
            throw new GraphQLError("Selections can't be made on scalars (field '" + field.name + "')");
        }
        JSONObject out = new JSONObject();
        select((JSONObject) value, field.selections, out);
        return out;
    }

    private static void select(JSONObject object, List<Field> selections, JSONObject out) throws JSONException {
        String type = object.optString("__typename", "?");
        for (Field f : selections) {
            if (f.onType != null) {
                if (f.onType.equals(type)) {
                    select(object, f.selections, out);
                }
                continue;
            }
            // __typename is answered only where the view object stores it. In GraphQL it is a
            // meta-field that every object type has. Here the addresses connection, its edges and
            // the mutation payloads lack it, so selecting it there is a GraphQL error.
            if (!object.has(f.name)) {
                throw new GraphQLError("Field '" + f.name + "' doesn't exist on type '" + type + "'");
            }
            Object value = object.get(f.name);
            for (String arg : f.args.keySet()) {
                // Only first is taken, and only on a connection. The Storefront API also accepts
                // last, after and before on connections and requires first or last. Here a
                // connection selected without first gives all its edges. Edges also carry no
                // cursor and no pageInfo is offered.
                if (!arg.equals("first") || !(value instanceof JSONObject) || !((JSONObject) value).has("edges")) {
                    throw new GraphQLError("Field '" + f.name + "' doesn't accept argument '" + arg + "'");
                }
                JSONArray edges = ((JSONObject) value).getJSONArray("edges");
                JSONArray first = new JSONArray();
                for (int i = 0; i < Math.min(edges.length(), ((Number) f.args.get("first")).intValue()); i++) {
                    first.put(edges.get(i));
                }
                value = obj("__typename", "MailingAddressConnection", "edges", first);
            }
            out.put(f.key(), project(value, f));
        }
    }

    // ---- small helpers ----

    private static JSONObject obj(Object... namesAndValues) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            o.put((String) namesAndValues[i], nullable(namesAndValues[i + 1]));
        }
        return o;
    }

    private static Object nullable(Object value) {
        return value == null ? JSONObject.NULL : value;
    }

    private static String blankAsNull(String value) {
        return value == null || value.isEmpty() ? null : value;
    }

    /** A string field of stored data; null when missing or null. */
    private static String str(JSONObject o, String name) {
        Object value = o == null ? null : o.opt(name);
        return value == null || value == JSONObject.NULL ? null : value.toString();
    }

    /** A string argument or input field; a required one that is missing is a GraphQL error. */
    private static String string(Map<String, Object> values, String name, boolean required) {
        Object value = values.get(name);
        if (value == null && required) {
            throw new GraphQLError("Argument '" + name + "' is required");
        }
        if (value != null && !(value instanceof String)) {
            throw new GraphQLError("Argument '" + name + "' must be a string");
        }
        return (String) value;
    }

    // ---- the GraphQL subset ----

    static final class GraphQLError extends RuntimeException {
        GraphQLError(String message) {
            super(message);
        }
    }

    /** A field (with its alias, arguments and selection set), or an inline fragment (onType set). */
    static final class Field {
        String alias;
        String name;
        String onType;
        final Map<String, Object> args = new LinkedHashMap<>();
        List<Field> selections;

        String key() {
            return alias != null ? alias : name;
        }
    }

    /**
     * Reads a document: [query|mutation [Name]] { selections }. Values are strings, numbers, booleans,
     * null, lists and input objects; commas count as white space.
     */
    static final class Parser {
        private final String src;
        private int pos;

        Parser(String src) {
            this.src = src;
        }

        /** True for a mutation, false for a query. */
        boolean operation() {
            if (peek('{')) {
                return false;
            }
            String keyword = name();
            if (!keyword.equals("query") && !keyword.equals("mutation")) {
                throw new GraphQLError("Unknown operation '" + keyword + "'");
            }
            // A document holds one operation here. GraphQL documents may hold several, chosen by
            // operationName. Variable definitions after the operation name are not read, so the
            // following expect('{') fails on their '('.
            if (!peek('{')) {
                name();
            }
            return keyword.equals("mutation");
        }

        List<Field> selectionSet() {
            expect('{');
            List<Field> fields = new ArrayList<>();
            while (!peek('}')) {
                fields.add(selection());
            }
            pos++;
            return fields;
        }

        private Field selection() {
            Field f = new Field();
            if (src.startsWith("...", pos)) {
                pos += 3;
                // Fragment spreads by name, with a fragment definition elsewhere in the document,
                // are refused. GraphQL allows them, and a document that holds a fragment
                // definition would not get past operation() here either.
                if (!name().equals("on")) {
                    throw new GraphQLError("Only inline fragments with a type condition are supported");
                }
                f.onType = name();
                f.selections = selectionSet();
                return f;
            }
            f.name = name();
            if (peek(':')) {
                pos++;
                f.alias = f.name;
                f.name = name();
            }
            if (peek('(')) {
                pos++;
                while (!peek(')')) {
                    String arg = name();
                    expect(':');
                    f.args.put(arg, value());
                }
                pos++;
            }
            // Directives such as @include and @skip are not read, though GraphQL defines both. A
            // field carrying one fails on the next name() with "Expected a name".
            if (peek('{')) {
                f.selections = selectionSet();
            }
            return f;
        }

        private Object value() {
            if (peek('"')) {
                return string();
            } else if (peek('[')) {
                pos++;
                List<Object> list = new ArrayList<>();
                while (!peek(']')) {
                    list.add(value());
                }
                pos++;
                return list;
            } else if (peek('{')) {
                pos++;
                Map<String, Object> object = new LinkedHashMap<>();
                while (!peek('}')) {
                    String key = name();
                    expect(':');
                    object.put(key, value());
                }
                pos++;
                return object;
            } else if (peek('$')) {
                // The Storefront API accepts variables sent beside the document. Here only literal
                // values written in the document are read.
                throw new GraphQLError("Variables are not supported");
            }
            int start = pos;
            while (pos < src.length() && (Character.isLetterOrDigit(src.charAt(pos)) || "-+._".indexOf(src.charAt(pos)) >= 0)) {
                pos++;
            }
            String word = src.substring(start, pos);
            switch (word) {
                case "true":
                    return Boolean.TRUE;
                case "false":
                    return Boolean.FALSE;
                case "null":
                    return null;
                default:
                    try {
                        return word.matches("-?[0-9]+") ? (Object) Long.valueOf(word) : new BigDecimal(word);
                    } catch (NumberFormatException e) {
                        throw new GraphQLError("Unexpected '" + word + "' at " + start);
                    }
            }
        }

        /**
         * Block strings ("""...""") are not read as such, though GraphQL defines them. The first
         * closing quote ends the string.
         */
        private String string() {
            StringBuilder b = new StringBuilder();
            pos++;
            while (pos < src.length() && src.charAt(pos) != '"') {
                char c = src.charAt(pos++);
                if (c != '\\') {
                    b.append(c);
                    continue;
                }
                char e = src.charAt(pos++);
                int simple = "nrtbf".indexOf(e);
                if (simple >= 0) {
                    b.append("\n\r\t\b\f".charAt(simple));
                } else if (e == 'u') {
                    b.append((char) Integer.parseInt(src.substring(pos, pos + 4), 16));
                    pos += 4;
                } else {
                    b.append(e);
                }
            }
            expect('"');
            return b.toString();
        }

        private String name() {
            skip();
            int start = pos;
            while (pos < src.length() && (Character.isLetterOrDigit(src.charAt(pos)) || src.charAt(pos) == '_')) {
                pos++;
            }
            if (start == pos) {
                throw new GraphQLError("Expected a name at " + pos);
            }
            return src.substring(start, pos);
        }

        private boolean peek(char c) {
            skip();
            if (pos >= src.length()) {
                throw new GraphQLError("Unexpected end of document");
            }
            return src.charAt(pos) == c;
        }

        private void expect(char c) {
            if (!peek(c)) {
                throw new GraphQLError("Expected '" + c + "' at " + pos);
            }
            pos++;
        }

        private void skip() {
            while (pos < src.length() && (Character.isWhitespace(src.charAt(pos)) || src.charAt(pos) == ',')) {
                pos++;
            }
        }
    }
}
