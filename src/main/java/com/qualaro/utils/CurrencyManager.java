package com.qualaro.utils;

import com.qualaro.model.AppState;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Holds the number format for prices, built from the store's settings (decimal places and
 * thousands separators) in the language applied at start-up.
 */
public final class CurrencyManager {
    /**
     * Null until loadCurrencies first runs; formatPrice builds it on first use.
     */
    static DecimalFormat priceFormat;

    private CurrencyManager() {
    }

    public static void loadCurrencies() {
        // -1 means the store sets no decimal count, so prices show two places.
        int decimals = AppState.currencyDecimalPlaces < 0 ? 2 : AppState.currencyDecimalPlaces;
        // Uses the default locale at call time, so it must run after LanguageUtils.applyLocale; a
        // later change of language does not reach the cached format. With two decimals and
        // grouping on in English, 1299.5 becomes "1,299.50".
        DecimalFormat format = (DecimalFormat) NumberFormat.getNumberInstance(Locale.getDefault());
        format.setMinimumFractionDigits(decimals);
        format.setMaximumFractionDigits(decimals);
        // AppState.currencyCommaEnabled holds the store's currency_comma_enabled flag.
        format.setGroupingUsed(AppState.currencyCommaEnabled);
        priceFormat = format;
    }
}
