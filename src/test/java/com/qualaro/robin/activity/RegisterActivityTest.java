/*
 * Drives the registration screen for several stores, using helpers from LoginActivityTest and
 * PreviewActivityTest to fill fields, submit, and read toasts, dialogs and started activities.
 * Each test starts a fresh BackendServer on a free port, stores it in LoginActivityTest's static
 * server field so those shared helpers reach it, points AppConfig.baseUrl at it and signs the
 * current user out; the server is stopped afterwards. The store id picks the path: one store
 * registers against the server's shop customer records, the others through the API.
 */
package com.qualaro.robin.activity;

import static com.qualaro.robin.activity.LoginActivityTest.customer;
import static com.qualaro.robin.activity.LoginActivityTest.dialogOkCloses;
import static com.qualaro.robin.activity.LoginActivityTest.store;
import static com.qualaro.robin.activity.LoginActivityTest.submit;
import static com.qualaro.robin.activity.LoginActivityTest.toast;
import static com.qualaro.robin.activity.PreviewActivityTest.open;
import static com.qualaro.robin.activity.PreviewActivityTest.started;
import static com.qualaro.robin.activity.PreviewActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import backend.BackendServer;

import com.boldmeindia.R;
import com.qualaro.model.AppConfig;
import com.qualaro.model.User;
import com.qualaro.robin.database.PrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Registration on a Shopify store (the shop stand-in) and an API store (/v1/register). */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    /**
     * Ids in the order submit pairs them with its values: first name, last name, email, password,
     * phone.
     */
    private static final int[] FIELDS = {R.id.user_first_name, R.id.user_last_name, R.id.email_edittext, R.id.user_password, R.id.user_phonenumber};

    @Before
    public void start() throws Exception {
        // Port 0 lets the system choose a free port; the server goes into LoginActivityTest's
        // field because its static helpers use it.
        LoginActivityTest.server = BackendServer.start(0);
        AppConfig.baseUrl = LoginActivityTest.server.url();
        // Clearing the user keeps a sign-in from one test out of the assertNull checks of the
        // next.
        User.setCurrent(null);
    }

    @After
    public void stop() {
        LoginActivityTest.server.stop();
    }

    /**
     * source names where registration started and guestcheckout switches guest mode; both travel
     * as intent extras.
     */
    private static RegisterActivity register(String source, boolean guest) {
        return open(RegisterActivity.class, new Intent().putExtra("source", source).putExtra("guestcheckout", guest));
    }

    @Test
    public void shopifyRegistrationFromTheCartSignsInAndOpensANewAddress() throws Exception {
        store("boldmeindia");
        RegisterActivity activity = register("cart", false);
        submit(activity, R.id.register_button, FIELDS, "Meera", "Nair", "meera@example.com", "saree88", "+919800000003");
        // Registering from the cart goes on to a new-address screen marked New User, with the same
        // source and guest flag false.
        Intent address = started(NewAddressActivity.class);
        assertEquals("New User", address.getStringExtra("userDetail"));
        assertFalse(address.getBooleanExtra("guestcheckout", true));
        assertEquals("cart", address.getStringExtra("source"));
        assertEquals("Meera Nair", User.getCurrent().fullName);
        // The typed password is kept in preferences under CustomerPassword.
        assertEquals("saree88", PrefsHelper.getStringOrEmpty("CustomerPassword"));
        // The server's customer record gains the mobile-app mark some time after sign-in, hence
        // the wait.
        waitFor(() -> customer("boldmeindia", "meera@example.com").toString().contains("mobile-app"));
        waitFor(activity::isFinishing);
    }

    @Test
    public void shopifyRegistrationRefusesMissingOrMalformedFieldsAndReportsATakenEmail() throws Exception {
        store("boldmeindia");
        RegisterActivity activity = register(null, false);
        // An empty first name is reported first; the empty phone is not what is refused.
        submit(activity, R.id.register_button, FIELDS, "", "Nair", "meera@example.com", "saree88", "");
        toast(activity, R.string.enter_your_first_name_message);
        // An empty password is refused while the phone is still empty, so the phone is optional
        // here.
        submit(activity, R.id.register_button, FIELDS, "Meera", "Nair", "meera@example.com", "", "");
        toast(activity, R.string.enter_your_password_message);
        // An email without an @ fails the format check.
        submit(activity, R.id.register_button, FIELDS, "Meera", "Nair", "meera.example.com", "saree88", "");
        toast(activity, R.string.invalid_email_message);
        // None of the refusals signed anyone in.
        assertNull(User.getCurrent());

        // A well-formed form whose email the server already has; the server's own message is shown
        // as the toast.
        submit(activity, R.id.register_button, FIELDS, "Asha", "Rao", "asha@example.com", "linen42", "");
        waitFor(() -> "Email has already been taken".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(User.getCurrent());
    }

    @Test
    public void guestModeHidesNameAndPasswordAndRegistersWithTheEmailAlone() throws Exception {
        store("boldmeindia");
        RegisterActivity activity = register("cart", true);
        // Name, password and the login link are all hidden in guest mode.
        for (int id : new int[]{R.id.user_first_name, R.id.user_last_name, R.id.user_password, R.id.login_textview})
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        // Only the email is typed.
        submit(activity, R.id.register_button, new int[]{R.id.email_edittext}, "guest@example.com");
        // The guest flag is passed on to the address screen.
        assertTrue(started(NewAddressActivity.class).getBooleanExtra("guestcheckout", false));
        // With no password typed, a 10-character one is generated and stored.
        assertEquals(10, PrefsHelper.getStringOrEmpty("CustomerPassword").length());
    }

    @Test
    public void apiRegistrationSignsInAndATakenEmailOrAMissingFieldIsRefused() throws Exception {
        store("shdemo");
        RegisterActivity activity = register("", false);
        // A missing email gives this store the single all-fields message, not a per-field one.
        submit(activity, R.id.register_button, FIELDS, "Tara", "Iyer", "", "potter9", "");
        toast(activity, R.string.enter_all_fields_text);
        submit(activity, R.id.register_button, FIELDS, "Tara", "Iyer", "tara@example.com", "potter9", "+919800000004");
        // API registration finishes the screen and signs in with the id the server returned.
        waitFor(activity::isFinishing);
        assertEquals("1002", User.getCurrent().userId);
        assertEquals("tara@example.com", PrefsHelper.getStringOrEmpty("CustomerEmailPrefs"));

        User.setCurrent(null);
        // A fresh screen, signed out, whose submit the server refuses.
        RegisterActivity again = register("", false);
        submit(again, R.id.register_button, FIELDS, "Dev", "K", "dev@example.com", "clay2024", "");
        // The refusal shows reg_error_message and signs nobody in.
        dialogOkCloses(again, R.string.reg_error_message);
        assertNull(User.getCurrent());
    }

    @Test
    public void theOtherPlatformsRegisterThroughTheApiToo() throws Exception {
        store("woodemo");
        RegisterActivity activity = register("", false);
        submit(activity, R.id.register_button, FIELDS, "Nina", "Das", "nina@example.com", "green42", "");
        // This store goes the API way as well and signs in with the email given.
        waitFor(activity::isFinishing);
        assertEquals("nina@example.com", User.getCurrent().email);
    }

    @Test
    public void alreadyHaveAnAccountGoesToLogin() throws Exception {
        store("boldmeindia");
        RegisterActivity activity = register("cart", false);
        // A click on R.id.linear starts login with an empty source, even though this screen came
        // from the cart, and finishes register.
        activity.findViewById(R.id.linear).performClick();
        assertEquals("", started(LoginActivity.class).getStringExtra("source"));
        assertTrue(activity.isFinishing());
    }
}
