/*
 * Drives LoginActivity and ResetPasswordActivity against a BackendServer for two kinds of store:
 * one signed in through the Shopify client and one through the API login. It checks the activities
 * each flow starts, the saved preferences, the current User and the server's customer records.
 * Setup starts a fresh server and clears the current user and screen, and then store() loads one
 * store's config before each flow. The waits and the started-activity checks come from
 * PreviewActivityTest.
 */
package com.qualaro.robin.activity;

import static com.qualaro.robin.activity.PreviewActivityTest.next;
import static com.qualaro.robin.activity.PreviewActivityTest.open;
import static com.qualaro.robin.activity.PreviewActivityTest.started;
import static com.qualaro.robin.activity.PreviewActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import backend.BackendServer;

import com.boldmeindia.R;
import com.qualaro.model.AppConfig;
import com.qualaro.model.AppState;
import com.qualaro.model.Screen;
import com.qualaro.model.User;
import com.qualaro.robin.api.JsonDataParser;
import com.qualaro.robin.api.JsonHttpClient;
import com.qualaro.robin.database.PrefsHelper;
import com.qualaro.utils.MyApplication;

import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in and reset password on a Shopify store (the shop stand-in) and an API store (/v1/login). */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Static so that the static helpers store() and customer() can reach it; start() replaces it
     * for each test.
     */
    static BackendServer server;

    @Before
    public void start() throws Exception {
        server = BackendServer.start(0);
        // Points the app's requests at this test's server.
        AppConfig.baseUrl = server.url();
        // The current user and screen are static, so they are cleared to keep a sign-in from one
        // test out of the next.
        User.setCurrent(null);
        AppState.setCurrentScreen(null);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Loads the store's config as the Splash screen does, with a Shopify client for its shop. */
    static void store(String appId) throws Exception {
        AppConfig.appIdentifier = appId;
        // Fetches the store data for this id from the server and parses it into the app's config;
        // the assert fails the test if parsing reports failure.
        assertTrue(JsonDataParser.parseAppConfig(JsonHttpClient.fetchJson(server.url() + "/v0.7/storedata?appid=" + appId), RuntimeEnvironment.getApplication()));
        // Clears the private static graphClient field by reflection, which drops any client built
        // for an earlier store; set(null, null) works only because the field is static.
        Field client = MyApplication.class.getDeclaredField("graphClient");
        client.setAccessible(true);
        client.set(null, null);
    }

    /** Fills the fields by id, in order, and presses the button. */
    static void submit(Activity activity, int button, int[] ids, String... values) {
        // ids and values are paired by index, so values needs at least as many entries as ids, or
        // this throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < ids.length; i++) ((EditText) activity.findViewById(ids[i])).setText(values[i]);
        activity.findViewById(button).performClick();
    }

    private static final int[] FIELDS = {R.id.email_edittext, R.id.user_password};

    private static LoginActivity login(String source) {
        Intent intent = new Intent();
        // A null source leaves the extra out entirely, which the tests keep apart from an empty
        // source.
        if (source != null) intent.putExtra("source", source);
        return open(LoginActivity.class, intent);
    }

    static void toast(Activity activity, int message) throws InterruptedException {
        // Polls until the latest toast's text equals the string resource, so an earlier toast with
        // other text does not satisfy it.
        waitFor(() -> activity.getString(message).equals(ShadowToast.getTextOfLatestToast()));
    }

    static void dialogOkCloses(Activity activity, int message) throws InterruptedException {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the tasks the click posted, so the activity's finish has taken effect before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    private static String webCheckoutPage() {
        // The \A delimiter matches only at the start of input, so next() returns the whole page
        // body as one token.
        try (Scanner page = new Scanner(new URL(AppConfig.storeUrl + "/checkout").openStream()).useDelimiter("\\A")) {
            return page.next();
        } catch (Exception e) {
            // Any failure reads as an empty page, so waitFor keeps polling instead of failing at
            // once.
            return "";
        }
    }

    static JSONObject customer(String appId, String email) {
        // Looks up the server's customers for the store behind this storefront token and returns
        // the first one with the given email.
        JSONArray customers = BackendServer.customers(server.storeForToken("storefront-" + appId));
        for (int i = 0; i < customers.length(); i++)
            if (customers.optJSONObject(i).optString("email").equals(email)) return customers.optJSONObject(i);
        // No match yields an empty object, so the callers' has() and contains() checks fail
        // instead of throwing.
        return new JSONObject();
    }

    @Test
    public void shopifyLoginFromTheCartSavesTagsRefreshesCreditsAndContinuesTheCheckout() throws Exception {
        store("boldmeindia");
        // A fresh Screen gives the login a current screen to copy the customer's address into; the
        // city check below reads it back.
        AppState.setCurrentScreen(new Screen());
        LoginActivity activity = login("cart");
        // This store shows the forgot-password link, while the API store in a later test hides it.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.forgot_password_text).getVisibility());
        submit(activity, R.id.login_button, FIELDS, "asha@example.com", "linen42");

        Intent summary = started(OrderSummaryActivity.class);
        assertEquals("cart", summary.getStringExtra("source"));
        assertEquals("Mumbai", AppState.getCurrentScreen().getAddress().getCity());
        assertEquals("asha@example.com", PrefsHelper.getStringOrEmpty("CustomerEmailPrefs"));
        assertEquals("linen42", PrefsHelper.getStringOrEmpty("CustomerPassword"));
        // the store's web cart is signed in too, with the password just given
        waitFor(() -> webCheckoutPage().contains("Customer: asha@example.com"));
        // The credit balance and the customer's tags are waited for because they may only arrive
        // after the checkout screen has started.
        waitFor(() -> User.getCurrent().balance == 12.5f);
        waitFor(() -> customer("boldmeindia", "asha@example.com").toString().contains("mobile-app"));
        waitFor(activity::isFinishing);
    }

    @Test
    public void shopifyLoginRefusesEmptyOrMalformedInputAndShowsAWrongPassword() throws Exception {
        store("boldmeindia");
        LoginActivity activity = login(null); // as CartFragment starts it
        // Each bad input gets its own toast, in turn for an empty email, an empty password and an
        // email without an at sign, and none of them signs anyone in.
        submit(activity, R.id.login_button, FIELDS, "", "linen42");
        toast(activity, R.string.enter_your_email_message);
        submit(activity, R.id.login_button, FIELDS, "asha@example.com", "");
        toast(activity, R.string.enter_your_password_message);
        submit(activity, R.id.login_button, FIELDS, "asha.example.com", "linen42");
        toast(activity, R.string.invalid_email_message);
        assertNull(User.getCurrent());

        // A wrong password clears the password field and leaves the screen open for another try.
        submit(activity, R.id.login_button, FIELDS, "asha@example.com", "wrong1");
        toast(activity, R.string.invalid_credentials_message);
        assertEquals("", ((EditText) activity.findViewById(R.id.user_password)).getText().toString());
        assertNull(User.getCurrent());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void apiLoginSignsInAndContinuesTheCheckoutAndAWrongPasswordShowsTheError() throws Exception {
        store("shdemo");
        AppState.setCurrentScreen(new Screen());
        LoginActivity activity = login("cart");
        // The API store hides the forgot-password link.
        assertEquals(View.GONE, activity.findViewById(R.id.forgot_password_text).getVisibility());
        submit(activity, R.id.login_button, FIELDS, "dev@example.com", "clay2024");
        Intent nextScreen = started(OrderSummaryActivity.class);
        assertEquals("cart", nextScreen.getStringExtra("source"));
        assertEquals("dev@example.com", User.getCurrent().email);
        assertEquals("dev@example.com", PrefsHelper.getStringOrEmpty("CustomerEmailPrefs"));
        assertTrue(activity.isFinishing());

        // Signs out by hand so the second login starts with no user.
        User.setCurrent(null);
        LoginActivity again = login("");
        submit(again, R.id.login_button, FIELDS, "dev@example.com", "clay2025");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Cancelling the error alert, rather than pressing OK, is checked to leave no progress
        // dialog behind.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        assertFalse("the login's progress goes with the error", again.progressDialog.isShowing());
        submit(again, R.id.login_button, FIELDS, "dev@example.com", "clay2025"); // and the button takes another try
        dialogOkCloses(again, R.string.login_error_message);
        assertNull(User.getCurrent());
    }

    @Test
    public void aNewCustomerFromTheCartGoesToANewAddressAndGuestCheckoutToGuestRegistration() throws Exception {
        store("boldmeindia");
        AppState.setCurrentScreen(new Screen());
        // A customer with no saved address is sent to NewAddressActivity, marked as a new user,
        // instead of to the order summary.
        submit(login("cart"), R.id.login_button, FIELDS, "ravi@example.com", "denim77");
        assertEquals("New User", started(NewAddressActivity.class).getStringExtra("userDetail"));

        // guestCheckoutEnabled is static, so the test sets it back to false at its end.
        AppState.guestCheckoutEnabled = true;
        LoginActivity activity = login("cart");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.guest_button).getVisibility());
        activity.findViewById(R.id.guest_button).performClick();
        Intent register = started(RegisterActivity.class);
        assertTrue(register.getBooleanExtra("guestcheckout", false));
        assertEquals("cart", register.getStringExtra("source"));
        AppState.guestCheckoutEnabled = false;
    }

    @Test
    public void forgotPasswordSendsTheResetEmailOrReportsAnUnknownOne() throws Exception {
        store("boldmeindia");
        LoginActivity activity = login("");
        activity.findViewById(R.id.forgot_password_text).performClick();
        assertTrue(activity.isFinishing());
        // Opens the reset screen from the intent the login started.
        ResetPasswordActivity reset = open(ResetPasswordActivity.class, started(ResetPasswordActivity.class));

        submit(reset, R.id.reset_password_button, new int[]{R.id.reset_email_edittext}, "nobody@example.com");
        toast(reset, R.string.reset_password_error_message);
        // Lets delayed work run, so a wrongly started activity would show up in next().
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNull(next());

        submit(reset, R.id.reset_password_button, new int[]{R.id.reset_email_edittext}, "ravi@example.com");
        toast(reset, R.string.reset_password_sent_message);
        // The reset leaves a reset_token on the customer record, and the flow then returns to the
        // login screen and closes.
        assertTrue(customer("boldmeindia", "ravi@example.com").has("reset_token"));
        started(LoginActivity.class);
        assertTrue(reset.isFinishing());
    }
}
