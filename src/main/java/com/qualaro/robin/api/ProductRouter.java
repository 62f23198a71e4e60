package com.qualaro.robin.api;

import com.qualaro.model.AppConfig;
import com.qualaro.model.AppState;
import com.qualaro.model.Product;
import com.qualaro.robin.database.AssetDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Routes product-shaped responses to the active store-specific
 * parser (KartRocket / Shopify / WooCommerce / Opencart / StoreHippo)
 * and stores the platform-specific store settings.
 */
public class ProductRouter {

    /**
     * Picks the parser by the active store platform in AppConfig.platform. Each platform's product
     * JSON has its own shape, so a response must go to the parser that matches the platform that
     * produced it.
     */
    public static Product parseProduct(JSONObject response) {
        if (AppConfig.platform.equals("KartRocket")) {
            return KartRocketParser.parseProduct(response);
        } else if (AppConfig.platform.equals("Shopify")) {
            return ShopifyJsonParser.parseProduct(response);
        } else if (AppConfig.platform.equals("WooCommerce")) {
            return WooCommerceParser.parseProduct(response);
        } else if (AppConfig.platform.equals("Opencart")) {
            return OpencartParser.parseProduct(response);
        }
        // This check stands apart from the else-if chain, but platform can equal only one name, so
        // at most one branch runs either way.
        if (AppConfig.platform.equals("StoreHippo")) {
            return StoreHippoParser.parseSingleProduct(response);
        }
        // An unknown or unsupported platform gives null rather than an exception. ProductTask passes
        // that null on, and fetchProduct turns it into onError.
        return null;
    }

    /**
     * Returns an empty, non-null list when the platform matches no parser. A parser's own return
     * value is handed back as it is.
     */
    public static List<Product> parseProductList(JSONObject response, AssetDatabaseHelper assetDB, boolean isNew) {
        List<Product> products = new ArrayList<>();
        if (AppConfig.platform.equals("Shopify")) {
            products = ShopifyJsonParser.parseProducts(response);
        } else if (AppConfig.platform.equals("KartRocket")) {
            // Only KartRocket tells new-product responses apart from regular listings. isNew is
            // ignored for every other platform.
            products = isNew
                    ? KartRocketParser.parseNewProducts(response)
                    : KartRocketParser.parseProducts(response);
        } else if (AppConfig.platform.equals("WooCommerce")) {
            products = WooCommerceParser.parseProducts(response);
        } else if (AppConfig.platform.equals("Opencart")) {
            products = OpencartParser.parseProducts(response);
        }
        if (AppConfig.platform.equals("StoreHippo")) {
            products = StoreHippoParser.parseProductList(response);
        }

        // Filter parsing runs on the same response only when AppState.sortFilterEnabled is set, and its result
        // is not used here.
        if (AppState.sortFilterEnabled) {
            JsonDataParser.parseFilters(response);
        }
        return products;
    }

    /**
     * Builds the text handed to a share action. It returns "" for platforms other than KartRocket
     * and Shopify, and also when building the text throws, for example on a null product. Callers
     * should treat "" as "nothing to share".
     */
    public static String buildShareText(Product product) {
        String shareWebURL = "";
        try {
            if (AppConfig.platform.equals("KartRocket")) {
                shareWebURL = "Check out " + product.getTitle()
                        + " on " + AppConfig.appName + "! " + product.getUrl();
            } else if (AppConfig.platform.equals("Shopify")) {
                // The Shopify link is storeUrl + "/products/" + the title, with no encoding. A
                // title with spaces or '&' goes into the URL unchanged.
                shareWebURL = "Check out " + product.getTitle()
                        + " on " + AppConfig.appName + "! "
                        + AppConfig.storeUrl + "/products/" + product.getHandle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return shareWebURL;
    }

    /**
     * Copies the store-specific configuration fields of the active
     * store platform from the given config into AppConfig.
     */
    public static void saveStoreConfig(JSONObject config) {
        // A single try wraps the whole branch. JSONObject.getString throws on a missing key, so
        // the fields assigned before that key stay set and the later ones keep their old values.
        try {
            if (AppConfig.platform.equals("KartRocket")) {
                AppConfig.kartRocketUrl = config.getString("kartrocketStoreBaseUrl");
                AppConfig.kartRocketKey = config.getString("kartrocketStoreKey");
            } else if (AppConfig.platform.equals("Shopify")) {
                AppConfig.shopifyDomain = config.getString("shopifyDomain");
                AppConfig.shopifyChannelId = config.getString("shopifyChannelId");
                AppConfig.storefrontAccessToken = config.getString("shopifyApiKey");
                // When present, the storefront token overwrites the value just taken from
                // shopifyApiKey, so the token wins.
                if (config.has("shopify_storefront_accesstoken")) {
                    AppConfig.storefrontAccessToken = config.getString("shopify_storefront_accesstoken");
                }
                // Optional key. If it is absent, shopifyStoreId keeps whatever it held before.
                if (config.has("shopify_store_id")) {
                    AppConfig.shopifyStoreId = config.getString("shopify_store_id");
                }
            } else if (AppConfig.platform.equals("WooCommerce")) {
                AppConfig.wooCommerceUrl = config.getString("wc_base_url");
                AppConfig.wooCommerceKey = config.getString("wc_consumer_key");
                AppConfig.wooCommerceSecret = config.getString("wc_consumer_secret");
            } else if (AppConfig.platform.equals("Opencart")) {
                AppConfig.opencartUrl = config.getString("opencart_url");
                AppConfig.opencartKey = config.getString("opencart_key");
            } else if (AppConfig.platform.equals("StoreHippo")) {
                AppConfig.storeHippoUrl = config.getString("storehippo_url");
                AppConfig.storeHippoKey = config.getString("storehippo_key");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
