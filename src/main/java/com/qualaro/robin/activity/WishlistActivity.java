package com.qualaro.robin.activity;

import android.os.Bundle;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.qualaro.robin.cart.WishlistFragment;
import com.qualaro.utils.LanguageUtils;

/**
 * The favourites on their own screen (the cart's favourites row opens it): hosts the wishlist tab's
 * WishlistFragment.
 */
public class WishlistActivity extends LocalizationActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setLanguage(LanguageUtils.getLanguage());
        super.onCreate(savedInstanceState);
        // Only on a fresh start. After recreation the fragment manager restores the existing
        // WishlistFragment, and another replace would rebuild it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new WishlistFragment()).commit();
        }
    }
}
