/*
 * Shows the profile of one client store and lets the user open its app or log out. onCreate takes
 * the store from the static field if it is set. Otherwise it fetches the store by a query or appid
 * extra, keeping the first result in that field and in AppConfig.appIdentifier before binding the
 * views and registering the Intercom user. bindStoreViews fills the screen and wires the open-app
 * and logout actions. A failed appid lookup and a confirmed logout both remove the saved APP_ID
 * and go to PreviewActivity.
 */
package com.qualaro.robin.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.boldmeindia.R;
import com.qualaro.model.AppConfig;
import com.qualaro.model.StoreInfo;
import com.qualaro.robin.api.ApiClient;
import com.qualaro.robin.api.ResponseCallback;
import com.qualaro.robin.database.PrefsHelper;
import com.qualaro.utils.ImageLoader;
import com.qualaro.utils.LanguageUtils;
import com.qualaro.utils.StringUtils;
import com.qualaro.widget.other.FontTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.identity.Registration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClientProfileActivity extends LocalizationActivity {
    /**
     * Static, so the store outlives this activity. Once set, it takes priority over any query or
     * appid passed in later, until logout forgets it.
     */
    public static StoreInfo store;
    /**
     * Read from the appid extra; used only when there is neither a stored store nor a query.
     */
    String appId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setLanguage(LanguageUtils.getLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_profile);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        Intent intent = getIntent();
        String query = intent.getStringExtra("query");
        appId = intent.getStringExtra("appid");

        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

        // The checks run in this order: a stored store wins over both extras, and a query wins
        // over an appid. With none of them, the activity just finishes.
        if (store != null) {
            bindStoreViews();
            registerIntercomUser();
        } else if (query != null) {
            // The true flag marks a query lookup rather than an appid one. An empty or failed
            // query result only leaves the screen unbound; the error is just logged.
            ApiClient.fetchAppInfo(query, true, new ResponseCallback<List>() {
                @Override
                public void onSuccess(List response) {
                    if (response.size() > 0) {
                        store = (StoreInfo) response.get(0);
                        // getAppId holds the value that is used as the app identifier for later
                        // API calls and for openApp.
                        AppConfig.appIdentifier = store.getAppId();
                        bindStoreViews();
                        registerIntercomUser();
                    }
                }

                @Override
                public void onError(String error) {
                    Log.d("Client Profile", error);
                }
            });
        } else if (appId != null) {
            // For an appid, an empty result or an error counts as an invalid saved id: APP_ID is
            // removed and PreviewActivity replaces this screen.
            ApiClient.fetchAppInfo(appId, false, new ResponseCallback<List>() {
                @Override
                public void onSuccess(List response) {
                    if (response.size() > 0) {
                        store = (StoreInfo) response.get(0);
                        AppConfig.appIdentifier = store.getAppId();
                        bindStoreViews();
                        registerIntercomUser();
                    } else {
                        PrefsHelper.remove("APP_ID");
                        finish();
                        Intent intent = new Intent(ClientProfileActivity.this, PreviewActivity.class);
                        startActivity(intent);
                    }
                }

                @Override
                public void onError(String error) {
                    Log.d("Client Profile", error);
                    PrefsHelper.remove("APP_ID");
                    finish();
                    Intent intent = new Intent(ClientProfileActivity.this, PreviewActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            finish();
        }
    }

    /**
     * Needs store to be non-null; both callers set or check it first.
     */
    private void bindStoreViews() {
        CircleImageView storeLogoImageView = (CircleImageView) findViewById(R.id.store_logo);
        FrameLayout openAppLayout = (FrameLayout) findViewById(R.id.openapp_layout);
        FontTextView appNameTextView = (FontTextView) findViewById(R.id.app_name_textview);
        FontTextView descTextView = (FontTextView) findViewById(R.id.desc_textview);
        FontTextView nameTextView = (FontTextView) findViewById(R.id.name_textview);
        FontTextView emailTextView = (FontTextView) findViewById(R.id.email_textview);
        FontTextView websiteTextView = (FontTextView) findViewById(R.id.website_textview);
        FontTextView logoutTextView = (FontTextView) findViewById(R.id.log_out_txt);
        LinearLayout logoutLinearLayout = (LinearLayout) findViewById(R.id.log_out_linear);


        // An empty logo URL skips loading and leaves the image view as inflated.
        if (store.getLogoUrl().length() > 0) {
            // The logo is resized to 125 dp on each side through StringUtils.dpToPx and center
            // cropped.
            ImageLoader.with(this).load(store.getLogoUrl()).resize(StringUtils.dpToPx(125.0), StringUtils.dpToPx(125.0)).centerCrop().onlyScaleDown().into(storeLogoImageView);
        }

        appNameTextView.setText(store.getAppName());
        descTextView.setText(store.getDescription());
        nameTextView.setText(store.getCustomerName());
        emailTextView.setText(store.getEmail());
        websiteTextView.setText(store.getWebsite());

        openAppLayout.setOnClickListener(v -> openApp(v));
        logoutLinearLayout.setOnClickListener(v -> confirmLogout(v));
    }

    private void openApp(View v) {
        // Identifiers shorter than two characters open nothing.
        if (AppConfig.appIdentifier.length() > 1) {
            // The Intercom launcher is hidden before SplashScreenActivity starts with preview set
            // to false.
            Intercom.client().setLauncherVisibility(Intercom.Visibility.GONE);
            Intent i = new Intent(this, SplashScreenActivity.class);
            i.putExtra("preview", false);
            startActivity(i);
        }
    }

    private void confirmLogout(View v) {
        android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(this);
        alert.setTitle(getResources().getString(R.string.popup_title_warning));
        alert.setMessage(getResources().getString(R.string.logout_warning_message));
        alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Logout hides the Intercom launcher, ends the Intercom session, and forgets the
                // stored app id and store before returning to PreviewActivity.
                Intercom.client().setLauncherVisibility(Intercom.Visibility.GONE);
                Intercom.client().logout();
                PrefsHelper.remove("APP_ID");
                // Clearing the static store makes the next launch of this activity look the store
                // up again from its extras.
                store = null;
                finish();
                Intent intent = new Intent(ClientProfileActivity.this, PreviewActivity.class);
                startActivity(intent);
            }
        });

        alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.show();
    }

    private void registerIntercomUser() {
        try {
            // Only stores whose platform matches shopify in any case register with Intercom, so
            // "SHOPIFY" also matches. Other platforms leave the launcher as it was, and a null
            // platform throws into the outer catch.
            if (store.getPlatform().toLowerCase().equals("Shopify".toLowerCase())) {
                Registration registration = Registration.create()
                        .withEmail(store.getEmail());
                Intercom.client().registerIdentifiedUser(registration);
                // Its own try keeps a failed event log from stopping the launcher from being
                // shown.
                try {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("os", "android");
                    map.put("platform", AppConfig.platform);
                    map.put("appid", AppConfig.appIdentifier);
                    Intercom.client().logEvent("Preview Seen", map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The launcher is shown only after the user is registered and the event is logged.
                Intercom.client().setLauncherVisibility(Intercom.Visibility.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
