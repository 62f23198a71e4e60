/*
 * Runs the preview build from the splash screen through store search, the passcode boxes,
 * developer mode and the store profile against a BackendServer. It checks which activity each step
 * starts and what gets saved under APP_ID. The static helpers here, which LoginActivityTest also
 * imports, open activities, take started intents and advance the main looper until a condition
 * holds, since the screens load from the server in the background. Setup points AppConfig at a
 * fresh server with preview on, and each test begins with preview().
 */
package com.qualaro.robin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.boldmeindia.R;
import com.qualaro.model.AppConfig;
import com.qualaro.robin.database.PrefsHelper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The preview build's store search and store profile against the backend stand-in's /appinfo. */
@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {
    private BackendServer server;

    @Before
    public void start() throws Exception {
        server = BackendServer.start(0);
        AppConfig.baseUrl = server.url();
        AppConfig.hasPreviewEnabled = true;
        // The app id and the profile's static store are cleared so that a store chosen in an
        // earlier test does not carry over.
        AppConfig.appIdentifier = "";
        ClientProfileActivity.store = null;
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Runs the main looper (and its clock) until the condition holds, for at most 15 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round advances the looper clock by 50 ms and sleeps 10 ms of real time for
        // background threads. The condition is checked before each round, so if it never holds,
        // the 301st check fails the assert after 300 rounds.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("condition not met", i < 300);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the next started activity and checks its class. */
    static Intent started(Class<?> type) throws InterruptedException {
        // A one-element array lets the lambda keep the intent it polled, since a captured local
        // must be effectively final.
        Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = next()) != null);
        assertEquals(type.getName(), intent[0].getComponent().getClassName());
        return intent[0];
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setClass binds the intent to the activity class, so callers can pass a bare Intent or
        // one taken from next(); setup() then takes the activity through create, start and resume.
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /** The preview build as the app starts it: Splash hands on to PreviewActivity. */
    private PreviewActivity preview() throws InterruptedException {
        open(SplashScreenActivity.class, new Intent());
        // Reuses the intent the splash started, so PreviewActivity gets the same extras.
        return open(PreviewActivity.class, started(PreviewActivity.class));
    }

    private ListView search(PreviewActivity preview, String query) throws InterruptedException {
        preview.findViewById(R.id.linearlayout_searchbar).performClick();
        assertEquals(View.VISIBLE, preview.findViewById(R.id.searchview_container).getVisibility());
        ((EditText) preview.findViewById(R.id.search_edit_txt)).setText(query);
        ListView list = preview.findViewById(R.id.srch_list);
        // Waits for a non-empty adapter, so a query with no results times out instead of
        // returning.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    private static void pick(ListView list, int position) {
        // Clicks by position with a null view, so the pick depends on the position alone.
        list.performItemClick(null, position, position);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void searchListsStoresAndAPickOpensTheProfileOnceWhichOpensTheStoresApp() throws Exception {
        PreviewActivity preview = preview();
        ListView list = search(preview, "craft");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("craftco.example (Craft Co)", list.getAdapter().getItem(0));

        pick(list, 0);
        Intent profileIntent = started(ClientProfileActivity.class);
        // After a second of looper time, a second profile start would show up in next().
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull("the profile opens once", next());
        // The pick saves the store's id under APP_ID even before the profile is opened.
        assertEquals("shdemo", PrefsHelper.getStringOrEmpty("APP_ID"));

        ClientProfileActivity profile = open(ClientProfileActivity.class, profileIntent);
        assertEquals("Craft Co", text(profile, R.id.app_name_textview));
        assertEquals("Handmade goods", text(profile, R.id.desc_textview));
        assertEquals("Arjun Nair", text(profile, R.id.name_textview));
        assertEquals("owner@craftco.example", text(profile, R.id.email_textview));
        assertEquals("craftco.example", text(profile, R.id.website_textview));

        profile.findViewById(R.id.openapp_layout).performClick();
        Intent splash = started(SplashScreenActivity.class);
        // The default of true means a missing preview extra fails this check; only an explicit
        // false passes.
        assertFalse(splash.getBooleanExtra("preview", true));
        open(SplashScreenActivity.class, splash);
        // Opening the splash loads the picked store's config, which shows once AppConfig.platform
        // holds its platform name.
        waitFor(() -> "StoreHippo".equals(AppConfig.platform));
    }

    @Test
    public void aShopifyStoreOpensOnlyWithItsPasscode() throws Exception {
        PreviewActivity preview = preview();
        pick(search(preview, "boldme"), 0);
        // Picking this store shows the passcode boxes instead of starting the profile.
        assertEquals(View.VISIBLE, preview.findViewById(R.id.passcode_layout).getVisibility());
        int[] boxes = {R.id.passcode1_textview, R.id.passcode2_textview, R.id.passcode3_textview, R.id.passcode4_textview};
        for (String code : new String[]{"1234", "4826"}) {
            for (int i = 0; i < 4; i++) {
                EditText box = preview.findViewById(boxes[i]);
                box.setText(code.substring(i, i + 1));
                // Fires the editor action after each digit, as pressing done on the keyboard
                // would.
                box.onEditorAction(0);
            }
            if (code.equals("1234")) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                // After a second of looper time, the wrong code has started nothing and saved no
                // app id.
                assertNull("a wrong passcode opens nothing", next());
                assertEquals("", PrefsHelper.getStringOrEmpty("APP_ID"));
            }
        }
        Intent profile = started(ClientProfileActivity.class);
        // The profile starts with FLAG_ACTIVITY_CLEAR_TASK set, which is checked by masking the
        // flags.
        assertTrue((profile.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("boldmeindia", PrefsHelper.getStringOrEmpty("APP_ID"));
        assertEquals("BoldMe India", text(open(ClientProfileActivity.class, profile), R.id.app_name_textview));
    }

    @Test
    public void aDeleteOnAFilledPasscodeBoxEmptiesItAndTheCodeOpensTheStoreOnce() throws Exception {
        PreviewActivity preview = preview();
        pick(search(preview, "boldme"), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // lays the boxes out
        View window = preview.getWindow().getDecorView();
        // The keys go to the decor view, so focus decides which box gets each one. The delete
        // empties the filled fourth box and the 6 then replaces the 9, so the code entered is
        // 4826, the one the previous test accepts.
        for (int key : new int[]{KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_6}) {
            window.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, key, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0));
            window.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, key, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0));
        }
        started(ClientProfileActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull("the store opens once", next());
    }

    @Test
    public void fiveTapsOnTheHiddenFrameToggleDeveloperModeWhereAPickOpensTheAppDirectly() throws Exception {
        PreviewActivity preview = preview();
        View hidden = preview.findViewById(R.id.hidden_frame);
        // Five clicks turn developer mode on and five more turn it off, and each change is
        // confirmed by a toast.
        for (int i = 0; i < 5; i++) hidden.performClick();
        assertEquals(preview.getString(R.string.dev_mode_enabled_text), ShadowToast.getTextOfLatestToast());

        pick(search(preview, "kurta"), 0);
        // In developer mode a pick skips the profile and starts the splash directly, with preview
        // off and the picked store's id in AppConfig.appIdentifier.
        Intent splash = started(SplashScreenActivity.class);
        assertFalse(splash.getBooleanExtra("preview", true));
        assertEquals("krdemo", AppConfig.appIdentifier);

        for (int i = 0; i < 5; i++) hidden.performClick();
        assertEquals(preview.getString(R.string.dev_mode_disabled_text), ShadowToast.getTextOfLatestToast());
        assertFalse(PrefsHelper.getBoolean("developer_mode_enabled"));
    }

    @Test
    public void aSavedAppIdOpensItsProfileAndLogOutReturnsToSearch() throws Exception {
        PrefsHelper.putString("APP_ID", "woodemo");
        PreviewActivity preview = preview();
        // With an id already saved, PreviewActivity closes itself and starts the profile.
        assertTrue(preview.isFinishing());
        ClientProfileActivity profile = open(ClientProfileActivity.class, started(ClientProfileActivity.class));
        waitFor(() -> text(profile, R.id.app_name_textview).equals("Tea Leaf"));

        profile.findViewById(R.id.log_out_linear).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((android.support.v7.app.AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", PrefsHelper.getStringOrEmpty("APP_ID"));
        assertTrue(profile.isFinishing());
        started(PreviewActivity.class);
        // The profile also takes a store id from its appid extra.
        ClientProfileActivity other = open(ClientProfileActivity.class, new Intent().putExtra("appid", "krdemo"));
        waitFor(() -> text(other, R.id.app_name_textview).equals("Kurta House"));
    }

    @Test
    public void anUnknownSavedAppIdReturnsToSearch() throws Exception {
        PrefsHelper.putString("APP_ID", "nosuchstore");
        preview();
        ClientProfileActivity profile = open(ClientProfileActivity.class, started(ClientProfileActivity.class));
        // A store id the server doesn't know sends the profile back to search and clears the saved
        // id.
        started(PreviewActivity.class);
        assertTrue(profile.isFinishing());
        assertEquals("", PrefsHelper.getStringOrEmpty("APP_ID"));
    }

    @Test
    public void withoutNetworkTheSearchShowsTheAlertAndOkCloses() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the connectivity check reports the device as offline when
        // PreviewActivity starts.
        shadowOf(manager).setActiveNetworkInfo(null);
        PreviewActivity preview = preview();
        android.app.AlertDialog alert = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(preview.getString(R.string.internet_unavailable_message), shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(preview.isFinishing());
    }
}
