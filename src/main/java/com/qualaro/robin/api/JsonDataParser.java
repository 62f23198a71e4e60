/*
 * Turns JSON responses from the store backend into model objects and into static app state.
 * parseAppConfig copies flags, settings, colours and currency from the app configuration into
 * AppConfig and AppState, stores the raw "pages" object and then calls parseCategories, which
 * builds the category tree into AppState. parsePageConfig reads back that stored "pages" object,
 * so it yields an empty PageConfig until parseAppConfig has stored one, and reloadMenus
 * re-translates the tree parseCategories left behind. The other methods each turn one response
 * into a list, and several catch errors per entry so that one bad entry is dropped while the rest
 * are kept. The two filter parsers write their result into FilterActivity.filters instead of
 * returning it.
 */
package com.qualaro.robin.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.util.Log;

import com.boldmeindia.R;
import com.qualaro.model.AppConfig;
import com.qualaro.model.AppState;
import com.qualaro.model.Category;
import com.qualaro.model.PageConfig;
import com.qualaro.model.Contact;
import com.qualaro.model.Credentials;
import com.qualaro.model.Menu;
import com.qualaro.model.PriceTier;
import com.qualaro.model.Product;
import com.qualaro.model.Property;
import com.qualaro.model.Rating;
import com.qualaro.model.StoreInfo;
import com.qualaro.model.Status;
import com.qualaro.model.Tab;
import com.qualaro.model.Variant;
import com.qualaro.agepopup.ChatLauncher;
import com.qualaro.agepopup.RewardLauncher;
import com.qualaro.agepopup.VariantOptions;
import com.qualaro.robin.activity.FilterActivity;
import com.qualaro.robin.database.AppDatabaseDao;
import com.qualaro.robin.database.AssetDatabaseHelper;
import com.qualaro.robin.database.PrefsHelper;
import com.qualaro.utils.Analytics;
import com.qualaro.utils.LanguageUtils;
import com.qualaro.utils.MyApplication;
import com.qualaro.utils.StringUtils;
import com.crash.reporting.ErrorReporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods; its one field is contextHelper, which parseProducts reassigns.
 */
public class JsonDataParser {

    /**
     * Reassigned for every product that parseProducts handles with a non-null context, so after a
     * call it refers to the helper built for the last such product.
     */
    static AssetDatabaseHelper contextHelper;

    /**
     * Builds one Product per array element. Any element that throws is logged with its index and
     * left out, so the list can be shorter than the array. Causes include a missing productName,
     * imageUrl or sellingPrice, a non-object element or a bad discount entry. A null array is
     * caught by the outer try and gives an empty list, never null. A null context only skips the
     * cart lookup.
     */
    public static List<Product> parseProducts(JSONArray jsonCategoryProducts,Context context) {
        List<Product> tempProducts = new ArrayList<>();
        Product tempProduct;
        JSONObject tempProductJson;
        try {
            List<Variant> tempVariants;
            for (int k = 0; k < jsonCategoryProducts.length(); k++) {
                try {
                    tempVariants = new ArrayList<>();
                    tempProductJson = (JSONObject) jsonCategoryProducts.get(k);
                    tempProduct = new Product();
                    // The formatted name is kept as the fallback title; the translate_key step
                    // further down may replace it.
                    tempProduct.setTitle(StringUtils.formatName(tempProductJson.getString("productName")));
                    tempProduct.setImageUrl(tempProductJson.getString("imageUrl"));
                    if (tempProductJson.has("vendor"))
                        tempProduct.setVendor(tempProductJson.getString("vendor"));
                    if (tempProductJson.has("sub_title"))
                        tempProduct.setSubtitle(tempProductJson.getString("sub_title"));
                    if (tempProductJson.has("option_value"))
                        tempProduct.setVariantTitle(tempProductJson.getString("option_value"));
                    if (tempProductJson.has("option_string"))
                        tempProduct.setVariantId(tempProductJson.getString("option_string"));
                    // Both the original price and the current price start from sellingPrice, which
                    // is narrowed from double to float.
                    tempProduct.setOriginalPrice((float) tempProductJson.getDouble("sellingPrice"));
                    tempProduct.setPrice(tempProduct.getOriginalPrice());
                    // When retailPrice is absent, the compare-at price equals the selling price,
                    // which means no discount is shown.
                    if (tempProductJson.has("retailPrice")) {
                        float retailPrice = (float) tempProductJson.getDouble("retailPrice");
                        tempProduct.setCompareAtPrice(retailPrice);
                    } else {
                        tempProduct.setCompareAtPrice(tempProduct.getOriginalPrice());
                    }
                    // Clamps the compare-at price so it is never below the selling price. For
                    // example, sellingPrice 500 with retailPrice 400 gives compareAtPrice 500
                    // rather than a negative discount.
                    if (tempProduct.compareAtPrice < tempProduct.originalPrice)
                        tempProduct.compareAtPrice = tempProduct.originalPrice;
                    // "productId" wins over "id". When neither is present the id stays unset.
                    if (tempProductJson.has("productId"))
                        tempProduct.setId(tempProductJson.getString("productId"));
                    else if (tempProductJson.has("id"))
                        tempProduct.setId(tempProductJson.getString("id"));

                    // An absent url becomes an empty string, so callers never get a null url from
                    // this parser.
                    if (tempProductJson.has("url"))
                        tempProduct.setUrl(tempProductJson.getString("url"));
                    else tempProduct.setUrl("");

                    // The available flag comes from hasOptions and is left at the Product default
                    // when that key is absent.
                    if (tempProductJson.has("hasOptions")) {
                        tempProduct.setAvailable(tempProductJson.getBoolean("hasOptions"));
                    }
                    // A product counts as in stock only when its count is above zero. When neither
                    // quantity key is present it is in stock, with no count set.
                    if (tempProductJson.has("quantity")) {
                        tempProduct.setMaxCount(tempProductJson.getInt("quantity"));
                        if (tempProduct.getMaxCount() > 0) {
                            tempProduct.setInStock(true);
                        } else {
                            tempProduct.setInStock(false);
                        }
                    } else {
                        tempProduct.setInStock(true);
                    }

                    // Runs after the quantity block, so available_quantity overrides both the
                    // count and the stock flag. For example, quantity 5 with available_quantity 0
                    // gives maxCount 0 and out of stock. The else-if only repeats the in-stock
                    // default when neither key exists.
                    if (tempProductJson.has("available_quantity")) {
                        tempProduct.setMaxCount(tempProductJson.getInt("available_quantity"));
                        if (tempProduct.getMaxCount() > 0) {
                            tempProduct.setInStock(true);
                        } else {
                            tempProduct.setInStock(false);
                        }
                    } else if (!tempProductJson.has("quantity")) {
                        tempProduct.setInStock(true);
                    }

                    if (tempProductJson.has("shippingTime")) {
                        tempProduct.setShippingTime(tempProductJson.getString("shippingTime"));
                    }
                    if (tempProductJson.has("productType")) {
                        tempProduct.setProductType(tempProductJson.getString("productType"));
                    }
                    // Has its own try, so a localization failure keeps the formatted title instead
                    // of dropping the whole product.
                    try {
                        if (tempProductJson.has("translate_key")) {
                            tempProduct.setTitle(LanguageUtils.getLocalizedText(tempProductJson.getString("translate_key"), tempProduct.getTitle()));
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                    // Quantity based discounts
                    if (tempProductJson.has("discounts")) {
                        // Each discount entry becomes a Rating used as a price tier: count holds
                        // the minimum quantity and average holds the tier price.
                        Rating variant;
                        List<Rating> pricewiseVariantList = new ArrayList<>();
                        JSONArray pricewiseVariantJsonList = tempProductJson.getJSONArray("discounts");
                        for (int l = 0; l < pricewiseVariantJsonList.length(); l++) {
                            variant = new Rating();
                            JSONObject discounts = (JSONObject) pricewiseVariantJsonList.get(l);
                            // The quantity is read as a string and passed to Integer.parseInt. A
                            // value that is not an integer throws, and the outer catch then drops
                            // the whole product, not only this tier.
                            variant.setCount(Integer.parseInt(discounts.getString("quantity")));
                            variant.setAverage(StringUtils.parsePrice(discounts.getString("price")));
                            pricewiseVariantList.add(variant);
                        }
                        tempProduct.setOptions(pricewiseVariantList);
                    }

                    // The cart count comes from the local database and is available only when a
                    // context is passed. Without one, cartCount stays at the Product default.
                    if (context != null){
                        contextHelper = new AssetDatabaseHelper(context);
                        AppDatabaseDao.getCartItemQuantity(tempProduct,contextHelper);
                        tempProduct.setCartCount(AppDatabaseDao.getCartItemQuantity(tempProduct,contextHelper));
                    }


                    // Reached only when every required read above succeeded, so products already
                    // in the list are complete.
                    tempProducts.add(tempProduct);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("Product exception", k + " is the index where exception is happening");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return tempProducts;
    }

    /**
     * Returns false on null input or on any exception that escapes the outer try, for example a
     * missing appId, platform, storeUrl, name, isActive or isTrial, or a failed package lookup.
     * Static fields written before the failure keep their new values, so a false result can leave
     * state partly updated. It returns true even when the gated section further down is skipped.
     */
    public static boolean parseAppConfig(JSONObject tempAppConfigJson, Context cxt) {

        if (tempAppConfigJson == null) return false;
        try {
            JSONObject flagJson = null;
            // Lowercase "appid" is preferred. Otherwise "appId" is required, and its absence fails
            // the whole parse.
            if (tempAppConfigJson.has("appid"))
                AppConfig.appIdentifier = tempAppConfigJson.getString("appid");
            else
                AppConfig.appIdentifier = tempAppConfigJson.getString("appId");

            // Reset before the flags are read. When addonflags is absent it stays false, and the
            // first clause of the gate below lets the gated section run.
            AppConfig.isGuestCheckout = false;
            // A local flag that becomes true when the key's string value is non-empty. The value
            // is never read as a boolean, and it only controls the placeholder URL below.
            Boolean brandPlaceholderEnabled = false;
            if (tempAppConfigJson.has("addonflags")) {
                try {
                    flagJson = tempAppConfigJson.getJSONObject("addonflags");
                    // These four flags are read without a has() check. If one is missing,
                    // getBoolean throws into the inner catch, and every later flag in this block,
                    // including isGuestCheckout, is skipped. Flags not present in the JSON keep
                    // the values the static fields already held.
                    AppState.abandonedCartEnabled = flagJson.getBoolean("abandonedCartEnabled");
                    AppState.rateUsEnabled = flagJson.getBoolean("rateUsEnabled");
                    AppState.sortFilterEnabled = flagJson.getBoolean("sortFilterEnabled");
                    AppState.suggestionsEnabled = flagJson.getBoolean("suggestionsEnabled");
                    if (flagJson.has("cleverTapEnabled"))
                        AppState.cleverTapEnabled = flagJson.getBoolean("cleverTapEnabled");
                    if (flagJson.has("deliveryOptionsEnabled"))
                        AppState.deliveryOptionsEnabled = flagJson.getBoolean("deliveryOptionsEnabled");
                    if (flagJson.has("nativeCheckoutProcessEnabled"))
                        AppState.nativeCheckoutEnabled = flagJson.getBoolean("nativeCheckoutProcessEnabled");
                    if (flagJson.has("agePopupEnabled"))
                        AppState.agePopupEnabled = flagJson.getBoolean("agePopupEnabled");
                    if (flagJson.has("deliveryAreaEnabled"))
                        AppState.deliveryAreaEnabled = flagJson.getBoolean("deliveryAreaEnabled");
                    if (flagJson.has("deliverySlotEnabled"))
                        AppState.deliverySlotEnabled = flagJson.getBoolean("deliverySlotEnabled");
                    if (flagJson.has("rewardEnabled"))
                        AppState.rewardEnabled = flagJson.getBoolean("rewardEnabled");
                    if (flagJson.has("showLineItemCount"))
                        AppState.showLineItemCount = flagJson.getBoolean("showLineItemCount");
                    if (flagJson.has("branchSDKEnabled"))
                        AppState.branchSdkEnabled = flagJson.getBoolean("branchSDKEnabled");
                    if (flagJson.has("customerChatEnabled"))
                        AppState.customerChatEnabled = flagJson.getBoolean("customerChatEnabled");
                    if (flagJson.has("nativeCheckoutProcessEnabled"))
                        AppState.nativeCheckoutEnabled = flagJson.getBoolean("nativeCheckoutProcessEnabled");
                    if (flagJson.has("postAffiliateProEnabled"))
                        AppState.postAffiliateProEnabled = flagJson.getBoolean("postAffiliateProEnabled");
                    if (flagJson.has("quantityBreaksEnabled"))
                        AppState.quantityBreaksEnabled = flagJson.getBoolean("quantityBreaksEnabled");
                    if (flagJson.has("blogEnabled"))
                        AppState.blogEnabled = flagJson.getBoolean("blogEnabled");
                    if (flagJson.has("shareCollectionEnabled"))
                        AppState.shareCollectionEnabled = flagJson.getBoolean("shareCollectionEnabled");
                    if (flagJson.has("browserDeeplinkEnabled"))
                        AppState.browserDeeplinkEnabled = flagJson.getBoolean("browserDeeplinkEnabled");
                    if (flagJson.has("refreshCartEnabled"))
                        AppState.refreshCartEnabled = flagJson.getBoolean("refreshCartEnabled");
                    if (flagJson.has("productReviewsEnabled"))
                        AppState.productReviewsEnabled = flagJson.getBoolean("productReviewsEnabled");
                    if (flagJson.has("customProductOptionsEnabled"))
                        AppState.customProductOptionsEnabled = flagJson.getBoolean("customProductOptionsEnabled");
                    if (flagJson.has("multiVendorCheckoutEnabled"))
                        AppState.multiVendorCheckoutEnabled = flagJson.getBoolean("multiVendorCheckoutEnabled");
                    if (flagJson.has("multiLanguageEnabled"))
                        AppState.multiLanguageEnabled = flagJson.getBoolean("multiLanguageEnabled");
                    if (flagJson.has("multiCurrencyEnabled"))
                        AppState.multiCurrencyEnabled = flagJson.getBoolean("multiCurrencyEnabled");
                    if (flagJson.has("crossSellEnabled"))
                        AppState.crossSellEnabled = flagJson.getBoolean("crossSellEnabled");
                    if (flagJson.has("orderNoteEnabled"))
                        AppState.orderNoteEnabled = flagJson.getBoolean("orderNoteEnabled");
                    if (flagJson.has("guestCheckoutEnabled"))
                        AppState.guestCheckoutEnabled = flagJson.getBoolean("guestCheckoutEnabled");
                    if (flagJson.has("autoApplyCouponEnabled"))
                        AppState.autoApplyCouponEnabled = flagJson.getBoolean("autoApplyCouponEnabled");
                    if (flagJson.has("pullToRefreshEnabled"))
                        AppConfig.pullToRefreshEnabled = flagJson.getBoolean("pullToRefreshEnabled");
                    if (flagJson.has("christmasModeEnabled"))
                        AppState.christmasModeEnabled = flagJson.getBoolean("christmasModeEnabled");
                    if (flagJson.has("flitsEnabled"))
                        AppState.flitsEnabled = flagJson.getBoolean("flitsEnabled");
                    if (flagJson.has("rewardifyEnabled"))
                        AppState.rewardifyEnabled = flagJson.getBoolean("rewardifyEnabled");
                    if (flagJson.has("backToStockAlertEnaled"))
                        AppState.backInStockAlertEnabled = flagJson.getBoolean("backToStockAlertEnaled");
                    if (flagJson.has("productGridWishlistEnabled"))
                        AppState.productGridWishlistEnabled = flagJson.getBoolean("productGridWishlistEnabled");
                    if (flagJson.has("reorderEnabled"))
                        AppState.reorderEnabled = flagJson.getBoolean("reorderEnabled");
                    if (flagJson.has("appsflyerEnabled"))
                        AppConfig.appsFlyerEnabled = flagJson.getBoolean("appsflyerEnabled");
                    if (flagJson.has("brandPlaceholderEnabled"))
                        if (flagJson.getString("brandPlaceholderEnabled").length() > 0)
                            brandPlaceholderEnabled = true;
                    if (flagJson.has("boldSubscriptionEnabled"))
                        AppState.boldSubscriptionEnabled = flagJson.getBoolean("boldSubscriptionEnabled");
                    if (flagJson.has("related_products_enabled"))
                        AppState.relatedProductsEnabled = flagJson.getBoolean("related_products_enabled");
                    // isGuestCheckout is read from "isForceUpdate" last in the block. It later
                    // decides whether the forced-update minimum version is checked, and if the key
                    // is missing it stays at the false set above.
                    AppConfig.isGuestCheckout = flagJson.getBoolean("isForceUpdate");


                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The preference is written only when native checkout is on; it is never set back
                // to false here.
                if (AppState.nativeCheckoutEnabled) {
                    PrefsHelper.putBoolean("NativeCheckoutPrefs", true);
                }
            }


            if (tempAppConfigJson.has("default_country"))
                AppConfig.defaultCountry = tempAppConfigJson.getString("default_country");
            if (tempAppConfigJson.has("text_zipcode_enabled"))
                AppState.textZipcodeEnabled = tempAppConfigJson.getBoolean("text_zipcode_enabled");
            if (tempAppConfigJson.has("force_default_country"))
                AppConfig.forceDefaultCountry = tempAppConfigJson.getBoolean("force_default_country");

            if (tempAppConfigJson.has("default_language")) {
                AppState.languageCode = tempAppConfigJson.getString("default_language");
            }

            if (tempAppConfigJson.has("storedata")) {
                // The package name from storedata is applied only when preview is not enabled.
                if (!AppConfig.hasPreviewEnabled) {
                    JSONObject storeDataJson = tempAppConfigJson.getJSONObject("storedata");
                    if (storeDataJson.has("android_package_name"))
                        AppConfig.packageName = storeDataJson.getString("android_package_name");
                }
            }
            if (tempAppConfigJson.has("logo"))
                AppConfig.logoUrl = tempAppConfigJson.getString("logo");
            if (tempAppConfigJson.has("addonconfig")) {
                // The whole addonconfig object is kept in AppState.appSettings. The forcedupdate
                // lookup in the gate below reads it, so without addonconfig that lookup uses
                // whatever appSettings already held.
                AppState.appSettings = tempAppConfigJson.getJSONObject("addonconfig");
                // Chat is set up only when the chat section exists and customerChatEnabled was set
                // from addonflags above, so the flags must be parsed first.
                if (AppState.appSettings.has("chat") && AppState.customerChatEnabled) {
                    ChatLauncher.setProvider(AppState.appSettings.getJSONObject("chat").getString("tool"));
                    ChatLauncher.chatKey = AppState.appSettings.getJSONObject("chat").getString("android_key");
                    ChatLauncher.initChat();
                }
                // Called on every parse that has addonconfig, after appSettings has been assigned.
                RewardLauncher.loadRewardConfig();

                if (AppState.appSettings.has("product_image")) {
                    AppConfig.productImageAspectRatio = (float) AppState.appSettings.getJSONObject("product_image").getDouble("aspect_ratio");
                    AppConfig.productImageAspectFill = AppState.appSettings.getJSONObject("product_image").getBoolean("aspect_fill");
                }
                if (AppState.appSettings.has("pages"))
                    AppState.customScript = AppState.appSettings.getJSONObject("pages").getString("custom_script");

                // The placeholder state is cleared on each parse. A URL is set only when the brand
                // placeholder flag is on and global_placeholder_url is non-empty; otherwise
                // placeholderUrl stays an empty string.
                AppState.placeholderImage = null;
                AppState.placeholderUrl = "";
                if (brandPlaceholderEnabled) {
                    if (AppState.appSettings.has("global_placeholder_url")) {
                        if (AppState.appSettings.getString("global_placeholder_url").length() > 0) {
                            AppState.placeholderUrl = AppState.appSettings.getString("global_placeholder_url");
                        }
                    }
                }
                if (AppState.appSettings.has("deeplinks")) {
                    if (AppState.appSettings.getJSONObject("deeplinks").has("invalid_keywords"))
                        AppState.invalidDeeplinkKeywords = AppState.appSettings.getJSONObject("deeplinks").getString("invalid_keywords");
                    if (AppState.appSettings.getJSONObject("deeplinks").has("auto_mapp"))
                        AppConfig.deeplinkAutoMapping = AppState.appSettings.getJSONObject("deeplinks").getBoolean("auto_mapp");
                }
                if (AppState.appSettings.has("quantity_break")) {
                    if (AppState.appSettings.getJSONObject("quantity_break").has("group_product_type")) {
                        VariantOptions.combineQuantities = AppState.appSettings.getJSONObject("quantity_break").getBoolean("group_product_type");
                    }
                }

                if (AppState.appSettings.has("postAffiliatePro")){
                    if (AppState.appSettings.getJSONObject("postAffiliatePro").has("appTrackingLink"))
                        AppState.postAffiliateProLink = AppState.appSettings.getJSONObject("postAffiliatePro").getString("appTrackingLink");
                }

            }
            // These keys are required. A missing one makes the method return false after the flags
            // and addonconfig have already been applied.
            AppConfig.platform = tempAppConfigJson.getString("platform");
            AppConfig.storeUrl = tempAppConfigJson.getString("storeUrl");
            AppConfig.appName = tempAppConfigJson.getString("name");
            AppConfig.storeName = tempAppConfigJson.getString("name").toLowerCase().trim();

            // isTablet takes the isActive value and isRtl takes isTrial. isTablet then decides
            // whether the rest of the configuration is read.
            AppConfig.isTablet = tempAppConfigJson.getBoolean("isActive");
            AppConfig.isRtl = tempAppConfigJson.getBoolean("isTrial");

            // Reads the installed app's versionCode. A lookup failure throws
            // NameNotFoundException, which the outer catch turns into a false result.
            Integer versionCode = cxt.getPackageManager().getPackageInfo(cxt.getPackageName(), 0).versionCode;

            // The rest is read only when no forced update is pending and the store is active
            if (!AppConfig.isGuestCheckout || AppConfig.hasPreviewEnabled || (versionCode >= AppState.appSettings.getJSONObject("forcedupdate").getInt("minVersion"))) {
                // The gate above short-circuits: forcedupdate.minVersion is only looked up when
                // isGuestCheckout is true and preview is off. For example, isGuestCheckout true,
                // versionCode 40 and minVersion 45 skip this whole section, yet the method still
                // returns true. With isTablet false nothing below is read either.
                if (AppConfig.isTablet) {


                    // remoteConfig is replaced only when default-pages is present; otherwise the
                    // has() check below runs on the previous value.
                    if (tempAppConfigJson.has("default-pages"))
                        AppConfig.remoteConfig = tempAppConfigJson.getJSONObject("default-pages");

                    // With a cart_page, the platform string decides which of the two channel flags
                    // is read from its flags object. Without one, a flag from addonflags is used
                    // when present, and only the last branch sets both channel flags to true and
                    // the cart route to "cart".
                    if (AppConfig.remoteConfig.has("cart_page")) {
                        if (AppConfig.platform.equals("Shopify"))
                            AppState.mobileSalesChannelEnabled = AppConfig.remoteConfig.getJSONObject("cart_page").getJSONObject("flags").getBoolean("shopify_mchannel_enabled");
                        else if (AppConfig.platform.equals("KartRocket"))
                            AppState.kartRocketMobileAppEnabled = AppConfig.remoteConfig.getJSONObject("cart_page").getJSONObject("flags").getBoolean("kr_mapp_enabled");

                        if (AppConfig.remoteConfig.getJSONObject("cart_page").getJSONObject("flags").has("disable_shipping_method"))
                            AppConfig.shippingMethodDisabled = AppConfig.remoteConfig.getJSONObject("cart_page").getJSONObject("flags").getBoolean("disable_shipping_method");
                        if (AppConfig.remoteConfig.getJSONObject("cart_page").getJSONObject("flags").has("alternate_checkout_flow"))
                            AppConfig.alternateCheckoutFlow = AppConfig.remoteConfig.getJSONObject("cart_page").getJSONObject("flags").getBoolean("alternate_checkout_flow");
                        if (AppConfig.remoteConfig.getJSONObject("cart_page").has("config"))
                            AppConfig.cartRoute = AppConfig.remoteConfig.getJSONObject("cart_page").getJSONObject("config").getString("route_cart");
                    } else if (flagJson != null && flagJson.has("shopifyMobileSalesChannelEnabled")) {
                        AppState.mobileSalesChannelEnabled = flagJson.getBoolean("shopifyMobileSalesChannelEnabled");
                    } else {
                        AppState.mobileSalesChannelEnabled = true;
                        AppState.kartRocketMobileAppEnabled = true;
                        AppConfig.cartRoute = "cart";
                    }

                    // The apidata object is handed to ProductRouter.saveStoreConfig unchanged.
                    if (tempAppConfigJson.has("apidata"))
                        ProductRouter.saveStoreConfig(tempAppConfigJson.getJSONObject("apidata"));


                    // The tool is blanked when the key is empty. Tool and key are written to the
                    // "Analytics" preferences with commit, which writes synchronously, before
                    // Analytics.init runs.
                    if (tempAppConfigJson.has("analytics")) {
                        AppConfig.analyticsTool = tempAppConfigJson.getJSONObject("analytics").getString("tool");
                        AppConfig.analyticsKey = tempAppConfigJson.getJSONObject("analytics").getString("android_key");
                        if (AppConfig.analyticsKey.length() == 0)
                            AppConfig.analyticsTool = "";
                        SharedPreferences sharedPreferences = cxt.getSharedPreferences("Analytics", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("Analytics", AppConfig.analyticsTool);
                        editor.putString("AnalyticId", AppConfig.analyticsKey);
                        editor.commit();
                        if (tempAppConfigJson.getJSONObject("analytics").has("facebook_app_id"))
                            AppConfig.facebookAppId = tempAppConfigJson.getJSONObject("analytics").getString("facebook_app_id");
                        // analyticsEnabled is only ever set to true here. When facebook_app_id is
                        // absent, the previous facebookAppId decides.
                        if (AppConfig.facebookAppId.length() > 0) {
                            AppConfig.analyticsEnabled = true;
                        }
                        Analytics.init(cxt.getApplicationContext(), MyApplication.getInstance());
                    }


                    //Read the theme colors
                    if (tempAppConfigJson.has("colors")) {
                        // These four colours are required. A missing one escapes to the outer
                        // catch and the method returns false.
                        AppConfig.primaryColor = tempAppConfigJson.getJSONObject("colors").getString("primary_color");
                        AppConfig.toolbarColor = tempAppConfigJson.getJSONObject("colors").getString("toolbar_color");
                        AppConfig.primaryColorDark = tempAppConfigJson.getJSONObject("colors").getString("primary_color_dark");
                        AppConfig.accentColor = tempAppConfigJson.getJSONObject("colors").getString("accent_color");
                        // Optional colours have their own try. A missing badge colour stops the
                        // rest of this block but not the parse. The fallbacks are primary for
                        // option values, accent for discount, vendor and buy button, and toolbar
                        // for sub-collections.
                        try {
                            AppConfig.cartBadgeColor = tempAppConfigJson.getJSONObject("colors").getString("badge_color");
                            AppConfig.cartBadgeTextColor = tempAppConfigJson.getJSONObject("colors").getString("badge_text_color");
                            if (tempAppConfigJson.getJSONObject("colors").has("option_value_color"))
                                AppConfig.optionValueColor = tempAppConfigJson.getJSONObject("colors").getString("option_value_color");
                            else
                                AppConfig.optionValueColor = AppConfig.primaryColor;
                            if (tempAppConfigJson.getJSONObject("colors").has("share_button_color"))
                                AppConfig.shareButtonColor = tempAppConfigJson.getJSONObject("colors").getString("share_button_color");
                            if (tempAppConfigJson.getJSONObject("colors").has("discount_color"))
                                AppConfig.discountColor = tempAppConfigJson.getJSONObject("colors").getString("discount_color");
                            else
                                AppConfig.discountColor = AppConfig.accentColor;
                            if (tempAppConfigJson.getJSONObject("colors").has("sub_collection_color"))
                                AppConfig.subCollectionColor = tempAppConfigJson.getJSONObject("colors").getString("sub_collection_color");
                            else
                                AppConfig.subCollectionColor = AppConfig.toolbarColor;
                            if (tempAppConfigJson.getJSONObject("colors").has("vendor_color"))
                                AppConfig.vendorColor = tempAppConfigJson.getJSONObject("colors").getString("vendor_color");
                            else
                                AppConfig.vendorColor = AppConfig.accentColor;
                            if (tempAppConfigJson.getJSONObject("colors").has("buy_button_color"))
                                AppConfig.buyButtonColor = tempAppConfigJson.getJSONObject("colors").getString("buy_button_color");
                            else
                                AppConfig.buyButtonColor = AppConfig.accentColor;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                    // priceFormat is required. The four recognised codes map to string resources,
                    // and any other value is used as the prefix exactly as given.
                    if (tempAppConfigJson.getString("priceFormat").equals("INR"))
                        AppState.setCurrencyPrefix(cxt.getApplicationContext().getResources().getString(R.string.INR));
                    else if (tempAppConfigJson.getString("priceFormat").equals("USD"))
                        AppState.setCurrencyPrefix(cxt.getApplicationContext().getResources().getString(R.string.USD));
                    else if (tempAppConfigJson.getString("priceFormat").equals("GBP"))
                        AppState.setCurrencyPrefix(cxt.getApplicationContext().getResources().getString(R.string.GBP));
                    else if (tempAppConfigJson.getString("priceFormat").equals("EUR"))
                        AppState.setCurrencyPrefix(cxt.getApplicationContext().getResources().getString(R.string.EUR));
                    else
                        AppState.setCurrencyPrefix(tempAppConfigJson.getString("priceFormat"));
                    // The suffix is reset on each parse, and when priceSuffix is true the symbol
                    // moves from prefix to suffix. For example, priceFormat "USD" with priceSuffix
                    // true gives an empty prefix and the R.string.USD text as suffix.
                    AppState.setCurrencySuffix("");
                    if (tempAppConfigJson.has("priceSuffix") && tempAppConfigJson.getBoolean("priceSuffix")) {
                        AppState.setCurrencySuffix(AppState.getCurrencyPrefix());
                        AppState.setCurrencyPrefix("");
                    }
                    // Both number settings are reset when absent: commas off, and decimal places
                    // -1.
                    if (tempAppConfigJson.has("currency_comma_enabled")) {
                        AppState.currencyCommaEnabled = tempAppConfigJson.getBoolean("currency_comma_enabled");
                    } else AppState.currencyCommaEnabled = false;
                    if (tempAppConfigJson.has("currency_decimal_places")) {
                        AppState.currencyDecimalPlaces = tempAppConfigJson.getInt("currency_decimal_places");
                    } else AppState.currencyDecimalPlaces = -1;

                    // Each mapping requires type, value, title and path. One bad entry throws to
                    // the outer catch, so the method returns false and the previous
                    // deeplinkMappings remain.
                    if (tempAppConfigJson.has("deeplinking")) {
                        JSONArray mappings = tempAppConfigJson.getJSONObject("deeplinking").getJSONArray("mappings");
                        List<Property> tempAttributes = new ArrayList<>();
                        Property tempProperty;
                        for (int i = 0; i < mappings.length(); i++) {
                            JSONObject tempLocationJson = mappings.getJSONObject(i);
                            tempProperty = new Property();
                            tempProperty.setType(tempLocationJson.getString("type"));
                            tempProperty.setValue(tempLocationJson.getString("value"));
                            tempProperty.setName(tempLocationJson.getString("title"));
                            tempProperty.setGroup(tempLocationJson.getString("path"));
                            tempAttributes.add(tempProperty);
                        }
                        AppState.deeplinkMappings = tempAttributes;
                    }

                    //Saving the raw JSON in the global state of the app
                    JSONObject rawConfig = tempAppConfigJson.getJSONObject("pages");
                    // "pages" is required. It is stored whole so that parsePageConfig can build
                    // each page from it later.
                    AppState.setStoreConfig(rawConfig);

                    //Parsing category information here itself
                    try {
                        // Has its own try, so a missing or bad categories object does not fail the
                        // configuration parse.
                        parseCategories(tempAppConfigJson.getJSONObject("categories"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
            return false;
        }
        return true;
    }

    /**
     * Zero ratings and an empty review list are set first, so any failure still returns a usable
     * Product. The rating must be a numeric string; if it fails to parse, no reviews are read.
     * ratingCount is never set from the input. reviewCount is the number of reviews actually
     * parsed, because a bad review is skipped.
     */
    public static Product parseReviewSummary(JSONObject productInfo) {
        Product product = new Product();
        product.setRating(0.0f);
        product.setRatingCount(0);
        product.setReviewCount(0);
        product.setReviews(new ArrayList<>());
        try {
            product.setRating(Float.parseFloat(productInfo.getString("rating")));
            List<PriceTier> reviews = new ArrayList<>();
            for (int i = 0; i < productInfo.getJSONArray("reviews").length(); i++) {
                try {
                    PriceTier priceTier = new PriceTier();
                    JSONObject reviewInfo = productInfo.getJSONArray("reviews").getJSONObject(i);
                    priceTier.setCustomerName(reviewInfo.getString("customer_name"));
                    priceTier.setContent(reviewInfo.getString("content"));
                    priceTier.setTitle(reviewInfo.getString("title"));
                    priceTier.setDate(reviewInfo.getString("date"));
                    priceTier.setRating((float) reviewInfo.getDouble("rating"));
                    reviews.add(priceTier);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            product.setReviews(reviews);
            product.setReviewCount(reviews.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return product;
    }

    /**
     * Entries are added only when status is "success". An exception ends the loop silently and
     * returns the stores collected so far. parseApp does not throw, so every reached element is
     * added, possibly with some fields left at their defaults.
     */
    public static ArrayList<StoreInfo> parseApps(JSONObject appsData) {

        ArrayList<StoreInfo> stores = new ArrayList<>();
        try {
            if (appsData.getString("status").equals("success")) {
                JSONArray apps = appsData.getJSONArray("apps");
                for (int i = 0; i < apps.length(); i++) {
                    JSONObject app = (JSONObject) apps.get(i);
                    StoreInfo store = parseApp(app);
                    stores.add(store);
                }
            }
        } catch (Exception e) {

        }
        return stores;
    }

    /**
     * Fields are set in this order, and the first missing key stops the sequence, leaving later
     * fields at the StoreInfo defaults. The result is never null.
     */
    public static StoreInfo parseApp(JSONObject app) {
        StoreInfo store = new StoreInfo();
        try {
            store.setAppId(app.getString("appid"));
            store.setPasscode(app.getString("code"));
            store.setAppName(app.getString("name"));
            store.setLogoUrl(app.getString("logo"));
            store.setWebsite(app.getString("website"));
            store.setPlatform(app.getString("platform"));
            store.setDescription(app.getString("desc"));
            store.setCustomerName(app.getString("customer_name"));
            store.setEmail(app.getString("email"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return store;
    }

    /**
     * Reads the "pages" JSON stored by parseAppConfig. It returns an empty PageConfig when nothing
     * is stored or the page is missing, and a partly filled one when a required key further down
     * throws.
     */
    public static PageConfig parsePageConfig(String pageName) {
        PageConfig component = new PageConfig();
        JSONObject rawConfig = AppState.getStoreConfig();
        if (rawConfig == null) return component;
        try {
            if (!rawConfig.has(pageName)) return component;
            List<Variant> items = new ArrayList<>();
            Variant variant;
            component.setTitle(rawConfig.getJSONObject(pageName).getString("title"));
            try {
                // Copies the title into the page object's "name" key before calling
                // getLocalizedString on that object. This writes into the JSON held in AppState,
                // and an empty translation keeps the raw title.
                rawConfig.getJSONObject(pageName).put("name", component.getTitle());
                String translatedString = LanguageUtils.getLocalizedString(rawConfig.getJSONObject(pageName));
                if (translatedString.length() > 0) component.setTitle(translatedString);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // bgColor is required. Without it the outer catch returns a component with only its
            // title set.
            component.setBackgroundColor(rawConfig.getJSONObject(pageName).getString("bgColor"));
            if (rawConfig.getJSONObject(pageName).has("bottom_bar")) {
                component.setBottomBarShown(rawConfig.getJSONObject(pageName).getJSONObject("bottom_bar").getBoolean("show"));
                component.setBottomBarItems(parseBottomBarItems(rawConfig.getJSONObject(pageName).getJSONObject("bottom_bar")));
            } else component.setBottomBarShown(false);

            // enabled false turns the web page off explicitly. If the webpage key is absent, the
            // setting keeps the PageConfig default.
            if (rawConfig.getJSONObject(pageName).has("webpage")){
                if (rawConfig.getJSONObject(pageName).getJSONObject("webpage").getBoolean("enabled")) {
                    component.setWebPageEnabled(true);
                    if (rawConfig.getJSONObject(pageName).getJSONObject("webpage").has("legacy_mode_enabled"))
                        component.setLegacyMode(rawConfig.getJSONObject(pageName).getJSONObject("webpage").getBoolean("legacy_mode_enabled"));
                    component.setWebPageUrl(rawConfig.getJSONObject(pageName).getJSONObject("webpage").getString("url"));
                    component.setDeeplinkEnabled(rawConfig.getJSONObject(pageName).getJSONObject("webpage").getBoolean("deeplink_enabled"));
                } else component.setWebPageEnabled(false);
            }
            // show_toolbar is only read when show_drawer exists, and in that case it is required.
            if (rawConfig.getJSONObject(pageName).has("show_drawer")){
                component.setDrawerShown(rawConfig.getJSONObject(pageName).getBoolean("show_drawer"));
                component.setToolbarShown(rawConfig.getJSONObject(pageName).getBoolean("show_toolbar"));
            }
            if (rawConfig.getJSONObject(pageName).has("fab")){
                if (rawConfig.getJSONObject(pageName).getJSONObject("fab").getBoolean("enabled"))
                    component.setFloatingButton(rawConfig.getJSONObject(pageName).getJSONObject("fab"));
            }
            // toolbar and addons are required. If either is missing, parsing stops before
            // setItems, so the items keep their default.
            component.setToolbar(rawConfig.getJSONObject(pageName).getJSONObject("toolbar"));

            JSONArray rawItems = rawConfig.getJSONObject(pageName).getJSONArray("addons");

            // Only addons that are shown and have "data" are added. An addon missing id, title,
            // name, config, showTitle or type is logged and skipped, while the rest are kept.
            for (int j = 0; j < rawItems.length(); j++) {
                try {
                    variant = new Variant();
                    JSONObject tempItem = rawItems.getJSONObject(j);
                    variant.setShown(tempItem.getBoolean("show"));
                    if (variant.isShown()) {
                        if (tempItem.has("data")) {
                            variant.setImagesJson(tempItem.getJSONArray("data"));
                            variant.setPriority(tempItem.getInt("id"));
                            variant.setAttributesJson(tempItem.getJSONObject("title"));
                            variant.setName(tempItem.getString("name"));
                            variant.setTitleShown(variant.getAttributesJson().getBoolean("showTitle"));
                            variant.setExtraJson(tempItem.getJSONObject("config"));

                            // Map the addon type to its view type code
                            String type = tempItem.getString("type");
                            // A type not in this chain is still added, keeping whatever viewType a
                            // new Variant has.
                            if (type.equals("slider")) variant.setViewType(1);
                            else if (type.equals("grid")) variant.setViewType(2);
                            else if (type.equals("recent")) variant.setViewType(4);
                            else if (type.equals("categoryGrid")) variant.setViewType(6);
                            else if (type.equals("smartBanner")) variant.setViewType(7);
                            else if (type.equals("footerView")) variant.setViewType(8);
                            else if (type.equals("space")) variant.setViewType(9);
                            else if (type.equals("simpleList")) variant.setViewType(10);
                            else if (type.equals("horizontalProductsList")) variant.setViewType(11);
                            else if (type.equals("horizontalDynamicList")) variant.setViewType(12);
                            else if (type.equals("header")) variant.setViewType(13);
                            else if (type.equals("categoryTree")) variant.setViewType(15);
                            else if (type.equals("html")) variant.setViewType(16);
                            else if (type.equals("crumbview")) variant.setViewType(17);
                            items.add(variant);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            component.setItems(items);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return component;
    }

    /**
     * The three colours are written to static fields on Credentials, so they apply to every
     * bottom-bar item, not to one page. Any failure returns the items parsed so far.
     */
    private static List<Credentials> parseBottomBarItems(JSONObject rawData) {
        List<Credentials> items = new ArrayList<>();
        try {
            JSONObject config = rawData.getJSONObject("config");
            Credentials.backgroundColor = config.getString("bg_color");
            Credentials.textColor = config.getString("text_color");
            Credentials.tintColor = config.getString("tint_color");


            JSONArray rawItems = rawData.getJSONArray("items");
            for(int j = 0; j < rawItems.length(); j++){
                JSONObject rawItem = rawItems.getJSONObject(j);
                Credentials credentials = new Credentials();
                credentials.setImageUrl(rawItem.getString("image"));
                credentials.setPageHandle(rawItem.getString("page_handle"));
                credentials.setTitle(rawItem.getString("title"));
                items.add(credentials);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return items;
    }

    /**
     * The first bad entry stops the loop and the statuses parsed before it are returned. Only
     * JSONException is caught, so a null response throws to the caller.
     */
    public static List<Status> parseAvailability(JSONObject response) {
        List<Status> statusList = new ArrayList<>();
        Status status;
        try {
            JSONArray statusArray = response.getJSONArray("data");
            JSONObject statusJson;
            for (int i = 0; i < statusArray.length(); i++) {
                statusJson = statusArray.getJSONObject(i);
                status = new Status();
                status.setActive(statusJson.getBoolean("available"));
                status.setMessage(statusJson.getString("message"));
                statusList.add(status);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return statusList;
    }

    /**
     * Each notice requires title, message, type and value. The first bad one ends the loop and
     * earlier notices are kept. A null response is not caught.
     */
    public static List<Contact> parseNotices(JSONObject response) {
        List<Contact> notices = new ArrayList<>();
        Contact notice;
        try {
            JSONArray noticeArray = response.getJSONArray("data");
            JSONObject noticeJson ;
            for (int i = 0; i < noticeArray.length(); i++) {
                notice = new Contact();
                noticeJson = noticeArray.getJSONObject(i);
                notice.setTitle(noticeJson.getString("title"));
                notice.setMessage(noticeJson.getString("message"));
                notice.setType(noticeJson.getString("type"));
                notice.setValue(noticeJson.getString("value"));

                notices.add(notice);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return notices;
    }

    /**
     * When AppState.showTabs is on and hasFilter is true, FilterActivity.filters is left as it
     * was. Otherwise a non-empty "filters" array is handed to parseFilterList, and if there is
     * none the "facets" map is used. Facet fields with no options are left out. On an error, the
     * tabs built so far are still assigned. If hasFilter is missing, that counts as an error and
     * the list is empty.
     */
    public static void parseFilters(JSONObject productListJson) {

        List<Tab> tabs = new ArrayList<>();
        Tab tab;
        boolean isFields = false;
        try {
            if (AppState.showTabs)
                isFields = productListJson.getBoolean("hasFilter");
            if (!isFields) {
                if (productListJson.has("filters")) {
                    if (productListJson.getJSONArray("filters").length() > 0) {
                        parseFilterList(productListJson);
                        return;
                    }
                }
                JSONObject jsonCategories = productListJson.getJSONObject("facets");
                String fieldTitle;
                for (int i = 0; i < jsonCategories.names().length(); i++) {
                    fieldTitle = jsonCategories.names().get(i).toString();
                    List<Tab.Option> options = new ArrayList<>();
                    // Each price option stores the whole price object as its value string and its
                    // count as the position.
                    if (fieldTitle.equals("price")) {
                        tab = new Tab();
                        JSONArray priceData = jsonCategories.getJSONArray("price");
                        JSONObject priceInfo;
                        tab.setTitle("price");
                        Tab.Option catList;
                        for (int l = 0; l < priceData.length(); l++) {
                            priceInfo = priceData.getJSONObject(l);
                            catList = new Tab.Option();
                            catList.setValue(priceInfo.toString());
                            catList.setPosition(priceInfo.getInt("count"));
                            options.add(catList);
                        }
                    } else {
                        // Each key of a facet map becomes one option, with its count as the
                        // position. For example, {"brand":{"A":3,"B":1}} gives a "brand" tab with
                        // options A at 3 and B at 1.
                        JSONObject jsonCategoryMap = jsonCategories.getJSONObject(fieldTitle);
                        tab = new Tab();
                        tab.setTitle(fieldTitle);
                        Tab.Option catList;
                        JSONArray groupArray = jsonCategoryMap.names();
                        String groupName;
                        for (int m = 0; m < groupArray.length(); m++) {
                            groupName = groupArray.get(m).toString();
                            catList = new Tab.Option();
                            catList.setValue(groupName);
                            catList.setPosition(jsonCategoryMap.getInt(groupName));
                            options.add(catList);
                        }
                    }
                    if (options.size() > 0) {
                        tab.setOptions(options);
                        tabs.add(tab);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!isFields)
            FilterActivity.filters = tabs;

    }


    /**
     * Each filter needs title, alias and values; the alias is stored as the tab icon. An option's
     * value is taken from name, then title, then an empty string. A bad option or filter is
     * skipped and the others are kept. The result is always assigned to FilterActivity.filters.
     */
    public static void parseFilterList(JSONObject productListJson) {
        List<Tab> tabs = new ArrayList<>();
        try {
            JSONArray jsonCategories = productListJson.getJSONArray("filters");
            for (int i = 0; i < jsonCategories.length(); i++) {
                try {
                    JSONObject jsonCategoryMap = (JSONObject) jsonCategories.get(i);
                    List<Tab.Option> options = new ArrayList<>();
                    Tab tab = new Tab();
                    tab.setTitle(jsonCategoryMap.getString("title"));
                    tab.setIcon(jsonCategoryMap.getString("alias"));
                    JSONArray jsonFilterList = jsonCategoryMap.getJSONArray("values");
                    for (int l = 0; l < jsonFilterList.length(); l++) {
                        try {
                            JSONObject jsonFilterOptions = (JSONObject) jsonFilterList.get(l);
                            Tab.Option catList = new Tab.Option();
                            if (jsonFilterOptions.has("name"))
                                catList.setValue(jsonFilterOptions.getString("name"));
                            else if (jsonFilterOptions.has("title"))
                                catList.setValue(jsonFilterOptions.getString("title"));
                            else
                                catList.setValue("");

                            catList.setLabel(jsonFilterOptions.getString("alias"));
                            catList.setPosition(jsonFilterOptions.getInt("count"));
                            options.add(catList);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (options.size() > 0) {
                        tab.setOptions(options);
                        tabs.add(tab);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        FilterActivity.filters = tabs;
    }

    /**
     * Re-applies translations to the category tree already held in AppState. If that fails, for
     * example when no categories are set, the stored tree stays unchanged.
     */
    public static void reloadMenus() {
        try {
            List<Category> tempCategories = AppState.getCategories();
            List<Category> categories = translateMenuTree(tempCategories);
            AppState.setCategories(categories);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Recurses into the children and renames the same Category objects in place; the returned list
     * holds those objects in the same order. A category that throws is still kept, untranslated.
     * An empty key or an empty translation leaves the name as it is.
     */
    private static List<Category> translateMenuTree(List<Category> tempCategories){
        List<Category> categories = new ArrayList<>();
        for (Category category : tempCategories) {
            try {
                if (category.getTranslateKey().length() > 0) {
                    String localString = LanguageUtils.getLocalizedString(category.getTranslateKey());
                    if (localString.length() > 0) category.setName(localString);
                }
                if (category.getChildren().size() > 0)
                    category.setChildren(translateMenuTree(category.getChildren()));
            }catch (Exception e){
                e.printStackTrace();
            }
            categories.add(category);
        }
        return categories;
    }

    /**
     * Works in two passes. The first collects active categories, keyed by id, and sorts them. The
     * second attaches each to its parent or to the top list. A category whose parent is inactive,
     * absent or failed to parse is left out of the tree, and so are its descendants. AppState is
     * set even without "results", which gives an empty tree.
     */
    public static void parseCategories(JSONObject categoriesJson) {
        List<Category> allCategories = new ArrayList<>();
        HashMap<String, Integer> positionList = new HashMap<String, Integer>();
        HashMap<String, Category> mappedCategories = new HashMap<String, Category>();

        Category category;
        Boolean skip_translation = false;
        List<Category> topCategories = new ArrayList<>();
        JSONObject tempCategoryJson;
        int i;
        try {
            if (categoriesJson.has("skip_translation"))
                skip_translation = categoriesJson.getBoolean("skip_translation");
            if (categoriesJson.has("results")) {
                JSONArray jsonCategories = categoriesJson.getJSONArray("results");
                int count = 0;
                for (i = 0; i < jsonCategories.length(); i++) {
                    try {
                        tempCategoryJson = (JSONObject) jsonCategories.get(i);
                        category = new Category();
                        category.setVisible(tempCategoryJson.getBoolean("isActive"));
                        // Inactive categories are never mapped, so children that point to them are
                        // dropped in the second pass.
                        if (category.isVisible()) {
                            category.setParentId(tempCategoryJson.getString("parentId"));
                            category.setAlias(tempCategoryJson.getString("alias"));
                            category.setType(tempCategoryJson.getString("type"));
                            category.setId(tempCategoryJson.getString("categoryId"));
                            category.setValue(tempCategoryJson.getString("value"));
                            category.setDescription(tempCategoryJson.getString("description"));
                            category.setImageUrl(tempCategoryJson.getString("image"));
                            if (category.getImageUrl() == null) category.setImageUrl("");
                            // With skip_translation on, the name is HTML-decoded and formatted,
                            // and the translate key is emptied so that reloadMenus leaves the name
                            // alone. Otherwise the key is kept for later reloads.
                            if (skip_translation) {
                                category.setTranslateKey("");
                                category.setName(StringUtils.formatName(Html.fromHtml(tempCategoryJson.getString("name")).toString()));
                            } else {
                                if (tempCategoryJson.has("translate_key"))
                                    category.setTranslateKey(tempCategoryJson.getString("translate_key"));
                                category.setName(LanguageUtils.getLocalizedString(tempCategoryJson));
                            }

                            if (tempCategoryJson.has("sort"))
                                category.setSortOrder(tempCategoryJson.getInt("sort"));

                            // With duplicate ids, the map keeps the last category, while both
                            // remain in allCategories.
                            positionList.put(category.getId(), count);
                            mappedCategories.put(category.getId(), category);
                            count += 1;
                            allCategories.add(category);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ErrorReporter.report(e);
                    }
                }
                // Uses Category's own ordering. The second pass walks the sorted list, so the
                // children of each parent are added in that order.
                Collections.sort(allCategories);
            }

            // Top level categories have parent id -1, the rest are attached to their parent
            for (Category cat : allCategories) {
                try {
                    // Only a parentId equal to "-1" marks a top-level category.
                    if (cat.getParentId().equals("-1"))
                        topCategories.add(cat);
                    else if (mappedCategories.containsKey(cat.getParentId()))
                        mappedCategories.get(cat.getParentId()).addChild(cat);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            AppState.setCategories(topCategories);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Each country requires name, code and a provinces array whose entries have name and code. The
     * first failure ends parsing, and only the countries completed before it are returned.
     */
    public static List<Menu> parseCountries(JSONObject responseJson) {
        List<Menu> countries = new ArrayList<>();
        Menu tempCountry;
        try {
            JSONArray jsonCountries = null;

            jsonCountries = responseJson.getJSONArray("countries");
            for (int i = 0; i < jsonCountries.length(); i++) {
                tempCountry = new Menu();
                tempCountry.setName(jsonCountries.getJSONObject(i).getString("name"));
                tempCountry.setCode(jsonCountries.getJSONObject(i).getString("code"));
                JSONArray jsonProvinces = jsonCountries.getJSONObject(i).getJSONArray("provinces");
                ArrayList<Menu.Link> links = new ArrayList<>();
                for (int j = 0; j < jsonProvinces.length(); j++) {
                    String name = jsonProvinces.getJSONObject(j).getString("name");
                    String code = jsonProvinces.getJSONObject(j).getString("code");
                    Menu.Link link = new Menu.Link(name, code);
                    links.add(link);
                }
                tempCountry.setProvinces(links);
                countries.add(tempCountry);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return countries;
    }

    /**
     * A missing "keywords" array throws JSONException to the caller, because it is read outside
     * the try. Each element is turned into a string with toString.
     */
    public static List<String> parseKeywords(JSONObject response) throws JSONException {
        List<String> keywords = new ArrayList<>();
        JSONArray jsonPDKeywords = response.getJSONArray("keywords");
        try {
            for (int i = 0; i < jsonPDKeywords.length(); i++)
                keywords.add(jsonPDKeywords.get(i).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return keywords;
    }
}
