/*
 * Collects and saves one address: either a new one, or the one MyAddressActivity handed over
 * through editedAddress. onCreate loads the countries from an asset JSON file, picks the starting
 * country, and fills the fields from the edited address or the logged-in user. The static
 * stateField and stateDialog let StatePickerAdapter write the picked state and close the picker.
 * save checks the required fields that are shown, builds an Address, then writes it to the local
 * database or sends it to Shopify, whose callback updates the user's list. saved then puts the
 * address on the current Screen for a cart or guest checkout, opens OrderSummaryActivity and
 * closes the form.
 */
package com.qualaro.robin.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.boldmeindia.R;
import com.qualaro.model.Address;
import com.qualaro.model.AppConfig;
import com.qualaro.model.AppState;
import com.qualaro.model.Menu;
import com.qualaro.model.User;
import com.qualaro.robin.adapter.StatePickerAdapter;
import com.qualaro.robin.api.JsonDataParser;
import com.qualaro.robin.api.ResponseCallback;
import com.qualaro.robin.api.ShopifyClient;
import com.qualaro.robin.database.AppDatabaseDao;
import com.qualaro.robin.database.AssetDatabaseHelper;
import com.qualaro.utils.LanguageUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * The address form, for a new address ("userDetail" "New User", filled with the customer's name)
 * or for the one MyAddressActivity edits ("Edit User"). Countries and their states come from the
 * countries file shipped in the assets; the state is picked from a list (StatePickerAdapter).
 * Required fields left empty are marked. The address is saved to the Shopify customer or to the
 * app's database; when "source" is the cart, or on a guest checkout (whose customer gets the
 * address's name), it then goes on the current Screen and the checkout opens.
 */
public class NewAddressActivity extends LocalizationActivity {

    /** The state field and the state picker dialog, which StatePickerAdapter fills and closes. */
    public static EditText stateField;
    public static Dialog stateDialog;
    /** The address MyAddressActivity hands over for editing. */
    static Address editedAddress;

    /**
     * Taken from editedAddress once in onCreate. Non-null means edit mode, which changes the
     * prefill, the starting country and whether save creates or updates.
     */
    private Address edited;
    private String source;
    /**
     * From the "guestcheckout" extra. It makes save also send the name to Shopify and makes saved
     * go on to the checkout whatever the source.
     */
    private boolean guestCheckout;
    /**
     * Starts empty so the form still works when the asset fails to load. Each later use checks
     * isEmpty before indexing.
     */
    private List<Menu> countries = new ArrayList<>();
    private Spinner countrySpinner;
    /**
     * Position in countries of the country shown in countrySpinner. The selection listener keeps
     * it in step, and showStates and save read it.
     */
    private int countryIndex;
    private EditText firstName, lastName, email, address1, address2, city, zip, phone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setLanguage(LanguageUtils.getLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_address);
        source = getIntent().getStringExtra("source");
        guestCheckout = getIntent().getBooleanExtra("guestcheckout", false);
        // Reading the static and then clearing it keeps a later new-address form from picking up
        // an old edit. An "Edit User" intent with nothing staged gets a blank form.
        edited = "Edit User".equals(getIntent().getStringExtra("userDetail")) ? editedAddress : null;
        editedAddress = null;
        firstName = findViewById(R.id.first_name_edittext);
        lastName = findViewById(R.id.last_name_edittext);
        email = findViewById(R.id.email_edittext);
        address1 = findViewById(R.id.address1_edittext);
        address2 = findViewById(R.id.address2_edittext);
        city = findViewById(R.id.city_edittext);
        zip = findViewById(R.id.zip_edittext);
        phone = findViewById(R.id.phone_edittext);
        stateField = findViewById(R.id.state_edittext);
        stateField.setOnClickListener(v -> showStates());
        findViewById(R.id.save_address_button).setOnClickListener(v -> save());

        // The "\\A" delimiter makes Scanner return the whole stream as one token. Any read or
        // parse failure is only logged and leaves countries empty: the spinner has no entries,
        // showStates does nothing, and save neither requires a state nor sets a country.
        try (InputStream in = getAssets().open("countries.json")) {
            countries = JsonDataParser.parseCountries(new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<String> names = new ArrayList<>();
        for (Menu country : countries) {
            names.add(country.getName());
            // The store's default country (its code), or the edited address's country
            if (edited == null ? country.getCode().equals(AppConfig.defaultCountry) : country.getName().equals(edited.getCountry())) {
                // The last match wins. With no match the index stays 0, the first country; for
                // example, an edited address whose country is the third name gives 2.
                countryIndex = names.size() - 1;
            }
        }
        countrySpinner = findViewById(R.id.country_spinner);
        countrySpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, names));
        // The selection is set before the listener is attached. When the listener first reports
        // this same position, it equals countryIndex, so a prefilled state is kept.
        countrySpinner.setSelection(countryIndex);
        // force_default_country
        countrySpinner.setEnabled(!AppConfig.forceDefaultCountry);
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only a real change of country clears the state, because the old state belongs to
                // another province list.
                if (position != countryIndex) {
                    stateField.setText("");
                }
                countryIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        User user = User.getCurrent();
        // Only guests are asked for an email. For a logged-in customer, save uses the user's
        // email, and missing skips the hidden field.
        email.setVisibility(user == null ? View.VISIBLE : View.GONE);
        // An edited address takes precedence over the customer's own name and phone.
        if (edited != null) {
            firstName.setText(edited.getFirstName());
            lastName.setText(edited.getLastName());
            address1.setText(edited.getAddress1());
            address2.setText(edited.getAddress2());
            city.setText(edited.getCity());
            stateField.setText(edited.getState());
            zip.setText(edited.getZip());
            phone.setText(edited.getPhone());
        } else if (user != null) {
            firstName.setText(user.firstName);
            lastName.setText(user.lastName);
            phone.setText(user.phone);
        }
    }

    private void showStates() {
        // Without countries there is no province list to offer.
        if (countries.isEmpty()) {
            return;
        }
        ListView list = new ListView(this);
        // Shows the provinces of the country selected now; StatePickerAdapter writes the choice
        // into stateField and closes stateDialog.
        list.setAdapter(new StatePickerAdapter(this, countries.get(countryIndex).getProvinces()));
        stateDialog = new Dialog(this);
        stateDialog.setContentView(list);
        stateDialog.show();
    }

    /** Marks the field when it is shown and empty. */
    private boolean missing(TextView field, int name) {
        // A hidden field never counts as missing. Because save chains these checks with ||, only
        // the first missing field in its order is marked and focused.
        if (field.getVisibility() == View.VISIBLE && field.getText().toString().trim().isEmpty()) {
            // The required-field message is formatted with the field's label.
            field.setError(getString(R.string.field_required_message, getString(name)));
            field.requestFocus();
            return true;
        }
        return false;
    }

    private void save() {
        // A state is required only when the chosen country has provinces. && binds tighter than
        // ||, so hasStates guards only the state check.
        boolean hasStates = !countries.isEmpty() && !countries.get(countryIndex).getProvinces().isEmpty();
        if (missing(firstName, R.string.first_name_hint) || missing(lastName, R.string.last_name_hint)
                || missing(email, R.string.email_hint) || missing(address1, R.string.address1_hint)
                || missing(city, R.string.city_hint) || hasStates && missing(stateField, R.string.state_hint)
                || missing(zip, R.string.zip_hint) || missing(phone, R.string.phone_hint)) {
            return;
        }
        final Address address = new Address();
        address.setFirstName(text(firstName));
        address.setLastName(text(lastName));
        address.setAddress1(text(address1));
        address.setAddress2(text(address2));
        address.setCity(text(city));
        address.setState(text(stateField));
        address.setZip(text(zip));
        address.setPhone(text(phone));
        if (!countries.isEmpty()) {
            address.setCountry(countries.get(countryIndex).getName());
            address.setCountryCode(countries.get(countryIndex).getCode());
        }
        // A logged-in customer's email replaces the hidden field's empty text.
        address.setEmail(User.getCurrent() != null ? User.getCurrent().email : text(email));
        // Keeping both ids lets the database replace, and Shopify update, the same address.
        if (edited != null) {
            address.setAddressId(edited.getAddressId());
            address.setShopifyId(edited.getShopifyId());
        }

        if (!MyAddressActivity.isShopify()) {
            AssetDatabaseHelper database = new AssetDatabaseHelper(this);
            if (edited != null) {
                // A local edit is a delete of the old row followed by a save of the new address.
                AppDatabaseDao.removeUser(edited.getAddressId(), database);
            }
            AppDatabaseDao.saveUser(address, database);
            saved(address);
            return;
        }
        if (guestCheckout) {
            // The guest customer takes the name from the address. Both outcomes are ignored, and
            // the address save below does not wait for this call.
            ShopifyClient.updateCustomerName(address.getFirstName(), address.getLastName(), new ResponseCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean done) {
                }

                @Override
                public void onError(String error) {
                }
            });
        }
        ResponseCallback<Address> callback = new ResponseCallback<Address>() {
            @Override
            public void onSuccess(final Address result) {
                runOnUiThread(() -> {
                    // The user's list is updated so MyAddressActivity's reload shows the result.
                    // If the edited address is no longer in the list, the result is appended
                    // instead.
                    List<Address> addresses = User.getCurrent().addresses;
                    if (edited != null && addresses.contains(edited)) {
                        addresses.set(addresses.indexOf(edited), result);
                    } else {
                        addresses.add(result);
                    }
                    saved(result);
                });
            }

            @Override
            public void onError(final String error) {
                // A "generic" error shows the localized save-failed text; any other error string
                // is shown as it is.
                runOnUiThread(() -> Toast.makeText(NewAddressActivity.this, "generic".equals(error)
                        ? getString(R.string.address_save_failed_message) : error, Toast.LENGTH_LONG).show());
            }
        };
        // Whether an address is being edited decides between create and update; both use the same
        // callback.
        if (edited == null) {
            ShopifyClient.createAddress(address, callback);
        } else {
            ShopifyClient.updateAddress(address, callback);
        }
    }

    /** On to the checkout with this address when the form was opened from the cart. */
    private void saved(Address address) {
        // With no current Screen there is nothing to attach the address to, so the form just
        // closes. The checkout is opened with source "cart" whichever way it was reached.
        if (("cart".equals(source) || guestCheckout) && AppState.getCurrentScreen() != null) {
            AppState.getCurrentScreen().setAddress(address);
            startActivity(new Intent(this, OrderSummaryActivity.class).putExtra("source", "cart"));
        }
        // The form closes whether or not the checkout opened.
        finish();
    }

    private static String text(TextView field) {
        // Trimmed, so a field holding only spaces is saved empty, the same way missing judges it.
        return field.getText().toString().trim();
    }

    /** The address on one line, for the address book and the order summary. */
    static String format(Address address) {
        StringBuilder text = new StringBuilder();
        // Null first or last names become empty, and trim drops the joining space. For example,
        // first name "X" with a null last name gives "X".
        String name = ((address.getFirstName() == null ? "" : address.getFirstName()) + " "
                + (address.getLastName() == null ? "" : address.getLastName())).trim();
        for (String part : new String[]{name, address.getAddress1(), address.getAddress2(), address.getCity(),
                address.getState(), address.getZip(), address.getCountry()}) {
            // Null and empty parts are skipped, and the separator goes only between kept parts.
            // For example, name "X", address1 "1 Main St", empty address2 and city "Town" give "X,
            // 1 Main St, Town".
            if (part != null && !part.isEmpty()) {
                text.append(text.length() == 0 ? "" : ", ").append(part);
            }
        }
        return text.toString();
    }
}
