/*
 * Lists the customer's saved addresses and lets them be added, edited, deleted or, during a
 * checkout, chosen. showAddresses rebuilds the list in onResume, so changes made in
 * NewAddressActivity appear when that form closes. On Shopify the list is the current user's
 * address list; otherwise it comes from the app database. A row tap goes to choose, which puts the
 * address on the current Screen, while the row buttons go to openForm and delete; the "source"
 * extra is passed on to whichever activity opens next.
 */
package com.qualaro.robin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.boldmeindia.R;
import com.qualaro.model.Address;
import com.qualaro.model.AppConfig;
import com.qualaro.model.AppState;
import com.qualaro.model.User;
import com.qualaro.robin.api.ResponseCallback;
import com.qualaro.robin.api.ShopifyClient;
import com.qualaro.robin.database.AppDatabaseDao;
import com.qualaro.robin.database.AssetDatabaseHelper;
import com.qualaro.utils.LanguageUtils;

import java.util.List;

/**
 * The customer's saved addresses: on Shopify those of the login (User.addresses), elsewhere those
 * kept in the app's database. While a checkout is under way (the current Screen holds the cart), a
 * tap chooses the address for it and opens OrderSummaryActivity. Add and edit open
 * NewAddressActivity; delete goes through ShopifyClient or AppDatabaseDao. Extra: source.
 */
public class MyAddressActivity extends LocalizationActivity {

    /**
     * showAddresses replaces this together with the adapter, so row positions in the click
     * listener and the adapter refer to the same load.
     */
    private List<Address> addresses;
    private AssetDatabaseHelper database;
    private ListView listView;
    private String source;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setLanguage(LanguageUtils.getLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_address);
        source = getIntent().getStringExtra("source");
        database = new AssetDatabaseHelper(this);
        listView = findViewById(R.id.address_list);
        listView.setOnItemClickListener((parent, view, position, id) -> choose(addresses.get(position)));
        findViewById(R.id.add_address_button).setOnClickListener(v -> openForm(null));
    }

    /**
     * Loading here rather than in onCreate also refreshes the list after NewAddressActivity
     * finishes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        showAddresses();
    }

    /**
     * NewAddressActivity also calls this to choose between Shopify calls and the local database.
     */
    static boolean isShopify() {
        return "Shopify".equals(AppConfig.platform);
    }

    private void showAddresses() {
        // On Shopify this is the user's own list object, so User.getCurrent() must be non-null
        // here, and delete's removal from it appears on the next reload.
        addresses = isShopify() ? User.getCurrent().addresses : AppDatabaseDao.getUsers("", database);
        findViewById(R.id.no_address_text).setVisibility(addresses.isEmpty() ? View.VISIBLE : View.GONE);
        listView.setAdapter(new AddressAdapter());
    }

    private void choose(Address address) {
        // Outside a checkout there is no current Screen, so a tap does nothing and the screen only
        // manages addresses.
        if (AppState.getCurrentScreen() == null) {
            return;
        }
        AppState.getCurrentScreen().setAddress(address);
        startActivity(new Intent(this, OrderSummaryActivity.class).putExtra("source", source));
    }

    /** The form for a new address (null) or for editing this one. */
    private void openForm(Address address) {
        // The address is handed over through this static rather than the intent.
        // NewAddressActivity reads it only for "Edit User" and then clears it.
        NewAddressActivity.editedAddress = address;
        startActivity(new Intent(this, NewAddressActivity.class)
                .putExtra("userDetail", address == null ? "New User" : "Edit User").putExtra("source", source));
    }

    private void delete(final Address address) {
        if (!isShopify()) {
            // The local delete returns before the reload, so the list can be rebuilt at once.
            AppDatabaseDao.removeUser(address.getAddressId(), database);
            showAddresses();
            return;
        }
        ShopifyClient.deleteAddress(address.getShopifyId(), new ResponseCallback<String>() {
            @Override
            public void onSuccess(String deletedId) {
                // Both outcomes are posted with runOnUiThread before the list or any view is
                // touched.
                runOnUiThread(() -> {
                    // Removes the same object showAddresses took from this list.
                    User.getCurrent().addresses.remove(address);
                    showAddresses();
                });
            }

            @Override
            public void onError(String error) {
                runOnUiThread(() -> Toast.makeText(MyAddressActivity.this, error, Toast.LENGTH_LONG).show());
            }
        });
    }

    /** One row per address: its lines, with edit and delete. */
    private class AddressAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return addresses.size();
        }

        @Override
        public Object getItem(int position) {
            return addresses.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids; no stable ids are declared.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                // A new row is inflated only when none is offered for reuse. On a reused row, the
                // text and both listeners are replaced, so its buttons act on the address now at
                // this position.
                view = getLayoutInflater().inflate(R.layout.template_address_item, parent, false);
            }
            final Address address = addresses.get(position);
            ((TextView) view.findViewById(R.id.address_text)).setText(NewAddressActivity.format(address));
            view.findViewById(R.id.edit_address_button).setOnClickListener(v -> openForm(address));
            view.findViewById(R.id.delete_address_button).setOnClickListener(v -> delete(address));
            return view;
        }
    }
}
