package com.qualaro.robin.activity;

import android.os.Bundle;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.qualaro.robin.cart.CartFragment;
import com.qualaro.utils.LanguageUtils;

/**
 * The cart screen on its own (a reorder or a cart link opens it): hosts CartFragment.
 */
public class CartActivity extends LocalizationActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The language is set before super.onCreate so the screen is built in it.
        setLanguage(LanguageUtils.getLanguage());
        super.onCreate(savedInstanceState);
        // Only on first creation; after recreation the fragment manager restores CartFragment, and
        // adding it again would put a second copy on top.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new CartFragment()).commit();
        }
    }
}
