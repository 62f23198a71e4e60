/*
 * Checks the wishlist and notification screens through their ListView adapters. Each test reads
 * row text and clicks rows, then checks which activity the click starts and the extras it carries.
 * Wishlist entries are written to the database first and removed at the end, while the
 * notifications come from the store selected in setup, and the test waits for them to load.
 */
package com.qualaro.robin.activity;

import static com.qualaro.robin.StoreTest.db;
import static com.qualaro.robin.StoreTest.open;
import static com.qualaro.robin.StoreTest.started;
import static com.qualaro.robin.StoreTest.store;
import static com.qualaro.robin.StoreTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.boldmeindia.R;
import com.qualaro.model.Product;
import com.qualaro.robin.StoreTest;
import com.qualaro.robin.database.AppDatabaseDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The wishlist and the notifications screens: each lists its entries and a tap opens one. */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

    @Before
    public void start() throws Exception {
        StoreTest.start();
        store("boldmeindia");
    }

    @After
    public void stop() {
        StoreTest.stop();
    }

    /**
     * Builds a fresh row from the adapter instead of reading a laid-out child, so any position can
     * be read whether or not the ListView has drawn it.
     */
    private static String text(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static void tap(ListView list, int position) {
        // Passes the position as the item id too, along with a row freshly built by the adapter.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void theWishlistListsTheFavouritesAndATapOpensTheProduct() throws Exception {
        // The two favourites are saved in this order, and the list shows them in the same order,
        // so position 1 is the second one.
        for (String[] saved : new String[][]{{"7001", "Linen Shirt"}, {"7002", "Denim Jacket"}}) {
            Product p = new Product();
            p.setId(saved[0]);
            p.setTitle(saved[1]);
            p.setSku("");
            p.setImageUrl(StoreTest.server.url() + "/img/" + saved[0] + ".png");
            p.setVendor("Loom");
            AppDatabaseDao.addFavorite(p, db);
        }
        WishlistActivity wishlist = open(WishlistActivity.class, new Intent());
        // The wishlist's content is the ListView itself, found as the first child of
        // android.R.id.content.
        ListView list = (ListView) ((ViewGroup) wishlist.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Denim Jacket", text(list, 1, R.id.product_text));

        tap(list, 1);
        assertEquals("7002", started(ProductDetailsActivity.class).getStringExtra("productId"));
        // Removes both favourites so the database keeps none of them for later tests.
        AppDatabaseDao.removeFavorite("7001", db);
        AppDatabaseDao.removeFavorite("7002", db);
    }

    @Test
    public void theStoresNotificationsAreListedAndATapOpensItsTarget() throws Exception {
        ListView list = open(NotificationActivity.class, new Intent()).findViewById(R.id.notification_listview);
        // The adapter is set only once the notifications have loaded, so the test waits for it
        // before counting.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Monsoon sale", text(list, 0, R.id.notif_title));
        assertEquals("20% off jackets this week", text(list, 0, R.id.notif_message));

        // The first notification targets a collection and opens SearchResultsActivity with its
        // category id and title as the toolbar title; the second targets a product.
        tap(list, 0);
        Intent collection = started(SearchResultsActivity.class);
        assertEquals("c2", collection.getStringExtra("categoryId"));
        assertEquals("Monsoon sale", collection.getStringExtra("toolbarTitle"));
        tap(list, 1);
        assertEquals("7003", started(ProductDetailsActivity.class).getStringExtra("productId"));
    }
}
