/*
 * Opens CartActivity over cart rows written straight into the local table. It checks the totals
 * shown, the delivery slot and area rules, and how checkout proceeds for each store the tests
 * select. Those routes are a cart permalink on the default store, a native flow through login or
 * addresses, and web carts filled by posts for the woodemo and krdemo stores. The PostingWebView
 * shadow records each posted URL and body, and pageLoaded fires onPageFinished by hand, so each
 * post-then-load step is advanced one at a time. Stop clears the cart table and the spinner
 * property so the next test starts empty.
 */
package com.qualaro.robin.cart;

import static com.qualaro.robin.StoreTest.db;
import static com.qualaro.robin.StoreTest.dialogMessage;
import static com.qualaro.robin.StoreTest.next;
import static com.qualaro.robin.StoreTest.open;
import static com.qualaro.robin.StoreTest.pressOk;
import static com.qualaro.robin.StoreTest.started;
import static com.qualaro.robin.StoreTest.store;
import static com.qualaro.robin.StoreTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.boldmeindia.R;
import com.qualaro.model.AppConfig;
import com.qualaro.model.AppState;
import com.qualaro.model.Product;
import com.qualaro.model.User;
import com.qualaro.robin.StoreTest;
import com.qualaro.robin.activity.BrowserActivity;
import com.qualaro.robin.activity.CartActivity;
import com.qualaro.robin.activity.HomeActivity;
import com.qualaro.robin.activity.LoginActivity;
import com.qualaro.robin.activity.MyAddressActivity;
import com.qualaro.robin.database.AppDatabaseDao;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

/** The cart screen on the backend stand-in's stores: totals, changes, delivery and each platform's checkout. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StoreTest.PostingWebView.class)
public class CartFragmentTest {

    @Before
    public void start() throws Exception {
        // Spinners select as on a device: on layout, within their rows.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        StoreTest.start();
        store("boldmeindia");
        // Web checkout is the default here; only nativeCheckoutGoesToLoginOrToTheAddressesOnly
        // turns the native flow on.
        AppState.nativeCheckoutEnabled = false;
    }

    @After
    public void stop() {
        AppDatabaseDao.clearCart(db);
        StoreTest.stop();
        // Clearing the property stops the real spinner selection from carrying into other tests
        // run in the same JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /**
     * price is what the customer pays and mrp is the compare-at price. A variant containing a
     * colon gets the variant title "Red".
     */
    private static void line(String id, String name, String variant, float price, float mrp, int quantity, String extraValue) {
        Product p = new Product();
        p.setId(id);
        p.setTitle(name);
        p.setImageUrl("");
        p.setOriginalPrice(price);
        p.setCompareAtPrice(mrp);
        p.setCartCount(quantity);
        p.setVariantId(variant);
        p.setVariantTitle(variant.contains(":") ? "Red" : "");
        p.setExtraValue(extraValue);
        AppDatabaseDao.addCartItem(p, db);
    }

    /**
     * Worked totals: mrp is 150×2 + 50 = 350, paid is 100×2 + 50 = 250, and the discount is 350 −
     * 250 = 100. Only the first line's extraValue carries a size attribute.
     */
    private static void twoLines() {
        line("7001", "Linen Shirt", "v1", 100, 150, 2, "{\"attribute_pa_size\":\"m\"}");
        line("7002", "Denim Jacket", "v2", 50, 50, 1, "");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The total is shown twice, at the top and the bottom, and both must match.
     */
    private static void assertTotals(Activity cart, String count, String mrp, String total, String discount) {
        assertEquals(count, text(cart, R.id.items_count_textview));
        assertEquals(mrp, text(cart, R.id.mrp_total_textview));
        assertEquals(total, text(cart, R.id.bottom_total_textview));
        assertEquals(total, text(cart, R.id.top_total_textview));
        assertEquals(discount, text(cart, R.id.discount_total_textview));
    }

    /**
     * getChildAt counts only the rows on screen, which here means every row, since these carts
     * have at most two.
     */
    private static View row(Activity cart, int position, int id) {
        return ((ListView) cart.findViewById(R.id.cartlist)).getChildAt(position).findViewById(id);
    }

    private static CartActivity cart() {
        return open(CartActivity.class, new Intent());
    }

    /**
     * Idling the main looper runs any posted work, so dialogs and started activities exist by the
     * time the test checks for them.
     */
    private static void checkout(Activity cart) {
        cart.findViewById(R.id.checkout_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the delivery slots of the first day that has any are in the spinner. */
    private static Spinner slots(Activity cart) throws InterruptedException {
        Spinner slots = cart.findViewById(R.id.time_slot_spinner);
        // Both adapters are filled asynchronously, so the wait ends only once both slots and areas
        // have arrived.
        waitFor(() -> slots.getAdapter() != null && ((Spinner) cart.findViewById(R.id.area_spinner)).getAdapter() != null);
        return slots;
    }

    @Test
    public void twoLinesAreTotalledAndAQuantityChangeIsSavedAndTotalled() {
        twoLines();
        CartActivity cart = cart();
        assertTotals(cart, "ITEMS (2):", "₹ 350.00", "₹ 250.00", "-₹ 100.00");

        // Plus on the first row makes its quantity 3. That gives mrp 450 + 50 = 500, paid 300 + 50
        // = 350 and discount 150, and the new count is saved to the table as well as shown.
        row(cart, 0, R.id.cart_item_plus).performClick();
        assertTotals(cart, "ITEMS (2):", "₹ 500.00", "₹ 350.00", "-₹ 150.00");
        assertEquals(Integer.valueOf(3), AppDatabaseDao.getCartItems(db, "").get(0).getCartCount());
    }

    @Test
    public void aConfirmedRemovalLeavesTheTableAndTotalsAndAnEmptyCartGoesShopping() throws Exception {
        twoLines();
        CartActivity cart = cart();
        // Removing a row asks first, naming the item in quotes, and the row leaves only after OK.
        // One line is then left: mrp 300, paid 200, discount 100, with the label in the singular.
        row(cart, 1, R.id.cart_item_remove).performClick();
        assertTrue(dialogMessage().contains("\"Denim Jacket\""));
        pressOk();
        assertEquals(1, AppDatabaseDao.getCartItems(db, "").size());
        assertTotals(cart, "ITEM (1):", "₹ 300.00", "₹ 200.00", "-₹ 100.00");

        // Once the last row is gone, the empty layout shows and the checkout button becomes a
        // shopping button that opens HomeActivity.
        row(cart, 0, R.id.cart_item_remove).performClick();
        pressOk();
        assertEquals(0, AppDatabaseDao.getCartItems(db, "").size());
        assertEquals(View.VISIBLE, cart.findViewById(R.id.empty_cart_layout).getVisibility());
        assertEquals(cart.getString(R.string.shopping_text), text(cart, R.id.checkout_button));
        checkout(cart);
        started(HomeActivity.class);
    }

    @Test
    public void aSlotAndAMandatoryAreaAreRequired() throws Exception {
        twoLines();
        CartActivity cart = cart();
        // Selecting position 0 counts as no slot chosen, so checkout stops at the choose-slot
        // dialog and starts nothing.
        slots(cart).setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        checkout(cart);
        assertEquals(cart.getString(R.string.choose_delivery_slot), dialogMessage());
        assertNull(next());

        // No area is open for delivery while the store says one is required.
        AppState.deliverySlotEnabled = false;
        // The store's JSON on the server is edited in place, so the next cart load sees every area
        // disabled. Slots are off, so only the area rule can stop checkout.
        JSONObject delivery = StoreTest.server.storeForToken("storefront-boldmeindia").getJSONObject("delivery");
        for (int i = 0; i < delivery.getJSONArray("areas").length(); i++) delivery.getJSONArray("areas").getJSONObject(i).put("enabled", false);
        // A new cart is opened because areas are loaded when the cart starts.
        cart = cart();
        CartActivity areas = cart;
        waitFor(() -> ((Spinner) areas.findViewById(R.id.area_spinner)).getAdapter() != null);
        checkout(cart);
        assertEquals(cart.getString(R.string.select_delivery_area_text), dialogMessage());
        assertNull(next());
    }

    @Test
    public void shopifyCheckoutOpensTheCartPermalinkWithChannelAndDeliveryNote() throws Exception {
        twoLines();
        CartActivity cart = cart();
        slots(cart);
        // The note is the shown date with each space sent as %20, followed by the slot. The
        // permalink lists variant:quantity pairs, each ending in a comma, here v1:2,v2:1,.
        String note = "note=" + text(cart, R.id.date_text).replace(" ", "%20") + "%20between%20";
        String permalink = "http://" + StoreTest.server.host() + "/cart/v1:2,v2:1,";

        // Today has no slot, so the date moved on and the order's date is confirmed first.
        checkout(cart);
        // The confirmation joins the delivery text, the shown date and " between ", and only OK
        // starts the browser.
        assertTrue(dialogMessage().startsWith(cart.getString(R.string.order_deliverOn_text) + text(cart, R.id.date_text) + " between "));
        pressOk();
        Intent browser = started(BrowserActivity.class);
        String url = browser.getStringExtra("url");
        // With the sales channel on, its parameters come before the note, and the URL ends with
        // the area after the slot text. The extras carry the item names joined by a comma and a
        // space, and the paid total of 250 as a float string.
        assertTrue(url, url.startsWith(permalink + "?channel_id=84211&channel=mobile_app&os=android&" + note));
        assertTrue(url, url.endsWith("%20&area=Bandra"));
        assertEquals("Linen Shirt, Denim Jacket", browser.getStringExtra("products"));
        assertEquals("250.0", browser.getStringExtra("totalPrice"));
        assertEquals("Checkout", browser.getStringExtra("screenName"));

        // Turning the channel off drops its parameters, leaving the note straight after the
        // question mark.
        AppState.mobileSalesChannelEnabled = false;
        checkout(cart);
        pressOk();
        assertTrue(started(BrowserActivity.class).getStringExtra("url").startsWith(permalink + "?" + note));
    }

    @Test
    public void nativeCheckoutGoesToLoginOrToTheAddressesOnly() throws Exception {
        // With no current user, checkout goes to LoginActivity with source "cart" and shows no web
        // confirmation. It has already stored one checkout item per cart line.
        AppState.nativeCheckoutEnabled = true;
        twoLines();
        CartActivity cart = cart();
        slots(cart);
        checkout(cart);
        assertEquals("cart", started(LoginActivity.class).getStringExtra("source"));
        assertNull("no web checkout to confirm", ShadowDialog.getLatestDialog());
        assertEquals(2, AppState.checkoutItems.size());

        // Any current user, even an empty one, sends checkout to MyAddressActivity and nowhere
        // else. The user is cleared afterwards so later tests start logged out.
        User.setCurrent(new User());
        checkout(cart);
        started(MyAddressActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(next());
        User.setCurrent(null);
    }

    /**
     * Shadow.extract returns the PostingWebView shadow installed through the class's Config, which
     * keeps the posts and the last loaded URL.
     */
    private static StoreTest.PostingWebView helper(Activity cart) {
        return Shadow.extract(cart.findViewById(R.id.webview));
    }

    /**
     * Fires onPageFinished for whatever URL was last loaded, which is what moves each multi-step
     * checkout forward.
     */
    private static void pageLoaded(Activity cart) {
        WebView webView = cart.findViewById(R.id.webview);
        helper(cart).getWebViewClient().onPageFinished(webView, helper(cart).getLastLoadedUrl());
    }

    @Test
    public void wooCommerceCheckoutPostsEachLineThenOpensTheCart() throws Exception {
        // Each recorded post is the URL, a space, then the form body: the quantity, ids and
        // variant, plus any attributes from extraValue.
        store("woodemo");
        twoLines();
        CartActivity cart = cart();
        checkout(cart);
        String shop = StoreTest.server.url() + "/store/woodemo";
        String first = shop + "/product/ quantity=2&add-to-cart=7001&product_id=7001&variation_id=v1&attribute_pa_size=m";
        // Each line is posted once the one before it has loaded, as a new post stops the page loading.
        assertEquals(Arrays.asList(first), helper(cart).posts);
        pageLoaded(cart);
        assertEquals(Arrays.asList(first, shop + "/product/ quantity=1&add-to-cart=7002&product_id=7002&variation_id=v2"), helper(cart).posts);
        // No browser has started yet. It opens only after the last post has loaded, at the shop's
        // /cart/ page.
        assertNull(next());
        pageLoaded(cart);
        assertEquals(shop + "/cart/", started(BrowserActivity.class).getStringExtra("url"));
    }

    /** The web cart's certificate fails: whichever button is pressed, its page is not loaded. */
    private static void refusesBadCertificate(Activity cart) {
        // The anonymous handler records calls through array slots because the locals must stay
        // effectively final. Index 0 is proceed and index 1 is cancel.
        boolean[] proceeded = {false, false};
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                proceeded[0] = true;
            }

            @Override
            public void cancel() {
                proceeded[1] = true;
            }
        };
        // A null SslError is passed in. Pressing OK on the dialog that follows must still cancel
        // and never proceed.
        helper(cart).getWebViewClient().onReceivedSslError(cart.findViewById(R.id.webview), handler, null);
        pressOk();
        assertTrue("cancelled", proceeded[1]);
        assertFalse("proceeded", proceeded[0]);
    }

    @Test
    public void aWebCartWhoseCertificateFailsIsNotLoaded() throws Exception {
        store("woodemo");
        twoLines();
        CartActivity cart = cart();
        checkout(cart);
        refusesBadCertificate(cart);

        // The krdemo store is checked on its first load and again after a page has finished, so
        // both steps of its flow refuse the bad certificate.
        store("krdemo");
        cart = cart();
        checkout(cart);
        refusesBadCertificate(cart);
        pageLoaded(cart);
        refusesBadCertificate(cart);
    }

    @Test
    public void kartRocketCheckoutClearsPostsTheLinesThenOpensCheckout() throws Exception {
        store("krdemo");
        // The route includes mapp=1. With the mobile-app flag off, the checkout URL that opens at
        // the end lacks that parameter.
        AppConfig.cartRoute = "/index.php?route=checkout/checkout&mapp=1";
        AppState.kartRocketMobileAppEnabled = false;
        // The first line's variant holds an option pair, which is sent as the option object. The
        // second line has no variant and gets no option key.
        line("41", "Kurta", "\"227\":\"12\"", 900, 900, 2, "");
        line("42", "Stole", "", 300, 300, 1, "");
        CartActivity cart = cart();
        checkout(cart);
        // The cart is cleared first. Only after that page loads are all lines posted together in
        // one multiadd payload, and after that load the checkout opens with an empty cookie extra.
        assertEquals(AppConfig.kartRocketUrl + "/cart/clear", helper(cart).getLastLoadedUrl());
        pageLoaded(cart);
        assertEquals(Arrays.asList(AppConfig.kartRocketUrl + "/cart/multiadd payload={\"products\":["
                + "{\"product_id\":\"41\",\"quantity\":\"2\",\"option\":{\"227\":\"12\"}},{\"product_id\":\"42\",\"quantity\":\"1\"}]}"), helper(cart).posts);
        pageLoaded(cart);
        Intent browser = started(BrowserActivity.class);
        assertEquals(AppConfig.storeUrl + "/index.php?route=checkout/checkout", browser.getStringExtra("url"));
        assertEquals("", browser.getStringExtra("cookie"));
    }
}
