package com.qualaro.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qualaro.model.Property;
import com.qualaro.model.Screen;
import com.qualaro.robin.activity.HomeActivity;

import java.net.URI;

/**
 * Opens the app's screens: home, a product, a link target (Property) by its type, a deep link,
 * a notification's target, the account and the checkout step a Screen stands for.
 */
public class Navigator {

    /** Home over a fresh task, so the splash screen behind it is gone. */
    public static void openHome(Context context, boolean fromNotification) {
        Intent i = new Intent(context, HomeActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(i);
    }

    public static void openProperty(Activity activity, Context context, Property property, String source) {
    }

    public static void openFromNotification(Activity activity, Context context, Property property, String source) {
        openProperty(activity, context, property, source);
    }

    public static void openDeeplink(URI uri, Activity activity, Context context, String source, String title) {
    }

    public static void openProduct(Context context, String productId, String source) {
    }

    public static void openAccount(Activity activity, Context context) {
    }

    public static void openScreen(Screen screen, Context context) {
    }
}
