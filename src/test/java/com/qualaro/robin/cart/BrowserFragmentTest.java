package com.qualaro.robin.cart;

import static com.qualaro.robin.StoreTest.db;
import static com.qualaro.robin.StoreTest.next;
import static com.qualaro.robin.StoreTest.open;
import static com.qualaro.robin.StoreTest.started;
import static com.qualaro.robin.StoreTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import com.qualaro.robin.activity.SearchResultsActivity;
import com.qualaro.robin.database.AppDatabaseDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        Product line = new Product();
        line.setName("7001");
        line.setDescription("Linen Shirt");
        line.setCartCount(1);
        AppDatabaseDao.addCartItem(line, db);
        browser = open(BrowserActivity.class, new Intent().putExtra("url", AppConfig.helpUrl + "/cart")
                .putExtra("screenName", "Checkout").putExtra("products", "Linen Shirt").putExtra("totalPrice", "1299.0"));
        webView = browser.findViewById(R.id.webview);
        client = shadowOf(webView).getWebViewClient();
    }

    @After
    public void stop() {
        AppDatabaseDao.clearCart(db);
        StoreTest.stop();
    }

    private void opensOutside(String url, boolean handled) {
        assertEquals(handled, client.shouldOverrideUrlLoading(webView, url));
        Intent view = next();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());
    }

    @Test
    public void otherAppsLinksGoOutAndTheStoresPagesAndPopupsStayIn() {
        assertEquals(AppConfig.helpUrl + "/cart", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Checkout", browser.getTitle());
        opensOutside("tel:+912212345678", true);
        opensOutside("https://api.whatsapp.com/send?phone=912212345678", false);
        assertFalse(client.shouldOverrideUrlLoading(webView, AppConfig.helpUrl + "/products/linen-shirt"));
        assertNull(next());

        // A page's window.open shows over the page until the store's own page is asked for.
        Message message = Message.obtain(new Handler(Looper.getMainLooper()));
        message.obj = webView.new WebViewTransport();
        assertTrue(shadowOf(webView).getWebChromeClient().onCreateWindow(webView, false, true, message));
        WebView popup = ((WebView.WebViewTransport) message.obj).getWebView();
        assertEquals(View.GONE, webView.getVisibility());
        assertFalse(client.shouldOverrideUrlLoading(popup, "https://checkout.shopify.com/1/checkouts/abc"));
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertNull(popup.getParent());

        browser.onBackPressed();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void aKartRocketCollectionLinkOpensTheProductList() throws Exception {
        store("krdemo");
        BrowserActivity kartRocket = open(BrowserActivity.class, new Intent().putExtra("url", AppConfig.helpUrl));
        WebView page = kartRocket.findViewById(R.id.webview);
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, AppConfig.helpUrl + "/collections/shirts"));
        assertEquals("shirts", started(SearchResultsActivity.class).getStringExtra("handle"));
    }

    @Test
    public void theThankYouPageEmptiesTheCart() {
        client.onPageFinished(webView, "https://checkout.shopify.com/1/checkouts/abc");
        assertEquals(1, AppDatabaseDao.getCartItems(db, "").size());
        client.onPageFinished(webView, "https://checkout.shopify.com/1/checkouts/abc/thank_you");
        assertEquals(0, AppDatabaseDao.getCartItems(db, "").size());
    }
}
