/*
 * Stores one cart item in an asset database and shows it in CartListView. It presses minus, plus
 * twice, remove and the title on the first row, then checks the listener calls and the stored
 * quantity. The quantity stays between 1 and the item's maximum of 2, and each change is stored.
 * Remove only reports a request, and a title tap reports the product.
 */
package com.qualaro.widget.verticallist.cart;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.boldmeindia.R;
import com.qualaro.model.Product;
import com.qualaro.robin.database.AppDatabaseDao;
import com.qualaro.robin.database.AssetDatabaseHelper;
import com.qualaro.utils.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CartListViewTest {
    private final List<String> heard = new ArrayList<>();
    private AssetDatabaseHelper db;

    /**
     * The database opened by the test is closed after it, so each test starts with a helper of its
     * own.
     */
    @After
    public void close() {
        db.close();
    }

    @Test
    public void quantityChangesAreStoredWithinStockAndRemovalIsOnlyRequested() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        db = new AssetDatabaseHelper(activity);
        // Points the application's shared database helper at this test's database, so code that
        // reads it through MyApplication sees the item added below.
        MyApplication.getInstance().databaseHelper = db;
        Product shirt = new Product();
        shirt.setId("shirt");
        shirt.setTitle("Shirt");
        shirt.setOriginalPrice(100f);
        shirt.setCompareAtPrice(100f);
        // The count starts at 1 with a maximum of 2. Minus at 1 gives no change, the first plus
        // gives 2, and the second plus is at the limit and gives no change, so only "changed 2" is
        // heard.
        shirt.setCartCount(1);
        shirt.setMaxCount(2);
        shirt.setVariantId("variant-1");
        shirt.setVariantTitle("M");
        shirt.setExtraValue("");
        AppDatabaseDao.addCartItem(shirt, db);

        CartListView cart = new CartListView(activity, null);
        cart.setItems(AppDatabaseDao.getCartItems(db, ""), new ArrayList<>(), activity);
        cart.setCartListListener(new CartListView.CartListListener() {
            @Override
            public void onItemsChanged(List<Product> items) {
                heard.add("changed " + items.get(0).getCartCount());
            }

            @Override
            public void onItemClicked(Product product) {
                heard.add("open " + product.getId());
            }

            @Override
            public void onRemoveRequested(Product product, int position) {
                heard.add("remove " + product.getId() + " at " + position);
            }
        });
        // The row is built straight from the adapter for position 0, so no layout pass is needed
        // to click its views.
        View row = cart.getAdapter().getView(0, null, cart);
        row.findViewById(R.id.cart_item_minus).performClick();
        row.findViewById(R.id.cart_item_plus).performClick();
        row.findViewById(R.id.cart_item_plus).performClick();
        row.findViewById(R.id.cart_item_remove).performClick();
        row.findViewById(R.id.cart_item_title).performClick();

        assertEquals(List.of("changed 2", "remove shirt at 0", "open shirt"), heard);
        // A stored count of 2 shows that the accepted plus reached the database and that the
        // remove press did not delete the item.
        assertEquals(Integer.valueOf(2), AppDatabaseDao.getCartItems(db, "").get(0).getCartCount());
    }
}
