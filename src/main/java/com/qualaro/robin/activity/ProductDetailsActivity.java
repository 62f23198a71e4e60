/*
 * Loads one product by the "productId" extra and builds the page once the fetch succeeds. The page
 * shows images, the description, a spinner for each option, extra detail rows, reviews when
 * enabled, and the favourite state. The spinners write into chosen, and each change calls choose,
 * which rebuilds line, the cart line for the current variant, and refreshes the prices; addToCart
 * and the price display read line. Favourites, recently viewed items and the cart are kept in the
 * app database through AppDatabaseDao, while reviews and the pincode check come from ApiClient.
 */
package com.qualaro.robin.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.boldmeindia.R;
import com.qualaro.agepopup.SubscriptionWidget;
import com.qualaro.agepopup.VariantPriceResolver;
import com.qualaro.model.AppConfig;
import com.qualaro.model.AppState;
import com.qualaro.model.FormField;
import com.qualaro.model.Option;
import com.qualaro.model.Pair;
import com.qualaro.model.Product;
import com.qualaro.model.Specification;
import com.qualaro.model.Status;
import com.qualaro.robin.adapter.ExtraDetailsAdapter;
import com.qualaro.robin.adapter.ProductImagePagerAdapter;
import com.qualaro.robin.adapter.ReviewAdapter;
import com.qualaro.robin.api.ApiClient;
import com.qualaro.robin.api.JsonDataParser;
import com.qualaro.robin.api.ProductRouter;
import com.qualaro.robin.api.ResponseCallback;
import com.qualaro.robin.database.AppDatabaseDao;
import com.qualaro.robin.database.AssetDatabaseHelper;
import com.qualaro.utils.Analytics;
import com.qualaro.utils.LanguageUtils;
import com.qualaro.utils.StringUtils;
import com.qualaro.widget.other.FontTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * One product: images, title, prices, options, extra details, reviews, pincode check, add to cart
 * and favourite. Started by Navigator.openProduct with the product id ("productId") and the source
 * screen ("source").
 */
public class ProductDetailsActivity extends LocalizationActivity {

    /** Height of the image pager in px; ProductImagePagerAdapter sizes its pages with it. */
    public static double productImageHeight;

    /**
     * Null until the fetch succeeds; the listeners that read it are set only in show.
     */
    Product product;
    /** The chosen variant, as the cart line it becomes. */
    Product line;
    /** The chosen choice of each option that has choices, in the order of product.formFields. */
    final List<Option> chosen = new ArrayList<>();
    /**
     * The options that got a spinner, in step with chosen; its size gives each new spinner its
     * slot.
     */
    final List<FormField> pickers = new ArrayList<>();
    SubscriptionWidget subscriptionWidget;
    AssetDatabaseHelper database;
    FontTextView titleView, priceView, originalPriceView, pincodeStatusView;
    Button favoriteButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setLanguage(LanguageUtils.getLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);
        database = new AssetDatabaseHelper(this);
        // The value getScreenWidth returns, times the configured aspect ratio; for example, 1080
        // at 1.2 gives 1296, which the pager takes as an int height.
        productImageHeight = StringUtils.getScreenWidth() * AppConfig.productImageAspectRatio;
        titleView = findViewById(R.id.product_title_textview);
        priceView = findViewById(R.id.product_price_textview);
        originalPriceView = findViewById(R.id.product_original_price_textview);
        // Adds strike-through and keeps the view's other paint flags.
        originalPriceView.setPaintFlags(originalPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        pincodeStatusView = findViewById(R.id.pincode_status_textview);
        favoriteButton = findViewById(R.id.favorite_button);
        ApiClient.fetchProduct("productid", getIntent().getStringExtra("productId"), new ResponseCallback<Product>() {
            @Override
            public void onSuccess(Product p) {
                show(p);
            }

            @Override
            public void onError(String message) {
                Toast.makeText(ProductDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    void show(Product p) {
        product = p;
        setTitle(p.getTitle());
        titleView.setText(p.getTitle());
        ((TextView) findViewById(R.id.product_description_textview)).setText(Html.fromHtml(String.valueOf(p.getDescription())));
        FontTextView vendorView = findViewById(R.id.product_vendor_textview);
        vendorView.setText(p.getVendor());
        vendorView.setOnClickListener(v -> startActivity(new Intent(this, SearchResultsActivity.class)
                .putExtra("vendor", p.getVendor()).putExtra("toolbarTitle", p.getVendor())));
        ViewPager pager = findViewById(R.id.product_image_pager);
        pager.getLayoutParams().height = (int) productImageHeight;
        pager.setAdapter(new ProductImagePagerAdapter(this, p, p.getAttributes(), AppState.appSettings));
        // Runs before the subscription widget is built, so line is already set when the widget
        // receives it.
        showOptions();
        showExtraDetails();
        if (AppState.productReviewsEnabled) {
            ApiClient.fetchReviews(p.getId(), new ResponseCallback<Product>() {
                @Override
                public void onSuccess(Product summary) {
                    showReviews(summary);
                }

                @Override
                public void onError(String message) {
                }
            });
        }
        if (AppState.boldSubscriptionEnabled) {
            subscriptionWidget = new SubscriptionWidget(this, this, line);
            // A price change in the widget refreshes the price views.
            subscriptionWidget.listener = this::showPrice;
        }
        findViewById(R.id.add_to_cart_button).setOnClickListener(v -> addToCart());
        favoriteButton.setOnClickListener(v -> toggleFavorite());
        findViewById(R.id.share_button).setOnClickListener(v -> share());
        findViewById(R.id.check_pincode_button).setOnClickListener(v -> checkPincode());
        showFavorite();
        // Recorded anew, so the product moves to the front of the recently viewed list
        AppDatabaseDao.removeRecentlyViewed(p.getId(), database);
        AppDatabaseDao.addRecentlyViewed(p, database);
    }

    /** A spinner for each option that has choices; the first choice of each is taken at first. */
    private void showOptions() {
        LinearLayout container = findViewById(R.id.options_container_layout);
        for (FormField field : product.formFields) {
            // An option without choices gets no spinner and no slot in chosen, so chosen follows
            // only the options that have choices.
            if (field.getChoices().isEmpty()) continue;
            // Fixed for each spinner so its listener updates its own slot.
            final int index = pickers.size();
            pickers.add(field);
            // The first choice is preselected, matching the spinner's initial selection.
            chosen.add(field.getChoices().get(0));
            List<String> keys = new ArrayList<>();
            for (Option choice : field.getChoices()) keys.add(choice.getKey());
            TextView label = new TextView(this);
            label.setText(field.getLabel());
            Spinner spinner = new Spinner(this);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, keys);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // A spinner also reports its initial selection, which runs choose again with
                    // the same choices.
                    chosen.set(index, field.getChoices().get(position));
                    choose();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            container.addView(label);
            container.addView(spinner);
        }
        // Builds a line even when no option has choices, so addToCart always has something to add.
        choose();
    }

    /**
     * Makes the cart line of the chosen options: the variant whose title is the chosen choices
     * joined by " / ", or, where the product has no variants, the product with the price and stock
     * of its chosen option.
     */
    void choose() {
        // A fresh line starts from the product's own fields, with a quantity of one.
        line = new Product();
        line.setId(product.getId());
        line.setTitle(product.getTitle());
        line.setImageUrl(product.getImageUrl());
        line.setSku(product.getSku());
        line.setVendor(product.getVendor());
        line.setVariantId(product.getVariantId());
        line.setOriginalPrice(product.getOriginalPrice());
        line.setCompareAtPrice(product.getCompareAtPrice());
        line.setMaxCount(product.getMaxCount());
        line.setCartCount(1);
        List<String> keys = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        for (Option choice : chosen) {
            keys.add(choice.getKey());
            // The choices' display texts, joined with commas, become the variant id when the
            // product has no variant list.
            ids.add(choice.getDisplayText());
        }
        // For example, choices "Red" and "L" give "Red / L", which is matched against variant
        // names ignoring case.
        line.setVariantTitle(android.text.TextUtils.join(" / ", keys));
        if (!product.getSpecifications().isEmpty()) {
            // Stock starts at zero, so when no variant name matches, addToCart refuses the line as
            // out of stock.
            line.setMaxCount(0);
            for (Specification variant : product.getSpecifications()) {
                // The loop does not stop at a match, so when several variants match, the last one
                // wins.
                if (variant.getName().equalsIgnoreCase(line.getVariantTitle())) {
                    line.setVariantId(variant.getValue());
                    line.setOriginalPrice(variant.getMaxValue());
                    line.setCompareAtPrice(variant.getMinValue());
                    line.setMaxCount(variant.getPriority());
                    // Only a variant with images changes the picture; otherwise the product image
                    // stays.
                    if (!variant.values.isEmpty()) line.setImageUrl(variant.values.get(0));
                }
            }
        } else if (!chosen.isEmpty()) {
            line.setVariantId(android.text.TextUtils.join(",", ids));
            // The resolver gets line at the product price. When it returns a different Product,
            // that one's price and stock are taken; otherwise line keeps the product's.
            line.setPrice(product.getOriginalPrice());
            Product option = VariantPriceResolver.resolveVariant(line, Collections.singletonList(product));
            if (option != line) {
                line.setOriginalPrice(option.getOriginalPrice());
                line.setMaxCount(option.getMaxCount());
            }
        }
        // Price and original price end up equal; the compare-at price stays as the struck-through
        // value.
        line.setPrice(line.getOriginalPrice());
        showPrice();
    }

    void showPrice() {
        priceView.setText(StringUtils.formatPrice(line.getOriginalPrice()));
        // The struck-through price shows only when compare-at is higher, for example 499 against
        // 399; otherwise the view is emptied.
        originalPriceView.setText(line.getCompareAtPrice() > line.getOriginalPrice() ? StringUtils.formatPrice(line.getCompareAtPrice()) : "");
    }

    private void showExtraDetails() {
        ArrayList<HashMap<String, String>> details = new ArrayList<>();
        for (Pair pair : product.getBundles()) {
            HashMap<String, String> row = new HashMap<>();
            row.put("Title", pair.getKey());
            row.put("Value", pair.getValue());
            details.add(row);
        }
        RecyclerView list = findViewById(R.id.extra_details_recyclerview);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new ExtraDetailsAdapter(this, details));
    }

    void showReviews(Product summary) {
        // With no reviews the page keeps its layout defaults for the title and the container.
        if (summary == null || summary.getReviews().isEmpty()) return;
        ((TextView) findViewById(R.id.reviews_title_textview)).setText(getString(R.string.reviews_title_text,
                summary.getReviews().size(), String.valueOf(summary.getRating())));
        ReviewAdapter adapter = new ReviewAdapter(this);
        adapter.setReviews(summary.getReviews());
        LinearLayout container = findViewById(R.id.reviews_container_layout);
        container.removeAllViews();
        // Each row comes from the adapter and is added directly, since the container is a plain
        // layout, not a list.
        for (int i = 0; i < adapter.getCount(); i++) container.addView(adapter.getView(i, null, container));
    }

    /**
     * Adds one of the chosen variant to the cart, or one more when it is there already; the price
     * follows the quantity breaks the product has. A single-product subscription goes to its own
     * checkout instead.
     */
    void addToCart() {
        // line stays null until the product has loaded.
        if (line == null) return;
        if (subscriptionWidget != null && subscriptionWidget.subscription != null) {
            // The recurring fields go on the line before the branch, so both the subscription
            // checkout and the cart get them.
            subscriptionWidget.appendRecurringFields(line);
            if (subscriptionWidget.isSingleProductSubscription()) {
                subscriptionWidget.openCheckout(line);
                return;
            }
        }
        boolean inCart = AppDatabaseDao.cartContains(line, database);
        // One more than the cart already holds; for example, 2 in the cart gives 3, which must not
        // exceed maxCount. A maxCount of zero refuses every add.
        int quantity = inCart ? AppDatabaseDao.getCartItemQuantity(line, database) + 1 : 1;
        if (quantity > line.getMaxCount()) {
            Toast.makeText(this, R.string.out_of_stock_text, Toast.LENGTH_SHORT).show();
            return;
        }
        line.setCartCount(quantity);
        line.setOptions(product.getOptions());
        // Called after setCartCount so the resolver sees the new quantity.
        VariantPriceResolver.resolveVariant(line, Collections.singletonList(product));
        if (inCart) {
            line.currency = line.getVariantTitle();
            AppDatabaseDao.updateCartItem(line);
        } else {
            AppDatabaseDao.addCartItem(line, database);
        }
        JSONObject properties = new JSONObject();
        // A JSON failure only loses the event's properties; the event is still tracked and the
        // toast shown.
        try {
            properties.put("Product Id", line.getId()).put("Product Name", line.getTitle())
                    .put("Price", line.getOriginalPrice()).put("Quantity", quantity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Analytics.trackEvent("Added To Cart", properties, this);
        Toast.makeText(this, R.string.added_to_cart_text, Toast.LENGTH_SHORT).show();
    }

    void toggleFavorite() {
        // The database is asked each time, so the button and the toast follow the stored state.
        if (AppDatabaseDao.isFavorite(product.getId(), database)) {
            AppDatabaseDao.removeFavorite(product.getId(), database);
            Toast.makeText(this, R.string.item_removed_wishlist, Toast.LENGTH_SHORT).show();
        } else {
            AppDatabaseDao.addFavorite(product, database);
            Analytics.trackEvent("Added To Wishlist", null, this);
            Toast.makeText(this, R.string.item_added_wishlist, Toast.LENGTH_SHORT).show();
        }
        showFavorite();
    }

    private void showFavorite() {
        favoriteButton.setText(AppDatabaseDao.isFavorite(product.getId(), database) ? R.string.remove_favorite_text : R.string.add_favorite_text);
    }

    private void share() {
        String text = ProductRouter.buildShareText(product);
        // An empty share text cancels sharing.
        if (text.length() == 0) return;
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(send, getString(R.string.share_via_text)));
    }

    /** Asks the backend off the main thread whether the product can be delivered to the pincode. */
    private void checkPincode() {
        final String pincode = ((EditText) findViewById(R.id.pincode_edittext)).getText().toString().trim();
        final String productId = product.getId();
        // The blocking checkPincode call runs on a new thread. The result is shown through
        // runOnUiThread, because views may be changed only on the main thread.
        new Thread(() -> {
            JSONObject answer = ApiClient.checkPincode(productId, pincode);
            // A null answer, or one with no statuses, shows the generic error in red. Otherwise
            // only the first status counts: green when active, red when not.
            List<Status> statuses = answer == null ? new ArrayList<>() : JsonDataParser.parseAvailability(answer);
            runOnUiThread(() -> {
                if (statuses.isEmpty()) {
                    pincodeStatusView.setTextColor(Color.RED);
                    pincodeStatusView.setText(R.string.generic_error_message);
                } else {
                    pincodeStatusView.setTextColor(statuses.get(0).isActive() ? Color.rgb(0x2E, 0x7D, 0x32) : Color.RED);
                    pincodeStatusView.setText(statuses.get(0).getMessage());
                }
            });
        }).start();
    }
}
