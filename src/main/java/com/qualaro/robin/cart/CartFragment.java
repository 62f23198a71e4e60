/*
 * Shows the cart held in the local database, keeps its totals and empty state in step with a list
 * view, and starts checkout in one of three ways chosen by AppConfig.platform. For WooCommerce it
 * posts each cart line in turn to the store's product page through a hidden WebView, then opens
 * the store cart in BrowserActivity. For KartRocket it loads a clear-cart page, posts all lines as
 * one JSON payload, then opens the store's cart route. For Shopify it either hands the items to
 * the native address or login screens or builds a cart permalink. That permalink may carry a
 * delivery note and area from the date, slot and area pickers set up in setupDelivery. Fields such
 * as cartItems, totalPrice, deliveryDate, deliverySlot and area are written by list, picker and
 * network callbacks and read when the checkout button is pressed.
 */
package com.qualaro.robin.cart;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.boldmeindia.R;
import com.qualaro.model.AppConfig;
import com.qualaro.model.AppState;
import com.qualaro.model.Product;
import com.qualaro.model.Screen;
import com.qualaro.model.User;
import com.qualaro.robin.activity.BrowserActivity;
import com.qualaro.robin.activity.HomeActivity;
import com.qualaro.robin.activity.LoginActivity;
import com.qualaro.robin.activity.MyAddressActivity;
import com.qualaro.robin.activity.WishlistActivity;
import com.qualaro.robin.api.ApiClient;
import com.qualaro.robin.api.ResponseCallback;
import com.qualaro.robin.database.AppDatabaseDao;
import com.qualaro.robin.database.AssetDatabaseHelper;
import com.qualaro.utils.Analytics;
import com.qualaro.utils.Navigator;
import com.qualaro.widget.other.ConfirmDialog;
import com.qualaro.widget.other.FontTextView;
import com.qualaro.widget.verticallist.cart.CartListView;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

/**
 * The fragment must be attached before onCreateView runs, because the context saved in onAttach
 * builds the database helper, the inflater and every dialog.
 */
public class CartFragment extends Fragment {

    /**
     * Hidden browser shared by the WooCommerce and KartRocket flows. Each step installs a new
     * WebViewClient, so only the latest client's callbacks run.
     */
    WebView webView;
    /**
     * Static, so this field holds the helper created by whichever instance of the fragment ran
     * onCreateView last.
     */
    public static AssetDatabaseHelper cartStore;
    LinearLayout emptyCartLayout;
    CartListView cartList;
    FontTextView topTotalTextview;
    FontTextView bottomTotalTextview;
    FontTextView discountTotalTextview;
    FontTextView mrpTotalTextview;
    FontTextView itemsCountTextview;
    FontTextView dateText;
    Button checkoutButton;
    FrameLayout favoriteLayout;
    ScrollView cartItemsScrollview;
    Intent intent;
    Context context;
    AlertDialog progressDialog;
    View progressPopup;
    /**
     * Sum of selling price times quantity, written by updateTotals and sent with the checkout
     * screen snapshot and browser intents. It stays 0 until the first totals pass.
     */
    Float totalPrice = 0f;
    DatePicker datePicker;
    MaterialSpinner timeSlotSpinner;
    List<String> timeSlots;
    /**
     * Empty means no date is chosen yet. loadTimeSlots fills it with the same formatted text shown
     * in dateText.
     */
    String deliveryDate = "";
    /**
     * Empty means no slot is chosen. Otherwise it holds the slot as rewritten by the spinner
     * listener, e.g. "between 9 and 11".
     */
    String deliverySlot = "";
    /**
     * Area name last picked in areaSpinner; empty until a selection arrives.
     */
    String area = "";
    MaterialSpinner areaSpinner;
    List<String> areas;
    /**
     * Set from the server in loadAreas. Shopify checkout insists on an area only when this is
     * true.
     */
    Boolean areaDeliverable = false;
    LinearLayout timeSlotLayout;
    LinearLayout areaLayout;
    /**
     * Comma-separated product titles, rebuilt on every checkout press and passed to the browser
     * screen.
     */
    StringBuilder productsText;
    StringBuilder checkoutUrl;
    /**
     * Becomes true once loadTimeSlots has moved past a date with no slots. Shopify checkout then
     * asks the user to confirm the delivery date and slot first.
     */
    boolean dateRetry = false;
    /**
     * Counts empty days skipped while searching for slots. The search stops when it reaches 7.
     */
    int dateAttempts = 0;

    /**
     * Current cart lines. They are loaded from the database, then replaced by the list view's
     * callback or edited when a line is removed.
     */
    private List<Product> cartItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cart, container, false);

        intent = getActivity().getIntent();
        cartStore = new AssetDatabaseHelper(context);
        webView = (WebView) view.findViewById(R.id.webview);
        cartItemsScrollview = (ScrollView) view.findViewById(R.id.cart_items_scrollview);
        cartList = (CartListView) view.findViewById(R.id.cartlist);
        checkoutButton = (Button) view.findViewById(R.id.checkout_button);
        emptyCartLayout = (LinearLayout) view.findViewById(R.id.empty_cart_layout);
        favoriteLayout = (FrameLayout) view.findViewById(R.id.favorite_layout);
        topTotalTextview = (FontTextView) view.findViewById(R.id.top_total_textview);
        bottomTotalTextview = (FontTextView) view.findViewById(R.id.bottom_total_textview);
        discountTotalTextview = (FontTextView) view.findViewById(R.id.discount_total_textview);
        mrpTotalTextview = (FontTextView) view.findViewById(R.id.mrp_total_textview);
        itemsCountTextview = (FontTextView) view.findViewById(R.id.items_count_textview);
        dateText = (FontTextView) view.findViewById(R.id.date_text);
        timeSlotSpinner = (MaterialSpinner) view.findViewById(R.id.time_slot_spinner);
        timeSlotLayout = (LinearLayout) view.findViewById(R.id.time_slot_layout);
        areaLayout = (LinearLayout) view.findViewById(R.id.area_layout);
        areaSpinner = (MaterialSpinner) view.findViewById(R.id.area_spinner);
        areas = new ArrayList<>();
        timeSlots = new ArrayList<>();

        LayoutInflater popupInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        progressPopup = popupInflater.inflate(R.layout.template_progress_popup, null, false);
        //check store
        cartStore = new AssetDatabaseHelper(context);
        cartItems = new ArrayList<>();

        //set background
        try {
            // An exception anywhere in this setup, such as an unparseable accentColor, skips the
            // remaining listener and loading steps. The inflated view is still returned.
            checkoutButton.setBackgroundColor(Color.parseColor(AppConfig.accentColor));

            checkoutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        //First check if there are items in the cart
                        if (cartItems.size() == 0) {
                            // With an empty cart the button reads as a shopping prompt (see
                            // updateEmptyState). Pressing it returns to HomeActivity and clears
                            // the activities above it.
                            Intent homeIntent = new Intent(context, HomeActivity.class);
                            homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(homeIntent);
                        } else {
                            // Builds "A, B, C" from the titles. The list is non-empty in this
                            // branch, so cutting two characters always removes the trailing ", ".
                            productsText = new StringBuilder();
                            for (Product product : cartItems) {
                                productsText.append(product.getTitle() + ", ");
                            }
                            productsText.setLength(productsText.length() - 2);
                            if (AppConfig.platform.equals("WooCommerce")) {
                                // Cookies are cleared so these add-to-cart posts start without any
                                // WebView session left from earlier pages.
                                clearCookies(context);
                                // counter tracks finished page loads and payloads holds one form
                                // body per cart line. Both are final holders so the anonymous
                                // WebViewClient can read and update them.
                                final int[] counter = {0};
                                final List<String> payloads = new ArrayList<>();
                                //add to current screen
                                Screen screen = new Screen();
                                // The items and total are stored as the current screen in AppState
                                // before the WebView flow starts.
                                screen.setProducts(cartItems);
                                screen.setTotal(totalPrice);
                                AppState.setCurrentScreen(screen);
                                //Full screen loading
                                showProgress();

                                webView.getSettings().setJavaScriptEnabled(true);
                                // This client stays installed for the whole WooCommerce sequence;
                                // its onPageFinished posts the remaining lines.
                                webView.setWebViewClient(new WebViewClient() {

                                    @Override
                                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                        super.onPageStarted(view, url, favicon);

                                    }

                                    @Override
                                    public void onPageFinished(WebView view, String url) {
                                        // Each finished load advances the counter. With three
                                        // lines, payload 0 is posted below and the first finish
                                        // posts payload 1. The second finish posts payload 2. The
                                        // third makes the counter equal cartItems.size(), so the
                                        // progress dialog closes and the store's /cart/ page opens
                                        // in BrowserActivity.
                                        counter[0] = counter[0] + 1;
                                        if (counter[0] == cartItems.size()) {
                                            hideProgress();
                                            Intent intent = new Intent(context, BrowserActivity.class);
                                            intent.putExtra("url", AppConfig.wooCommerceUrl + "/cart/");
                                            startActivity(intent);
                                        } else if (counter[0] < payloads.size()) {
                                            //post the next product once the previous one is added
                                            webView.postUrl(AppConfig.wooCommerceUrl + "/product/", EncodingUtils.getBytes(payloads.get(counter[0]), "BASE64"));
                                        }
                                    }

                                    //Handle SSL Error
                                    @Override
                                    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

                                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                        builder.setMessage(getResources().getString(R.string.certificate_invalid_text));
                                        builder.setPositiveButton(getResources().getString(R.string.continue_small_text), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                handler.cancel();
                                            }
                                        });
                                        builder.setNegativeButton(getResources().getString(R.string.cancel_small_text), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                handler.cancel();
                                            }
                                        });

                                        final AlertDialog dialog = builder.create();
                                        dialog.show();

                                    }

                                    @Override
                                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                        // Returning true stops the hidden WebView from loading
                                        // navigations the page itself starts. Only the explicit
                                        // postUrl calls load pages.
                                        return true;
                                    }
                                });

                                try {
                                    // Builds one form body per line, in cart order. Without extra
                                    // values:
                                    // quantity=2&add-to-cart=15&product_id=15&variation_id=16.
                                    // With extraValue {"attribute_size":"L"}, the same body ends
                                    // with &attribute_size=L. The base fields are written only
                                    // along with the first key, so a JSON object with no keys
                                    // leaves the body empty.
                                    for (Product product : cartItems) {
                                        String payload = "";
                                        if (product.getExtraValue() != null && product.getExtraValue().length() > 0) {
                                            JSONObject jsonObject = new JSONObject(product.getExtraValue());
                                            Iterator<String> keys = jsonObject.keys();
                                            while (keys.hasNext()) {
                                                String key = keys.next();
                                                String value = jsonObject.getString(key);
                                                if (payload.length() < 1) {
                                                    payload = payload + "quantity=" + product.getCartCount() + "&add-to-cart=" + product.getId() + "&product_id=" + product.getId() + "&variation_id=" + product.getVariantId() + "&" + key + "=" + value;
                                                } else {
                                                    payload = payload.concat("&" + key + "=" + value);
                                                }
                                            }
                                        } else {
                                            payload = "quantity=" + product.getCartCount() + "&add-to-cart=" + product.getId() + "&product_id=" + product.getId() + "&variation_id=" + product.getVariantId();
                                        }

                                        payloads.add(payload);
                                    }
                                    // Only the first body is posted here; onPageFinished posts the
                                    // rest one at a time.
                                    webView.postUrl(AppConfig.wooCommerceUrl + "/product/", EncodingUtils.getBytes(payloads.get(0), "BASE64"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (AppConfig.platform.equals("Shopify")) {
                                // With delivery slots on, both a date and a slot are required.
                                // Otherwise, with areas on, an area is required only when the
                                // server reported areaDeliverable. A missing value shows a warning
                                // and stops checkout.
                                if (AppState.deliverySlotEnabled) {
                                    //verify delivery date
                                    if (deliveryDate.length() == 0) {
                                        showDateWarning();
                                        return;
                                    }
                                    //verify time slot
                                    if (deliverySlot.length() == 0) {
                                        showSlotWarning();
                                        return;
                                    }
                                } else if (AppState.deliveryAreaEnabled) {
                                    if (area.length() == 0 && areaDeliverable == true) {
                                        showAreaWarning();
                                        return;
                                    }
                                }
                                // Native checkout stores the items in AppState, then opens
                                // MyAddressActivity for a signed-in user. Otherwise it opens
                                // LoginActivity tagged with source "cart".
                                if (AppState.nativeCheckoutEnabled) {
                                    //add to current screen
                                    Screen screen = new Screen();
                                    screen.setProducts(cartItems);
                                    screen.setTotal(totalPrice);
                                    AppState.setCurrentScreen(screen);
                                    AppState.checkoutItems = cartItems;

                                    try {
                                        //open the address screen for a signed-in user, else the login screen
                                        if (User.getCurrent() != null) {
                                            Intent intent = new Intent(context, MyAddressActivity.class);
                                            startActivity(intent);
                                        } else {
                                            Intent intent = new Intent(context, LoginActivity.class);
                                            intent.putExtra("source", "cart");
                                            startActivity(intent);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // Builds a cart permalink of variantId:count pairs. E.g.
                                    // variant 11 with quantity 2 and variant 12 with quantity 1
                                    // give /cart/11:2,12:1, and the trailing comma is kept.
                                    checkoutUrl = new StringBuilder();
                                    checkoutUrl.append("http://" + AppConfig.shopifyDomain + "/cart/");

                                    for (Product product : cartItems) {
                                        checkoutUrl.append(product.getVariantId() + ":" + product.getCartCount() + ",");
                                    }

                                    // When the mobile sales channel is on, its parameters start
                                    // the query string.
                                    if (AppState.mobileSalesChannelEnabled) {
                                        checkoutUrl.append("?channel_id=" + AppConfig.shopifyChannelId + "&channel=mobile_app&os=android");
                                    }

                                    if (AppState.deliverySlotEnabled) {
                                        // Uses "&" if the channel parameters already opened the
                                        // query, else "?". The note joins date and slot, with
                                        // spaces encoded as %20. The area is added only when it is
                                        // longer than one character.
                                        checkoutUrl.append(AppState.mobileSalesChannelEnabled ? "&" : "?");
                                        if (area.length() > 1) {
                                            checkoutUrl.append("note=" + deliveryDate.replace(" ", "%20") + "%20" + deliverySlot.replace(" ", "%20") + "%20&area=" + area.replace(" ", "%20"));
                                        } else {
                                            checkoutUrl.append("note=" + deliveryDate.replace(" ", "%20") + "%20" + deliverySlot.replace(" ", "%20"));
                                        }
                                    }

                                    // If the slot search moved off the chosen date, the user
                                    // confirms the actual date and slot before the browser opens.
                                    // Otherwise the browser opens at once with the URL, titles and
                                    // total.
                                    if (AppState.deliverySlotEnabled && dateRetry) {
                                        confirmCheckout();
                                    } else {
                                        Intent intent = new Intent(context, BrowserActivity.class);
                                        intent.putExtra("url", checkoutUrl.toString());
                                        intent.putExtra("products", productsText.toString());
                                        intent.putExtra("totalPrice", totalPrice.toString());
                                        intent.putExtra("screenName", "Checkout");
                                        startActivity(intent);
                                    }
                                }
                            } else if (AppConfig.platform.equals("KartRocket")) {
                                //launch web page
                                StringBuilder productObject = new StringBuilder();
                                String multiAddUrl = AppConfig.kartRocketUrl + AppConfig.multiAddPath;
                                //construct array
                                productObject.append("{\"products\":[");
                                // Builds {"products":[...]} with one object per line. Lines whose
                                // variant title is longer than one character also carry
                                // "option":{...}, with the variant id text placed raw between the
                                // braces. One plain line gives
                                // {"products":[{"product_id":"7","quantity":"1"}]}.
                                for (Product product : cartItems) {
                                    if (product.getVariantTitle().length() > 1) {
                                        productObject.append(String.format("{\"product_id\":\"%s\",\"quantity\":\"%s\",\"option\":{%s}},", product.getId(), product.getCartCount().toString(), product.getVariantId()));
                                    } else {
                                        productObject.append(String.format("{\"product_id\":\"%s\",\"quantity\":\"%s\"},", product.getId(), product.getCartCount().toString()));
                                    }
                                }
                                // Drops the comma after the last object. The cart is non-empty
                                // here, so that character is always a comma.
                                productObject.deleteCharAt(productObject.length() - 1);
                                productObject.append("]}");

                                //now format the array
                                String productsInArray = productObject.toString().replace("^,^", ",");
                                //open checkout page
                                openCheckoutPage(productsInArray);
                            }
                        }



                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            favoriteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Open favorite activity
                    Intent intent = new Intent(context, WishlistActivity.class);
                    context.startActivity(intent);
                }
            });

            //load cart items
            try {
                // Cart items and delivery pickers load only if the database opens. If loading
                // throws, the empty-cart layout is shown instead.
                if (cartStore.openDatabase()) {
                    loadCartItems();
                    setupDelivery(view);
                }
            } catch (Exception e) {
                e.printStackTrace();
                updateEmptyState();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Shows the area picker and makes one ApiClient call with two callbacks: one for the area list
     * and one for the deliverable flag. The spinner listener copies the chosen area into the area
     * field that checkout reads.
     */
    void loadAreas() {
        areaLayout.setVisibility(View.VISIBLE);
        ApiClient.fetchDeliveryAreas(new ResponseCallback<List<String>>() {
            @Override
            public void onSuccess(List<String> value) {
                areaLayout.setVisibility(View.VISIBLE);
                // areas mirrors the adapter's list, so the spinner positions in the listener below
                // map to the same entries.
                areas.clear();
                areas.addAll(value);
                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(context,  android.R.layout.simple_spinner_item, value);
                spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                areaSpinner.setAdapter(spinnerArrayAdapter);
                areaSpinner.setSelection(1);
                spinnerArrayAdapter.notifyDataSetChanged();
            }
            @Override
            public void onError(String error) {
                Log.d("Error", error);
            }
        }, new ResponseCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean value) {
                // Only this flag decides whether checkout demands an area. On error it keeps its
                // previous value, false by default.
                areaDeliverable = value;
            }
            @Override
            public void onError(String error) {

            }
        });

        areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position -1 means no real entry. Any other index is looked up in areas.
                if (position != -1 && areas != null) {
                    area = areas.get(position);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Blocking warning shown when checkout needs an area that was not picked.
     */
    void showAreaWarning() {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.showAlertDialog(getActivity(), getResources().getString(R.string.popup_title_warning), getResources().getString(R.string.select_delivery_area_text), false);
    }

    /**
     * Decides which delivery sections are visible. Areas and slots apply only on Shopify with
     * their AppState switches on, and the whole options block hides when neither applies.
     */
    void setupDelivery(View rootView) {
        try {
            LinearLayout deliveryOptions = (LinearLayout) rootView.findViewById(R.id.delivery_options_layout);
            LinearLayout deliverySlotsLayout = (LinearLayout) rootView.findViewById(R.id.deliveryslots_layout);
            FontTextView deliveryText = (FontTextView) rootView.findViewById(R.id.delivery_option_textview);
            // On Shopify with areas enabled the caption is left as laid out; otherwise the area
            // block hides and the caption asks when the order is needed.
            if (AppState.deliveryAreaEnabled && AppConfig.platform.equals("Shopify")) {
                //load areas
                loadAreas();
            } else {
                areaLayout.setVisibility(View.GONE);
                deliveryText.setText(getResources().getString(R.string.when_order_needed_text));
            }

            if (AppState.deliverySlotEnabled && AppConfig.platform.equals("Shopify")) {
                timeSlotLayout.setVisibility(View.GONE);
                deliveryOptions.setVisibility(View.VISIBLE);
                // Today's date seeds the picker and becomes its minimum. It also triggers an
                // immediate slot lookup, so a date is set before the user ever opens the dialog.
                Calendar cal = Calendar.getInstance();
                final int day = cal.get(Calendar.DAY_OF_MONTH);
                final int month = cal.get(Calendar.MONTH);
                final int year = cal.get(Calendar.YEAR);
                final DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePickerValue, int year, int month, int day) {
                        // The picked date replaces the year, month and day of the current time,
                        // and a new slot lookup starts for it.
                        Calendar cal = Calendar.getInstance();
                        cal.set(Calendar.YEAR, year);
                        cal.set(Calendar.MONTH, month);
                        cal.set(Calendar.DAY_OF_MONTH, day);
                        loadTimeSlots(cal);
                    }
                }, year, month, day);
                final Calendar newCalendar = Calendar.getInstance();
                datePicker = dialog.getDatePicker();
                newCalendar.set(Calendar.YEAR, year);
                newCalendar.set(Calendar.MONTH, month);
                newCalendar.set(Calendar.DAY_OF_MONTH, day);
                datePicker.setMinDate(newCalendar.getTimeInMillis());
                loadTimeSlots(newCalendar);
                dialog.onDateChanged(datePicker, year, month, day);
                dialog.setTitle(getResources().getString(R.string.select_date_text));

                // Tapping the date text is the only way the date dialog is opened.
                dateText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //open dialog
                        dialog.show();
                    }
                });

                timeSlotSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The slot text becomes a phrase for the delivery note, e.g. "9 - 11"
                        // becomes "between 9 and 11". No valid position clears the slot, which
                        // blocks checkout.
                        if (position != -1 && timeSlots != null) {
                            Log.e("Time Slot:", timeSlots.get(position));
                            deliverySlot = timeSlots.get(position);
                            deliverySlot = "between " + deliverySlot.replace("-", "and");
                        } else {
                            deliverySlot = "";
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            } else {
                // Without slots, the slot block hides. The whole options block hides too unless
                // areas are on, in which case its caption asks where the order is needed.
                deliverySlotsLayout.setVisibility(View.GONE);
                if (!AppState.deliveryAreaEnabled) {
                    deliveryOptions.setVisibility(View.GONE);
                } else {
                    deliveryText.setText(getResources().getString(R.string.where_order_needed_text));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the delivery date and slot for confirmation, and opens the checkout URL only on
     * confirm; cancel leaves the cart screen as it was. The checkout button handler must already
     * have set checkoutUrl and productsText.
     */
    void confirmCheckout() {
        try {
            ConfirmDialog dialogPopup = new ConfirmDialog();
            dialogPopup.showConfirm(getActivity(), getResources().getString(R.string.confirm_text), getResources().getString(R.string.order_deliverOn_text) + deliveryDate + " " + deliverySlot);

            //assign listeners
            dialogPopup.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    Intent intent = new Intent(context, BrowserActivity.class);
                    intent.putExtra("url", checkoutUrl.toString());
                    intent.putExtra("products", productsText.toString());
                    intent.putExtra("totalPrice", totalPrice.toString());
                    intent.putExtra("screenName", "Checkout");
                    startActivity(intent);
                }

                @Override
                public void onCancel() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the date, records it as deliveryDate, and asks the server for that day's slots. The
     * date is sent as whole seconds since the epoch, derived from the calendar's millisecond time.
     */
    void loadTimeSlots(Calendar cal) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, MMMM dd yyyy");

        dateText.setText(dateFormat.format(cal.getTime()));

        // deliveryDate is read back from the text view, so it carries exactly the displayed
        // weekday, month name, two-digit day and year.
        deliveryDate = dateText.getText().toString();

        //load slots
        String epoch = (cal.getTimeInMillis() / 1000) + "";
        ApiClient.fetchDeliverySlots(epoch, new ResponseCallback<List<String>>() {
            @Override
            public void onSuccess(List<String> value) {
                // A non-empty list refills the slot spinner and makes the slot section visible.
                // timeSlots mirrors the adapter so spinner positions index it.
                if (value.size() > 0) {
                    timeSlotLayout.setVisibility(View.VISIBLE);
                    timeSlots.clear();
                    timeSlots.addAll(value);
                    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(context,  android.R.layout.simple_spinner_item, value);
                    spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    timeSlotSpinner.setAdapter(spinnerArrayAdapter);
                    timeSlotSpinner.setSelection(1);
                    spinnerArrayAdapter.notifyDataSetChanged();
                } else {
                    //keep on finding dates
                    dateAttempts = dateAttempts + 1;
                    // An empty day counts as one attempt, and at the seventh the search ends with
                    // the last tried date left in place. Otherwise the next day is tried. Setting
                    // DAY_OF_MONTH past the month's end rolls into the next month. The picker's
                    // minimum moves up to that day, and dateRetry is set so checkout later asks
                    // for confirmation.
                    if (dateAttempts == 7) {
                        return;
                    }
                    cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + 1);
                    datePicker.setMinDate(cal.getTimeInMillis());
                    dateRetry = true;
                    loadTimeSlots(cal);
                }
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    void showDateWarning() {
        // Blocking warning shown when slot delivery is on but no date has been recorded.
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.showAlertDialog(getActivity(), getResources().getString(R.string.popup_title_warning), getResources().getString(R.string.choose_delivery_date), false);
    }

    void showSlotWarning() {
        // Blocking warning shown when slot delivery is on and no slot is selected.
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.showAlertDialog(getActivity(), getResources().getString(R.string.popup_title_warning), getResources().getString(R.string.choose_delivery_slot), false);
    }

    /**
     * Opens a non-cancelable dialog holding the progress layout and keeps it in progressDialog for
     * hideProgress to close.
     */
    private void showProgress() {
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // Inflate the view
            android.view.View overlayView = inflater.inflate(R.layout.template_progress_popup, null, false);
            android.support.v7.app.AlertDialog.Builder pDialog = new android.support.v7.app.AlertDialog.Builder(context, R.style.MyDialogTheme);
            pDialog.setView(overlayView);
            pDialog.setCancelable(false);

            progressDialog = pDialog.create();
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the cart from the database, wires the list callbacks and shows the items. Totals are
     * computed only after the list receives its items.
     */
    private void loadCartItems() {
        try {
            if (cartStore.openDatabase()) {
                cartItems = AppDatabaseDao.getCartItems(cartStore, "");
                updateEmptyState();
                //setup list view
                cartList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    }
                });

                cartList.setCartListListener(new CartListView.CartListListener() {
                    @Override
                    public void onItemsChanged(List<Product> items) {
                        // The list view reports its current items. Totals are recomputed only when
                        // the cart is non-empty, because updateEmptyState returns true for an
                        // empty or null list.
                        cartItems = items;
                        //update total
                        if (updateEmptyState() == false) {
                            updateTotals();
                        }
                    }

                    @Override
                    public void onItemClicked(com.qualaro.model.Product product) {
                        // Opens the product's detail screen, tagging the source as the cart page.
                        Navigator.openProduct(context, product.id, "Cart Page");
                    }

                    @Override
                    public void onRemoveRequested(com.qualaro.model.Product product, int position) {
                        try {
                            ConfirmDialog confirmDialog = new ConfirmDialog();

                            //assign listeners
                            confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    // The line is removed from the in-memory list by position and
                                    // from the database by product. The removal is tracked, then
                                    // the list, totals and empty state are refreshed.
                                    cartItems.remove(position);
                                    AppDatabaseDao.removeCartItem(product);
                                    Analytics.trackRemoveFromCart(product);
                                    cartList.setItems(cartItems, new ArrayList<>(), getActivity());
                                    updateTotals();
                                    updateEmptyState();
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                            confirmDialog.showConfirm(getActivity(), getResources().getString(R.string.popup_title_warning), "You're about to remove \"" + product.getTitle() + "\" from your cart. Are you sure?");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                cartList.setItems(cartItems, new ArrayList<com.qualaro.model.Product>(), getActivity());
                updateTotals();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes all WebView cookies. On API 22 and later it uses CookieManager and flushes to
     * storage. On older versions it uses CookieSyncManager, which must be created and synced
     * around the removal.
     */
    public static void clearCookies(Context context)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else
        {
            CookieSyncManager cookieSyncMngr=CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager=CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    /**
     * Sums compare-at and selling prices, each weighted by quantity. One line at compare-at 100,
     * price 80 and quantity 2 gives MRP 200.00, total 160.00 and discount -40.00, each shown with
     * the currency prefix.
     */
    private void updateTotals() {
        try {
            Float mrpPrice = 0f;
            Float sellPrice = 0f;

            for (Product cartItem : cartItems) {
                mrpPrice = mrpPrice + (cartItem.getCompareAtPrice() * cartItem.getCartCount());
                sellPrice = sellPrice + (cartItem.getOriginalPrice() * cartItem.getCartCount());
            }

            //compute totals
            mrpTotalTextview.setText(AppState.getCurrencyPrefix() +  String.format(" %.2f", mrpPrice));
            // totalPrice feeds the checkout intents and the AppState screen snapshot.
            totalPrice = sellPrice;
            bottomTotalTextview.setText(AppState.getCurrencyPrefix() +  String.format(" %.2f", sellPrice));
            topTotalTextview.setText(AppState.getCurrencyPrefix() +  String.format(" %.2f", sellPrice));
            discountTotalTextview.setText("-" +  AppState.getCurrencyPrefix() +  String.format(" %.2f", (mrpPrice - sellPrice)));
            // The count is the number of cart lines, not the sum of quantities. Zero or one line
            // gets the singular label.
            AppConfig.cartItemCount = cartItems.size();

            if (AppConfig.cartItemCount.intValue() > 1) {
                itemsCountTextview.setText(String.format("ITEMS (%d):", AppConfig.cartItemCount));
            } else {
                itemsCountTextview.setText(String.format("ITEM (%d):", AppConfig.cartItemCount));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the cart is null or empty, hiding the items and relabelling the checkout
     * button as a shopping prompt. Returns false and shows the items otherwise.
     */
    private boolean updateEmptyState() {
        if (cartItems != null) {
            if (cartItems.size() == 0) {
                cartItemsScrollview.setVisibility(View.GONE);
                emptyCartLayout.setVisibility(View.VISIBLE);
                checkoutButton.setText(getResources().getString(R.string.shopping_text));
                return true;
            } else {
                cartItemsScrollview.setVisibility(View.VISIBLE);
                emptyCartLayout.setVisibility(View.GONE);
                checkoutButton.setText(getResources().getString(R.string.check_out_text));
                return false;
            }
        } else {
            cartItemsScrollview.setVisibility(View.GONE);
            emptyCartLayout.setVisibility(View.VISIBLE);
            checkoutButton.setText(getResources().getString(R.string.shopping_text));
            return true;
        }
    }

    /**
     * First step of the KartRocket flow: shows progress and loads the clear-cart page. When that
     * page finishes, postCheckoutPayload posts the products, and that post's finish opens
     * checkout.
     */
    private void openCheckoutPage(final String payload) {
        showProgress();
        webView.getSettings().setJavaScriptEnabled(true);
        // This client's onPageFinished hands the payload to the next step, so the post happens
        // only after the clear-cart page has loaded.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                //add payload now
                postCheckoutPayload(payload);
            }

            //Handle SSL Error
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(getResources().getString(R.string.certificate_invalid_text));
                builder.setPositiveButton(getResources().getString(R.string.continue_small_text), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.cancel_small_text), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });

                final AlertDialog dialog = builder.create();
                dialog.show();

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }
        });
        //load the clear cart page first
        try {
            String clearCartUrl = AppConfig.kartRocketUrl + AppConfig.clearCartPath;
            webView.loadUrl(clearCartUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * showProgress must have run first, since progressDialog is assigned only there.
     */
    private void hideProgress() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    //open checkout url after products are added
    void openCheckoutWithCookie(String cookie) {
        // Picks the cart route. If the remote config has a "cart_page" entry and the mobile-app
        // switch is off, everything from the first "&mapp=1" on is cut, e.g. "/cart?x=1&mapp=1"
        // becomes "/cart?x=1". Otherwise cartRoute is used as it is.
        String pagePath = "";
        if (AppConfig.remoteConfig.has("cart_page")) {
            try {
                if (!AppState.kartRocketMobileAppEnabled) {
                    pagePath = AppConfig.cartRoute.split("\\&mapp=1")[0];
                } else {
                    pagePath = AppConfig.cartRoute;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            pagePath = AppConfig.cartRoute;
        }

        // A trailing slash is removed from storeUrl, so it joins pagePath without a doubled slash
        // when pagePath begins with one.
        String checkoutPage = AppConfig.storeUrl.endsWith("/") ? AppConfig.storeUrl.substring(0, AppConfig.storeUrl.length() - 1) : AppConfig.storeUrl;
        checkoutPage = checkoutPage + pagePath;
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra("url", checkoutPage);
        intent.putExtra("screenName", "Checkout");
        intent.putExtra("cookie", cookie);
        startActivity(intent);
    }

    /**
     * Closes the progress dialog, then posts the JSON as the payload form field to the multi-add
     * URL. The client installed here opens the checkout page once that post finishes loading.
     */
    private void postCheckoutPayload(final String payload) {
        hideProgress();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The checkout page is opened with an empty cookie extra.
                openCheckoutWithCookie("");
            }

            //Handle SSL Error
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(getResources().getString(R.string.certificate_invalid_text));
                builder.setPositiveButton(getResources().getString(R.string.continue_small_text), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.cancel_small_text), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });

                final AlertDialog dialog = builder.create();
                dialog.show();

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }
        });
        //post call to multi add to cart
        try {
            String multiAddUrl = AppConfig.kartRocketUrl + AppConfig.multiAddPath;
            // The body is a single form field named payload holding the JSON text built by the
            // checkout button.
            String urlEncodedBody = "payload=" + payload.toString();
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setAllowFileAccessFromFileURLs(true);
            webView.postUrl(multiAddUrl, EncodingUtils.getBytes(urlEncodedBody, "BASE64"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Override methods
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context saved here is used by onCreateView and every callback, and it is not cleared
        // in onDetach.
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }
}
