package com.qualaro.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.boldmeindia.R;
import com.qualaro.model.AppState;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Small helpers for text, prices, sizes, drawables and windows shared by the screens. */
public final class StringUtils {
    /**
     * An optional minus, digits and an optional fraction; only the first match is used.
     */
    private static final Pattern PRICE = Pattern.compile("-?\\d+(\\.\\d+)?");

    private StringUtils() {
    }

    public static int dpToPx(double dp) {
        // Uses the system's density, not that of a context, and rounds: at density 1.5, 1dp gives
        // 2px.
        return (int) Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Both large and xlarge screens count as tablets.
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Makes a list inside a scrolling page as tall as all its rows, so that it shows them all. */
    public static void resizeListView(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) return;
        int height = listView.getPaddingTop() + listView.getPaddingBottom();
        // The list's current width is used, which is 0 before its first layout; rows are measured
        // with no height limit.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built anew without a recycled view, so every row is created on each
            // call.
            View row = adapter.getView(i, null, listView);
            row.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += row.getMeasuredHeight();
        }
        // n rows have n-1 dividers: three rows of 100px with a 2px divider and no padding give
        // 304px.
        height += listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        // The list must already have layout params, which it gets from its parent; without them
        // this throws.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height;
        listView.setLayoutParams(params);
    }

    /**
     * The numeric id at the end of a Shopify global id, for the store's REST paths: both
     * "gid://shopify/ProductVariant/123" and its Base64 form give "123". Other ids come back as
     * they are.
     */
    public static String formatId(String id) {
        if (id == null) return "";
        String value = id;
        if (!value.startsWith("gid://")) {
            try {
                String decoded = new String(Base64.decode(value, Base64.DEFAULT), StandardCharsets.UTF_8);
                if (decoded.startsWith("gid://")) value = decoded;
            } catch (IllegalArgumentException e) {
                // not Base64: the id is used as given
            }
        }
        if (!value.startsWith("gid://")) return value;
        value = value.substring(value.lastIndexOf('/') + 1);
        int query = value.indexOf('?');
        return query >= 0 ? value.substring(0, query) : value;
    }

    /** Plain text of a name that may hold HTML entities or tags, trimmed. */
    public static String formatName(String name) {
        if (name == null) return "";
        // Entities are decoded and tags dropped before trimming: "Tom &amp; Jerry " gives "Tom &
        // Jerry".
        return Html.fromHtml(name).toString().trim();
    }

    /** A price from text such as "Rs. 1,299.50"; 0 when it holds no number. */
    public static float parsePrice(String text) {
        if (text == null) return 0f;
        // Commas are removed before matching, so "Rs. 1,299.50" gives 1299.5; a comma used as the
        // decimal mark is lost too, so "12,50" gives 1250.
        Matcher number = PRICE.matcher(text.replace(",", ""));
        return number.find() ? Float.parseFloat(number.group()) : 0f;
    }

    public static String formatPrice(float price) {
        return formatPrice(price, true);
    }

    /**
     * The price in the store's number format. With the currency, the store's symbol goes before
     * it, or after it when the store shows the symbol as a suffix.
     */
    public static String formatPrice(float price, boolean withCurrency) {
        // Built once and then kept; a change to the store's currency settings needs another
        // loadCurrencies call.
        if (CurrencyManager.priceFormat == null) CurrencyManager.loadCurrencies();
        String amount = CurrencyManager.priceFormat.format(price);
        if (!withCurrency) return amount;
        // A missing prefix or suffix counts as empty, so a price can show with no symbol at all.
        return nonNull(AppState.getCurrencyPrefix()) + amount + nonNull(AppState.getCurrencySuffix());
    }

    private static String nonNull(String text) {
        return text == null ? "" : text;
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /** A store URL that opens a collection (category) page, such as https://shop/collections/shoes. */
    public static boolean isCollectionUrl(String url) {
        // Matches anywhere in the URL, the query included.
        return url != null && (url.contains("/collections/") || url.contains("/collection/"));
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when no network is active; the call needs the
        // ACCESS_NETWORK_STATE permission.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** A rectangle with a 1dp border in borderColor, filled with fillColor ("#RRGGBB" strings). */
    public static Drawable createBorderDrawable(String borderColor, String fillColor) {
        GradientDrawable drawable = new GradientDrawable();
        // parseColor throws IllegalArgumentException for text that is not a color; "#AARRGGBB" is
        // also accepted.
        drawable.setColor(Color.parseColor(fillColor));
        drawable.setStroke(dpToPx(1.0), Color.parseColor(borderColor));
        return drawable;
    }

    /** The bordered white background of section titles that have a border. */
    public static Drawable getBorderDrawable(Context context) {
        return createBorderDrawable("#DDDDDD", "#FFFFFF");
    }

    /** Drawable shown while a product image loads, or when it fails. */
    public static int getPlaceholder() {
        return R.drawable.placeholder_image;
    }

    /**
     * The placeholder as a drawable: with useStoreImage, the store's own image once the splash
     * screen has loaded it, else the app's placeholder.
     */
    public static Drawable getPlaceholderDrawable(Context context, boolean useStoreImage) {
        // Some drawables have no constant state; newDrawable gives each view its own copy, so
        // bounds and state are not shared between views.
        if (useStoreImage && AppState.placeholderImage != null && AppState.placeholderImage.getConstantState() != null) {
            return AppState.placeholderImage.getConstantState().newDrawable(context.getResources());
        }
        return context.getResources().getDrawable(getPlaceholder());
    }

    /** Confirms a change to the wishlist made from a product list. */
    public static void showToast(final Context context, Activity activity) {
        // Posted to the UI thread so that it can be called from background threads.
        activity.runOnUiThread(() -> Toast.makeText(context, R.string.wishlist_updated_text, Toast.LENGTH_SHORT).show());
    }

    public static void setActivityTitle(Activity activity, String title) {
        activity.setTitle(title);
    }

    public static void setFullscreen(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void setStatusBarColor(Activity activity, int color) {
        // Available only from API level 21.
        activity.getWindow().setStatusBarColor(color);
    }
}
