package com.qualaro.model;

import android.content.Context;
import android.content.res.Resources;

import com.boldmeindia.R;

import org.json.JSONObject;

/**
 * Build and store configuration, all static. The build's own settings come from
 * res/values/settings.xml (loadFromResources); the rest is filled from the store config by
 * JsonDataParser and ProductRouter. Several names hold something other than they say, and the
 * callers use them consistently: isTablet = store active, locale = platform, isRtl = trial,
 * isGuestCheckout = forced update, sessionKey = logo URL, loginPath = Shopify domain,
 * registerPath = Storefront access token, pushSenderId = analytics key.
 */
public class AppConfig {

    // Build settings (settings.xml)
    public static String baseUrl = "";
    public static String appIdentifier = "";
    public static boolean hasPreviewEnabled;
    public static int splashDelayMs;

    // Store config; strings that are read before the config arrives start empty
    public static String locale = "";
    public static String facebookAppId = "";
    public static String pushSenderId = "";
    public static String pushToken = "";
    public static String sessionKey = "";
    public static String helpUrl = "";
    public static String appName = "";
    public static String packageName = "";
    public static String navBarColor;
    public static String clevertapId;
    public static String wishlistPath;
    public static String checkoutPath;
    public static JSONObject remoteConfig = new JSONObject();
    public static boolean isTablet;
    public static boolean isRtl;
    public static boolean isGuestCheckout;
    public static boolean animationsEnabled;
    public static boolean appsFlyerEnabled;
    public static boolean analyticsEnabled;
    public static boolean debugMode;
    public static boolean tabletMode;
    public static boolean showWishlist;
    public static boolean offlineMode;
    public static boolean showSearch;
    // Hides out-of-stock products in the listings; no config sets it.
    public static boolean showTabs;
    public static float zoomFactor = 1f;
    // Stock given to untracked items (WooCommerceParser gives unlimited stock 100 too).
    public static int maxCartItems = 100;
    public static Integer cartCountOffset = 0;

    // Colours
    public static String primaryColor;
    public static String primaryColorDark;
    public static String toolbarColor;
    public static String highlightColor;
    public static String accentColor;
    public static String secondaryColor;
    public static String dividerColor;
    public static String linkColor;
    public static String statusBarColor;
    public static String fallbackColor;
    public static String cartBadgeColor;
    public static String cartBadgeTextColor;
    // Text colour of the delivery picker; no config sets it.
    public static String primaryTextColor = "#212121";

    // Platform settings (ProductRouter.saveStoreConfig)
    public static String ratingUrl;
    public static String shareText;
    public static String logoutPath;
    public static String loginPath;
    public static String registerPath;
    public static String profilePath;
    public static String supportEmail;
    public static String termsUrl;
    public static String privacyUrl;
    public static String currencySymbol;
    public static String currencyCode;
    public static String storeName;
    public static String storeUrl;
    // KartRocket store routes, appended to ratingUrl; no config sets them.
    public static String clearCartPath = "/cart/clear";
    public static String multiAddPath = "/cart/multiadd";

    /**
     * Reads the build's settings from res/values/settings.xml. The package name is the build's
     * own until the store config names another (the previewer keeps its own).
     */
    public static void loadFromResources(Context context) {
        Resources res = context.getResources();
        baseUrl = res.getString(R.string.base_url);
        appIdentifier = res.getString(R.string.app_id);
        hasPreviewEnabled = res.getBoolean(R.bool.preview_enabled);
        splashDelayMs = res.getInteger(R.integer.splash_delay_ms);
        packageName = context.getPackageName();
    }
}
