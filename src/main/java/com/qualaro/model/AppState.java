package com.qualaro.model;

import android.graphics.drawable.Drawable;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Static app state: the add-on flags and settings of the store config (JsonDataParser), the
 * current cart or checkout screen and the category tree. Most flags carry another config flag
 * than their name says (hasBanner = native checkout, isRefreshing = age popup, hasWishlist =
 * rewards, hasLocation = customer chat, isFirstLaunch = reorder, debugMode = delivery options,
 * isDirty / isSaved = Rewardify / Flits, ...); the callers use them consistently.
 */
public class AppState {

    public static JSONObject appSettings = new JSONObject();
    public static List<Property> attributes = new ArrayList<>();
    public static List<Product> menuItems;
    public static List<Product> recentItems;
    public static Drawable placeholderImage;
    public static String currentTitle = "";
    public static String cartCount;
    public static String currencySymbol;
    public static String languageCode;
    public static String searchKeyword;
    public static int selectedTabIndex = -1;

    public static boolean previewMode;
    public static boolean isTablet;
    public static boolean isRtl;
    public static boolean hasCart;
    public static boolean hasSearchBar;
    public static boolean debugMode;
    public static boolean hasBanner;
    public static boolean isRefreshing;
    public static boolean hasPush;
    public static boolean hasMultiStore;
    public static boolean hasWishlist;
    public static boolean hasReviews;
    public static boolean branchSdkEnabled;
    public static boolean offlineMode;
    public static boolean hasLocation;
    public static boolean hasAnalytics;
    public static boolean hasAds;
    public static boolean enableGuest;
    public static boolean hasGuest;
    public static boolean hasTabs;
    public static boolean showFilters;
    public static boolean hasChat;
    public static boolean showSocial;
    public static boolean isLoading;
    public static boolean showSearch;
    public static boolean showCart;
    public static boolean showWishlist;
    public static boolean showReviews;
    public static boolean showBanners;
    public static boolean showBadge;
    public static boolean showNotifications;
    public static boolean isGuest;
    public static boolean isSyncing;
    public static boolean isSaved;
    public static boolean isDirty;
    public static boolean isEditing;
    public static boolean isAllSelected;
    public static boolean isFirstLaunch;
    public static boolean isPaused;
    public static boolean hasError;
    public static boolean hasFilters;
    public static boolean hasSocial;
    public static boolean loggedIn;
    // Read by the parsers and adapters; no config sets them.
    public static boolean showTabs;
    public static boolean showSplash;
    public static boolean hideAvailableOptions;
    public static boolean enableLogin;
    public static boolean darkMode;
    public static boolean useWebView;

    private static Screen currentScreen;
    private static JSONObject storeConfig;
    private static List<Category> categories = new ArrayList<>();
    // Currency symbol written before and after a price
    private static String storeId = "";
    private static String storeName = "";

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

    public static void setCategories(List<Category> list) {
        categories = list;
    }

    public static String getStoreId() {
        return storeId;
    }

    public static void setStoreId(String symbol) {
        storeId = symbol;
    }

    /** The symbol written after a price (the parser moves it here for priceSuffix). */
    public static String getStoreName() {
        return storeName;
    }

    public static void setStoreName(String symbol) {
        storeName = symbol;
    }
}
