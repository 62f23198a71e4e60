package com.qualaro.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.qualaro.model.AppState;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

/**
 * The app's language and its translations. The language is the store's default language, or the
 * device's when the store sets none. Translations are the app's string resources named by
 * translate key, read in that language once {@link #applyLocale(Context)} has run; until then, and
 * for keys without a resource, the untranslated text is used.
 */
public final class LanguageUtils {
    private static Locale deviceLocale;
    private static Context localizedContext;

    private LanguageUtils() {
    }

    /** Remembers the device's language before the store's language is applied over it. */
    public static void initialize() {
        // Only the first call records the locale, because after applyLocale the default locale is
        // the store's language.
        if (deviceLocale == null) deviceLocale = Locale.getDefault();
    }

    /** The store's language code, "" when it sets none. */
    public static String getLanguageCode() {
        return AppState.languageCode == null ? "" : AppState.languageCode;
    }

    /** The language the screens show. */
    public static String getLanguage() {
        String code = getLanguageCode();
        if (code.length() > 0) return code;
        // Before initialize has run, the current default locale stands in for the device's.
        return (deviceLocale != null ? deviceLocale : Locale.getDefault()).getLanguage();
    }

    /** Puts the context's resources, and the translations, in the app's language. */
    public static void applyLocale(Context context) {
        initialize();
        // Built from the language code alone, with no country.
        Locale locale = new Locale(getLanguage());
        // Changing the default locale also changes later default formatting, such as the price
        // format CurrencyManager builds.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        // Translations are read through this application-level context, so they keep the app's
        // language without holding on to the activity passed in.
        localizedContext = context.getApplicationContext().createConfigurationContext(config);
    }

    /** The translation of a key, "" when there is none. */
    public static String getLocalizedString(String key) {
        // Before applyLocale has run every key gives "", so callers fall back to the untranslated
        // text.
        if (localizedContext == null || key == null || key.length() == 0) return "";
        // getIdentifier returns 0 when the app has no string resource with this name.
        int id = localizedContext.getResources().getIdentifier(key, "string", localizedContext.getPackageName());
        return id == 0 ? "" : localizedContext.getString(id);
    }

    /** The translation of a key, else the fallback text. */
    public static String getLocalizedText(String key, String fallback) {
        String text = getLocalizedString(key);
        return text.length() > 0 ? text : fallback;
    }

    /** The translation of an item's "translate_key", else its "name". */
    public static String getLocalizedString(JSONObject item) {
        return getLocalizedText(item.optString("translate_key"), item.optString("name"));
    }

    /** HTML with the name of each item that has a translation replaced by that translation. */
    public static String translate(String html, JSONArray items) {
        if (html == null || items == null) return html;
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null || item.optString("name").length() == 0) continue;
            // Plain substring replacement of every occurrence, in item order: with a name of
            // "Shoes", "Snowshoes" is changed too, and text produced by one replacement can be
            // matched by a later item's name.
            html = html.replace(item.optString("name"), getLocalizedString(item));
        }
        return html;
    }
}
