// Stand-in for the localization library's application delegate, under the name the app calls it by
// (com.akexorcist.localizationactivity.a.c_2). It keeps the chosen language (in shared preferences,
// so it outlasts the process) and applies it to the contexts it is given: b(Context) for
// attachBaseContext, a(Context) after a configuration change, c(Context) for getApplicationContext.
// Each returns the same context with its resources set to that language.
package com.akexorcist.localizationactivity.a;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class c_2 {

    private static final String PREFERENCES = "localization";
    private static final String LANGUAGE = "language";

    public c_2(Application application) {
    }

    public Context b(Context base) {
        return apply(base);
    }

    public void a(Context context) {
        apply(context);
    }

    public Context c(Context context) {
        return apply(context);
    }

    /** Keeps the language; a null or empty one keeps the language chosen before. */
    public static void setLanguage(Context context, String language) {
        if (language != null && !language.isEmpty()) {
            context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(LANGUAGE, language).apply();
        }
    }

    /** Sets the context's resources to the kept language, if one was chosen ("en", "ar", "pt_BR"). */
    public static Context apply(Context context) {
        String language = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(LANGUAGE, null);
        if (language == null) {
            return context;
        }
        Locale locale = Locale.forLanguageTag(language.replace('_', '-'));
        Resources resources = context.getResources();
        if (!locale.equals(resources.getConfiguration().getLocales().get(0))) {
            Configuration configuration = new Configuration(resources.getConfiguration());
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return context;
    }
}
