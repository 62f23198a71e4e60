/*
 * Runs the API layer end to end against the local backend that BackendCase starts. Each test makes
 * real asynchronous requests through ApiClient, CartHelper or JsonDataParser, then checks what
 * reached the callback or the static AppConfig, AppState and User fields. That state is static, so
 * tests that call use() or write AppConfig fields rely on BackendCase resetting the base URL, app
 * id, platform and current user before each test. Tests that read categories or page sections
 * first fetch the store data and pass it to parseAppConfig.
 */
package com.qualaro.robin.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import backend.BackendServer;
import com.qualaro.model.AppConfig;
import com.qualaro.model.AppState;
import com.qualaro.model.Category;
import com.qualaro.model.PageConfig;
import com.qualaro.model.Product;
import com.qualaro.model.Screen;
import com.qualaro.model.StoreInfo;
import com.qualaro.model.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest extends BackendCase {

    /**
     * Fetches the store JSON for the current app id and fails the test on any error, so callers
     * can pass the value straight to parseAppConfig.
     */
    private JSONObject storeData() {
        Reply<JSONObject> reply = await(ApiClient::fetchStoreData);
        assertNull(reply.error);
        return reply.value;
    }

    @Test
    public void storeDataFillsTheConfigAndAnUnknownAppFails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // parseAppConfig returns true on success and copies the store response into static
        // AppConfig and AppState fields, which the assertions below read.
        assertTrue(JsonDataParser.parseAppConfig(storeData(), app));

        assertEquals("Shopify", AppConfig.platform);
        assertEquals("BoldMe India", AppConfig.appName);
        // The server is started on port 0 for each test, so the store URL and domain are compared
        // with its url() and host() rather than fixed strings.
        assertEquals(server.url() + "/store/boldmeindia", AppConfig.storeUrl);
        assertEquals(server.host(), AppConfig.shopifyDomain);
        assertEquals("storefront-boldmeindia", AppConfig.storefrontAccessToken);
        assertEquals("#FF7043", AppConfig.accentColor);
        assertEquals("#2E7D32", AppConfig.discountColor);
        assertEquals(1.25f, AppConfig.productImageAspectRatio, 0.001f);
        assertEquals("₹", AppState.getCurrencyPrefix());
        assertTrue(AppState.deliveryAreaEnabled);
        assertTrue(AppState.mobileSalesChannelEnabled);
        assertEquals("Men", AppState.deeplinkMappings.get(0).getName());
        // Active categories only, top level in sort order, children under their parent
        List<Category> top = AppState.getCategories();
        // Two top-level categories survive the filtering. The second has a child, which shows that
        // children hang under their parent and are not listed at the top level.
        assertEquals(2, top.size());
        assertEquals("Men", top.get(0).getName());
        assertEquals("Dresses", top.get(1).getChildren().get(0).getName());

        // Switching to an app id the backend doesn't know makes fetchStoreData report the error
        // string "invalid" instead of a value.
        use("nosuchapp", "");
        Reply<JSONObject> unknown = await(ApiClient::fetchStoreData);
        assertEquals("invalid", unknown.error);
    }

    @Test
    public void aStoreWithoutAddonFlagsIsAccepted() throws Exception {
        // use() sets an empty platform here, so the platform asserted below must come from the
        // store response.
        use("woodemo", "");
        // An empty remoteConfig means no add-on flags are present, and parseAppConfig must still
        // succeed.
        AppConfig.remoteConfig = new JSONObject();
        assertTrue(JsonDataParser.parseAppConfig(storeData(), RuntimeEnvironment.getApplication()));
        assertEquals("WooCommerce", AppConfig.platform);
        assertEquals("#8BC34A", AppConfig.accentColor);
        assertEquals("$", AppState.getCurrencyPrefix());
    }

    @Test
    public void pageConfigListsTheShownSections() throws Exception {
        // parsePageConfig is given only a page name, so the store data is parsed first.
        assertTrue(JsonDataParser.parseAppConfig(storeData(), RuntimeEnvironment.getApplication()));

        PageConfig home = JsonDataParser.parsePageConfig("home");
        assertEquals("Home", home.getTitle());
        assertEquals("#FFFFFF", home.getBackgroundColor());
        // The home page has 11 shown sections. The first two have view types 1 and 2, and the
        // second carries its products as JSON that parseProducts turns into Product objects.
        assertEquals(11, home.getItems().size());
        assertEquals(1, (int) home.getItems().get(0).getViewType());
        assertEquals(2, (int) home.getItems().get(1).getViewType());
        List<Product> featured = JsonDataParser.parseProducts(home.getItems().get(1).getImagesJson(), null);
        assertEquals("Linen Shirt", featured.get(0).getTitle());
        assertEquals("7002", featured.get(1).getId());
        assertEquals(2499f, featured.get(1).getCompareAtPrice(), 0.001f);
        // An unknown page name still yields a PageConfig, only with a null title, so callers get
        // an object rather than null.
        assertNull(JsonDataParser.parsePageConfig("missing").getTitle());
    }

    /**
     * Posts body to a path under the current base URL and waits for the reply. The lambda
     * parameter is typed explicitly so that await's T resolves to JSONObject.
     */
    private static Reply<JSONObject> post(String path, JSONObject body) {
        return await((ResponseCallback<JSONObject> cb) -> ApiClient.fetchJson(AppConfig.baseUrl + path, body, cb));
    }

    @Test
    public void loginAndRegisterThroughTheApi() throws Exception {
        // The login and register endpoints are exercised with a different app id and platform from
        // the default store.
        use("shdemo", "StoreHippo");
        JSONObject login = new JSONObject().put("email", "dev@example.com").put("password", "clay2024").put("appid", "shdemo");
        // fromJson builds the user from the login reply and, as the next line shows, makes it the
        // current user.
        User.fromJson(post("/v1/login", login).value);
        assertEquals("1001", User.getCurrent().userId);
        assertEquals("Pune", User.getCurrent().defaultAddress.getCity());
        // put changes login in place. The wrong password stays in it until it is replaced before
        // the second login below.
        assertNotNull(post("/v1/login", login.put("password", "wrong")).error);

        JSONObject form = new JSONObject().put("email", "neha@example.com").put("password", "tea-time").put("appid", "shdemo")
                .put("first_name", "Neha").put("last_name", "Joshi").put("phone", "+919800000042");
        User user = new User();
        user.email = "neha@example.com";
        user.firstName = "Neha";
        user.lastName = "Joshi";
        // applyUserId takes the new id from the register reply into the given user and makes that
        // user current, so the current id becomes the one just assigned.
        User.applyUserId(post("/v1/register", form).value, user);
        assertEquals("1002", User.getCurrent().userId);
        // The new customer can log in, and the email can't be registered twice
        login.put("email", "neha@example.com").put("password", "tea-time");
        assertEquals("Neha", User.fromJson(post("/v1/login", login).value).firstName);
        // Sending the same form a second time must report an error, because the email is already
        // registered.
        assertNotNull(post("/v1/register", form).error);
    }

    @Test
    public void ordersAndReorderById() throws Exception {
        // Orders for customer 9001 come back as a list of two. The first order's name, total, date
        // and payment status are checked, and its order id is reused below.
        Reply<List<Screen>> orders = await(cb -> ApiClient.fetchOrders("9001", cb));
        assertEquals(2, orders.value.size());
        Screen latest = orders.value.get(0);
        assertEquals("#1002", latest.getName());
        assertEquals(2499f, latest.getTotal(), 0.001f);
        assertEquals("2024-07-15", latest.getDate());
        assertEquals("pending", latest.getFinancialStatus());
        assertEquals(3297f, orders.value.get(1).getTotal(), 0.001f);

        // The order-by-id URL is built by hand from the base URL, app id and order id, then
        // fetched with a plain GET.
        String url = AppConfig.baseUrl + "/v1/getOrdersById?appid=" + AppConfig.appIdentifier + "&order_id=" + latest.getOrderId();
        JSONObject order = await((ResponseCallback<JSONObject> cb) -> ApiClient.fetchJsonData(url, cb)).value.getJSONObject("order");
        JSONObject item = order.getJSONArray("line_items").getJSONObject(0);
        assertEquals("70021", item.getString("variant_id"));
        assertEquals(1, item.getInt("quantity"));

        // Replacing the order id 450002 with 1 asks for an order that doesn't exist, which must
        // surface as an error and not as a value.
        assertNotNull(await((ResponseCallback<JSONObject> cb) -> ApiClient.fetchJsonData(url.replace("450002", "1"), cb)).error);
    }

    @Test
    public void deliverySlotsForADayAndTheEnabledAreas() {
        Calendar monday = Calendar.getInstance();
        // Starting two days ahead and then stepping to the next Monday gives a future Monday. The
        // backend offers it two slots, and the timestamp is sent in seconds.
        monday.add(Calendar.DATE, 2);
        while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) monday.add(Calendar.DATE, 1);
        Reply<List<String>> slots = await(cb -> ApiClient.fetchDeliverySlots(String.valueOf(monday.getTimeInMillis() / 1000), cb));
        assertEquals(Arrays.asList("10:00 - 13:00", "16:00 - 19:00"), slots.value);

        Calendar blackout = Calendar.getInstance();
        // A fixed far-off day gets no slots, and neither does the current moment, as the two
        // checks below show.
        blackout.set(2031, Calendar.JANUARY, 1, 12, 0);
        assertTrue(await((ResponseCallback<List<String>> cb) -> ApiClient.fetchDeliverySlots(String.valueOf(blackout.getTimeInMillis() / 1000), cb)).value.isEmpty());
        assertTrue(await((ResponseCallback<List<String>> cb) -> ApiClient.fetchDeliverySlots(String.valueOf(System.currentTimeMillis() / 1000), cb)).value.isEmpty());

        // fetchDeliveryAreas returns the area list through the callback and puts a separate
        // boolean flag into this second Reply, which is asserted true.
        Reply<Boolean> mandatory = new Reply<>();
        Reply<List<String>> areas = await(cb -> ApiClient.fetchDeliveryAreas(cb, mandatory));
        assertEquals(Arrays.asList("Bandra", "Andheri"), areas.value);
        assertTrue(mandatory.value);
    }

    @Test
    public void appInfoSearchAndLookup() {
        // With true, a word of the store's name finds one store. The false calls below pass app
        // ids and get back that app, or an empty list for an unknown id.
        Reply<List> found = await(cb -> ApiClient.fetchAppInfo("tea", true, cb));
        assertEquals(1, found.value.size());
        StoreInfo store = (StoreInfo) found.value.get(0);
        assertEquals("woodemo", store.getAppId());
        assertEquals("Tea Leaf", store.getAppName());
        assertEquals("WooCommerce", store.getPlatform());
        assertEquals("owner@tealeaf.example", store.getEmail());

        assertEquals("krdemo", ((StoreInfo) await((ResponseCallback<List> cb) -> ApiClient.fetchAppInfo("krdemo", false, cb)).value.get(0)).getAppId());
        assertTrue(await((ResponseCallback<List> cb) -> ApiClient.fetchAppInfo("nosuchapp", false, cb)).value.isEmpty());
    }

    @Test
    public void storeCreditsAndTagsOfTheSignedInShopifyCustomer() throws Exception {
        User user = new User();
        user.userId = "gid://shopify/Customer/9001";
        user.email = "asha@example.com";
        // Both calls below take no arguments and act on the current user, so a customer with a
        // global-id style user id is installed first.
        User.setCurrent(user);

        // fetchStoreCredits returns nothing, so the test polls until the balance it sets reaches
        // 12.5.
        ApiClient.fetchStoreCredits();
        waitFor(() -> user.balance == 12.5f);

        ApiClient.updateCustomerTags();
        // The tag update is checked in the backend's stored customer record for the store behind
        // the storefront token, not through the API.
        JSONObject store = server.storeForToken("storefront-boldmeindia");
        JSONArray tags = BackendServer.customers(store).getJSONObject(0).getJSONArray("tags");
        waitFor(() -> tags.toString().contains("mobile-app"));
    }

    @Test
    public void notificationsOfTheStore() {
        // Notifications arrive as a raw List whose entries are Contact objects.
        Reply<List> notices = await(ApiClient::fetchNotifications);
        assertEquals(2, notices.value.size());
        assertEquals("Monsoon sale", ((com.qualaro.model.Contact) notices.value.get(0)).getTitle());
    }

    @Test
    public void cartHandOffFillsTheStoreCartAndGivesItsCheckout() throws Exception {
        // storeUrl is set directly because this test doesn't parse the store data that would
        // otherwise fill it.
        AppConfig.storeUrl = server.url() + "/store/boldmeindia";
        Product shirt = new Product();
        shirt.variantId = "70012";
        shirt.cartCount = 2;
        // The metadata is expected to reach the store cart as line item properties, which the
        // check on the cart contents confirms.
        shirt.metadata = new JSONObject().put("Gift note", "For Asha & Ravi");
        List<Product> cart = new ArrayList<>();
        cart.add(shirt);

        // addToCart sends the cart and reports the checkout URL. The cart is then read back with
        // the headers CartHelper holds after the hand-off, so the same cart session is seen.
        Reply<String> checkout = await(cb -> CartHelper.addToCart(RuntimeEnvironment.getApplication(), cart, cb));
        assertEquals(AppConfig.storeUrl + "/checkout", checkout.value);
        Reply<JSONObject> contents = await(cb -> ApiClient.fetchJsonWithHeaders(AppConfig.storeUrl + "/cart.js", CartHelper.headers, cb));
        assertEquals(2, contents.value.getInt("item_count"));
        assertEquals("For Asha & Ravi", contents.value.getJSONArray("items").getJSONObject(0).getJSONObject("properties").getString("Gift note"));
        String token = contents.value.getString("token");
        // getCheckoutUrl with true yields the cart token rather than a URL, as the equality with
        // token shows.
        assertEquals(token, await((ResponseCallback<String> cb) -> CartHelper.getCheckoutUrl(true, cb)).value);

        // Adding to the cart starts over from an empty one; more than the stock is refused
        shirt.cartCount = 5;
        // A count of 5 is refused. The cart is emptied first, so the store cart ends with 0 items
        // instead of keeping the earlier 2.
        await((ResponseCallback<String> cb) -> CartHelper.addToCart(RuntimeEnvironment.getApplication(), cart, cb));
        contents = await(cb -> ApiClient.fetchJsonWithHeaders(AppConfig.storeUrl + "/cart.js", CartHelper.headers, cb));
        assertEquals(0, contents.value.getInt("item_count"));
    }
}
