/*
 * Tests for OrderSummaryActivity's checkout, discount and gift-card fields, and the store-pickup
 * and local-delivery picker, run against the BackendCase server. They reuse AccountScreensTest's
 * helpers for store loading, login, the shirt cart and callback results. summary() logs in, puts
 * two shirts at 1299 and a Mumbai address in the cart, opens the summary, and waits until shipping
 * rates are listed and the total reads ₹2598.00. Tests that change delivery settings edit the
 * server's store JSON before calling summary(), so the activity loads the changed data. Picker
 * results are read from OrderSummaryActivity's static deliveryPicker.
 */
package com.qualaro.robin.activity;

import static com.qualaro.robin.activity.AccountScreensTest.cartWithShirt;
import static com.qualaro.robin.activity.AccountScreensTest.open;
import static com.qualaro.robin.activity.AccountScreensTest.result;
import static com.qualaro.robin.activity.AccountScreensTest.shopifyLogin;
import static com.qualaro.robin.activity.AccountScreensTest.started;
import static com.qualaro.robin.activity.AccountScreensTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import backend.BackendServer;

import com.boldmeindia.R;
import com.qualaro.delivery.DeliveryHelper;
import com.qualaro.model.Address;
import com.qualaro.model.AppConfig;
import com.qualaro.model.Screen;
import com.qualaro.robin.api.BackendCase;
import com.qualaro.robin.api.CartHelper;
import com.qualaro.robin.api.JsonHttpClient;
import com.qualaro.robin.api.ResponseCallback;
import com.qualaro.run.AppRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The order summary's checkout, and the delivery / store pickup picker. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutScreensTest extends BackendCase {

    /** The order summary of two shirts to Mumbai, once its checkout has come back with the shipping rates. */
    private OrderSummaryActivity summary() throws Exception {
        // store() clears any earlier client, and the login has to come before the summary's
        // checkout is created.
        store("boldmeindia");
        shopifyLogin();
        Screen cart = cartWithShirt();
        Address address = new Address();
        address.setFirstName("Asha");
        address.setLastName("Rao");
        address.setAddress1("12 Hill Road");
        address.setCity("Mumbai");
        address.setState("Maharashtra");
        address.setZip("400050");
        address.setCountry("India");
        // The address is set on the cart screen before the summary opens, so the checkout is
        // created for it.
        cart.setAddress(address);
        OrderSummaryActivity summary = open(OrderSummaryActivity.class, new Intent().putExtra("source", "cart"));
        ListView rates = summary.findViewById(R.id.shipping_list);
        // Both must hold: the rates have arrived, and the total is 2 × 1299 = 2598.00.
        waitFor(() -> rates.getAdapter().getCount() > 0 && total(summary).equals("Total: ₹2598.00"));
        return summary;
    }

    private static String total(OrderSummaryActivity summary) {
        return ((TextView) summary.findViewById(R.id.total_text)).getText().toString();
    }

    private static void apply(OrderSummaryActivity summary, int field, int button, String code) {
        ((EditText) summary.findViewById(field)).setText(code);
        summary.findViewById(button).performClick();
    }

    private static String dialogMessage() {
        // Waits for an alert dialog that is showing, reads its message, then presses its positive
        // button.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = String.valueOf(shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return message;
    }

    @Test
    public void theSummaryListsTheLinesAndCreatesTheCheckoutWhoseRatesAreListedAndChosen() throws Exception {
        OrderSummaryActivity summary = summary();
        ListView lines = summary.findViewById(R.id.summary_list);
        assertEquals(1, lines.getAdapter().getCount());
        View line = lines.getAdapter().getView(0, null, lines);
        assertEquals("Linen Shirt", ((TextView) line.findViewById(R.id.item_name_textview)).getText().toString());
        assertEquals("2", ((TextView) line.findViewById(R.id.item_quantity_textview)).getText().toString());

        ListView rates = summary.findViewById(R.id.shipping_list);
        assertEquals(2, rates.getAdapter().getCount());
        // Choosing the second rate adds Express 249.00, giving 2598 + 249 = 2847.00.
        rates.performItemClick(null, 1, 1);
        waitFor(() -> total(summary).equals("Total: ₹2847.00"));

        summary.findViewById(R.id.pay_button).performClick();
        // Paying opens a browser on the checkout URL the server made for this store.
        String webUrl = started(BrowserActivity.class).getStringExtra("url");
        assertTrue(webUrl.startsWith(server.url() + "/store/boldmeindia/checkouts/"));
        // The checkout page is fetched over HTTP to check that the chosen rate and the new total
        // reached the server.
        try (InputStream page = new URL(webUrl).openStream()) {
            String html = new String(page.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("<p>Shipping: Express 249.00</p><p>Total: 2847.00</p>"));
        }
    }

    @Test
    public void aDiscountThatLowersTheTotalIsAppliedAndRemovedAndOneThatDoesNotIsRefused() throws Exception {
        OrderSummaryActivity summary = summary();
        // A code that does not lower the total is refused with a dialog, and the total stays at
        // 2598.00.
        apply(summary, R.id.discount_edittext, R.id.apply_discount_button, "FLAT500");
        assertEquals("Your cart does not meet the requirements for the Discount code", dialogMessage());
        assertEquals("Total: ₹2598.00", total(summary));

        // WELCOME10 takes 10% off: 2598 × 0.9 = 2338.20, and removing it brings back 2598.00.
        apply(summary, R.id.discount_edittext, R.id.apply_discount_button, "WELCOME10");
        waitFor(() -> total(summary).equals("Total: ₹2338.20"));
        assertEquals(View.VISIBLE, summary.findViewById(R.id.remove_discount_button).getVisibility());
        summary.findViewById(R.id.remove_discount_button).performClick();
        waitFor(() -> total(summary).equals("Total: ₹2598.00"));
    }

    @Test
    public void aGiftCardPaysPartOfTheTotalAndAnEmptyOneIsRefused() throws Exception {
        OrderSummaryActivity summary = summary();
        // A spent card is refused with the invalid-card message, while the second card takes 1000
        // off: 2598 − 1000 = 1598.00.
        apply(summary, R.id.giftcard_edittext, R.id.apply_giftcard_button, "SPENT000ZZ01AB9C");
        assertEquals(summary.getString(R.string.invalid_gift_card_message), dialogMessage());
        apply(summary, R.id.giftcard_edittext, R.id.apply_giftcard_button, "GIFT1000XQ7P4K2M");
        waitFor(() -> total(summary).equals("Total: ₹1598.00"));
    }

    /** Picks the date in the picker's date dialog. */
    private static void pickDate(OrderSummaryActivity summary, LocalDate date) {
        // Clicking the date field opens a DatePickerDialog, taken here as the latest dialog.
        summary.findViewById(R.id.date_editText).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months run from 0 to 11, so the month value is lowered by one.
        dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the date handler finish before the test reads the picker.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickupListsTheStoresRefusesAClosedDayAndBuildsTheDetailsOfASlot() throws Exception {
        OrderSummaryActivity summary = summary();
        // Choosing store pickup loads the pickup locations; the single one shows its city and
        // state.
        summary.findViewById(R.id.zapiet_store_pickup_layout).performClick();
        ListView stores = summary.findViewById(R.id.store_lists);
        waitFor(() -> stores.getAdapter() != null);
        assertEquals(1, stores.getAdapter().getCount());
        View store = stores.getAdapter().getView(0, null, stores);
        assertEquals("Mumbai, Maharashtra", ((TextView) store.findViewById(R.id.store_city)).getText().toString());

        // Paying before a date is picked is refused with the pickup message.
        summary.findViewById(R.id.pay_button).performClick();
        assertEquals(summary.getString(R.string.invalid_zapiet_store_pickup_message), dialogMessage());
        // The coming Sunday, or today if it is Sunday, is refused as a blackout day, and no
        // delivery details are set.
        pickDate(summary, LocalDate.now().with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY)));
        assertEquals(summary.getString(R.string.store_pickup_blackout_error_message), dialogMessage());
        assertNull(OrderSummaryActivity.deliveryPicker.deliveryDetails);

        // next() gives a Monday strictly after today; that date shows the time slots, and slot 2
        // is the afternoon range.
        pickDate(summary, LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY)));
        Spinner slots = summary.findViewById(R.id.time_spinner);
        assertEquals(View.VISIBLE, summary.findViewById(R.id.time_layout).getVisibility());
        slots.getOnItemSelectedListener().onItemSelected(slots, null, 2, 2);
        JSONObject details = OrderSummaryActivity.deliveryPicker.deliveryDetails;
        assertEquals("pickup", details.getString("Checkout-Method"));
        assertEquals("sp-5001", details.getString("Delivery-Location-Id"));
        assertEquals("BoldMe India Bandra", details.getString("Pickup-Location-Company"));
        assertEquals("02:00 PM - 06:00 PM", details.getString("Delivery-Time"));
    }

    @Test
    public void pickupWithoutAMinimumDateOrOpeningHoursTakesADay() throws Exception {
        // The minimum-date setting is removed and the first location's opening hours emptied
        // before summary() loads the store.
        JSONObject pickup = server.storeForToken("storefront-boldmeindia").getJSONObject("delivery").getJSONObject("store_pickup");
        pickup.remove("lead_days");
        pickup.getJSONArray("locations").getJSONObject(0).put("opening_hours", new JSONArray());
        OrderSummaryActivity summary = summary();
        summary.findViewById(R.id.zapiet_store_pickup_layout).performClick();
        waitFor(() -> ((ListView) summary.findViewById(R.id.store_lists)).getAdapter() != null);
        // A Monday still offers time slots without those settings.
        pickDate(summary, LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY)));
        assertEquals(View.VISIBLE, summary.findViewById(R.id.time_layout).getVisibility());
    }

    @Test
    public void localDeliverySearchesTheZipCodeAndRefusesABlackoutDate() throws Exception {
        // Sunday is removed from the first local-delivery zone's days before the summary loads.
        server.storeForToken("storefront-boldmeindia").getJSONObject("delivery").getJSONArray("local_delivery").getJSONObject(0)
                .getJSONObject("days").remove("sunday");
        OrderSummaryActivity summary = summary();
        summary.findViewById(R.id.zapiet_local_delivery_layout).performClick();
        EditText zip = summary.findViewById(R.id.zapiet_zipcode_editText);
        zip.setText("110001");
        // AppRunner.enter submits the zip field as the test's way of pressing enter.
        AppRunner.enter(zip);
        // A zip code outside the delivery zones is refused with a dialog naming it.
        assertEquals("We don't deliver to 110001 yet", dialogMessage());

        zip.setText("400050");
        AppRunner.enter(zip);
        View dateTime = summary.findViewById(R.id.zapiet_date_time_linearlayout);
        // A zip code in a zone shows the date and time row.
        waitFor(() -> dateTime.getVisibility() == View.VISIBLE);
        // A fixed date is refused as a local-delivery blackout, and the details stay unset until a
        // Monday is picked.
        pickDate(summary, LocalDate.parse("2031-01-01"));
        assertEquals(summary.getString(R.string.local_delivery_blackout_error_message), dialogMessage());
        assertNull(OrderSummaryActivity.deliveryPicker.deliveryDetails);
        pickDate(summary, LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY)));
        assertEquals("delivery", OrderSummaryActivity.deliveryPicker.deliveryDetails.getString("Checkout-Method"));
    }

    @Test
    public void startCheckoutFillsTheWebCartAndGivesItsToken() throws Exception {
        // The server is restarted on port 443 and baseUrl is pointed at it before summary(), so
        // every request in this test goes there.
        server.stop();
        server = BackendServer.start(443);
        AppConfig.baseUrl = server.url();
        OrderSummaryActivity summary = summary();
        summary.findViewById(R.id.zapiet_store_pickup_layout).performClick();
        waitFor(() -> ((ListView) summary.findViewById(R.id.store_lists)).getAdapter() != null);
        // The customer is logged into the web cart before startCheckout is called.
        CartHelper.loginCustomer(summary);

        // startCheckout fills the store's web cart with the current screen's products and hands
        // back the cart token.
        String token = result((ResponseCallback<String> cb) ->
                DeliveryHelper.startCheckout(OrderSummaryActivity.deliveryPicker, com.qualaro.model.AppState.getCurrentScreen().products, cb));
        // The store's /cart.js shows the same token, two items, and the pickup method and location
        // as cart attributes.
        JSONObject cart = JsonHttpClient.fetchJson(AppConfig.storeUrl + "/cart.js");
        assertEquals(token, cart.getString("token"));
        assertEquals(2, cart.getInt("item_count"));
        assertEquals("[{\"name\":\"Checkout-Method\",\"value\":\"pickup\"},{\"name\":\"Pickup-Location-Id\",\"value\":\"sp-5001\"}]",
                cart.getJSONArray("attributes").toString());

        // Switching to local delivery and starting again keeps the same cart token but replaces
        // the attributes with the delivery method alone.
        summary.findViewById(R.id.zapiet_local_delivery_layout).performClick();
        assertEquals(token, result((ResponseCallback<String> cb) ->
                DeliveryHelper.startCheckout(OrderSummaryActivity.deliveryPicker, com.qualaro.model.AppState.getCurrentScreen().products, cb)));
        assertEquals("[{\"name\":\"Checkout-Method\",\"value\":\"delivery\"}]",
                JsonHttpClient.fetchJson(AppConfig.storeUrl + "/cart.js").getJSONArray("attributes").toString());
    }
}
