/*
 * Drives the product-list screen against the shared backend, loaded as a collection by id or
 * handle, or as a keyword search. Store config is loaded before each test; list opens the activity
 * and waits until its page field reads 2, and reload resets that field to 0, runs an action that
 * sends a new request and waits for 2 again. Assertions read the activity's products list directly
 * and compare titles in order.
 */
package com.qualaro.robin.activity;

import static com.qualaro.robin.activity.ProductDetailsActivityTest.open;
import static com.qualaro.robin.activity.ProductDetailsActivityTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.boldmeindia.R;
import com.qualaro.model.Product;
import com.qualaro.robin.api.BackendCase;
import com.qualaro.run.AppRunner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Collection, search and their pages, sort and filters, on the Shopify store (three products a page). */
@RunWith(RobolectricTestRunner.class)
public class SearchResultsActivityTest extends BackendCase {

    @Before
    public void shopifyStore() {
        store("boldmeindia");
    }

    static SearchResultsActivity list(String extra, String value) {
        // Every list gets a toolbar title extra next to the extra that picks what to load.
        SearchResultsActivity list = open(SearchResultsActivity.class, new Intent().putExtra(extra, value).putExtra("toolbarTitle", "T"));
        // The screen loads after setup, so its products are read only once page has moved on to 2.
        waitFor(() -> list.page == 2);
        return list;
    }

    /**
     * Titles in the order of the activity's products list.
     */
    static List<String> titles(SearchResultsActivity list) {
        List<String> titles = new ArrayList<>();
        for (Product product : list.products) titles.add(product.getTitle());
        return titles;
    }

    static void reload(SearchResultsActivity list, Runnable action) {
        // Without this reset the field would already read 2 and the wait below would return before
        // the new results arrived.
        list.page = 0;
        action.run();
        waitFor(() -> list.page == 2);
    }

    @Test
    public void aCollectionListsItsProductsAndSubCollectionsAndATapOpensTheProduct() {
        SearchResultsActivity women = list("categoryId", "c1");
        // The c1 collection lists two products.
        assertEquals(List.of("Floral Dress", "Silk Scarf"), titles(women));
        // Two products don't fill a page, so there is no load more.
        assertEquals(View.GONE, women.findViewById(R.id.load_more_button).getVisibility());
        RecyclerView subCollections = women.findViewById(R.id.subcollection_recyclerview);
        assertEquals(View.VISIBLE, subCollections.getVisibility());
        // The collection has one sub-collection.
        assertEquals(1, subCollections.getAdapter().getItemCount());
        ((ViewGroup) ((ViewGroup) women.findViewById(R.id.product_gridview)).getChildAt(0)).getChildAt(1).performClick();
        Intent product = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("7004", product.getStringExtra("productId"));
        // The collection of a store link, by its handle
        assertEquals(List.of("Linen Shirt", "Denim Jacket"), titles(list("handle", "men")));
    }

    @Test
    public void aSecondPageIsAppended() {
        SearchResultsActivity all = list("keyword", "");
        // An empty keyword lists every product; the first page holds three of four.
        assertEquals(3, all.products.size());
        all.findViewById(R.id.load_more_button).performClick();
        // The next page is appended, so the size goes to 4 rather than 1.
        waitFor(() -> all.products.size() == 4);
        // With every product shown, load more is hidden.
        assertEquals(View.GONE, all.findViewById(R.id.load_more_button).getVisibility());
    }

    @Test
    public void sortAndAFilterChangeTheRequest() {
        SearchResultsActivity all = list("keyword", "");
        reload(all, () -> {
            all.findViewById(R.id.sort_button).performClick();
            shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(2); // price, high to low
        });
        // Ordered by price, highest first.
        assertEquals(List.of("Denim Jacket", "Floral Dress", "Linen Shirt"), titles(all));

        all.findViewById(R.id.filter_button).performClick();
        // The filter screen is started for a result; its intent is opened by hand as a
        // FilterActivity, since Robolectric only records it.
        Intent request = shadowOf(all).getNextStartedActivityForResult().intent;
        FilterActivity filters = open(FilterActivity.class, request);
        ViewGroup boxes = filters.findViewById(R.id.filters_container_layout);
        assertEquals("Vendor", ((android.widget.TextView) boxes.getChildAt(0)).getText().toString());
        // Child 0 is the Vendor heading and child 1 the Bloom box with its product count.
        assertEquals("Bloom (2)", ((android.widget.TextView) boxes.getChildAt(1)).getText().toString());
        boxes.getChildAt(1).performClick();
        filters.findViewById(R.id.apply_filter_button).performClick();
        Intent chosen = shadowOf(filters).getResultIntent();
        // The chosen filter comes back as field:value text.
        assertEquals("vendor:Bloom", chosen.getStringExtra("filter"));
        // Handing the result back to the list triggers the reload.
        reload(all, () -> shadowOf(all).receiveResult(request, Activity.RESULT_OK, chosen));
        assertEquals(List.of("Floral Dress", "Silk Scarf"), titles(all));
    }

    @Test
    public void aSearchIsSavedAndSuggestedNextTimeAndTypingSuggestsProducts() {
        SearchResultsActivity search = list("keyword", "");
        EditText box = search.findViewById(R.id.search_edittext);
        reload(search, () -> {
            box.setText("linen");
            // Submits the typed query as the keyboard's enter would.
            AppRunner.enter(box);
        });
        assertEquals(List.of("Linen Shirt"), titles(search));

        SearchResultsActivity again = list("keyword", "");
        ListView suggestions = again.findViewById(R.id.suggestions_listview);
        // A fresh screen shows saved queries before anything is typed.
        assertEquals(View.VISIBLE, suggestions.getVisibility());
        // The query just searched is the first suggestion.
        assertEquals("linen", suggestions.getAdapter().getItem(0));

        ((EditText) again.findViewById(R.id.search_edittext)).setText("silk");
        // Typing replaces saved queries with product suggestions once they arrive, so the wait is
        // on the item's type.
        waitFor(() -> suggestions.getAdapter().getItem(0) instanceof Product);
        suggestions.performItemClick(null, 0, 0);
        // Clicking position 0 opens that product.
        assertEquals("7004", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("productId"));
    }

    @Test
    public void anEmptyResultShowsAsEmpty() {
        // The page field still reaches 2 for a search with no matches, so list returns.
        SearchResultsActivity none = list("keyword", "umbrella");
        assertTrue(none.products.isEmpty());
        assertEquals(View.VISIBLE, none.findViewById(R.id.empty_textview).getVisibility());
        // With no products the empty text shows and load more is hidden.
        assertEquals(View.GONE, none.findViewById(R.id.load_more_button).getVisibility());
    }
}
