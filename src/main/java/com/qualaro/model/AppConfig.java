package com.qualaro.model;

import android.content.Context;
import android.content.res.Resources;

import com.boldmeindia.R;

import org.json.JSONObject;

/**
 * Build and store configuration, all static. The build's own settings come from
 * res/values/settings.xml (loadFromResources); the rest is filled from the store config by
 * JsonDataParser and ProductRouter. A few names hold something other than they say, and the
 * callers use them consistently: isTablet = store active, isRtl = trial,
 * isGuestCheckout = forced update.
 */
public class AppConfig {

    // Build settings (settings.xml)
    public static String baseUrl = "";
    public static String appIdentifier = "";
    public static boolean hasPreviewEnabled;
    /**
     * Milliseconds, read as an integer resource.
     */
    public static int splashDelayMs;

    // Store config; strings that are read before the config arrives start empty
    public static String platform = "";
    public static String facebookAppId = "";
    public static String analyticsKey = "";
    public static String analyticsTool = "";
    public static String logoUrl = "";
    public static String storeUrl = "";
    public static String appName = "";
    public static String packageName = "";
    /**
     * These stay null, not empty, until the store config sets them; a check for emptiness alone
     * will not do.
     */
    public static String storeName;
    public static String defaultCountry;
    public static String wishlistPath;
    public static String cartRoute;
    /**
     * Starts as an empty object, not null, so lookups work before any config arrives.
     */
    public static JSONObject remoteConfig = new JSONObject();
    /**
     * Set true when the store is active, not on large screens.
     */
    public static boolean isTablet;
    public static boolean isRtl;
    public static boolean isGuestCheckout;
    public static boolean pullToRefreshEnabled;
    public static boolean appsFlyerEnabled;
    public static boolean analyticsEnabled;
    public static boolean forceDefaultCountry;
    public static boolean productImageAspectFill;
    public static boolean deeplinkAutoMapping;
    public static boolean shippingMethodDisabled;
    public static boolean alternateCheckoutFlow;
    // Hides out-of-stock products in the listings; no config sets it.
    public static boolean hideOutOfStock;
    /**
     * 1f, a square image, until the config gives a ratio.
     */
    public static float productImageAspectRatio = 1f;
    // Stock given to untracked items (WooCommerceParser gives unlimited stock 100 too).
    public static int maxCartItems = 100;
    /**
     * Boxed, but starts at 0, so unboxing before the first update gives 0.
     */
    public static Integer cartItemCount = 0;

    // Colours
    public static String primaryColor;
    public static String primaryColorDark;
    public static String toolbarColor;
    public static String accentColor;
    public static String buyButtonColor;
    public static String discountColor;
    public static String subCollectionColor;
    public static String vendorColor;
    public static String optionValueColor;
    public static String shareButtonColor;
    public static String cartBadgeColor;
    public static String cartBadgeTextColor;
    // Text colour of the delivery picker; no config sets it.
    public static String primaryTextColor = "#212121";

    // Platform settings (ProductRouter.saveStoreConfig)
    public static String kartRocketUrl;
    public static String kartRocketKey;
    public static String shopifyChannelId;
    public static String shopifyDomain;
    public static String storefrontAccessToken;
    public static String shopifyStoreId;
    public static String wooCommerceUrl;
    public static String wooCommerceKey;
    public static String wooCommerceSecret;
    public static String opencartUrl;
    public static String opencartKey;
    public static String storeHippoUrl;
    public static String storeHippoKey;
    // KartRocket store routes, appended to kartRocketUrl; no config sets them.
    public static String clearCartPath = "/cart/clear";
    public static String multiAddPath = "/cart/multiadd";

    /**
     * Reads the build's settings from res/values/settings.xml. The package name is the build's
     * own until the store config names another (the previewer keeps its own).
     */
    public static void loadFromResources(Context context) {
        // Must run before anything reads baseUrl or appIdentifier. A value missing from
        // settings.xml throws Resources.NotFoundException.
        Resources res = context.getResources();
        baseUrl = res.getString(R.string.base_url);
        appIdentifier = res.getString(R.string.app_id);
        hasPreviewEnabled = res.getBoolean(R.bool.preview_enabled);
        splashDelayMs = res.getInteger(R.integer.splash_delay_ms);
        // The store config may replace this value later, so it is set here first.
        packageName = context.getPackageName();
    }
}
