package com.qualaro.robin.activity;

import android.os.Bundle;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.boldmeindia.R;
import com.qualaro.model.Tab;
import com.qualaro.utils.LanguageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The filters of the last product list (JsonDataParser.parseFilters fills them); returns the chosen
 * filter string to SearchResultsActivity.
 */
public class FilterActivity extends LocalizationActivity {

    public static List<Tab> filters = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setLanguage(LanguageUtils.getLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
    }
}
