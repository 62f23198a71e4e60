/*
 * Holds process-wide state in static fields that any code can read or replace, with no instances
 * and no locking. Flags start false, and strings, lists and objects start either empty or null as
 * their initializers show, so code that runs before the store config is parsed sees those
 * defaults. The private fields are reached through getter and setter pairs that store and return
 * the same object reference, so a list taken from a getter is the live shared list, not a copy.
 */
package com.qualaro.model;

import android.graphics.drawable.Drawable;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Static app state: the add-on flags and settings of the store config (JsonDataParser), the
 * current cart or checkout screen and the category tree. Each flag is named after the config
 * flag it holds.
 */
public class AppState {

    /**
     * Starts as an empty object rather than null, so lookups made before the config is parsed find
     * nothing instead of failing.
     */
    public static JSONObject appSettings = new JSONObject();
    public static List<Property> deeplinkMappings = new ArrayList<>();
    /**
     * Both lists are null until assigned, unlike deeplinkMappings and categories, which start
     * empty.
     */
    public static List<Product> checkoutItems;
    public static List<Product> recentItems;
    public static Drawable placeholderImage;
    /**
     * Empty, not null, until a placeholder address is set.
     */
    public static String placeholderUrl = "";
    public static String customScript;
    public static String invalidDeeplinkKeywords;
    public static String languageCode;
    public static String postAffiliateProLink;
    /**
     * Starts at -1 rather than the int default of 0, so an explicit 0 can be told apart from the
     * untouched value.
     */
    public static int currencyDecimalPlaces = -1;

    public static boolean abandonedCartEnabled;
    public static boolean rateUsEnabled;
    public static boolean sortFilterEnabled;
    public static boolean suggestionsEnabled;
    public static boolean cleverTapEnabled;
    public static boolean deliveryOptionsEnabled;
    public static boolean nativeCheckoutEnabled;
    public static boolean agePopupEnabled;
    public static boolean deliveryAreaEnabled;
    public static boolean deliverySlotEnabled;
    public static boolean rewardEnabled;
    public static boolean showLineItemCount;
    public static boolean branchSdkEnabled;
    public static boolean offlineMode;
    public static boolean customerChatEnabled;
    public static boolean postAffiliateProEnabled;
    public static boolean quantityBreaksEnabled;
    public static boolean blogEnabled;
    public static boolean developerMode;
    public static boolean shareCollectionEnabled;
    public static boolean browserDeeplinkEnabled;
    public static boolean refreshCartEnabled;
    public static boolean productReviewsEnabled;
    public static boolean customProductOptionsEnabled;
    public static boolean multiVendorCheckoutEnabled;
    public static boolean multiLanguageEnabled;
    public static boolean multiCurrencyEnabled;
    public static boolean crossSellEnabled;
    public static boolean orderNoteEnabled;
    public static boolean guestCheckoutEnabled;
    public static boolean boldSubscriptionEnabled;
    public static boolean autoApplyCouponEnabled;
    public static boolean christmasModeEnabled;
    public static boolean flitsEnabled;
    public static boolean rewardifyEnabled;
    public static boolean backInStockAlertEnabled;
    public static boolean productGridWishlistEnabled;
    public static boolean reorderEnabled;
    public static boolean relatedProductsEnabled;
    public static boolean textZipcodeEnabled;
    public static boolean mobileSalesChannelEnabled;
    public static boolean kartRocketMobileAppEnabled;
    public static boolean currencyCommaEnabled;
    // Read by the parsers and adapters; no config sets them.
    public static boolean showTabs;
    public static boolean showSplash;
    public static boolean hideAvailableOptions;
    public static boolean enableLogin;
    public static boolean darkMode;
    public static boolean useWebView;

    private static Screen currentScreen;
    /**
     * Null until setStoreConfig runs; getStoreConfig returns whichever object was stored last.
     */
    private static JSONObject storeConfig;
    private static List<Category> categories = new ArrayList<>();
    // Currency symbol written before and after a price
    private static String currencyPrefix = "";
    /**
     * Both symbols start empty, so a price formatted before the config arrives gets no symbol on
     * either side.
     */
    private static String currencySuffix = "";

    public static Screen getCurrentScreen() {
        return currentScreen;
    }

    public static void setCurrentScreen(Screen screen) {
        currentScreen = screen;
    }

    public static JSONObject getStoreConfig() {
        return storeConfig;
    }

    public static void setStoreConfig(JSONObject config) {
        storeConfig = config;
    }

    public static List<Category> getCategories() {
        return categories;
    }

    /**
     * Keeps the caller's own list object, so changes the caller makes to that list later show up
     * here.
     */
    public static void setCategories(List<Category> list) {
        categories = list;
    }

    public static String getCurrencyPrefix() {
        return currencyPrefix;
    }

    public static void setCurrencyPrefix(String symbol) {
        currencyPrefix = symbol;
    }

    /** The symbol written after a price (the parser moves it here for priceSuffix). */
    public static String getCurrencySuffix() {
        return currencySuffix;
    }

    public static void setCurrencySuffix(String symbol) {
        currencySuffix = symbol;
    }
}
