/*
 * Clears the store's web cart, adds each product as a cart line, then reads the cart to hand back
 * a checkout URL or cart token, and can also sign the current user in. Every request goes through
 * ApiClient with the shared static headers. Cookies are switched on first, in both the WebView
 * store and the java.net default handler. Each step starts the next from inside the previous
 * step's ResponseCallback.
 */
package com.qualaro.robin.api;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.qualaro.model.AppConfig;
import com.qualaro.model.Product;
import com.qualaro.model.User;
import com.qualaro.robin.database.PrefsHelper;
import com.qualaro.utils.StringUtils;

import java.net.CookieHandler;
import java.net.CookiePolicy;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CartHelper {
    /**
     * Shared request headers holding only a fixed desktop-browser User-Agent; the literal uses
     * single quotes, which org.json accepts, and if parsing failed the field would stay null.
     */
    static JSONObject headers;

    static {
        try {
            headers = new JSONObject("{'User-Agent': 'Mozilla/5.0 (Macintosh; Intel Mac OS X 10_13_5) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/67.0.3396.99 Safari/537.36'}");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void enableCookies(Context context) {

        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        // Installs an accept-all WebViewCookieManager as the process-wide java.net default
        // handler, replacing the previous default on every call.
        java.net.CookieManager manager = new WebViewCookieManager(null, CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(manager);
    }

    public static void addToCart(Context context, List<Product> products, ResponseCallback<String> callback) {

        enableCookies(context);
        // The clear step's outcome is ignored: both branches go on to add the products, so adding
        // happens even if clearing fails.
        clearCart(new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                addProductsToCart(products, callback);
            }

            @Override
            public void onError(String error) {
                addProductsToCart(products, callback);
            }
        });
    }

    private static void addProductsToCart(List<Product> products, ResponseCallback<String> cb) {
        try {
            // %s takes the formatted variant id and %d the quantity, so cartCount must be an
            // integer type or String.format throws and the outer catch reports onError.
            String addToCartUri = AppConfig.storeUrl + "/cart/add.js?id=%s&quantity=%d";

            // Requests finish asynchronously, so completions are counted in a one-element array
            // the callbacks can change; failed and successful adds both count, and when the count
            // reaches the list size the checkout URL is fetched once. With an empty list no
            // request is sent and cb is never called.
            final int[] counter = {0};
            for (Product product : products) {
                String uri = String.format(addToCartUri, StringUtils.formatId(product.variantId), product.cartCount);
                try {
                    if (product.metadata != null) {
                        for (int i = 0; i < product.metadata.names().length(); i++) {
                            try {
                                String key = product.metadata.names().get(i).toString();
                                // Each metadata entry becomes a URL-encoded line-item property,
                                // e.g. key Gift Note and value Hi there append
                                // &properties[Gift+Note]=Hi+there; a failing entry is skipped and
                                // the rest still append.
                                uri += "&properties[" + URLEncoder.encode(key, "UTF-8") + "]=" + URLEncoder.encode(product.metadata.getString(key), "UTF-8");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                ApiClient.fetchJsonWithHeaders(uri, headers, new ResponseCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        counter[0]++;
                        if (counter[0] == products.size()) {
                            CartHelper.getCheckoutUrl(false, cb);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        counter[0]++;
                        if (counter[0] == products.size()) {
                            CartHelper.getCheckoutUrl(false, cb);
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            cb.onError("Exception while Adding product to cart");
        }
    }

    /**
     * The callback gets onSuccess with an empty string on request success, request failure and
     * exceptions alike, so it serves only as a completion signal.
     */
    public static void clearCart(ResponseCallback callback) {
        String url = AppConfig.storeUrl + "/cart/clear.js";
        try {
            ApiClient.fetchJsonWithHeaders(url, CartHelper.headers, new ResponseCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject result) {
                    callback.onSuccess("");
                }

                @Override
                public void onError(String error) {
                    callback.onSuccess("");
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            callback.onSuccess("");
        }
    }

    public static void getCheckoutUrl(Boolean useToken, ResponseCallback callback) {
        try {
            String apiUrl = AppConfig.storeUrl + "/cart.js";
            // Only this cart.js request is upgraded to https; the checkout URL built later keeps
            // AppConfig.storeUrl unchanged.
            if(apiUrl.contains("http://"))
                apiUrl = apiUrl.replace("http://", "https://");
            ApiClient.fetchJsonWithHeaders(apiUrl, headers, new ResponseCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        // The token is read in both modes, so a response without one gives onError
                        // even when the checkout URL was asked for.
                        String cartToken = result.getString("token");
                        String converted= AppConfig.storeUrl + "/checkout";
                        if (useToken) {
                            callback.onSuccess(cartToken);
                        } else {
                            callback.onSuccess(converted);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        callback.onError("Get Cart API issue");
                    }
                }

                @Override
                public void onError(String error) {
                    callback.onError("Get Cart API issue");
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            callback.onError("Get Cart API issue");
        }
    }

    public static void loginCustomer(Context context) {
        enableCookies(context);

        String loginUrl = AppConfig.storeUrl + "/account/login";
        JSONObject params = buildLoginParams();
        // Both callbacks are empty, so no caller learns whether the login succeeded.
        ApiClient.fetchJsonWithParams(loginUrl, headers, params, new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    /**
     * Fills the login form fields customer[email], customer[password] and form_type; with no
     * current user it returns an empty object, and the password is read from preferences under
     * CustomerPassword.
     */
    private static JSONObject buildLoginParams() {
        JSONObject json = new JSONObject();
        try {
            if (User.getCurrent() == null)
                return json;

            String password = PrefsHelper.getStringOrEmpty("CustomerPassword");

            json.put("customer[email]", User.getCurrent().email);
            json.put("customer[password]", password);
            json.put("form_type", "customer_login");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return json;
    }
}
