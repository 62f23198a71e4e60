/*
 * Checks AppDatabaseDao against a real AssetDatabaseHelper on the Robolectric application:
 * favourites, cart rows, recent searches, recently viewed products and saved addresses are
 * written, then read back or removed. Each test opens the helper and puts it into MyApplication's
 * databaseHelper, because some DAO calls take no helper and use that shared one. Static AppState
 * is reset after each test.
 */
package com.qualaro.robin.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qualaro.model.Address;
import com.qualaro.model.AppState;
import com.qualaro.model.Product;
import com.qualaro.utils.MyApplication;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseDaoTest {
    private AssetDatabaseHelper db;

    @Before
    public void openDatabase() throws Exception {
        // As SplashScreenActivity does: the helper the cart screens reach through databaseHelper.
        db = new AssetDatabaseHelper(RuntimeEnvironment.getApplication());
        // The cart calls made without a helper (isInCart, updateCartItem, removeCartItem) see the
        // rows written through db only because of this assignment.
        MyApplication.getInstance().databaseHelper = db;
        MyApplication.getInstance().databaseHelper.ensureDatabase();
    }

    @After
    public void reset() {
        // The flag is static and outlives the test, so it is reset to false here and the next test
        // counts cart rows, not quantities.
        AppState.showLineItemCount = false;
        db.close();
    }

    /**
     * Builds a product whose variant id comes from size ("M" gives "variant-M"). The selling price
     * is 100 and the compare-at price is 80, which the cart test reads back.
     */
    private static Product product(String id, String size, int quantity) {
        Product p = new Product();
        p.setId(id);
        p.setTitle("Shirt " + id);
        p.setSku("https://shop.example/products/" + id);
        p.setImageUrl("https://shop.example/" + id + ".png");
        p.setOriginalPrice(100f);
        p.setCompareAtPrice(80f);
        p.setVendor("Brand");
        p.setRating(0f);
        p.setRatingCount(1);
        p.setCartCount(quantity);
        p.setMaxCount(10);
        p.setVariantId("variant-" + size);
        p.setVariantTitle(size);
        p.setExtraValue("{}");
        return p;
    }

    @Test
    public void favouriteIsAddedFoundAndRemoved() {
        AppDatabaseDao.addFavorite(product("p1", "M", 1), db);
        assertTrue(AppDatabaseDao.isFavorite("p1", db));
        assertFalse(AppDatabaseDao.isFavorite("p2", db));

        AppDatabaseDao.removeFavorite("p1", db);
        assertFalse(AppDatabaseDao.isFavorite("p1", db));
    }

    @Test
    public void cartRowIsKeyedByVariantAndAttributesAndUpdatedInPlace() throws Exception {
        // Same product and variant as plain below, but with an Engraving attribute. The two must
        // land in different cart rows.
        Product engraved = product("p1", "M", 2);
        engraved.metadata = new JSONObject().put("Engraving", "Ann");
        assertTrue(AppDatabaseDao.addCartItem(engraved, db));

        assertTrue(AppDatabaseDao.cartContains(engraved, db));
        assertTrue(AppDatabaseDao.isInCart(engraved));
        assertEquals(Integer.valueOf(2), AppDatabaseDao.getCartItemQuantity(engraved, db));
        Product plain = product("p1", "M", 2);
        // No metadata, so this does not match the engraved row, and a different size ("L") does
        // not match either.
        assertFalse(AppDatabaseDao.cartContains(plain, db));
        assertFalse(AppDatabaseDao.cartContains(product("p1", "L", 2), db));

        engraved.setCartCount(5);
        // Changes the stored row's quantity from 2 to 5 in place, so one row is still listed
        // afterwards.
        assertTrue(AppDatabaseDao.updateCartItem(engraved));
        List<Product> items = AppDatabaseDao.getCartItems(db, "");
        assertEquals(1, items.size());
        assertEquals(Integer.valueOf(5), items.get(0).getCartCount());
        assertEquals("Ann", items.get(0).metadata.getString("Engraving"));
        // The retail price read back is raised to the selling price.
        assertEquals(100f, items.get(0).getCompareAtPrice(), 0f);

        // Removing the plain line leaves the engraved row in the cart, because a line is matched
        // on its attributes as well.
        AppDatabaseDao.removeCartItem(plain);
        assertTrue(AppDatabaseDao.cartContains(engraved, db));
        AppDatabaseDao.removeCartItem(engraved);
        assertFalse(AppDatabaseDao.cartContains(engraved, db));
    }

    @Test
    public void aLineWithoutAVariantIsFoundCountedAndUpdated() {
        Product added = product("p1", "M", 2);
        // A null variant title must still match on lookup, quantity and update.
        added.setVariantTitle(null);
        AppDatabaseDao.addCartItem(added, db);

        Product again = product("p1", "M", 2);
        again.setVariantTitle(null);
        assertTrue(AppDatabaseDao.cartContains(again, db));
        assertEquals(Integer.valueOf(2), AppDatabaseDao.getCartItemQuantity(again, db));
        again.setCartCount(3);
        assertTrue(AppDatabaseDao.updateCartItem(again));
        assertEquals(Integer.valueOf(3), AppDatabaseDao.getCartItems(db, "").get(0).getCartCount());
    }

    @Test
    public void cartCountIsRowsOrQuantitiesAndClearEmptiesIt() {
        AppDatabaseDao.addCartItem(product("p1", "M", 2), db);
        AppDatabaseDao.addCartItem(product("p2", "S", 3), db);
        // Two rows give a count of 2. With showLineItemCount set, the count is the sum of
        // quantities, 2 + 3 = 5.
        assertEquals(Integer.valueOf(2), AppDatabaseDao.getCartCount(db));
        AppState.showLineItemCount = true;
        assertEquals(Integer.valueOf(5), AppDatabaseDao.getCartCount(db));

        AppDatabaseDao.clearCart(db);
        assertEquals(Integer.valueOf(0), AppDatabaseDao.getCartCount(db));
        assertTrue(AppDatabaseDao.getCartItems(db, "").isEmpty());
    }

    @Test
    public void repeatedSearchIsKeptOnceWithItsCountRaised() {
        // "shoes" is saved twice with count 3 and ends with count 4, so it is stored once and its
        // count rises by one. It keeps its place before "hats".
        AppDatabaseDao.saveRecentSearch("shoes", 3, db);
        AppDatabaseDao.saveRecentSearch("shoes", 3, db);
        AppDatabaseDao.saveRecentSearch("hats", 1, db);

        assertEquals(Arrays.asList("shoes", "hats"), AppDatabaseDao.getRecentSearches("", db));
        assertEquals(Arrays.asList("shoes"), AppDatabaseDao.getRecentSearches("WHERE count = 4", db));
    }

    @Test
    public void recentlyViewedComesNewestFirstAndAtMostTen() throws Exception {
        for (int i = 1; i <= 12; i++) {
            AppDatabaseDao.addRecentlyViewed(product("p" + i, "M", 1), db);
            // The pause gives each product a distinct timestamp, so newest-first order is fixed.
            Thread.sleep(3);
        }
        // p1 is still recorded even though it falls outside the ten returned below.
        assertTrue(AppDatabaseDao.isRecentlyViewed("p1", db));

        List<Product> recent = AppDatabaseDao.getRecentlyViewed(" ORDER BY timestamp DESC", db);
        assertEquals(10, recent.size());
        assertEquals("p12", recent.get(0).getId());
        // Twelve were added, so the ten newest run from p12 down to p3.
        assertEquals("p3", recent.get(9).getId());

        AppDatabaseDao.removeRecentlyViewed("p12", db);
        assertEquals("p11", AppDatabaseDao.getRecentlyViewed(" ORDER BY timestamp DESC", db).get(0).getId());

        // One without a sale price or a minimum quantity is kept, and so are the rest.
        Product bare = product("p13", "M", 1);
        bare.setRating(null);
        bare.setRatingCount(null);
        Thread.sleep(3);
        AppDatabaseDao.addRecentlyViewed(bare, db);
        recent = AppDatabaseDao.getRecentlyViewed(" ORDER BY timestamp DESC", db);
        // After p12 is gone, the ten newest are p13, then p11 down to p3, so the list stays at
        // ten.
        assertEquals(10, recent.size());
        assertEquals("p13", recent.get(0).getId());
    }

    @Test
    public void savedAddressIsListedAndRemovedById() {
        Address address = new Address();
        address.setFirstName("Ann");
        address.setLastName("Lee");
        address.setAddress1("1 Main Road");
        address.setCity("Pune");
        address.setZip("411001");
        address.setCountry("India");
        address.setEmail("ann@example.com");
        address.setPhone("5550100");
        assertTrue(AppDatabaseDao.saveUser(address, db));

        List<Address> users = AppDatabaseDao.getUsers("", db);
        assertEquals(1, users.size());
        assertEquals("Pune", users.get(0).getCity());
        assertEquals("411001", users.get(0).getZip());
        assertEquals("ann@example.com", users.get(0).getEmail());

        // Removal is by the id the stored row was given, read back from the listing.
        assertTrue(AppDatabaseDao.removeUser(users.get(0).getAddressId(), db));
        assertTrue(AppDatabaseDao.getUsers("", db).isEmpty());
    }
}
