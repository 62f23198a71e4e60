package com.qualaro.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.qualaro.agepopup.ChatLauncher;
import com.qualaro.agepopup.RewardLauncher;
import com.qualaro.model.AppState;
import com.qualaro.model.Category;
import com.qualaro.model.Property;
import com.qualaro.model.Screen;
import com.qualaro.model.User;
import com.qualaro.robin.activity.BlogListActivity;
import com.qualaro.robin.activity.BrowserActivity;
import com.qualaro.robin.activity.CartActivity;
import com.qualaro.robin.activity.ContactActivity;
import com.qualaro.robin.activity.CrumbActivity;
import com.qualaro.robin.activity.DynamicActivity;
import com.qualaro.robin.activity.HTMLActivity;
import com.qualaro.robin.activity.HomeActivity;
import com.qualaro.robin.activity.LoginActivity;
import com.qualaro.robin.activity.MyAccountActivity;
import com.qualaro.robin.activity.NotificationActivity;
import com.qualaro.robin.activity.OrderSummaryActivity;
import com.qualaro.robin.activity.ProductDetailsActivity;
import com.qualaro.robin.activity.SearchResultsActivity;
import com.qualaro.robin.activity.WishlistActivity;

import java.net.URI;
import java.util.List;

/**
 * Opens the app's screens. A link target (Property: a slide, banner, list row, category, deep
 * link or notification) opens the screen its type names, with its value: collection, product,
 * search, page, url, html, cart, wishlist, contact, blog, article, notifications, categories,
 * account, chat, rewards, home. An unknown type opens nothing.
 */
public class Navigator {

    /** Home over a fresh task, so the splash screen behind it is gone. */
    public static void openHome(Context context, boolean fromNotification) {
        Intent i = new Intent(context, HomeActivity.class);
        // CLEAR_TASK takes effect only together with NEW_TASK; it removes every activity already
        // in the task.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(i);
    }

    public static void openProperty(Activity activity, Context context, Property property, String source) {
        // Nulls become "" because a switch on a null String throws, and the handlers below expect
        // non-null values.
        String type = property.getType() == null ? "" : property.getType();
        String value = property.getValue() == null ? "" : property.getValue();
        String name = property.getName() == null ? "" : property.getName();
        Intent i;
        switch (type) {
            case "collection":
                // a category's value is its handle; page items and links name the collection id
                i = new Intent(context, SearchResultsActivity.class)
                        .putExtra(isPath(AppState.getCategories(), value) ? "handle" : "categoryId", value).putExtra("toolbarTitle", name);
                break;
            case "search":
                i = new Intent(context, SearchResultsActivity.class).putExtra("keyword", value).putExtra("toolbarTitle", value);
                break;
            case "product":
                // openProduct starts the screen itself, so the method returns here and skips the
                // start at the end; account, chat, rewards and home do the same.
                openProduct(context, value, source);
                return;
            case "page":
                i = new Intent(context, DynamicActivity.class).putExtra("handle", value);
                break;
            case "url":
                i = new Intent(context, BrowserActivity.class).putExtra("url", value).putExtra("screenName", name);
                break;
            case "html":
                i = new Intent(context, HTMLActivity.class).putExtra("html", value).putExtra("title", name);
                break;
            case "cart":
                i = new Intent(context, CartActivity.class);
                break;
            case "wishlist":
                i = new Intent(context, WishlistActivity.class);
                break;
            case "contact":
                i = new Intent(context, ContactActivity.class);
                break;
            case "blog":
            case "article":
                i = new Intent(context, BlogListActivity.class)
                        .putExtra("blog_handle", type.equals("blog") ? value : "")
                        .putExtra("article_handle", type.equals("article") ? value : "");
                break;
            case "notifications":
                i = new Intent(context, NotificationActivity.class);
                break;
            case "categories":
                // Cleared so that the category screen opens at the top level rather than at the
                // last category viewed.
                CrumbActivity.currentCategory = null;
                i = new Intent(context, CrumbActivity.class);
                break;
            case "account":
                openAccount(activity, context);
                return;
            case "chat":
                ChatLauncher.openChat(context, activity);
                return;
            case "rewards":
                RewardLauncher.openRewardPage(context);
                return;
            case "home":
                openHome(context, false);
                return;
            default:
                return;
        }
        context.startActivity(i);
    }

    /**
     * Depth-first over the tree; each category's children must be a list, possibly empty, because
     * null would throw here.
     */
    static boolean isPath(List<Category> categories, String value) {
        for (Category c : categories) {
            if (value.equals(c.getValue()) || isPath(c.getChildren(), value)) return true;
        }
        return false;
    }

    /** A notification's target, above home. */
    public static void openFromNotification(Activity activity, Context context, Property property, String source) {
        // Home must start first: its CLEAR_TASK would remove a target started before it, and
        // started in this order, back from the target returns to home.
        openHome(context, true);
        openProperty(activity, context, property, source);
    }

    /**
     * A deep link, above home: a path the store maps (config "deeplinking") opens its target; a
     * link carrying type and value (and name) in its query opens that; any other opens home.
     */
    public static void openDeeplink(URI uri, Activity activity, Context context, String source, String title) {
        // Home is always started first, so a link that matches nothing leaves the user on home.
        openHome(context, false);
        for (Property mapping : AppState.deeplinkMappings) {
            // The first mapping whose group equals the path exactly wins, so "/sale" does not
            // match "/sale/".
            if (uri.getPath() != null && uri.getPath().equals(mapping.getGroup())) {
                openProperty(activity, context, mapping, source);
                return;
            }
        }
        // Converted to an Android Uri to read query parameters; a non-hierarchical link such as
        // mailto: has none and is skipped.
        Uri link = Uri.parse(uri.toString());
        if (link.isHierarchical() && link.getQueryParameter("type") != null) {
            Property target = new Property();
            target.setType(link.getQueryParameter("type"));
            target.setValue(link.getQueryParameter("value"));
            // The link's own name wins over the caller's title; a missing value becomes "" in
            // openProperty.
            target.setName(link.getQueryParameter("name") != null ? link.getQueryParameter("name") : title);
            openProperty(activity, context, target, source);
        }
    }

    public static void openProduct(Context context, String productId, String source) {
        context.startActivity(new Intent(context, ProductDetailsActivity.class)
                .putExtra("productId", productId).putExtra("source", source));
    }

    /** The customer's account when signed in, else the login screen. */
    public static void openAccount(Activity activity, Context context) {
        // A null current user means nobody is signed in.
        if (User.getCurrent() == null) {
            context.startActivity(new Intent(context, LoginActivity.class).putExtra("source", ""));
        } else {
            context.startActivity(new Intent(context, MyAccountActivity.class));
        }
    }

    /** The checkout step of the cart on its way to checkout (guest checkout from login). */
    public static void openScreen(Screen screen, Context context) {
        // The screen goes through AppState, not the intent, and is set before the activity starts.
        AppState.setCurrentScreen(screen);
        context.startActivity(new Intent(context, OrderSummaryActivity.class).putExtra("source", "cart"));
    }
}
