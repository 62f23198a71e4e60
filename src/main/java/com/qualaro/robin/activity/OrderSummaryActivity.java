/*
 * Runs the native checkout for the cart in AppState's current Screen, which must be set before
 * this screen opens. onCreate shows the lines and the address, then creates the Shopify checkout;
 * its success shows the total and goes on to fetchRates, which fills the rate list and sets the
 * first rate. Rate, discount and gift card changes all reuse callback, which shows the total from
 * cart.checkoutTotal and then runs a follow-up step. pay either opens the checkout's web URL or,
 * for the delivery methods chosen in the static deliveryPicker, checks the choice and hands the
 * cart to DeliveryHelper before opening the store's web checkout.
 */
package com.qualaro.robin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.boldmeindia.R;
import com.qualaro.delivery.DeliveryHelper;
import com.qualaro.delivery.ZapietDeliveryPicker;
import com.qualaro.model.AppConfig;
import com.qualaro.model.AppState;
import com.qualaro.model.PriceEntry;
import com.qualaro.model.Screen;
import com.qualaro.robin.adapter.OrderSummaryAdapter;
import com.qualaro.robin.adapter.ShippingAdapter;
import com.qualaro.robin.api.ResponseCallback;
import com.qualaro.robin.api.ShopifyClient;
import com.qualaro.utils.LanguageUtils;
import com.qualaro.utils.StringUtils;
import com.qualaro.widget.other.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The native checkout step for the current Screen (cart lines and chosen address): the summary
 * (OrderSummaryAdapter), the Shopify checkout made from it, its shipping rates (ShippingAdapter;
 * the first is set on the checkout, a tap sets another), discount code apply and remove, gift card,
 * the total that comes back, and the delivery / pickup picker where the store enables it. Paying
 * opens the checkout's web URL in BrowserActivity, or for local delivery and pickup hands the cart
 * over through DeliveryHelper.startCheckout and opens the store's web checkout.
 */
public class OrderSummaryActivity extends LocalizationActivity {

    /** The picker of the screen on show, to which StoreListActivity hands the chosen store. */
    static ZapietDeliveryPicker deliveryPicker;

    /**
     * Its checkoutId, checkoutTotal and webUrl are read once the Shopify calls return.
     */
    private Screen cart;
    /**
     * ShippingAdapter holds this same list, so it is refilled in place and never replaced.
     */
    private final List<PriceEntry> rates = new ArrayList<>();
    private ShippingAdapter shippingAdapter;
    private ListView shippingList;
    private EditText discountField, giftCardField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setLanguage(LanguageUtils.getLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_summary);
        cart = AppState.getCurrentScreen();
        OrderSummaryAdapter summaryAdapter = new OrderSummaryAdapter(this);
        summaryAdapter.setItems(cart.products);
        ListView lines = findViewById(R.id.summary_list);
        lines.setAdapter(summaryAdapter);
        StringUtils.resizeListView(lines);
        if (cart.getAddress() != null) {
            ((TextView) findViewById(R.id.shipping_address_text)).setText(NewAddressActivity.format(cart.getAddress()));
        }
        // Replaced each time this screen is created, so StoreListActivity reaches the picker on
        // show.
        deliveryPicker = new ZapietDeliveryPicker(this, this);

        shippingList = findViewById(R.id.shipping_list);
        shippingAdapter = new ShippingAdapter(this, rates);
        shippingList.setAdapter(shippingAdapter);
        shippingList.setOnItemClickListener((parent, view, position, id) -> chooseRate(position));
        discountField = findViewById(R.id.discount_edittext);
        giftCardField = findViewById(R.id.giftcard_edittext);
        findViewById(R.id.apply_discount_button).setOnClickListener(v -> applyDiscount());
        findViewById(R.id.remove_discount_button).setOnClickListener(v -> removeDiscount());
        findViewById(R.id.apply_giftcard_button).setOnClickListener(v -> applyGiftCard());
        findViewById(R.id.pay_button).setOnClickListener(v -> pay());

        // Rates need the checkout, so fetchRates runs only as the follow-up to a successful
        // create.
        ShopifyClient.createCheckout(cart, callback(this::fetchRates, R.string.generic_long_error_message));
    }

    /** Shows the new total and goes on, or shows the error (invalidMessage for a refused code). */
    private ResponseCallback<Screen> callback(final Runnable then, final int invalidMessage) {
        return new ResponseCallback<Screen>() {
            @Override
            public void onSuccess(Screen screen) {
                // The total shown is read from cart, not from the screen passed in.
                runOnUiThread(() -> {
                    ((TextView) findViewById(R.id.total_text)).setText(getString(R.string.total_format_text,
                            StringUtils.formatPrice(cart.checkoutTotal)));
                    then.run();
                });
            }

            @Override
            public void onError(final String error) {
                // Only "invalid_coupon" maps to invalidMessage. Other errors go to showError,
                // which turns null and "generic" into the generic text.
                runOnUiThread(() -> showError("invalid_coupon".equals(error) ? getString(invalidMessage) : error));
            }
        };
    }

    private void showError(String error) {
        new ConfirmDialog().showMessageDialog(this, getString(R.string.popup_title_error),
                error == null || "generic".equals(error) ? getString(R.string.generic_long_error_message) : error);
    }

    private void fetchRates() {
        ShopifyClient.fetchShippingRates(cart.checkoutId, new ResponseCallback<List<PriceEntry>>() {
            @Override
            public void onSuccess(final List<PriceEntry> list) {
                runOnUiThread(() -> {
                    rates.clear();
                    rates.addAll(list);
                    shippingAdapter.notifyDataSetChanged();
                    StringUtils.resizeListView(shippingList);
                    // With no rates nothing is chosen; otherwise the first rate is set on the
                    // checkout at once.
                    if (!rates.isEmpty()) {
                        chooseRate(0);
                    }
                });
            }

            @Override
            public void onError(String error) {
                runOnUiThread(() -> showError(error));
            }
        });
    }

    private void chooseRate(int position) {
        // The highlight moves before the update is sent.
        shippingAdapter.setSelectedPosition(position);
        // The whole rate list goes along with the chosen rate's currency value. A refused update
        // shows the choose-shipping message.
        ShopifyClient.updateShippingLine(cart.checkoutId, rates, rates.get(position).currency,
                callback(() -> { }, R.string.choose_shipping_message));
    }

    private void applyDiscount() {
        String code = discountField.getText().toString().trim();
        // A blank code makes no call. On success the remove button is shown.
        if (code.length() > 0) {
            ShopifyClient.applyDiscountCode(code, cart, callback(() ->
                    findViewById(R.id.remove_discount_button).setVisibility(View.VISIBLE), R.string.invalid_discount_message));
        }
    }

    private void removeDiscount() {
        // On success the code field is cleared and the remove button hidden again.
        ShopifyClient.removeDiscountCode(cart, callback(() -> {
            discountField.setText("");
            findViewById(R.id.remove_discount_button).setVisibility(View.GONE);
        }, R.string.invalid_discount_message));
    }

    private void applyGiftCard() {
        String code = giftCardField.getText().toString().trim();
        if (code.length() > 0) {
            ShopifyClient.applyGiftCard(code, cart, callback(() -> { }, R.string.invalid_gift_card_message));
        }
    }

    private void pay() {
        // Method 0 goes straight to the checkout's web URL. If the checkout has no URL yet, for
        // example before createCheckout has answered, the tap does nothing.
        if (deliveryPicker.checkoutMethod == 0) {
            if (cart.webUrl != null) {
                openCheckout(cart.webUrl);
            }
            return;
        }
        JSONObject details = deliveryPicker.deliveryDetails;
        // For method 2 without date and time, a selected store is enough. Every other case needs
        // delivery details holding "Delivery-Time"; for example, method 2 with date and time
        // enabled but no time picked shows the warning.
        boolean chosen = deliveryPicker.checkoutMethod == 2 && !deliveryPicker.dateTimeEnabled
                ? deliveryPicker.getSelectedStore() != null : details != null && details.has("Delivery-Time");
        if (!chosen) {
            deliveryPicker.showInvalidOptionWarning();
            return;
        }
        DeliveryHelper.startCheckout(deliveryPicker, cart.products, new ResponseCallback<String>() {
            @Override
            public void onSuccess(final String cartToken) {
                runOnUiThread(() -> {
                    // An empty cart token is treated as a failure and shows the generic error.
                    if (cartToken.isEmpty()) {
                        showError("generic");
                    } else {
                        // The store's own web checkout opens here, not cart.webUrl.
                        openCheckout(AppConfig.storeUrl + "/checkout");
                    }
                });
            }

            @Override
            public void onError(String error) {
                runOnUiThread(() -> showError(error));
            }
        });
    }

    private void openCheckout(String url) {
        startActivity(new Intent(this, BrowserActivity.class).putExtra("url", url)
                .putExtra("screenName", getString(R.string.title_activity_order_summary)));
    }
}
