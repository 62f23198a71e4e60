/*
 * Drives the product screen under Robolectric against the backend that BackendCase provides,
 * checking what the page shows and what its buttons write to the local database. Each test first
 * loads a store's config through store, then opens the page through product, which waits until the
 * activity has filled its product field. The @Before step puts a fresh AssetDatabaseHelper on the
 * MyApplication singleton, and cart, favourite and recently-viewed checks read through that same
 * helper, so the screen and the test look at one database.
 */
package com.qualaro.robin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.boldmeindia.R;
import com.qualaro.agepopup.SubscriptionWidget;
import com.qualaro.model.AppConfig;
import com.qualaro.model.Product;
import com.qualaro.robin.api.BackendCase;
import com.qualaro.robin.api.JsonDataParser;
import com.qualaro.robin.api.JsonHttpClient;
import com.qualaro.robin.database.AppDatabaseDao;
import com.qualaro.robin.database.AssetDatabaseHelper;
import com.qualaro.utils.MyApplication;
import com.qualaro.utils.StringUtils;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import uk.co.senab.photoview.PhotoView;

/** The product page of each platform's store, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailsActivityTest extends BackendCase {
    /**
     * The helper handed to MyApplication; AppDatabaseDao reads in the tests take it as their
     * database argument.
     */
    AssetDatabaseHelper database;

    @Before
    public void database() {
        // Created before any activity opens, so a screen that reads MyApplication.databaseHelper
        // while it sets up already finds it.
        database = new AssetDatabaseHelper(RuntimeEnvironment.getApplication());
        MyApplication.getInstance().databaseHelper = database; // as the splash screen sets it
    }

    /**
     * Points the caller's intent at the class (setClass changes and returns that same intent),
     * then drives the activity through create, start and resume with setup before returning the
     * instance.
     */
    static <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        return org.robolectric.Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /** Loads the store's config as the splash screen does. */
    static void store(String appId) {
        // Set before the fetch so that the app-wide config names the store the rest of the test
        // opens.
        AppConfig.appIdentifier = appId;
        // The config URL is the base URL plus /v0.7/storedata?appid= and the id; assertTrue stops
        // the test here if parsing reports false, instead of letting a later screen fail on
        // missing config.
        assertTrue(JsonDataParser.parseAppConfig(JsonHttpClient.fetchJson(AppConfig.baseUrl + "/v0.7/storedata?appid=" + appId), RuntimeEnvironment.getApplication()));
    }

    /**
     * Callers get a page whose views can be read at once, because the product has already arrived.
     */
    static ProductDetailsActivity product(String appId, String id) {
        store(appId);
        // The product id travels in the productId extra, alongside a source extra.
        ProductDetailsActivity page = open(ProductDetailsActivity.class, new Intent().putExtra("productId", id).putExtra("source", "test"));
        // The product arrives after setup returns, so reading views before this wait would see an
        // unfilled page.
        waitFor(() -> page.product != null);
        return page;
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    static String text(ProductDetailsActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    static Spinner option(ProductDetailsActivity page, int index) {
        // The container's children are read in pairs with the Spinner second, so index*2+1 picks
        // it: option 0 is child 1 and option 1 is child 3.
        return (Spinner) ((LinearLayout) page.findViewById(R.id.options_container_layout)).getChildAt(index * 2 + 1);
    }

    @Test
    public void aProductOfEachPlatformShowsItsTitlePriceImagesAndOptions() {
        // Each row holds store id, product id, title, base price, image count, and the first
        // option's items joined by commas, or null where no spinner is checked.
        Object[][] cases = {
                {"boldmeindia", "7001", "Linen Shirt", 1299f, 2, "S,M"},
                {"woodemo", "301", "Sencha", 12f, 1, "50g,100g"},
                {"krdemo", "501", "Cotton Kurta", 749f, 2, "M,XL"},
                {"ocdemo", "601", "Brass Diya", 450f, 1, "Matte"},
                {"shdemo", "sh-1", "Jute Tote", 499f, 1, null}};
        // Each product call reloads the config for its row's store, so rows from different stores
        // can share one test.
        for (Object[] c : cases) {
            ProductDetailsActivity page = product((String) c[0], (String) c[1]);
            assertEquals(c[2], text(page, R.id.product_title_textview));
            // Comparing with StringUtils.formatPrice of the expected float keeps the test
            // independent of the currency format.
            assertEquals(StringUtils.formatPrice((float) c[3]), text(page, R.id.product_price_textview));
            // The count comes from the pager's adapter, not its child views, which hold only the
            // pages the pager has built.
            assertEquals(c[4], ((ViewPager) page.findViewById(R.id.product_image_pager)).getAdapter().getCount());
            // For a null row the spinner lookup is skipped and null is compared with null;
            // otherwise the items join to text such as S,M.
            Spinner options = c[5] == null ? null : option(page, 0);
            assertEquals(c[5], options == null ? null : String.join(",", items(options)));
        }
        // A tap on an image opens it zoomable
        ProductDetailsActivity page = product("boldmeindia", "7001");
        ((ViewPager) page.findViewById(R.id.product_image_pager)).getChildAt(0).findViewById(R.id.product_image).performClick();
        // The latest dialog is the one the tap opened; its selected_image being a PhotoView is
        // what makes the image zoomable.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.selected_image) instanceof PhotoView);
    }

    /**
     * Reads each adapter item's toString in adapter order, the list the test joins with commas.
     */
    private static List<String> items(Spinner spinner) {
        List<String> items = new java.util.ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) items.add(spinner.getAdapter().getItem(i).toString());
        return items;
    }

    @Test
    public void anOptionChangesThePriceAndASoldOutOneIsNotAdded() {
        ProductDetailsActivity page = product("krdemo", "501");
        option(page, 0).setSelection(1); // XL, Rs.50 more, none in stock
        // Spinner selection callbacks are posted to the main looper, so idling it runs the
        // activity's listener before the price is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The 749 base plus the option's 50 gives 799.
        assertEquals(StringUtils.formatPrice(799f), text(page, R.id.product_price_textview));
        // With the chosen variant out of stock the click only shows a toast.
        page.findViewById(R.id.add_to_cart_button).performClick();
        assertEquals(page.getString(R.string.out_of_stock_text), ShadowToast.getTextOfLatestToast());
        // No cart line was written despite the click.
        assertTrue(AppDatabaseDao.getCartItems(database, "").isEmpty());
    }

    @Test
    public void addToCartStoresTheVariantAndMoreAddsRaiseTheQuantityAtTheBreakPrice() {
        ProductDetailsActivity shirt = product("boldmeindia", "7001");
        // Index 1 of the first option is M; left alone, the default variant is the one the
        // subscription test sees as 70011.
        option(shirt, 0).setSelection(1);
        // Runs the posted selection callback so the page has switched variant before the add.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shirt.findViewById(R.id.add_to_cart_button).performClick();
        Product line = AppDatabaseDao.getCartItems(database, "").get(0);
        // The stored variant id and title are those of the selected option rather than the
        // default.
        assertEquals("70012", line.getVariantId());
        assertEquals("M", line.getVariantTitle());
        assertEquals(1, (int) line.getCartCount());
        assertEquals(shirt.getString(R.string.added_to_cart_text), ShadowToast.getTextOfLatestToast());

        // Empties the cart so the kurta's count is not mixed with the shirt line.
        AppDatabaseDao.clearCart(database);
        ProductDetailsActivity kurta = product("krdemo", "501");
        // Three adds of the same default variant.
        for (int i = 0; i < 3; i++) kurta.findViewById(R.id.add_to_cart_button).performClick();
        List<Product> cart = AppDatabaseDao.getCartItems(database, "");
        // Repeated adds merge into one line whose count climbs to 3 instead of making three lines.
        assertEquals(1, cart.size());
        assertEquals(3, (int) cart.get(0).getCartCount());
        assertEquals(699f, cart.get(0).getOriginalPrice(), 0.001f); // from 3 on
    }

    @Test
    public void aSubscriptionChecksOutWithTheShopsRecurringPlan() throws Exception {
        // Changes the server's plan before the page opens, so the text later posted to checkout
        // can be checked.
        plan().getJSONArray("frequency_types").getJSONObject(0).put("frequency_type_translation", "every month");
        ProductDetailsActivity page = product("boldmeindia", "7001");
        // The subscription block appears only once the plan request returns, hence the wait.
        waitFor(() -> page.findViewById(R.id.bold_subscription_layout).getVisibility() == View.VISIBLE);
        page.findViewById(R.id.subscription_radio_button).performClick();
        page.findViewById(R.id.add_to_cart_button).performClick();
        // A subscription add opens a browser screen for checkout rather than filling the cart;
        // getNextStartedActivity returns the intent the click started.
        Intent checkout = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), checkout.getComponent().getClassName());
        // The checkout url carries the server's host as its shop_url parameter.
        assertTrue(checkout.getStringExtra("url").endsWith("?shop_url=" + server.host()));
        // Post data names the default variant 70011 with quantity 1.
        assertTrue(checkout.getStringExtra("post_data").contains("variant_id[]=70011&quantities[]=1"));
        // The plan text is form-encoded, its space turned into +, and sits between & separators.
        assertTrue(checkout.getStringExtra("post_data").contains("&frequency_type_text=every+month&"));
        Robolectric.buildActivity(BrowserActivity.class, checkout).setup(); // posts the plan to the checkout's page
        // The cart is still empty once the checkout page has loaded.
        assertTrue(AppDatabaseDao.getCartItems(database, "").isEmpty());
    }

    private JSONObject plan() throws Exception {
        // The first subscription plan in the data the server holds for the storefront-boldmeindia
        // token.
        return server.storeForToken("storefront-boldmeindia").getJSONArray("subscriptions").getJSONObject(0);
    }

    @Test
    public void aPlanWithoutDiscountKeepsThePriceAndAFailedPlanRequestEndsItsProgress() throws Exception {
        // Zero discount and single_product false are set before the page asks for the plan.
        plan().put("discount_percentage", 0).put("single_product", false);
        ProductDetailsActivity page = product("boldmeindia", "7001");
        waitFor(() -> page.findViewById(R.id.bold_subscription_layout).getVisibility() == View.VISIBLE);
        page.findViewById(R.id.subscription_radio_button).performClick();
        page.findViewById(R.id.add_to_cart_button).performClick();
        // With no discount the line keeps the full price, 1299 stored a hundredfold as 129900.
        assertEquals(129900, page.line.metadata.getDouble("_ro_unformatted_price"), 0.01);

        // Stopping the server makes the next plan request fail.
        server.stop();
        // A second widget on the same page and line sends a new request that now fails.
        new SubscriptionWidget(page, page, page.line);
        // On that failure the widget hides the subscription block.
        waitFor(() -> page.findViewById(R.id.bold_subscription_layout).getVisibility() == View.GONE);
        // The progress dialog the request opened has been dismissed as well.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void favouriteToggles() {
        ProductDetailsActivity page = product("boldmeindia", "7001");
        // The first click stores the favourite and switches the label to its remove text.
        page.findViewById(R.id.favorite_button).performClick();
        assertTrue(AppDatabaseDao.isFavorite("7001", database));
        assertEquals(page.getString(R.string.remove_favorite_text), text(page, R.id.favorite_button));
        // The second click undoes both, so the state toggles rather than only adding.
        page.findViewById(R.id.favorite_button).performClick();
        assertFalse(AppDatabaseDao.isFavorite("7001", database));
        assertEquals(page.getString(R.string.add_favorite_text), text(page, R.id.favorite_button));
    }

    @Test
    public void reviewsAreListed() {
        ProductDetailsActivity page = product("boldmeindia", "7001");
        LinearLayout reviews = page.findViewById(R.id.reviews_container_layout);
        // Reviews load after the product, so the wait is on both rows being in the container.
        waitFor(() -> reviews.getChildCount() == 2);
        // The title combines the review count with the average rating.
        assertEquals("Reviews (2), rated 4.5 of 5", text(page, R.id.reviews_title_textview));
        assertEquals("Lovely fabric", ((TextView) reviews.getChildAt(0).findViewById(R.id.review_title_textview)).getText().toString());
        assertEquals("Karan", ((TextView) reviews.getChildAt(1).findViewById(R.id.customername_textview)).getText().toString());
    }

    @Test
    public void pincodeCheckTellsAvailableOrNot() {
        // Each pair is a pincode and the status text expected once its check returns.
        ProductDetailsActivity page = product("boldmeindia", "7002");
        for (String[] c : new String[][]{{"400050", "Delivery available to 400050"}, {"110001", "Delivery is not available to 110001"}}) {
            ((EditText) page.findViewById(R.id.pincode_edittext)).setText(c[0]);
            page.findViewById(R.id.check_pincode_button).performClick();
            // The status changes only after the check's answer arrives, so the test polls for the
            // expected text.
            waitFor(() -> text(page, R.id.pincode_status_textview).equals(c[1]));
        }
        // A sold-out product can't be delivered anywhere
        ProductDetailsActivity dress = product("boldmeindia", "7003");
        ((EditText) dress.findViewById(R.id.pincode_edittext)).setText("400050");
        dress.findViewById(R.id.check_pincode_button).performClick();
        // For a sold-out product the status reads Out of stock even for a pincode that another
        // product could be delivered to.
        waitFor(() -> text(dress, R.id.pincode_status_textview).equals("Out of stock"));
    }

    @Test
    public void theProductIsRecordedAsRecentlyViewed() {
        product("boldmeindia", "7002");
        product("boldmeindia", "7001");
        // Opening two pages leaves two entries, the one opened second at index 1, so the list runs
        // oldest first.
        List<Product> viewed = AppDatabaseDao.getRecentlyViewed("", database);
        assertEquals(2, viewed.size());
        assertEquals("Linen Shirt", viewed.get(1).getTitle());
        // The stored entry keeps the full 1299 price.
        assertEquals(1299f, viewed.get(1).getOriginalPrice(), 0.001f);
    }
}
