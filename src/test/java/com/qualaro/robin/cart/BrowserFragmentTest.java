/*
 * Opens BrowserActivity on the store's cart page and drives its WebViewClient and WebChromeClient
 * by hand, checking what each URL does. A URL may open another app through an ACTION_VIEW intent,
 * stay in the WebView, or start one of the app's screens. Setup saves one line to the cart table
 * so the thank-you test can see it emptied, and stop clears the table before StoreTest shuts down.
 * Other tests build their own activities for popups, location prompts, recreation and a second
 * store's links.
 */
package com.qualaro.robin.cart;

import static com.qualaro.robin.StoreTest.db;
import static com.qualaro.robin.StoreTest.next;
import static com.qualaro.robin.StoreTest.open;
import static com.qualaro.robin.StoreTest.started;
import static com.qualaro.robin.StoreTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.boldmeindia.R;
import com.qualaro.model.AppConfig;
import com.qualaro.model.Product;
import com.qualaro.robin.StoreTest;
import com.qualaro.robin.activity.BrowserActivity;
import com.qualaro.robin.activity.DynamicActivity;
import com.qualaro.robin.activity.SearchResultsActivity;
import com.qualaro.robin.database.AppDatabaseDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The in-app browser on the Shopify store: where links go, popups, and the end of an order. */
@RunWith(RobolectricTestRunner.class)
public class BrowserFragmentTest {
    private BrowserActivity browser;
    private WebView webView;
    private WebViewClient client;

    @Before
    public void start() throws Exception {
        StoreTest.start();
        store("boldmeindia");
        // The cart row is saved before the browser opens, so theThankYouPageEmptiesTheCart starts
        // with exactly one stored item.
        Product line = new Product();
        line.setId("7001");
        line.setTitle("Linen Shirt");
        line.setCartCount(1);
        AppDatabaseDao.addCartItem(line, db);
        browser = open(BrowserActivity.class, new Intent().putExtra("url", AppConfig.storeUrl + "/cart")
                .putExtra("screenName", "Checkout").putExtra("products", "Linen Shirt").putExtra("totalPrice", "1299.0"));
        webView = browser.findViewById(R.id.webview);
        // The clients are read from the shadow, so the tests can call the callbacks that a real
        // page load would call.
        client = shadowOf(webView).getWebViewClient();
    }

    @After
    public void stop() {
        AppDatabaseDao.clearCart(db);
        StoreTest.stop();
    }

    /**
     * Checks both the override's return value and that the next started intent views exactly that
     * URL. Returning true keeps the URL out of the WebView; returning false lets the WebView load
     * it as well.
     */
    private void opensOutside(String url, boolean handled) {
        assertEquals(handled, client.shouldOverrideUrlLoading(webView, url));
        Intent view = next();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());
    }

    @Test
    public void otherAppsLinksGoOutAndTheStoresPagesAndPopupsStayIn() {
        assertEquals(AppConfig.storeUrl + "/cart", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Checkout", browser.getTitle());
        // A phone link is handed off and kept out of the WebView. An external web link is handed
        // off too, but the override still returns false.
        opensOutside("tel:+912212345678", true);
        opensOutside("https://api.whatsapp.com/send?phone=912212345678", false);
        // A store page loads in place and no intent is started.
        assertFalse(client.shouldOverrideUrlLoading(webView, AppConfig.storeUrl + "/products/linen-shirt"));
        assertNull(next());
        // A link that no installed app takes stays unopened.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, starting an activity that no app resolves throws. The override
        // still returns true without failing the test, so the link is simply left unopened.
        assertTrue(client.shouldOverrideUrlLoading(webView, "upi://pay?pa=boldme@upi"));

        // A page's window.open shows over the page until the store's own page is asked for.
        Message message = Message.obtain(new Handler(Looper.getMainLooper()));
        // The transport carries the popup WebView back to the caller, as in a real window.open.
        // onCreateWindow returns true to accept the popup, and the main page is hidden.
        message.obj = webView.new WebViewTransport();
        assertTrue(shadowOf(webView).getWebChromeClient().onCreateWindow(webView, false, true, message));
        WebView popup = ((WebView.WebViewTransport) message.obj).getWebView();
        assertEquals(View.GONE, webView.getVisibility());
        // When the popup asks for a checkout URL, it is detached from its parent and the main page
        // is shown again.
        assertFalse(client.shouldOverrideUrlLoading(popup, "https://checkout.shopify.com/1/checkouts/abc"));
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertNull(popup.getParent());

        // The main page has no history here, so back finishes the activity.
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void backClosesAPopupBeforeThePageBehindItGoesBack() {
        // Even when there is history to go back through, the first back press only closes the
        // popup, and goBack is never called.
        shadowOf(webView).setCanGoBack(true);
        Message message = Message.obtain(new Handler(Looper.getMainLooper()));
        message.obj = webView.new WebViewTransport();
        shadowOf(webView).getWebChromeClient().onCreateWindow(webView, false, true, message);
        browser.onBackPressed();
        assertNull(((WebView.WebViewTransport) message.obj).getWebView().getParent());
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(0, shadowOf(webView).getGoBackInvocations());
    }

    @Test
    public void aDeniedLocationIsRefusedToThePageAndNotAskedForAgain() {
        // This is a separate activity on the stores page. Network location is switched on so that
        // only the permission answer decides the outcome.
        ActivityController<BrowserActivity> page = Robolectric.buildActivity(BrowserActivity.class, new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class)
                .putExtra("url", AppConfig.storeUrl + "/pages/stores")).setup();
        shadowOf(page.get().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        WebView stores = page.get().findViewById(R.id.webview);
        Boolean[] allowed = {null};
        // The callback records the allow flag. The prompt leads to a runtime permission request,
        // which is read back from the shadow.
        shadowOf(stores).getWebChromeClient().onGeolocationPermissionsShowPrompt(AppConfig.storeUrl, (origin, allow, retain) -> allowed[0] = allow);
        ShadowActivity.PermissionsRequest asked = shadowOf(page.get()).getLastRequestedPermission();
        // The denial reaches the page as allow=false. After pause and resume the last request is
        // the same object, so no second request was made.
        page.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(false, allowed[0]);
        page.pause().resume();
        assertSame(asked, shadowOf(page.get()).getLastRequestedPermission());
    }

    @Test
    public void aRecreatedWebPageLoadsItsOwnAddress() {
        // A browser on the checkout opens in between. After the offers activity is recreated, it
        // must still load its own offers page rather than the last URL opened elsewhere.
        ActivityController<DynamicActivity> offers = Robolectric.buildActivity(DynamicActivity.class, new Intent(RuntimeEnvironment.getApplication(), DynamicActivity.class)
                .putExtra("handle", "offers")).setup();
        open(BrowserActivity.class, new Intent().putExtra("url", AppConfig.storeUrl + "/checkout"));
        offers.recreate();
        assertEquals(StoreTest.server.url() + "/store/boldmeindia/pages/offers",
                shadowOf((WebView) offers.get().findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void aKartRocketCollectionLinkOpensTheProductList() throws Exception {
        // On the krdemo store a collections link is taken over, returning true, and opens
        // SearchResultsActivity with the last path segment as the handle.
        store("krdemo");
        BrowserActivity kartRocket = open(BrowserActivity.class, new Intent().putExtra("url", AppConfig.storeUrl));
        WebView page = kartRocket.findViewById(R.id.webview);
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, AppConfig.storeUrl + "/collections/shirts"));
        assertEquals("shirts", started(SearchResultsActivity.class).getStringExtra("handle"));
    }

    @Test
    public void theThankYouPageEmptiesTheCart() {
        // Finishing an ordinary checkout page leaves the cart alone; only a URL ending in
        // thank_you clears the stored items.
        client.onPageFinished(webView, "https://checkout.shopify.com/1/checkouts/abc");
        assertEquals(1, AppDatabaseDao.getCartItems(db, "").size());
        client.onPageFinished(webView, "https://checkout.shopify.com/1/checkouts/abc/thank_you");
        assertEquals(0, AppDatabaseDao.getCartItems(db, "").size());
    }
}
