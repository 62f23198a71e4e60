/*
 * Application subclass that prepares app-wide services when the process starts. onCreate installs
 * a crash handler, sets the static instance, loads AppConfig and starts push, analytics, crash
 * reporting and, when enabled, Intercom and Branch. Trackers and the storefront GraphClient are
 * built lazily on first request. getInstance and getGraphClient return usable values only after
 * onCreate has set the instance and loaded config. A push-notification handler opens the splash
 * screen with the notification's extras.
 */
package com.qualaro.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.onesignal.ac;
import com.onesignal.ad;
import com.onesignal.ak;
import com.shopify.buy3.GraphClient;
import com.shopify.buy3.HttpCachePolicy;
import com.qualaro.model.AppConfig;
import com.qualaro.model.AppState;
import com.qualaro.robin.activity.SplashScreenActivity;
import com.qualaro.robin.database.AssetDatabaseHelper;

import io.branch.referral.Branch;
import io.intercom.android.sdk.Intercom;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class MyApplication extends android.support.multidex.MultiDexApplication {
    /**
     * Field initialisers run in the constructor, so this delegate exists before the framework
     * calls attachBaseContext. The same delegate is used in attachBaseContext,
     * onConfigurationChanged and getApplicationContext.
     */
    com.akexorcist.localizationactivity.a.c_2 localizationDelegate = new com.akexorcist.localizationactivity.a.c_2(this);
	private static GoogleAnalytics analytics;
    private String intercomApiKey = "YOUR_INTERCOM_API_KEY";
    private String intercomAppId = "YOUR_INTERCOM_APP_ID";
	public AppEventsLogger facebookLogger;

    private Tracker tracker;
	private Tracker autoTracker;
	/**
	 * Null until onCreate runs, so getInstance returns null for anything that runs before it.
	 */
	private static MyApplication instance;
    private static GraphClient graphClient;

	public AssetDatabaseHelper databaseHelper;

    public static MyApplication getInstance() 
    {
    	return instance;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();

        // Installed first so that crashes anywhere later in onCreate also reach
        // handleUncaughtException.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                handleUncaughtException(thread, ex);
            }
        });

        // Setup Google Analytics
		analytics = GoogleAnalytics.getInstance(this);
	     
		// Setup our app
    	instance = this;

        // One exception here skips every later step; for example, a config load failure leaves
        // push, analytics and Intercom unset.
        try {
            AppConfig.loadFromResources(this);

            // OneSignal push notifications
            ak.b(this)
            .a(new NotificationOpenedHandler()) // Intercept notification
            .a(ak.l.Notification) // Notification type only
            .a(true)
                    .a();

            // Setup analytics
            com.qualaro.utils.Analytics.init(this, this);

            // Setup crash reporting
            io.a.a.a.c_2.a(this, new com.b.a.a_2());
            
            // Setup Intercom
            if (AppConfig.hasPreviewEnabled) {
                Intercom.initialize(this, intercomApiKey, intercomAppId);
            }

            // Setup Branch
            if (AppState.branchSdkEnabled) {
                Branch.getAutoInstance(this);
            }
			
        } catch (Exception ex) {
			ex.printStackTrace();
		}
	    }


	    @Override
	    protected void attachBaseContext(Context base) {
	        super.attachBaseContext(localizationDelegate.b(base));
	    }

	    @Override
	    public void onConfigurationChanged(Configuration newConfig) {
	        super.onConfigurationChanged(newConfig);
	        localizationDelegate.a(this);
	    }

	    @Override
	    public Context getApplicationContext() {
	        return localizationDelegate.c(super.getApplicationContext());
	    }
	

    /**
	 * Gets the default Tracker for this Application.
	 */
	public synchronized Tracker getTracker() {
		if (tracker == null) {
			// Without analytics or a non-empty analyticsKey, this returns null, and a later call
			// tries again.
			if (analytics != null && AppConfig.analyticsKey.length() > 0) {
				tracker = analytics.newTracker(AppConfig.analyticsKey);
			}
		}
		return tracker;
	}
	
	/**
	 * Gets the new automatic tracker
	 */
	public synchronized Tracker getAutoTrackingTracker() {
		if (autoTracker == null) {
			if (analytics != null && AppConfig.analyticsKey.length() > 0) {
				autoTracker = analytics.newTracker(AppConfig.analyticsKey);
				autoTracker.enableAutoActivityTracking(true);
			}
		}
		return autoTracker;
	}
	
    /**
     * Not synchronized, so concurrent first calls can each build a client, with the last
     * assignment kept. Domain and token are read from AppConfig only on the first successful call.
     */
    public static GraphClient getGraphClient() {
        if (graphClient != null) {
            return graphClient;
        }

        graphClient = GraphClient.builder(MyApplication.getInstance().getApplicationContext())
            .shopDomain(AppConfig.shopifyDomain)
            .accessToken(AppConfig.storefrontAccessToken)
            .httpCache(new File(MyApplication.getInstance().getApplicationContext().getCacheDir(), "/http"), 10 * 1024 * 1024)
            .defaultHttpCachePolicy(HttpCachePolicy.CACHE_FIRST.expireAfter(5, TimeUnit.MINUTES))
            .build();
        return graphClient;
    }

    class NotificationOpenedHandler implements ak.j {
        @Override
        public void a(ad result) {
            ac.a_2 notificationAction = result.b.a;

            JSONObject jsonObject = result.a.d.f;

            if (notificationAction == ac.a_2.ActionTaken)
                Log.i("OneSignalExample", "Button pressed with id: " + result.b.b);

            try {

                // getString throws JSONException when a key is absent. The catch below then logs
                // it and starts no activity, including when "name" is present but "type" or
                // "value" is missing.
                if (jsonObject != null && jsonObject.getString("name") != null && jsonObject.getString("name").length() > 0) {

                    Intent intent = new Intent(MyApplication.this, SplashScreenActivity.class);
                    intent.putExtra("name", jsonObject.getString("name"));
                    intent.putExtra("type", jsonObject.getString("type"));
                    intent.putExtra("value", jsonObject.getString("value"));
                    // Required because the start comes from the application context, not from an
                    // activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MyApplication.this.startActivity(intent);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

	public void handleUncaughtException(Thread thread, Throwable ex) {
        // Report the crash
        com.crash.reporting.ErrorReporter.report(ex);
	    
        ex.printStackTrace();
        // Ends the process with status 1 after reporting, so the platform's default crash handler
        // never runs.
        System.exit(1);
    }
}
