/*
 * Shows a paged product grid for one source, picked in fetch by priority: collection id, then
 * handle, then vendor, then the search keyword. load copies page and cursor and fetches and parses
 * one page on a worker thread. show then runs on the UI thread, replaces or appends the products
 * and advances page and cursor. The sort dialog, the filter screen's result and the search box
 * each change the shared filter, sort or source fields and restart at page one through
 * load(false). One suggestions list holds either recent searches from the local database or
 * products from a background search, and its click handler checks the item type.
 */
package com.qualaro.robin.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.boldmeindia.R;
import com.qualaro.model.AppState;
import com.qualaro.model.Category;
import com.qualaro.model.Product;
import com.qualaro.robin.adapter.ProductSuggestionAdapter;
import com.qualaro.robin.adapter.SearchSuggestionAdapter;
import com.qualaro.robin.adapter.SortByAdapter;
import com.qualaro.robin.adapter.SubCollectionAdapter;
import com.qualaro.robin.api.ApiClient;
import com.qualaro.robin.api.ProductRouter;
import com.qualaro.robin.database.AppDatabaseDao;
import com.qualaro.robin.database.AssetDatabaseHelper;
import com.qualaro.utils.LanguageUtils;
import com.qualaro.utils.Navigator;
import com.qualaro.widget.gridview.ProductGridView;
import com.qualaro.widget.horizontalview.RecyclerItemTouchListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * A product list, page by page: a collection (extra "categoryId", or its "handle"), a vendor
 * ("vendor") or a search ("keyword"), titled by "toolbarTitle"; with sort, filters, the
 * collection's sub-collections and a search box that suggests recent searches and products.
 */
public class SearchResultsActivity extends LocalizationActivity {

    /**
     * Request code that lets onActivityResult tell the filter screen's reply apart.
     */
    static final int FILTER_REQUEST = 1;

    /**
     * Empty rather than null when not given; fetch uses the first non-empty of the first three,
     * and otherwise searches the keyword.
     */
    String categoryId, handle, vendor, keyword;
    /**
     * cursor is the paging token from the last reply, sent with the next request together with
     * page.
     */
    String filter = "", sort = "", cursor = "";
    /**
     * Number of the next page to fetch; show increments it after every reply.
     */
    int page = 1;
    /**
     * Shared with the grid, so a grid position indexes this list directly.
     */
    final List<Product> products = new ArrayList<>();
    AssetDatabaseHelper database;
    ProductGridView grid;
    EditText searchBox;
    ListView suggestions;
    SearchSuggestionAdapter recentAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setLanguage(LanguageUtils.getLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_results);
        database = new AssetDatabaseHelper(this);
        categoryId = extra("categoryId");
        handle = extra("handle");
        vendor = extra("vendor");
        keyword = extra("keyword");
        setTitle(extra("toolbarTitle"));
        grid = findViewById(R.id.product_gridview);
        grid.setOnItemClickedListener(new ProductGridView.OnItemClickedListener() {
            @Override
            public void onProductClicked(int position) {
                Navigator.openProduct(SearchResultsActivity.this, products.get(position).getId(), "Search Results");
            }

            @Override
            public void onProductLongClicked(int position) {
            }

            @Override
            public void onProductSwiped(int position) {
            }

            @Override
            public void onProductSelected(int position) {
            }

            @Override
            public void onHtmlCellChanged(Product product, boolean isInWishList) {
            }
        });
        // Appends the next page to the products already shown.
        findViewById(R.id.load_more_button).setOnClickListener(v -> load(true));
        findViewById(R.id.sort_button).setOnClickListener(v -> chooseSort());
        findViewById(R.id.filter_button).setOnClickListener(v -> startActivityForResult(
                new Intent(this, FilterActivity.class).putExtra("filter", filter), FILTER_REQUEST));
        // Hides the whole sort and filter row when the app state turns that feature off.
        findViewById(R.id.sort_filter_layout).setVisibility(AppState.sortFilterEnabled ? View.VISIBLE : View.GONE);
        showSubCollections();
        setUpSearchBox();
        load(false);
    }

    /**
     * Returns "" for a missing extra so later length checks never meet null.
     */
    private String extra(String name) {
        String value = getIntent().getStringExtra(name);
        return value == null ? "" : value;
    }

    /** Loads the first page anew, or the next page after those shown, off the main thread. */
    void load(final boolean next) {
        // A fresh load starts from page 1 with no cursor; loading more keeps the values the last
        // reply left.
        if (!next) {
            page = 1;
            cursor = "";
        }
        // Copies taken on the UI thread, so the worker sends the values of this call even if the
        // fields change while it runs.
        final int pageToLoad = page;
        final String cursorToLoad = cursor;
        new Thread(() -> {
            JSONObject json = fetch(pageToLoad, cursorToLoad);
            // A failed fetch becomes an empty list, so show always receives a list.
            List<Product> list = json == null ? new ArrayList<>() : ProductRouter.parseProductList(json, database, false);
            runOnUiThread(() -> show(json, list, next));
        }).start();
    }

    private JSONObject fetch(int page, String cursor) {
        // The first non-empty source wins; a collection id outranks a handle given alongside it.
        if (categoryId.length() > 0) return ApiClient.fetchCollectionProducts(categoryId, page, filter, sort, cursor);
        if (handle.length() > 0) return ApiClient.fetchProductsPage(handle, page, filter, sort, cursor);
        if (vendor.length() > 0) return ApiClient.fetchVendorProducts(vendor, page, filter, sort, cursor);
        // Reached when the first three sources are empty; the keyword itself may be empty too.
        return ApiClient.searchProducts(keyword, page, filter, sort, cursor);
    }

    private void show(JSONObject json, List<Product> list, boolean next) {
        if (!next) products.clear();
        products.addAll(list);
        grid.bindProducts(products, "Search Results");
        findViewById(R.id.empty_textview).setVisibility(products.isEmpty() ? View.VISIBLE : View.GONE);
        // More pages follow while a page brings products, unless the backend says where the list ends
        boolean more = json != null && !list.isEmpty() && !json.optString("next_cursor", "more").isEmpty();
        // Example: 20 products with next_cursor "abc" shows the button; 20 products with
        // next_cursor "" hides it; 20 products with no next_cursor key keep it, because the
        // default "more" is non-empty; 0 products always hide it.
        findViewById(R.id.load_more_button).setVisibility(more ? View.VISIBLE : View.GONE);
        // The page advances even after an empty or failed reply.
        page++;
        // A missing key or a null reply leaves the cursor empty.
        cursor = json == null ? "" : json.optString("next_cursor", "");
        // Only a fresh keyword load records the search, with the size of its first page; later
        // pages do not record it again.
        if (!next && keyword.length() > 0) AppDatabaseDao.saveRecentSearch(keyword, list.size(), database);
    }

    private void chooseSort() {
        final List<String> values = Arrays.asList(getResources().getStringArray(R.array.sort_values));
        SortByAdapter adapter = new SortByAdapter(this);
        adapter.setItems(Arrays.asList(getResources().getStringArray(R.array.sort_labels)));
        // indexOf gives -1 when the current sort is not among the values, and Math.max turns that
        // into the first entry.
        adapter.setSelectedIndex(Math.max(0, values.indexOf(sort)));
        // The value and label arrays are matched by index, so which picks the value of the tapped
        // label.
        new AlertDialog.Builder(this).setAdapter(adapter, (dialog, which) -> {
            sort = values.get(which);
            load(false);
        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty reply leaves the filter unchanged and reloads nothing.
        if (requestCode == FILTER_REQUEST && resultCode == RESULT_OK && data != null) {
            filter = data.getStringExtra("filter");
            load(false);
        }
    }

    /** The sub-collections of the collection shown, as chips that open their own lists. */
    private void showSubCollections() {
        Category category = find(AppState.getCategories());
        // Without a matching category or children, the chip row is left untouched.
        if (category == null || category.getChildren().isEmpty()) return;
        final List<Category> children = category.getChildren();
        RecyclerView list = findViewById(R.id.subcollection_recyclerview);
        list.setVisibility(View.VISIBLE);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(new SubCollectionAdapter(this, children));
        // A chip opens another instance of this screen for that child, by id and name.
        list.addOnItemTouchListener(new RecyclerItemTouchListener(this, (view, position) -> startActivity(
                new Intent(this, SearchResultsActivity.class).putExtra("categoryId", children.get(position).getId())
                        .putExtra("toolbarTitle", children.get(position).getName()))));
    }

    /**
     * Depth-first search of the category tree: returns the first category whose id equals
     * categoryId or whose value equals the handle, checking each parent before its children.
     * Returns null when both are empty.
     */
    private Category find(List<Category> categories) {
        if (categories == null || categoryId.length() + handle.length() == 0) return null;
        for (Category category : categories) {
            if (category.getId() != null && category.getId().equals(categoryId)
                    || category.getValue() != null && category.getValue().equals(handle)) return category;
            // Child lists go through the same null check at the top of this method.
            Category child = find(category.getChildren());
            if (child != null) return child;
        }
        return null;
    }

    /**
     * On a search screen the search box lists recent searches; typing lists matching products where the store offers
     * suggestions. Searching shows the results of the typed words.
     */
    private void setUpSearchBox() {
        searchBox = findViewById(R.id.search_edittext);
        suggestions = findViewById(R.id.suggestions_listview);
        recentAdapter = new SearchSuggestionAdapter(this);
        // Recent searches show at start only on screens opened with a keyword extra, even an empty
        // one.
        if (getIntent().hasExtra("keyword")) showRecentSearches("");
        suggestions.setOnItemClickListener((parent, view, position, id) -> {
            // The list's adapter may hold products or recent-search strings, so the item's type
            // decides what a tap does.
            Object item = parent.getAdapter().getItem(position);
            if (item instanceof Product) {
                Navigator.openProduct(this, ((Product) item).getId(), "Search Suggestion");
            } else {
                // setText fires afterTextChanged before search sets the keyword, so a suggestion
                // request may start; when it returns, its text equals the new keyword and the
                // check there drops it.
                searchBox.setText(item.toString());
                search();
            }
        });
        searchBox.setOnEditorActionListener((v, actionId, event) -> {
            // Any other editor action returns false so the system handles it.
            if (actionId != EditorInfo.IME_ACTION_SEARCH) return false;
            search();
            return true;
        });
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString().trim();
                // Short text, suggestions turned off, or the current keyword fall back to recent
                // searches filtered by prefix: typing "s" lists past searches beginning with "s".
                if (text.length() < 2 || !AppState.suggestionsEnabled || text.equals(keyword)) {
                    showRecentSearches(text);
                    return;
                }
                // Fetches the first page, unfiltered and unsorted, off the main thread.
                new Thread(() -> {
                    JSONObject json = ApiClient.searchProducts(text, 1, "", "", "");
                    List<Product> found = json == null ? new ArrayList<>() : ProductRouter.parseProductList(json, database, false);
                    runOnUiThread(() -> {
                        // Drops a reply when the box text has changed since the request or has
                        // become the keyword, so only the latest typing fills the list.
                        if (!text.equals(searchBox.getText().toString().trim()) || text.equals(keyword)) return;
                        suggestions.setAdapter(new ProductSuggestionAdapter(SearchResultsActivity.this, found));
                        suggestions.setVisibility(found.isEmpty() ? View.GONE : View.VISIBLE);
                    });
                }).start();
            }
        });
    }

    /**
     * Lists the database's recent searches newest first, keeping those that start with the prefix
     * ignoring case and leaving out the current keyword; an empty prefix keeps them all.
     */
    private void showRecentSearches(String prefix) {
        List<String> recent = new ArrayList<>();
        for (String search : AppDatabaseDao.getRecentSearches("ORDER BY id DESC", database)) {
            if (search.toLowerCase().startsWith(prefix.toLowerCase()) && !search.equals(keyword)) recent.add(search);
        }
        recentAdapter.setSuggestions(recent);
        suggestions.setAdapter(recentAdapter);
        suggestions.setVisibility(recent.isEmpty() ? View.GONE : View.VISIBLE);
    }

    void search() {
        keyword = searchBox.getText().toString().trim();
        // Clearing the other sources makes fetch take the keyword branch from now on.
        categoryId = handle = vendor = "";
        suggestions.setVisibility(View.GONE);
        setTitle(keyword);
        load(false);
    }
}
