package com.qualaro.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.qualaro.model.AppConfig;
import com.qualaro.model.Product;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forwards the app's analytics to the SDKs the store's config turns on: Google Analytics tracks
 * the screens through the application's tracker, and events go to Facebook App Events.
 */
public final class Analytics {

    private Analytics() {
    }

    public static void init(Context context) {
        init(context, MyApplication.getInstance());
    }

    /**
     * Starts the SDKs with the store's keys. Until a store config has been read in this run, the
     * analytics key saved by the last one is used.
     */
    public static void init(Context context, MyApplication application) {
        // Nothing starts until the application instance exists.
        if (application == null) return;
        // While no store config has been read, the key saved under "AnalyticId" is used; it is ""
        // if none was ever saved.
        if (AppConfig.analyticsKey.length() == 0) {
            SharedPreferences prefs = context.getSharedPreferences("Analytics", Context.MODE_PRIVATE);
            AppConfig.analyticsKey = prefs.getString("AnalyticId", "");
        }
        // The returned tracker is not kept; the call is made so that the application sets it up.
        application.getAutoTrackingTracker();
        // The null check makes repeated calls start Facebook only once per process; with no
        // Facebook app id no logger exists and every event is dropped.
        if (application.facebookLogger == null && AppConfig.facebookAppId.length() > 0) {
            FacebookSdk.setApplicationId(AppConfig.facebookAppId);
            FacebookSdk.sdkInitialize(application);
            application.facebookLogger = AppEventsLogger.newLogger(application, AppConfig.facebookAppId);
        }
    }

    public static void trackEvent(String name, JSONObject properties, Activity activity) {
        MyApplication application = MyApplication.getInstance();
        // Events are dropped silently until init has created the Facebook logger.
        if (application == null || application.facebookLogger == null) return;
        Bundle parameters = new Bundle();
        if (properties != null) {
            for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Every value is sent as text: 2 becomes "2", and a JSON null becomes "null".
                parameters.putString(key, String.valueOf(properties.opt(key)));
            }
        }
        application.facebookLogger.logEvent(name, parameters);
    }

    public static void trackScreen(String screenName) {
        trackEvent("Screen Viewed", properties("Screen Name", screenName), null);
    }

    public static void trackLogin(Context context) {
        trackEvent("Logged In", properties("App Name", AppConfig.appName), null);
    }

    public static void trackRemoveFromCart(Product product) {
        JSONObject properties = properties("Product Id", product.getId());
        try {
            properties.put("Product Name", product.getTitle());
            properties.put("Price", product.getOriginalPrice());
            properties.put("Quantity", product.getCartCount());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        trackEvent("Removed From Cart", properties, null);
    }

    private static JSONObject properties(String key, String value) {
        JSONObject properties = new JSONObject();
        try {
            // A null value leaves the key out; the object is returned even when put fails.
            properties.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return properties;
    }
}
