package com.qualaro.robin.activity;

import android.os.Bundle;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.boldmeindia.R;
import com.qualaro.utils.LanguageUtils;

/**
 * One product: images, title, prices, options, extra details, reviews, pincode check, add to cart
 * and favourite. Started by Navigator.openProduct with the product id and the source screen.
 */
public class ProductDetailsActivity extends LocalizationActivity {

    /** Height of the image pager in px; ProductImagePagerAdapter sizes its pages with it. */
    public static double productImageHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setLanguage(LanguageUtils.getLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);
    }
}
