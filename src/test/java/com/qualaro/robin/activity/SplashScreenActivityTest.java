/*
 * Runs the app from its splash screen against a BackendServer started on a free port for each
 * test, with AppState.agePopupEnabled set false first. start sets the store id, launches the
 * splash through AppRunner and settles until the splash gives way, a new dialog appears or a new
 * toast shows, so refusal and gate tests stop at their dialog or toast. Helpers find views through
 * AppRunner by id name, text or class name, tap them, and read the intents AppRunner records as
 * started; opened looks through those newest first.
 */
package com.qualaro.robin.activity;

import static com.qualaro.run.AppRunner.find;
import static com.qualaro.run.AppRunner.settle;
import static com.qualaro.run.AppRunner.started;
import static com.qualaro.run.AppRunner.tap;
import static com.qualaro.run.AppRunner.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import backend.BackendServer;
import com.boldmeindia.R;
import com.qualaro.model.AppConfig;
import com.qualaro.model.AppState;
import com.qualaro.run.AppRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start path against the backend stand-in: splash, its refusals and gates, home, and what home's taps, a notification and a deep link open. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
    BackendServer server;

    @Before
    public void startBackend() throws Exception {
        // Port 0 lets the system pick a free port, and every request then goes to this server
        // through the base URL.
        server = BackendServer.start(0);
        AppConfig.baseUrl = server.url();
        // A static flag, reset so a value left by an earlier test doesn't carry over.
        AppState.agePopupEnabled = false;
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** Launches the app for a store as its launcher (or a notification, or a link) does, and lets the splash finish. */
    static void start(String appId, Intent intent) {
        AppConfig.appIdentifier = appId;
        // The latest dialog and the toast count before launch are kept so the wait below can tell
        // new ones from old.
        Dialog dialog = ShadowDialog.getLatestDialog();
        int toasts = ShadowToast.shownToastCount();
        AppRunner.launch(Robolectric.buildActivity(SplashScreenActivity.class, intent).setup());
        // Ends early once the top screen is no longer the splash, the latest dialog is a different
        // one, or the toast count has risen.
        settle(15000, () -> !(top() instanceof SplashScreenActivity) || ShadowDialog.getLatestDialog() != dialog
                || ShadowToast.shownToastCount() > toasts);
        // A further short settle gives whichever screen appeared time to lay out before the test
        // looks for its views.
        settle(300);
    }

    static Intent opened(Class<?> screen) {
        // Newest to oldest, so the latest start of a screen wins when it opened more than once;
        // intents without a component, such as ACTION_VIEW ones, are skipped.
        for (int i = started.size() - 1; i >= 0; i--) {
            Intent intent = started.get(i);
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) return intent;
        }
        // The failure lists every recorded intent.
        throw new AssertionError(screen.getSimpleName() + " not opened; opened: " + started);
    }

    /** A shown view of the drawer by its text (home, before the drawer, shows the categories too). */
    static View inDrawer(String text) {
        ArrayList<View> found = new ArrayList<>();
        top().findViewById(R.id.drawer_linearlayout).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Throws IndexOutOfBoundsException when no drawer view shows the text.
        return found.get(0);
    }

    static String text(String viewId) {
        return ((TextView) find(viewId)).getText().toString();
    }

    @Test
    public void startOpensHomeWithTheStoresSectionsAndTabs() {
        // Each find fails if its view is absent; the names mix a view id, a section heading,
        // product titles and a tab.
        start("boldmeindia", null);
        assertTrue(top() instanceof HomeActivity);
        find("viewpager_image_slider");
        find("Featured");
        find("Linen Shirt");
        find("Denim Jacket");
        find("Offers");
    }

    @Test
    public void homeRendersPastAnUntitledGridAnUnknownHeaderOrTypeAndASpacerWithoutHeight() throws Exception {
        // The home page's addons in the server's store data, edited before start so the splash
        // fetch sees the changes.
        JSONArray addons = server.storeForToken("storefront-boldmeindia").getJSONObject("config")
                .getJSONObject("pages").getJSONObject("home").getJSONArray("addons");
        // Addon 1 loses its title name, addon 5 gets an unknown headerType, addon 2 is marked
        // shown and addon 3 an unknown type.
        addons.getJSONObject(1).getJSONObject("title").remove("name");
        addons.getJSONObject(5).getJSONObject("title").put("headerType", "right");
        addons.getJSONObject(2).put("show", true);
        addons.getJSONObject(3).put("type", "video");
        start("boldmeindia", null);
        // Home still shows products and a banner after those edits.
        find("Linen Shirt");
        find("Silk Scarf");
        find("BannerContainer");
    }

    @Test
    public void aTabWhosePageIsAWebPageShowsItInTheBrowser() {
        start("boldmeindia", null);
        tap(find("Offers"));
        settle(500);
        // The Offers tab loads the store's offers page into a WebView; the shadow reports the last
        // URL loaded.
        assertEquals(server.url() + "/store/boldmeindia/pages/offers", shadowOf((WebView) find("webview")).getLastLoadedUrl());
    }

    @Test
    public void homeTapsOpenTheSlideBannerAndCategoryScreens() {
        start("boldmeindia", null);
        tap(find("slider_container_layout"));
        settle(500);
        // The slider's tap opens the c2 category list.
        assertEquals("c2", opened(SearchResultsActivity.class).getStringExtra("categoryId"));
        AppRunner.back();
        settle(500);

        // Found by class name; tapping it opens the drawer the next steps search.
        tap(find("AppCompatImageButton"));
        settle(1000);
        tap(inDrawer("Men"));
        settle(500);
        // Men opens its list by the handle men.
        assertEquals("men", opened(SearchResultsActivity.class).getStringExtra("handle"));
        AppRunner.back();
        settle(500);
        tap(inDrawer("Women"));
        settle(500);
        // Women is tapped first, then Dresses, which opens by the handle dresses.
        tap(inDrawer("Dresses"));
        settle(500);
        assertEquals("dresses", opened(SearchResultsActivity.class).getStringExtra("handle"));

        // a page with a footer section still renders; its banner opens the page it names
        start("showcase", null);
        tap(find("BannerContainer"));
        settle(1500);
        assertEquals("sale", opened(DynamicActivity.class).getStringExtra("handle"));
        assertTrue(top() instanceof DynamicActivity);
        find("Jackets");
    }

    @Test
    public void pullToRefreshReloadsTheStoreAndRebuildsHome() {
        start("boldmeindia", null);
        android.app.Activity before = top();
        AppConfig.appName = "stale";
        AppRunner.drag(find("swipe_refresh_layout"), 1);
        // settle returns whether the condition held, so this fails if home was never rebuilt.
        assertTrue(settle(10000, () -> top() != before));
        // appName was spoiled just before, so the original name coming back shows the config was
        // fetched again.
        assertEquals("BoldMe India", AppConfig.appName);
    }

    @Test
    public void leavingHomeJustAfterARefreshEndsIt() throws Exception {
        start("boldmeindia", null);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) find("swipe_refresh_layout");
        // What a pull does once its spinner is in place; the answer is then run as it comes, the clock held
        Field pulled = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pulled.setAccessible(true);
        // Set true first, as a real pull does, so the refresh ending can be seen turning it false.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) pulled.get(refresh)).onRefresh();
        // Up to 500 rounds of 10 ms, about five seconds; each round runs posted main-thread work
        // while the answer arrives.
        for (int i = 0; i < 500 && refresh.isRefreshing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse(refresh.isRefreshing());
        // Home is finished right after the refresh ends, and after the settle no screen is left on
        // top.
        top().finish();
        settle(1000);
        assertNull(top());
    }

    @Test
    public void noNetworkShowsTheWarningThatClosesTheApp() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the app sees no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        start("boldmeindia", null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.internet_unavailable_message), dialogMessage());
        // button1 is the dialog's positive button.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        settle(500);
        // Confirming the warning leaves no screen open.
        assertNull(top());
    }

    @Test
    public void wrongAppIdShowsTheToastAndCloses() {
        // An unknown store id toasts its message and closes the app.
        start("nosuchapp", null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.enter_valid_storeid_message), ShadowToast.getTextOfLatestToast());
        assertNull(top());
    }

    @Test
    public void inactiveStoreShowsMaintenance() {
        start("closeddemo", null);
        // An inactive store shows the maintenance dialog and stays on the splash.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.maintanence_message), dialogMessage());
        assertTrue(top() instanceof SplashScreenActivity);
    }

    @Test
    public void forcedUpdateShowsItsDialogWhoseOkOpensTheStoreListing() {
        start("updatedemo", null);
        assertEquals("A new version is out. Please update to continue.", dialogMessage());
        assertTrue(top() instanceof SplashScreenActivity);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(200);
        Intent market = started.get(started.size() - 1);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The listing is an ACTION_VIEW URI ending in the app's id.
        assertTrue(market.getData().toString().endsWith("id=com.boldmeindia"));
    }

    @Test
    public void ageGateLetsAVerifiedAgeThroughAndExitsOtherwise() {
        start("agedemo", null);
        find("Are you 21 or older?");
        // A recent birth year is refused at enter.
        pickBirthDate(2015);
        tap(find("enter_button"));
        settle(200);
        assertEquals("Sorry, you must be 21 or older.", ShadowToast.getTextOfLatestToast());
        tap(find("exit_button"));
        settle(200);
        // Exit then closes the app.
        assertNull(top());

        start("agedemo", null);
        // An earlier birth year lets the app go on to home.
        pickBirthDate(1990);
        tap(find("enter_button"));
        assertTrue(settle(5000, () -> top() instanceof HomeActivity));
        start("agedemo", null);
        // A third start skips the gate, so the verified answer was kept.
        assertTrue("verified once, not asked again", top() instanceof HomeActivity);
    }

    private static void pickBirthDate(int year) {
        tap(find("popup_date"));
        settle(100);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 0 is the first month, since DatePicker months count from 0.
        picker.updateDate(year, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
    }

    @Test
    public void notificationOpensItsScreenAboveHome() {
        // The notification's name, type and value extras name a page to open.
        start("boldmeindia", new Intent().putExtra("name", "Offers").putExtra("type", "page").putExtra("value", "offers"));
        // Home is opened as well, under the notification's screen.
        opened(HomeActivity.class);
        assertEquals("offers", opened(DynamicActivity.class).getStringExtra("handle"));
        // The named page ends up on top.
        assertTrue(top() instanceof DynamicActivity);
    }

    @Test
    public void deepLinkOpensTheMappedScreen() {
        start("boldmeindia", new Intent(Intent.ACTION_VIEW, Uri.parse("https://boldmeindia.example/collections/men")));
        opened(HomeActivity.class);
        Intent men = opened(SearchResultsActivity.class);
        // The link's collection path maps to the c2 category, titled Men.
        assertEquals("c2", men.getStringExtra("categoryId"));
        assertEquals("Men", men.getStringExtra("toolbarTitle"));
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails unless a dialog exists and is still showing.
        assertTrue(dialog != null && dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
