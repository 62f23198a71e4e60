/*
 * Runs the static ShopifyClient calls against a local BackendServer that is started fresh for each
 * test. Setup points AppConfig at that server's host, clears the cached client and clears the
 * current user, so no state crosses from one test to the next. Each asynchronous call becomes a
 * blocking result through outcome, which waits for whichever of onSuccess or onError fires first;
 * ok and error then assert which one it was. The tests cover login, registration, profile and
 * address changes, and a checkout's shipping, discount and gift card steps. They check both the
 * value handed back and what the call leaves in User.getCurrent or in the Screen it was given.
 */
package com.qualaro.robin.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import backend.BackendServer;

import com.qualaro.model.Address;
import com.qualaro.model.AppConfig;
import com.qualaro.model.AppState;
import com.qualaro.model.PriceEntry;
import com.qualaro.model.Product;
import com.qualaro.model.Screen;
import com.qualaro.model.User;
import com.qualaro.robin.database.PrefsHelper;
import com.qualaro.utils.MyApplication;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** ShopifyClient against the shop of the backend stand-in, started for each test. */
@SuppressWarnings({"unchecked", "rawtypes"})
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class ShopifyClientTest {
    private BackendServer server;

    @Before
    public void start() throws Exception {
        server = BackendServer.start(0);
        AppConfig.shopifyDomain = server.host();
        AppConfig.storefrontAccessToken = "storefront-boldmeindia";
        // graphClient is static, so the field is read and written with no instance. Without
        // clearing it, a client cached by an earlier test could still hold that test's host.
        Field client = MyApplication.class.getDeclaredField("graphClient");
        client.setAccessible(true);
        client.set(null, null); // built again for this test's server
        // Tests that assert the current user is null after a failed call rely on starting with no
        // user.
        User.setCurrent(null);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The value the call hands to onSuccess; fails with the message it hands to onError. */
    private static <T> T ok(Consumer<ResponseCallback> call) throws Exception {
        // Checking the error slot first means a failing call reports its own message, instead of a
        // null or a ClassCastException appearing later in the test.
        Object[] outcome = outcome(call);
        assertNull("error: " + outcome[1], outcome[1]);
        return (T) outcome[0];
    }

    /** The message the call hands to onError. */
    private static String error(Consumer<ResponseCallback> call) throws Exception {
        Object[] outcome = outcome(call);
        assertTrue("expected an error, got " + outcome[0], outcome[1] != null);
        return (String) outcome[1];
    }

    // Both callbacks complete the same future, so the first one to fire wins and any later
    // completion is ignored. The array holds the success value at index 0 and the error message at
    // index 1, with the other slot null. If neither callback fires within 30 seconds, get throws
    // TimeoutException and the test fails.
    private static Object[] outcome(Consumer<ResponseCallback> call) throws Exception {
        CompletableFuture<Object[]> done = new CompletableFuture<>();
        call.accept(new ResponseCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                done.complete(new Object[]{data, null});
            }

            @Override
            public void onError(String message) {
                done.complete(new Object[]{null, message});
            }
        });
        return done.get(30, TimeUnit.SECONDS);
    }

    @Test
    public void loginSetsTheCurrentUserWithAddressesAndAWrongPasswordFails() throws Exception {
        // The returned user must be the same instance now held as current. Its one address comes
        // from the same response, with the country given as a two-letter code.
        User user = ok(cb -> ShopifyClient.login("asha@example.com", "linen42", cb));
        assertTrue(user == User.getCurrent());
        assertEquals("gid://shopify/Customer/9001", user.userId);
        assertEquals("Asha Rao", user.fullName);
        assertEquals("AR", user.initials);
        assertEquals("+919800000001", user.phone);
        assertEquals("Mumbai", user.defaultAddress.getCity());
        assertEquals(1, user.addresses.size());
        assertEquals("gid://shopify/MailingAddress/8001", user.addresses.get(0).getShopifyId());
        assertEquals("IN", countryCode(user.addresses.get(0)));
        assertEquals("asha@example.com", user.addresses.get(0).getEmail());

        // Clearing the user first means the final assertNull proves the failed login set no user,
        // rather than the earlier user lingering.
        User.setCurrent(null);
        assertEquals("Login Failed", error(cb -> ShopifyClient.login("asha@example.com", "wrong", cb)));
        assertNull(User.getCurrent());
    }

    @Test
    public void autoLoginUsesTheSavedCredentials() throws Exception {
        // With nothing saved in prefs the call fails. Once matching credentials are saved, it
        // hands true to onSuccess and sets the current user.
        assertEquals("no saved login", error(ShopifyClient::autoLogin));
        PrefsHelper.putString("CustomerEmailPrefs", "ravi@example.com");
        PrefsHelper.putString("CustomerPassword", "denim77");
        assertTrue(ok(ShopifyClient::autoLogin));
        assertEquals("Ravi", User.getCurrent().firstName);

        // Changing the saved password makes the same call fail, so the stored values are read
        // again on each call.
        PrefsHelper.putString("CustomerPassword", "changed");
        assertEquals("Auto Login failed", error(ShopifyClient::autoLogin));
    }

    @Test
    public void registerThenLoginAndATakenEmailIsRefused() throws Exception {
        // A new customer starts with no addresses, and logging in with the same credentials
        // returns the same customer id.
        User user = ok(cb -> ShopifyClient.registerCustomer("Meera", "Nair", "meera@example.com", "saree88", cb));
        assertEquals("Meera Nair", user.fullName);
        assertTrue(user.addresses.isEmpty());
        User again = ok(cb -> ShopifyClient.login("meera@example.com", "saree88", cb));
        assertEquals(user.userId, again.userId);

        // The taken-email check ignores case, so an existing customer's email written in upper
        // case is still refused. A password under five characters is refused with the server's
        // message passed through unchanged.
        assertEquals("Email has already been taken",
                error(cb -> ShopifyClient.registerCustomer("A", "B", "ASHA@example.com", "another1", cb)));
        assertEquals("Password is too short (minimum is 5 characters)",
                error(cb -> ShopifyClient.registerCustomer("A", "B", "new@example.com", "abc", cb)));
    }

    @Test
    public void updateCustomerChangesNamesAndPhone() throws Exception {
        ok(cb -> ShopifyClient.login("ravi@example.com", "denim77", cb));
        // A successful update hands true to onSuccess and changes the current user's full name in
        // place. The phone, spaces included, is kept as sent, while free text is refused.
        assertTrue(ok(cb -> ShopifyClient.updateCustomer("Ravi", "Kumar", "+91 98000 00002", cb)));
        assertEquals("Ravi Kumar", User.getCurrent().fullName);
        assertEquals("Phone is invalid", error(cb -> ShopifyClient.updateCustomer("Ravi", "Kumar", "call me", cb)));

        // Logging in again reads the customer back from the server, so this proves the changes
        // were saved there and not only on the local User.
        User again = ok(cb -> ShopifyClient.login("ravi@example.com", "denim77", cb));
        assertEquals("Kumar", again.lastName);
        assertEquals("+91 98000 00002", again.phone);
    }

    @Test
    public void recoverPasswordKnowsOnlyCustomers() throws Exception {
        // Only an email that belongs to a customer gets true; any other email gets the generic
        // failure message.
        assertTrue(ok(cb -> ShopifyClient.recoverPassword("asha@example.com", cb)));
        assertEquals("Password reset Failed", error(cb -> ShopifyClient.recoverPassword("nobody@example.com", cb)));
    }

    @Test
    public void addressCreateUpdateDelete() throws Exception {
        // The address calls act on the logged-in customer, so login comes first.
        ok(cb -> ShopifyClient.login("ravi@example.com", "denim77", cb));
        Address home = address("Ravi", "4 Lake View", "Pune", "India", "411001");
        // The created address gets a new MailingAddress id, and the country name that was sent
        // comes back as its code.
        Address created = ok(cb -> ShopifyClient.createAddress(home, cb));
        assertTrue(created.getShopifyId().startsWith("gid://shopify/MailingAddress/"));
        assertEquals("IN", countryCode(created));

        // The same object is changed and sent again, so updateAddress finds the address by the id
        // it already carries.
        created.setCity("Nashik");
        Address updated = ok(cb -> ShopifyClient.updateAddress(created, cb));
        assertEquals("Nashik", updated.getCity());
        // An unknown country fails with the server's message.
        created.setCountry("Atlantis");
        assertEquals("Country is not supported", error(cb -> ShopifyClient.updateAddress(created, cb)));

        // A fresh login shows the updated address as the default.
        User user = ok(cb -> ShopifyClient.login("ravi@example.com", "denim77", cb));
        assertEquals("Nashik", user.defaultAddress.getCity());
        // Deleting hands back the deleted id. A second delete of the same id fails because the
        // address no longer exists.
        assertEquals(created.getShopifyId(), ok(cb -> ShopifyClient.deleteAddress(created.getShopifyId(), cb)));
        assertEquals("Delete Address Failed", error(cb -> ShopifyClient.deleteAddress(created.getShopifyId(), cb)));
        user = ok(cb -> ShopifyClient.login("ravi@example.com", "denim77", cb));
        assertTrue(user.addresses.isEmpty());
    }

    @Test
    public void checkoutRatesShippingLineDiscountsAndGiftCard() throws Exception {
        // Login supplies the customer, and the cart is made the AppState current screen. Later
        // steps read checkoutId and the totals from cart, so createCheckout must store them on the
        // Screen it was given.
        ok(cb -> ShopifyClient.login("asha@example.com", "linen42", cb));
        Screen cart = new Screen();
        AppState.setCurrentScreen(cart);
        Product shirt = new Product();
        shirt.setVariantId("70011");
        shirt.setCartCount(2);
        shirt.metadata = new JSONObject().put("Gift wrap", "yes");
        cart.products = Arrays.asList(shirt);
        // The shipping address is sent with an empty first name.
        cart.setAddress(address("", "12 Hill Road", "Mumbai", "India", "400050"));
        cart.note = "Leave at the door";
        cart.extras = new JSONObject().put("delivery_date", "2031-02-03");

        // Two units of variant 70011 come to 2598, so each unit costs 1299. The note comes back
        // unchanged, and webUrl points at the local server's host.
        Screen screen = ok(cb -> ShopifyClient.createCheckout(cart, cb));
        assertTrue(screen.checkoutId.startsWith("gid://shopify/Checkout/"));
        assertTrue(screen.webUrl.startsWith("https://" + server.host() + "/"));
        assertEquals(2598f, screen.checkoutTotal, 0.001);
        assertEquals("Leave at the door", screen.note);

        // 2598 is past the free shipping threshold of 2000
        List<PriceEntry> rates = ok(cb -> ShopifyClient.fetchShippingRates(cart.checkoutId, cb));
        // Express is the second rate at 249. Choosing it raises the total to 2598 + 249 = 2847.
        assertEquals(2, rates.size());
        assertEquals("Free Shipping", rates.get(0).region);
        assertEquals("Express", rates.get(1).region);
        assertEquals(249f, rates.get(1).amount, 0.001);
        ok(cb -> ShopifyClient.updateShippingLine(cart.checkoutId, rates, rates.get(1).currency, cb));
        assertEquals(2847f, cart.checkoutTotal, 0.001);
        // A shipping handle that is not among the rates fails with the message the client uses for
        // this step.
        assertEquals("Error while updating Checkout with Address & Email",
                error(cb -> ShopifyClient.updateShippingLine(cart.checkoutId, rates, "shopify-Teleport-1.00", cb)));

        // FLAT500 needs a subtotal of 3000: applied, but the total stays, so the app refuses it
        assertEquals("Your cart does not meet the requirements for the Discount code",
                error(cb -> ShopifyClient.applyDiscountCode("FLAT500", cart, cb)));
        // An unknown code fails with invalid_coupon. welcome10 is accepted in lower case and takes
        // 10% of the 2598 subtotal, which is 259.80. Shipping is not discounted, so the total is
        // 2847 − 259.80 = 2587.20, and removing the code restores 2847.
        assertEquals("invalid_coupon", error(cb -> ShopifyClient.applyDiscountCode("SUMMER23", cart, cb)));
        ok(cb -> ShopifyClient.applyDiscountCode("welcome10", cart, cb));
        assertEquals(2847f - 259.80f, cart.checkoutTotal, 0.001);
        ok(cb -> ShopifyClient.removeDiscountCode(cart, cb));
        assertEquals(2847f, cart.checkoutTotal, 0.001);

        // A used-up card is refused in the same way. The second card takes 1000 off, from 2847 to
        // 1847, and its applied id is stored on cart.giftCardId.
        assertEquals("invalid_coupon", error(cb -> ShopifyClient.applyGiftCard("SPENT000ZZ01AB9C", cart, cb)));
        ok(cb -> ShopifyClient.applyGiftCard("GIFT 1000 XQ7P 4K2M", cart, cb));
        assertEquals(1847f, cart.checkoutTotal, 0.001);
        assertEquals("gid://shopify/AppliedGiftCard/6001", cart.giftCardId);
    }

    @Test
    public void checkoutRefusesStockItCannotCover() throws Exception {
        ok(cb -> ShopifyClient.login("asha@example.com", "linen42", cb));
        Screen cart = new Screen();
        AppState.setCurrentScreen(cart);
        Product dress = new Product();
        dress.setVariantId("70031");
        dress.setCartCount(1);
        cart.products = Arrays.asList(dress);
        cart.setAddress(address("Asha", "12 Hill Road", "Mumbai", "India", "400050"));
        // Variant 70031 has no stock, so even one unit makes checkout creation fail with the
        // server's stock message.
        assertEquals("Not enough items available. Only 0 left.", error(cb -> ShopifyClient.createCheckout(cart, cb)));
    }

    /** toAddress puts the country code in the address's countryCode, which has no getter. */
    private static String countryCode(Address address) throws Exception {
        Field countryCode = Address.class.getDeclaredField("countryCode");
        countryCode.setAccessible(true);
        return (String) countryCode.get(address);
    }

    private static Address address(String firstName, String line1, String city, String country, String zip) {
        // Every field gets a value, with empty strings for the unused ones. The state and phone
        // are the same for all test addresses.
        Address a = new Address();
        a.setFirstName(firstName);
        a.setLastName("");
        a.setAddress1(line1);
        a.setAddress2("");
        a.setCity(city);
        a.setState("Maharashtra");
        a.setCountry(country);
        a.setZip(zip);
        a.setPhone("+919800000001");
        a.setAddressId("");
        return a;
    }
}
