/*
 * Shows a startup screen that either forwards straight to the client profile when an APP_ID is
 * saved in preferences, or sets up a store search driven by the typed text. Each edit sends the
 * query to ApiClient.fetchAppInfo, and the results fill a list whose rows line up by index with
 * the stores field. Tapping a row opens the splash screen in developer mode, asks for a four-digit
 * passcode for Shopify stores, or otherwise records the store and opens its profile. The chosen
 * store is handed on through the static ClientProfileActivity.store, AppConfig.appIdentifier and
 * the APP_ID preference, and openClientProfile reads the first two to decide where to go.
 */
package com.qualaro.robin.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.boldmeindia.R;
import com.qualaro.model.AppConfig;
import com.qualaro.model.AppState;
import com.qualaro.model.StoreInfo;
import com.qualaro.robin.api.ApiClient;
import com.qualaro.robin.api.ResponseCallback;
import com.qualaro.robin.database.AssetDatabaseHelper;
import com.qualaro.robin.database.PrefsHelper;
import com.qualaro.utils.StringUtils;
import com.qualaro.widget.other.ConfirmDialog;
import com.qualaro.widget.other.FontButton;

import io.intercom.android.sdk.Intercom;

import java.util.ArrayList;
import java.util.List;

/*
 * Lets the user look up a store by name and opens its profile, or continues with a saved app id.
 */
public class PreviewActivity extends AppCompatActivity {

    EditText applicationIdEditText;
    String appId;
    EditText searchEditText;
    ListView searchListView;
    SearchView searchView;
    String searchQuery;
    FontButton submitAppIdButton;
    ArrayAdapter resultsAdapter;
    /**
     * Replaced wholesale by each non-empty search result; index i here matches row i of
     * resultsAdapter, which selectStore relies on.
     */
    List<StoreInfo> stores = new ArrayList<>();
    /**
     * Set by selectStore and read later by the delayed runnable and verifyPasscode, so it holds
     * whichever store was picked most recently.
     */
    StoreInfo selectedStore = null;
    LinearLayout searchBarLayout;
    /**
     * Counts taps on the hidden frame for the life of this activity instance; it is never reset,
     * so toggles happen at 5, 10, 15 and so on.
     */
    int tapCount;
    RelativeLayout searchViewContainer;
    Button hiddenButton;
    EditText suggestionProductTextView;
    FrameLayout hiddenFrame;
    LinearLayout passcodeLayout;
    EditText passcode1TextView;
    EditText passcode2TextView;
    EditText passcode3TextView;
    EditText passcode4TextView;
    AssetDatabaseHelper database;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        searchViewContainer = (RelativeLayout) findViewById(R.id.searchview_container);
        searchBarLayout = (LinearLayout) findViewById(R.id.linearlayout_searchbar);
        LinearLayout appIdLayout = (LinearLayout) findViewById(R.id.linearlayout_appid);

        searchEditText = (EditText) findViewById(R.id.search_edit_txt);
        // Hides the Intercom launcher on this screen.
        Intercom.client().setLauncherVisibility(Intercom.Visibility.GONE);
        searchViewContainer.setVisibility(View.GONE);
        searchListView = (ListView) findViewById(R.id.srch_list);
        database = new AssetDatabaseHelper(this);
        try {
            // Without a network the warning dialog is shown and onCreate returns early, so neither
            // the saved-id redirect nor setupSearch runs and the search bar is never wired.
            if (!StringUtils.isNetworkAvailable(this)) {
                new ConfirmDialog().showAlertDialog(this, getResources().getString(R.string.popup_title_warning), getResources().getString(R.string.internet_unavailable_message), true);
                return;
            }

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        appIdLayout.setVisibility(View.GONE);
        searchBarLayout.setVisibility(View.VISIBLE);

        // An empty result means no app id was saved; any non-empty value skips search entirely and
        // this activity finishes so back does not return here.
        String appIdTmp = PrefsHelper.getStringOrEmpty("APP_ID");
        if (!appIdTmp.equalsIgnoreCase("")) {
            Intent i = new Intent(PreviewActivity.this, ClientProfileActivity.class);
            i.putExtra("appid", appIdTmp);
            startActivity(i);
            finish();
        } else {
            setupSearch();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Back first closes the search overlay, then the passcode screen, and only then leaves
            // the activity.
            if (searchViewContainer.getVisibility() == View.VISIBLE) {
                searchViewContainer.setVisibility(View.GONE);
            } else if (passcodeLayout.getVisibility() == View.VISIBLE) {
                passcodeLayout.setVisibility(View.GONE);
                searchBarLayout.setVisibility(View.VISIBLE);
                searchListView.setVisibility(View.GONE);
                // Clearing the text fires the TextWatcher with an empty query, which searchStores
                // ignores.
                searchEditText.setText("");
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
            super.onBackPressed();
        }
    }

    private void setupAppIdInput() {
        applicationIdEditText = (EditText) findViewById(R.id.application_id);
        submitAppIdButton = (FontButton) findViewById(R.id.submit_appid);
        applicationIdEditText.setText(PrefsHelper.getStringOrEmpty("APP_ID"));
        StringUtils.setStatusBarColor(this, getResources().getColor(R.color.preview_toolbar_color));

        // The button and the keyboard action both go through submitAppId.
        submitAppIdButton.setOnClickListener(this::onSubmitClick);
        applicationIdEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                submitAppId();
                // Returning false leaves the editor action to the default handling, such as
                // closing the keyboard.
                return false;
            }
        });
    }

    private void onSubmitClick(View view) {
        submitAppId();
    }

    private void submitAppId() {
        if (applicationIdEditText.getText() != null) {
            // Lowercased before it is stored, so "ABC" and "abc" are saved as the same id.
            appId = applicationIdEditText.getText().toString().toLowerCase();
            AppConfig.appIdentifier = appId;
            PrefsHelper.putString("APP_ID", appId);
            // The true flag makes openClientProfile restart at the splash screen instead of the
            // profile, provided the id is longer than one character.
            openClientProfile("", true);
        }
    }

    private void showPasscodeLayout() {

        suggestionProductTextView.setVisibility(View.GONE);
        searchBarLayout.setVisibility(View.GONE);

        passcodeLayout = (LinearLayout) findViewById(R.id.passcode_layout);
        passcodeLayout.setVisibility(View.VISIBLE);

        passcode1TextView = (EditText) findViewById(R.id.passcode1_textview);
        passcode2TextView = (EditText) findViewById(R.id.passcode2_textview);
        passcode3TextView = (EditText) findViewById(R.id.passcode3_textview);
        passcode4TextView = (EditText) findViewById(R.id.passcode4_textview);
        // setShowSoftInputOnFocus exists only from Lollipop on, so older devices skip these calls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            passcode1TextView.setShowSoftInputOnFocus(true);
            passcode2TextView.setShowSoftInputOnFocus(true);
            passcode3TextView.setShowSoftInputOnFocus(true);
            passcode4TextView.setShowSoftInputOnFocus(true);
        }
        passcode1TextView.requestFocus();
        InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imgr.showSoftInput(passcode1TextView, InputMethodManager.SHOW_IMPLICIT);


        View.OnKeyListener otp = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The same listener serves all four boxes and tells them apart by identity
                // comparison.
                EditText editTextCurrent = (EditText) v;
                // each key comes down and up: delete counts on its down event, before the box
                // loses its digit, any other key on its up event, once the box holds it
                boolean delete = event.getKeyCode() == KeyEvent.KEYCODE_DEL;
                if (event.getAction() != (delete ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP))
                    return false;
                // A non-delete key in an empty box moves no focus, and delete on a box still
                // holding a digit just lets the box remove it.
                if (editTextCurrent.getText().length() == 0 || delete) {
                    // Example: pressing delete in an empty third box moves focus back to the
                    // second; the first box has no earlier box to go to.
                    if (delete && editTextCurrent.getText().length() == 0) {
                        if (editTextCurrent == passcode2TextView) {
                            passcode1TextView.requestFocus();
                        } else if (editTextCurrent == passcode3TextView) {
                            passcode2TextView.requestFocus();
                        } else if (editTextCurrent == passcode4TextView) {
                            passcode3TextView.requestFocus();
                        }
                    }

                    // Every branch returns false so the box still handles the key itself and the
                    // digit or deletion is applied.
                    return false;
                }

                // Example: typing 7 in the first box; the down event is skipped, on the up event
                // the box holds "7", so focus moves to the second box.
                if (editTextCurrent == passcode1TextView) {
                    passcode2TextView.requestFocus();
                } else if (editTextCurrent == passcode2TextView) {
                    passcode3TextView.requestFocus();
                } else if (editTextCurrent == passcode3TextView) {
                    passcode4TextView.requestFocus();
                } else if (editTextCurrent == passcode4TextView) {
                    // The fourth box has no next box, so a filled fourth box triggers the check
                    // instead.
                    verifyPasscode();
                }
                return false;
            }
        };

        // The keyboard done action also checks, but only when the last box holds exactly one
        // character.
        passcode4TextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if (passcode4TextView.length() == 1) {
                    verifyPasscode();
                }
                return false;
            }
        });

        passcode1TextView.setOnKeyListener(otp);
        passcode2TextView.setOnKeyListener(otp);
        passcode3TextView.setOnKeyListener(otp);
        passcode4TextView.setOnKeyListener(otp);

    }

    private void verifyPasscode() {
        // Example: boxes holding 1, 2, 3 and 4 give "1234"; an empty box makes the string shorter
        // than four and the check fails.
        String mPasscode = passcode1TextView.getText().toString() + passcode2TextView.getText().toString() +
                passcode3TextView.getText().toString() + passcode4TextView.getText().toString();

        // the selected store carries the expected passcode
        if (selectedStore != null) {
            // A wrong or incomplete code does nothing, leaving the boxes as they are for another
            // try.
            if (mPasscode.length() == 4 && selectedStore.getPasscode().equals(mPasscode)) {
                if(passcodeLayout != null) {
                    passcodeLayout.setVisibility(View.GONE);
                }
                InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imgr.showSoftInput(passcode4TextView, InputMethodManager.SHOW_IMPLICIT);

                // ClientProfileActivity.store must be set before openClientProfile, which returns
                // without navigating while it is null.
                ClientProfileActivity.store = selectedStore;
                appId = selectedStore.getAppId();
                AppConfig.appIdentifier = appId;
                openClientProfile("", false);
                // APP_ID is saved after navigation starts, so the next launch of this activity
                // forwards straight to the profile.
                PrefsHelper.putString("APP_ID", selectedStore.getAppId());
            }
        }
    }


    private void setupSearch() {

        try {
            searchEditText = (EditText) findViewById(R.id.search_edit_txt);
            searchView = (SearchView) findViewById(R.id.searchview);
            suggestionProductTextView = (EditText) findViewById(R.id.suggestion_product_textview);
            searchBarLayout = (LinearLayout) findViewById(R.id.linearlayout_searchbar);
            hiddenButton = (Button) findViewById(R.id.button_hidden);
            hiddenFrame = (FrameLayout) findViewById(R.id.hidden_frame);
            // AppState.developerMode is read once here, while the click listener below reads the
            // preference on each tap, so a toggle takes effect on the next tap.
            AppState.developerMode = PrefsHelper.getBoolean("developer_mode_enabled");

            searchView.setQueryHint(getResources().getString(R.string.store_name_hint_text));
            searchEditText.setFocusable(true);

            searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // In developer mode the tapped store's id goes only to AppConfig and the
                    // splash screen opens; APP_ID is not saved and this activity stays in the back
                    // stack.
                    if (PrefsHelper.getBoolean("developer_mode_enabled")) {
                        AppConfig.appIdentifier = stores.get(position).getAppId();
                        Intent i = new Intent(PreviewActivity.this, SplashScreenActivity.class);
                        i.putExtra("preview", false);
                        startActivity(i);
                    } else {

                        selectStore(position);
                    }
                }
            });

            hiddenFrame.setOnClickListener(this::toggleDeveloperMode);

            searchEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    searchEditText.setCursorVisible(true);
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // onTextChanged runs before afterTextChanged, so the list is hidden again
                    // right after each edit and reappears when the search callback shows it.
                    searchListView.setVisibility(View.VISIBLE);
                    searchQuery = searchEditText.getText().toString();
                    searchStores(searchQuery);
                }

                @Override
                public void afterTextChanged(Editable s) {

                    searchListView.setVisibility(View.GONE);

                }
            });

            searchBarLayout.setOnClickListener(this::showSearchBar);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // every fifth tap on the hidden frame toggles developer mode
    private void toggleDeveloperMode(View v) {
        tapCount++;
        // Example: taps one to four do nothing, the fifth flips the saved flag and shows a toast
        // naming the new state.
        if (tapCount % 5 == 0) {
            if (PrefsHelper.getBoolean("developer_mode_enabled")) {
                PrefsHelper.putBoolean("developer_mode_enabled", false);
                Toast.makeText(this, getResources().getString(R.string.dev_mode_disabled_text), Toast.LENGTH_SHORT).show();
            } else {
                PrefsHelper.putBoolean("developer_mode_enabled", true);
                Toast.makeText(this, getResources().getString(R.string.dev_mode_enabled_text), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void showSearchBar(View v) {

        searchEditText.requestFocus();
        InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imgr.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
        // The overlay container is made visible after focus and keyboard are requested; back hides
        // it again.
        searchViewContainer.setVisibility(View.VISIBLE);
        searchEditText.setFocusable(true);
    }

    private void selectStore(int position) {
        // The row label is taken before the bounds check because the fallback below needs it when
        // the position has no matching store.
        final String storeLabel = resultsAdapter.getItem(position).toString();
        if (stores.size() > position) {
            searchViewContainer.setVisibility(View.GONE);
            selectedStore = stores.get(position);
            AppConfig.platform = selectedStore.getPlatform();
            // The platform is compared case-insensitively, so "shopify" or "SHOPIFY" also lead to
            // the passcode screen.
            if (selectedStore.getPlatform().toLowerCase().equals("Shopify".toLowerCase())) {
                showPasscodeLayout();
            } else {
                // After 300 ms the runnable reads selectedStore at that moment, and opens the
                // profile only if the captured row label contains that store's website.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (storeLabel.contains(selectedStore.getWebsite())) {
                            ClientProfileActivity.store = selectedStore;
                            appId = selectedStore.getAppId();
                            AppConfig.appIdentifier = appId;
                            PrefsHelper.putString("APP_ID", selectedStore.getAppId());
                            openClientProfile("", false);
                        }
                    }
                }, 300);

                // These assignments run at once, before the delayed runnable, so the store and id
                // are already saved even if the runnable's label check fails.
                ClientProfileActivity.store = selectedStore;
                appId = selectedStore.getAppId();
                Log.e("app_id", "is" + appId);
                AppConfig.appIdentifier = appId;

                PrefsHelper.putString("APP_ID", selectedStore.getAppId());

            }
        } else {
            // Example: a label "Abc Store (Demo)" splits to "Abc Store ", trims and lowercases to
            // "abc store", and its first word "abc" is opened as a query.
            openClientProfile(storeLabel.split("\\(")[0].trim().toLowerCase().split(" ")[0], false);
        }
    }

    private void searchStores(String query) {

        // An empty query sends no request, so clearing the box leaves the old stores and adapter
        // in place.
        if (query.length() < 1) return;

        ApiClient.fetchAppInfo(query, true, new ResponseCallback<List>() {
            @Override
            public void onSuccess(List data) {
                // An empty result keeps the previous stores and adapter rather than clearing them.
                if (data.size() == 0) return;
                stores = data;
                List<String> storeLabels = new ArrayList<>();

                for (int i = 0; i < data.size(); i++) {
                    StoreInfo item = (StoreInfo) data.get(i);
                    // Example: website "abc" and app name "Demo" give the row "abc (Demo)", which
                    // selectStore later splits on the parenthesis.
                    storeLabels.add(item.getWebsite() + " (" + item.getAppName() + ")");
                }

                resultsAdapter = new ArrayAdapter<>(PreviewActivity.this,
                        android.R.layout.simple_list_item_1, storeLabels);

                searchListView.setVisibility(View.VISIBLE);
                searchListView.setAdapter(resultsAdapter);
                resultsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String err) {
                // Errors are only logged; the list keeps whatever it showed before.
                Log.d("Client Profile", err);
            }
        });
    }

    private void openClientProfile(String searchQuery, boolean shouldShowAlert) {
        // A non-empty query opens the profile with it as the "query" extra, without clearing the
        // task, so back returns here.
        if (searchQuery.length() > 0) {
            Intent i = new Intent(PreviewActivity.this, ClientProfileActivity.class);
            i.putExtra("query", searchQuery);
            startActivity(i);
        } else {
            // An identifier of zero or one character shows the invalid-id dialog instead of
            // navigating.
            if (AppConfig.appIdentifier.length() > 1) {
                if (shouldShowAlert) {
                    Intent i = new Intent(this, SplashScreenActivity.class);
                    // The new-task and clear-task flags together drop this activity and the rest
                    // of the task, so back from the splash screen does not return here.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    i.putExtra("preview", false);
                    startActivity(i);
                } else {
                    // no store selected yet, so the profile can't be opened
                    if (ClientProfileActivity.store == null)
                        return;

                    Intent i = new Intent(this, ClientProfileActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    // The profile receives the id from the appId field rather than from AppConfig,
                    // so callers set both before this call.
                    i.putExtra("query", appId);
                    startActivity(i);
                }

            } else {
                new ConfirmDialog().showMessageDialog(PreviewActivity.this, getResources().getString(R.string.title_message_text), getResources().getString(R.string.valid_appid_text));
            }
        }
    }

}
