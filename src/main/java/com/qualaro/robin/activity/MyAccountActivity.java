package com.qualaro.robin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.boldmeindia.R;
import com.qualaro.model.Screen;
import com.qualaro.model.User;
import com.qualaro.robin.adapter.OrderStatusAdapter;
import com.qualaro.robin.api.ApiClient;
import com.qualaro.robin.api.ResponseCallback;
import com.qualaro.robin.database.PrefsHelper;
import com.qualaro.utils.LanguageUtils;
import com.qualaro.utils.StringUtils;

import java.util.List;

/**
 * The account screen of the logged-in customer ("My account | My orders"): name and email, the
 * orders (OrderStatusAdapter: a tap opens the order's status page, reorder fills the cart), the
 * address book and log out. Navigator.openAccount opens it when a customer is logged in.
 */
public class MyAccountActivity extends LocalizationActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The language is set before super.onCreate so the screen is built in it.
        setLanguage(LanguageUtils.getLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        // Assumes a logged-in customer; a null user fails on the next line.
        User user = User.getCurrent();
        ((TextView) findViewById(R.id.account_name_text)).setText(user.fullName);
        ((TextView) findViewById(R.id.account_email_text)).setText(user.email);
        findViewById(R.id.my_addresses_button).setOnClickListener(v -> startActivity(new Intent(this, MyAddressActivity.class)));
        findViewById(R.id.logout_button).setOnClickListener(v -> logout());

        final RecyclerView orders = findViewById(R.id.orders_recyclerview);
        orders.setLayoutManager(new LinearLayoutManager(this));
        ApiClient.fetchOrders(StringUtils.formatId(user.userId), new ResponseCallback<List<Screen>>() {
            @Override
            public void onSuccess(List<Screen> list) {
                // An empty list shows the no-orders text and still sets an empty adapter.
                findViewById(R.id.no_orders_text).setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                orders.setAdapter(new OrderStatusAdapter(MyAccountActivity.this, list));
            }

            @Override
            public void onError(String error) {
                // A failed fetch shows the same text as an empty order list, with no error
                // message.
                findViewById(R.id.no_orders_text).setVisibility(View.VISIBLE);
            }
        });
    }

    /** Forgets the customer and the saved login that auto-login would use. */
    private void logout() {
        User.setCurrent(null);
        // These keys must match the ones the login saves, or auto-login would still find the old
        // credentials.
        PrefsHelper.remove("CustomerEmailPrefs");
        PrefsHelper.remove("CustomerPassword");
        finish();
    }
}
