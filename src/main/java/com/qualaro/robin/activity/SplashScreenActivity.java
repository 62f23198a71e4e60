/*
 * Launch screen that loads the store configuration, applies locale and currencies, optionally logs
 * the customer in again and then opens home, a notification target or a deep link. Navigation
 * waits on two events that run in parallel: a timer of AppConfig.splashDelayMs sets
 * splashDelayDone, while the config request leads to attemptAutoLogin, which sets appReady and
 * calls proceedToNextScreen. proceedToNextScreen returns early until splashDelayDone is true, and
 * the timer callback only calls it once appReady is true, so whichever finishes second triggers
 * the move, and navigated lets it act once. A forced-update dialog, an age popup, a maintenance
 * warning or a missing network can stop the flow before navigation. When the Branch SDK is on,
 * onStart begins a session that may supply or replace deepLinkUri.
 */
package com.qualaro.robin.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.boldmeindia.R;
import com.qualaro.agepopup.AgePopup;
import com.qualaro.model.AppConfig;
import com.qualaro.model.AppState;
import com.qualaro.model.Property;
import com.qualaro.model.User;
import com.qualaro.robin.api.ApiClient;
import com.qualaro.robin.api.CartHelper;
import com.qualaro.robin.api.JsonDataParser;
import com.qualaro.robin.api.ResponseCallback;
import com.qualaro.robin.api.ShopifyClient;
import com.qualaro.robin.database.AssetDatabaseHelper;
import com.qualaro.robin.database.PrefsHelper;
import com.qualaro.utils.Analytics;
import com.qualaro.utils.CurrencyManager;
import com.qualaro.utils.ImageLoader;
import com.qualaro.utils.LanguageUtils;
import com.qualaro.utils.MyApplication;
import com.qualaro.utils.Navigator;
import com.qualaro.utils.StringUtils;
import com.qualaro.widget.gridview.GridSizing;
import com.qualaro.widget.other.ConfirmDialog;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends AppCompatActivity {

    /**
     * Static copy of the raw launch URI string, set only when the activity starts with intent
     * data.
     */
    public static String launchUrl = "";

    View popupView;
    RelativeLayout splashLayout;
    FrameLayout parentLayout;

    String urlString = "";
    Uri launchUri;
    URI deepLinkUri;
    String uriQuery;
    String deepLinkTitle = "";
    /**
     * Notification payload taken from the "url", "name", "type" and "value" extras.
     */
    String extraUrl, extraName, extraType, extraValue;

    /**
     * Set when there is no intent data but a "name" extra is present; proceedToNextScreen then
     * opens the notification target instead of home.
     */
    boolean hasNotification = false;
    boolean appReady = false;      // true once config is loaded
    boolean splashDelayDone = false; // true once the splash delay has passed
    boolean navigated = false;     // prevents double navigation

    @Override
    public void onCreate(Bundle savedInstaceState) {
        super.onCreate(savedInstaceState);
        setContentView(R.layout.activity_splash_screen);

        loadBackgroundImage();

        // Fullscreen mode and analytics are set up only outside preview mode.
        if (!AppConfig.hasPreviewEnabled) {
            StringUtils.setFullscreen(this);
            Analytics.init(this);
        }

        // The "preview" extra defaults to true, so in preview mode a normal launch jumps to
        // PreviewActivity, and only an intent carrying preview=false goes on; returning here skips
        // every view lookup and network call below.
        boolean showPreview = getIntent().getBooleanExtra("preview", true);
        if (AppConfig.hasPreviewEnabled && showPreview) {
            Intent i = new Intent(this, PreviewActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(i);
            return;
        }

        parentLayout = (FrameLayout) findViewById(R.id.parent_layout);
        splashLayout = (RelativeLayout) findViewById(R.id.splashscreen_layout);
        parentLayout.getForeground().setAlpha(0);
        popupView = findViewById(R.id.popup_view);

        launchUri = getIntent().getData();
        extraUrl = getIntent().getStringExtra("url");
        extraName = getIntent().getStringExtra("name");
        extraType = getIntent().getStringExtra("type");
        extraValue = getIntent().getStringExtra("value");

        // A URI that fails to parse leaves deepLinkUri null, which proceedToNextScreen treats as
        // having no deep link.
        if (launchUri != null) {
            urlString = launchUri.toString();
            launchUrl = urlString;
            deepLinkUri = null;
            try {
                deepLinkUri = new URI(urlString);
                if (deepLinkUri.getQuery() != null) {
                    uriQuery = deepLinkUri.getQuery();
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else if (extraName != null) {
            deepLinkUri = null;
            try {
                hasNotification = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (StringUtils.isNetworkAvailable(this)) {
            // Start dual-wait: config/auto-login + splash delay run in parallel
            if (AppConfig.splashDelayMs > 0) {
                scheduleDelayedCheck();
            } else {
                splashDelayDone = true;
            }

            LanguageUtils.initialize();

            ApiClient.fetchStoreData(new ResponseCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    handleConfigResponse(jsonObject);
                    loadSplashImage();
                }

                @Override
                public void onError(String error) {
                    // A failed config request ends the launch through the invalid-store toast and
                    // finish.
                    showInvalidStoreId();
                }
            });
        } else {
            // Without a network no request is made and appReady is never set, so only the warning
            // dialog appears.
            scheduleNoInternetWarning();
        }

        try {
            MyApplication.getInstance().databaseHelper = new AssetDatabaseHelper(this);
            MyApplication.getInstance().databaseHelper.ensureDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // Half the screen width in pixels, for example 540 on a 1080-pixel-wide display.
            GridSizing.columnWidth = size.x / 2;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onNewIntent(Intent intent) {
        // Stores the new intent so that later getIntent calls, such as the one in onStart, read
        // its data.
        this.setIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppConfig.facebookAppId.length();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppConfig.facebookAppId.length();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Branch initialisation runs on each start when enabled, using the data of the current intent.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            if (AppState.branchSdkEnabled) {
                initBranchSession(getIntent().getData());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void loadBackgroundImage(){
        try{
            ImageView bgImageView = (ImageView) findViewById(R.id.bg_splash_imageview);
            // The background is loaded only when the view is visible; onlyScaleDown keeps an image
            // smaller than the screen from being enlarged.
            if (bgImageView.getVisibility() == View.VISIBLE) {

                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                ImageLoader
                        .with(this)
                        .load(R.drawable.bg_splash)
                        .resize(metrics.widthPixels, metrics.heightPixels)
                        .onlyScaleDown()
                        .into(bgImageView);

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // --- Parallel wait mechanism ---

    private void scheduleDelayedCheck() {
        // Posted from onCreate on the main thread, so the callback runs there too.
        new Handler().postDelayed(this::onSplashDelayFinished, AppConfig.splashDelayMs);
    }

    /**
     * If the config path is still running, this only records the elapsed delay; attemptAutoLogin
     * will navigate when it calls proceedToNextScreen.
     */
    private void onSplashDelayFinished() {
        splashDelayDone = true;
        if (!navigated && appReady) {
            proceedToNextScreen();
        }
    }

    // --- Splash image ---

    private void loadSplashImage() {
        try {
            final ImageView headerImageView = new ImageView(this);
            final String placeholderUrl = AppState.placeholderUrl;
            if (placeholderUrl.length() > 0) {
                ImageLoader
                        .with(this)
                        .load(placeholderUrl)
                        .placeholder(R.color.p_transparent)
                        .into(headerImageView, new com.squareup.picasso.Callback() {

                            @Override
                            public void onSuccess() {
                                AppState.placeholderImage = headerImageView.getDrawable();
                            }

                            @Override
                            public void onError(Exception e) {

                            }
                        });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // --- Config response → forced-update, age check or maintenance → auto-login ---

    private void handleConfigResponse(JSONObject data) {
        if (JsonDataParser.parseAppConfig(data, this)) {
            if (AppConfig.isTablet) {
                if (checkForcedUpdate()) {
                    return;
                }
                if (AppState.agePopupEnabled && AgePopup.isAgeVerificationRequired()) {
                    // Auto-login is deferred until the user confirms their age, while choosing
                    // exit closes the app without navigating.
                    AgePopup.create(this, this)
                            .setCallback(new AgePopup.Callback() {
                                @Override
                                public void onAgeVerified() {
                                    attemptAutoLogin();
                                }

                                @Override
                                public void onExit() {
                                    finish();
                                }
                            })
                            .show();
                    return;
                }
                attemptAutoLogin();
            } else {
                scheduleMaintenanceWarning();
            }
        } else {
            showInvalidStoreId();
        }
    }

    /**
     * Returns true only when the update dialog is shown; this requires isGuestCheckout, no preview
     * mode and an installed versionCode below forcedupdate.minVersion, for example 41 against 42.
     * Missing keys throw, are printed and give false, so startup continues.
     */
    private boolean checkForcedUpdate() {
        try {
            Integer versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            if (AppConfig.isGuestCheckout && !AppConfig.hasPreviewEnabled && versionCode < AppState.appSettings.getJSONObject("forcedupdate").getInt("minVersion")) {
                ConfirmDialog confirmDialog = new ConfirmDialog();
                confirmDialog.showMessageDialog(this, getResources().getString(R.string.popup_title_message),
                        AppState.appSettings.getJSONObject("forcedupdate").getString("message"));
                confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Confirming opens the store listing for AppConfig.packageName; the dialog
                        // has no cancel action and startup stays halted behind it.
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + AppConfig.packageName));
                        startActivity(marketIntent);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                confirmDialog.setDismissListener(new ConfirmDialog.DismissListener() {});
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Applies the locale to both the application and activity contexts and loads currencies before
     * marking the app ready; if either throws, the outer catch leaves appReady false and no
     * navigation follows from here.
     */
    private void attemptAutoLogin() {
        try {
            LanguageUtils.applyLocale(this.getApplicationContext());
            LanguageUtils.applyLocale(this);
            CurrencyManager.loadCurrencies();

            // App is ready — locale applied and currencies loaded
            appReady = true;

            // Without native checkout no login is attempted.
            if (!AppState.nativeCheckoutEnabled) {
                proceedToNextScreen();
                return;
            }

            if (AppConfig.platform.equals("Shopify")) {
                // Both outcomes continue to the next screen; on success the customer's cart login
                // runs right after navigation is triggered.
                ShopifyClient.autoLogin(new ResponseCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean isLoggedIn) {
                        proceedToNextScreen();
                        CartHelper.loginCustomer(SplashScreenActivity.this);
                    }

                    @Override
                    public void onError(String error) {
                        proceedToNextScreen();
                    }
                });
            } else {
                try {
                    JSONObject params = new JSONObject();
                    try {
                        // These keys are written by RegisterActivity after a registration; if
                        // either is empty the login request is skipped.
                        String email = PrefsHelper.getStringOrEmpty("CustomerEmailPrefs");
                        String pass = PrefsHelper.getStringOrEmpty("CustomerPassword");

                        if (email.length() == 0 || pass.length() == 0) {
                            proceedToNextScreen();
                            return;
                        }

                        params.put("email", email);
                        params.put("password", pass);
                        params.put("appid", AppConfig.appIdentifier);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // The login result only refreshes the current user; success, a parse failure
                    // and an error all lead to proceedToNextScreen.
                    ApiClient.fetchJson(AppConfig.baseUrl + "/v1/login", params, new ResponseCallback<JSONObject>() {
                        @Override
                        public void onSuccess(org.json.JSONObject jsonObj) {
                            try {
                                User.fromJson(jsonObj);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            proceedToNextScreen();
                        }

                        @Override
                        public void onError(String error) {
                            proceedToNextScreen();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    proceedToNextScreen();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // --- Navigation: only runs when BOTH gates are true ---

    private void proceedToNextScreen() {
        if (!splashDelayDone || navigated) return;
        navigated = true;
        LanguageUtils.applyLocale(this);
        try {
            // Precedence makes this (launchUri == null && extraUrl == null) || deepLinkUri ==
            // null, so any launch without a parsed deep link lands here, including one whose URI
            // failed to parse.
            if (launchUri == null && extraUrl == null || deepLinkUri == null) {
                if (hasNotification) {
                    Property notificationData = new Property();
                    notificationData.setName(extraName);
                    notificationData.setType(extraType);
                    notificationData.setValue(extraValue);
                    Navigator.openFromNotification(this, this, notificationData, "Notification");
                    finish();
                } else {
                    Navigator.openHome(this, false);
                }
            } else if (deepLinkUri.getHost().contains("app.link") || deepLinkUri.getHost().contains("test-app.link")) {
                initBranchSession(launchUri);
                Intent intent = new Intent(this, HomeActivity.class);
                intent.setData(launchUri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } else {
                // Any other parsed URI is opened through the navigator, and deepLinkUri is cleared
                // after finishing.
                Navigator.openDeeplink(deepLinkUri, this, this, "Deeplink", deepLinkTitle);
                finish();
                deepLinkUri = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When a clicked Branch link is reported, deepLinkUri is taken from "app_url", or else
     * "$canonical_url", and the title from "$og_title"; a missing "$og_title" throws and skips the
     * navigation below. If appReady is already true the link is opened here directly; otherwise
     * the stored deepLinkUri is used later by proceedToNextScreen.
     */
    private void initBranchSession(Uri launchUri) {
        try {
            Branch.getInstance(getApplicationContext()).initSession(new Branch.BranchReferralInitListener() {
                @Override
                public void onInitFinished(JSONObject referringParams, BranchError error) {
                    // params are the deep linked params associated with the link that the user clicked before showing up
                    Log.d("BRANCH", "Init finished");
                    if (error == null) {
                        try {
                            if (referringParams.getBoolean("+clicked_branch_link")) {
                                if (referringParams.has("app_url")) {
                                    deepLinkUri = new URI(referringParams.getString("app_url"));
                                } else if (referringParams.has("$canonical_url")) {
                                    deepLinkUri = new URI(referringParams.getString("$canonical_url"));
                                }
                                deepLinkTitle = referringParams.getString("$og_title");
                                if (appReady) {
                                    Log.i("BRANCH SDK", "Delayed deeplinking done");
                                    Navigator.openDeeplink(deepLinkUri, SplashScreenActivity.this
                                            , SplashScreenActivity.this, "Deeplink", deepLinkTitle);
                                    deepLinkUri = null;
                                    finish();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.i("BRANCH SDK", error.getMessage());
                    }
                }
            }, launchUri, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The warning dialog is shown 200 ms later on the main thread; navigation does not follow.
     */
    private void scheduleMaintenanceWarning() {
        new Handler().postDelayed(this::showMaintenanceDialog, 200);
    }

    private void showMaintenanceDialog() {
        new ConfirmDialog().showAlertDialog(this, getResources().getString(R.string.popup_title_warning),
                getResources().getString(R.string.maintanence_message), true);
    }

    private void scheduleNoInternetWarning() {
        new Handler().postDelayed(this::showNoInternetDialog, 200);
    }

    private void showNoInternetDialog() {
        new ConfirmDialog().showAlertDialog(this, getResources().getString(R.string.popup_title_warning),
                getResources().getString(R.string.internet_unavailable_message), true);
    }

    /**
     * Always finishes this screen; in preview mode PreviewActivity is opened first so the user can
     * pick another store.
     */
    private void showInvalidStoreId(){
        Toast.makeText(this, getResources().getString(R.string.enter_valid_storeid_message), Toast.LENGTH_LONG).show();

        if (AppConfig.hasPreviewEnabled) {
            startActivity(new Intent(this, PreviewActivity.class));
        }

        finish();
    }

}
