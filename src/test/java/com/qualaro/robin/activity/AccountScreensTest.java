/*
 * Tests for the account screen, its order list and the address book, run against the server that
 * BackendCase provides. store() loads a store's config the way StoreTest.store does, then clears
 * MyApplication's static graphClient. result() turns a callback API into a return value by waiting
 * for onSuccess or onError. started() waits for the application's next started activity and checks
 * its class. addressBook() runs add, refused save, edit, choose and delete. It is shared by a
 * Shopify store, whose customer already has one address, and another platform, which starts with
 * none. cartWithShirt() is also used by the checkout tests.
 */
package com.qualaro.robin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.boldmeindia.R;
import com.qualaro.model.Address;
import com.qualaro.model.AppConfig;
import com.qualaro.model.AppState;
import com.qualaro.model.Product;
import com.qualaro.model.Screen;
import com.qualaro.model.User;
import com.qualaro.robin.api.ApiClient;
import com.qualaro.robin.api.BackendCase;
import com.qualaro.robin.api.JsonDataParser;
import com.qualaro.robin.api.JsonHttpClient;
import com.qualaro.robin.api.ResponseCallback;
import com.qualaro.robin.api.ShopifyClient;
import com.qualaro.robin.database.AppDatabaseDao;
import com.qualaro.robin.database.AssetDatabaseHelper;
import com.qualaro.utils.MyApplication;
import com.qualaro.utils.Navigator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The account screen, its orders, the address book and the address form. */
@SuppressWarnings("unchecked")
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends BackendCase {

    /** Loads the store's config from the stand-in as the splash screen does, with a Shopify client for its shop. */
    static void store(String appId) throws Exception {
        AppConfig.appIdentifier = appId;
        assertTrue(JsonDataParser.parseAppConfig(JsonHttpClient.fetchJson(AppConfig.baseUrl + "/v0.7/storedata?appid=" + appId),
                RuntimeEnvironment.getApplication()));
        // A reflective set with a null target works only on a static field, so graphClient is
        // static on MyApplication.
        Field client = MyApplication.class.getDeclaredField("graphClient");
        client.setAccessible(true);
        client.set(null, null);
    }

    /** What the call hands to onSuccess; fails with what it hands to onError. */
    static <T> T result(Consumer<ResponseCallback<T>> call) {
        // Slot 0 holds the success value and slot 1 the error message; the array lets the
        // anonymous callback write to them.
        Object[] outcome = new Object[2];
        call.accept(new ResponseCallback<T>() {
            @Override
            public void onSuccess(T data) {
                // A null success value is stored as "" so that the wait still sees the call as
                // finished.
                outcome[0] = data == null ? "" : data;
            }

            @Override
            public void onError(String message) {
                outcome[1] = message;
            }
        });
        // The wait ends on either outcome, and a non-null error then fails the test with the
        // server's message.
        waitFor(() -> outcome[0] != null || outcome[1] != null);
        assertNull(outcome[1]);
        return (T) outcome[0];
    }

    static void shopifyLogin() {
        // Logs a customer into the Shopify store with fixed credentials; a login error fails the
        // test through result().
        result((ResponseCallback<User> cb) -> ShopifyClient.login("asha@example.com", "linen42", cb));
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Unlike StoreTest.open, nothing records the activity, so started() reads intents only
        // from the application.
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /** The next activity started, which must be of this class. */
    static Intent started(Class<?> type) {
        // peek waits without using up the intent, and getNextStartedActivity then takes it off the
        // queue.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * One product, variant 70011, priced 1299 with a count of 2, so the cart is worth 2598. The
     * cart is set as AppState's current screen, where the address book and order summary look for
     * it.
     */
    static Screen cartWithShirt() {
        Screen cart = new Screen();
        Product shirt = new Product();
        shirt.setVariantId("70011");
        shirt.setTitle("Linen Shirt");
        shirt.setOriginalPrice(1299f);
        shirt.setCartCount(2);
        List<Product> products = new ArrayList<>();
        products.add(shirt);
        cart.setProducts(products);
        AppState.setCurrentScreen(cart);
        return cart;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void accountOpensLoginWhenLoggedOutAndTheOrdersWhenLoggedIn() throws Exception {
        store("boldmeindia");
        // A bare Activity is enough as the host from which Navigator starts the account flow.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // With no user logged in, opening the account starts LoginActivity instead.
        Navigator.openAccount(home, home);
        started(LoginActivity.class);

        shopifyLogin();
        Navigator.openAccount(home, home);
        // The started intent is opened as a real activity, so its extras reach MyAccountActivity.
        MyAccountActivity account = open(MyAccountActivity.class, started(MyAccountActivity.class));
        assertEquals("Asha Rao", text(account, R.id.account_name_text));
        assertEquals("asha@example.com", text(account, R.id.account_email_text));
        RecyclerView orders = account.findViewById(R.id.orders_recyclerview);
        // The orders adapter is set only once the orders have loaded, so the test waits for it
        // before counting two.
        waitFor(() -> orders.getAdapter() != null);
        assertEquals(2, orders.getAdapter().getItemCount());
    }

    @Test
    public void anOrderOpensItsStatusPageAndReorderFillsTheCart() throws Exception {
        store("boldmeindia");
        shopifyLogin();
        MyAccountActivity account = open(MyAccountActivity.class, new Intent());
        RecyclerView orders = account.findViewById(R.id.orders_recyclerview);
        waitFor(() -> orders.getAdapter() != null);
        RecyclerView.Adapter adapter = orders.getAdapter();
        // The row is created and bound by hand at position 0 with view type 0, since a
        // RecyclerView under test may not lay out its children.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(orders, 0);
        adapter.onBindViewHolder(row, 0);
        assertEquals("#1002", ((TextView) row.itemView.findViewById(R.id.tv_orderid)).getText().toString());

        row.itemView.findViewById(R.id.orderstatus_layout).performClick();
        // Tapping the status area opens a browser on the store's page for that order.
        assertTrue(started(BrowserActivity.class).getStringExtra("url").endsWith("/store/boldmeindia/account/orders/450002"));

        row.itemView.findViewById(R.id.reorder_text).performClick();
        // Reorder starts the cart with FLAG_ACTIVITY_NEW_TASK and writes the order's item to the
        // cart table as variant 70021.
        Intent cart = started(CartActivity.class);
        assertTrue((cart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        List<Product> items = AppDatabaseDao.getCartItems(new AssetDatabaseHelper(account), "");
        assertEquals(1, items.size());
        assertEquals("70021", items.get(0).getVariantId());
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter inflate and bind a new row.
        return list.getAdapter().getView(position, null, list);
    }

    private static Address save(NewAddressActivity form) {
        // Saving finishes the form, and the saved address is read from the current screen rather
        // than from the form.
        form.findViewById(R.id.save_address_button).performClick();
        waitFor(form::isFinishing);
        return AppState.getCurrentScreen().getAddress();
    }

    /** Add (a missing field refused), edit, choose and delete, through the address book and the form. */
    private static void addressBook(int before) {
        // The cart screen is set first so that the address chosen in the book is attached to it.
        Screen cart = cartWithShirt();
        // With source "cart", saving a new address goes on to start OrderSummaryActivity.
        MyAddressActivity book = open(MyAddressActivity.class, new Intent().putExtra("source", "cart"));
        assertEquals(before, ((ListView) book.findViewById(R.id.address_list)).getAdapter().getCount());
        book.findViewById(R.id.add_address_button).performClick();
        NewAddressActivity form = open(NewAddressActivity.class, started(NewAddressActivity.class));
        // Every required field but the city is filled, and the state is written through the form's
        // static state field.
        int[] ids = {R.id.first_name_edittext, R.id.last_name_edittext, R.id.address1_edittext, R.id.zip_edittext, R.id.phone_edittext};
        String[] values = {"Meera", "Nair", "7 FC Road", "411004", "+919800000019"};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) form.findViewById(ids[i])).setText(values[i]);
        }
        NewAddressActivity.stateField.setText("Maharashtra");
        // Saving without a city sets an error on the city field and leaves the form open.
        form.findViewById(R.id.save_address_button).performClick();
        EditText city = form.findViewById(R.id.city_edittext);
        assertEquals("City is required", String.valueOf(city.getError()));
        assertFalse(form.isFinishing());
        city.setText("Pune");
        assertEquals("Pune", save(form).getCity());
        started(OrderSummaryActivity.class);

        ListView list = open(MyAddressActivity.class, new Intent()).findViewById(R.id.address_list);
        assertEquals(before + 1, list.getAdapter().getCount());
        // The new address is appended, so it sits at index before, just after the existing ones.
        row(list, before).findViewById(R.id.edit_address_button).performClick();
        form = open(NewAddressActivity.class, started(NewAddressActivity.class));
        assertEquals("Pune", text(form, R.id.city_edittext));
        ((EditText) form.findViewById(R.id.city_edittext)).setText("Nashik");
        save(form);

        book = open(MyAddressActivity.class, new Intent());
        ListView edited = book.findViewById(R.id.address_list);
        assertEquals(before + 1, edited.getAdapter().getCount());
        // The adapter item at the new address's index now holds the edited city and keeps the
        // first name from the first save.
        Address nashik = (Address) edited.getAdapter().getItem(before);
        assertEquals("Nashik", nashik.getCity());
        assertEquals("Meera", nashik.getFirstName());
        // Clicking the row with a null view and id equal to its position chooses that address for
        // the cart.
        edited.performItemClick(null, before, before);
        started(OrderSummaryActivity.class);
        // assertSame checks that the cart holds the very Address object the list gave, not a copy.
        assertSame(nashik, cart.getAddress());

        // Deleting is asynchronous, so the test waits until the count is back to before.
        row(edited, before).findViewById(R.id.delete_address_button).performClick();
        waitFor(() -> edited.getAdapter().getCount() == before);
    }

    @Test
    public void addressesOnShopifyGoThroughTheCustomerAccount() throws Exception {
        store("boldmeindia");
        shopifyLogin();
        // The logged-in customer starts with one address, and after the add and delete the user
        // again has one.
        addressBook(1);
        assertEquals(1, User.getCurrent().addresses.size());
    }

    @Test
    public void addressesOnOtherPlatformsGoToTheDatabase() throws Exception {
        store("shdemo");
        // The other platform logs in through /v1/login with the store's appid, and User.fromJson
        // makes that response the current user.
        JSONObject body = new JSONObject().put("email", "dev@example.com").put("password", "clay2024").put("appid", "shdemo");
        User.fromJson(result((ResponseCallback<JSONObject> cb) -> ApiClient.fetchJson(AppConfig.baseUrl + "/v1/login", body, cb)));
        addressBook(0);
        // At the end, getUsers with an empty first argument finds no user rows in the app
        // database.
        assertEquals(0, AppDatabaseDao.getUsers("", new AssetDatabaseHelper(RuntimeEnvironment.getApplication())).size());
    }

    @Test
    public void theStatePickerFillsTheFieldWithAStateOfTheChosenCountry() throws Exception {
        store("boldmeindia");
        NewAddressActivity form = open(NewAddressActivity.class, new Intent().putExtra("userDetail", "New User"));
        ((Spinner) form.findViewById(R.id.country_spinner)).getOnItemSelectedListener().onItemSelected(null, null, 2, 2);
        form.findViewById(R.id.state_edittext).performClick();
        // The state dialog's content frame holds the state list as its first child.
        ListView states = (ListView) ((ViewGroup) NewAddressActivity.stateDialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(7, states.getAdapter().getCount());
        // Tapping the name in row 2 of the 7 states fills the state field and dismisses the
        // dialog.
        row(states, 2).findViewById(R.id.textView_countryName).performClick();
        assertEquals("Dubai", text(form, R.id.state_edittext));
        assertFalse(NewAddressActivity.stateDialog.isShowing());
    }
}
