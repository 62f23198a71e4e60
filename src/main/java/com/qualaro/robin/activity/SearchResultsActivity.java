package com.qualaro.robin.activity;

import android.os.Bundle;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.boldmeindia.R;
import com.qualaro.utils.LanguageUtils;

/**
 * A product list: a collection (extra "handle"), or a search (extra "keyword"), titled by
 * "toolbarTitle".
 */
public class SearchResultsActivity extends LocalizationActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setLanguage(LanguageUtils.getLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_results);
    }
}
