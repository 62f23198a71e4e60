/*
 * Builds the filter screen in code: a bold title for each filter, then a checkbox for each of its
 * values. Each box's tag holds its filter clause. Boxes whose clause appears in the incoming
 * string start checked. Apply collects the tags of the checked boxes; clear returns "". Both
 * finish with RESULT_OK.
 */
package com.qualaro.robin.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.boldmeindia.R;
import com.qualaro.model.Tab;
import com.qualaro.utils.LanguageUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The filters of the last product list (JsonDataParser.parseFilters fills them), each value with
 * its product count. Returns the chosen values as the filter string ("alias:value", joined by
 * commas) in the result's "filter" extra; the one passed in the "filter" extra starts checked.
 */
public class FilterActivity extends LocalizationActivity {

    /**
     * Static and filled before this activity starts. When the list is empty, only the two buttons
     * show.
     */
    public static List<Tab> filters = new ArrayList<>();

    final List<CheckBox> boxes = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setLanguage(LanguageUtils.getLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        String current = getIntent().getStringExtra("filter");
        // A missing extra counts as no filter, so every box starts unchecked.
        List<String> checked = Arrays.asList((current == null ? "" : current).split(","));
        LinearLayout container = findViewById(R.id.filters_container_layout);
        for (Tab tab : filters) {
            TextView title = new TextView(this);
            title.setText(tab.getTitle());
            title.setTypeface(null, Typeface.BOLD);
            container.addView(title);
            for (Tab.Option option : tab.getOptions()) {
                CheckBox box = new CheckBox(this);
                box.setText(getString(R.string.filter_option_text, option.getValue(), option.getPosition()));
                // For example, a tab titled "Color" with icon "color" and an option valued "Red"
                // with label "red" gives "color:red". With a null icon and a null label it gives
                // "Color:Red". Checking is exact string equality, so the incoming clauses must use
                // the same form, with no spaces after the commas.
                String clause = (tab.getIcon() != null ? tab.getIcon() : tab.getTitle()) + ":" + (option.getLabel() != null ? option.getLabel() : option.getValue());
                box.setTag(clause);
                box.setChecked(checked.contains(clause));
                boxes.add(box);
                container.addView(box);
            }
        }
        findViewById(R.id.apply_filter_button).setOnClickListener(v -> {
            List<String> clauses = new ArrayList<>();
            for (CheckBox box : boxes) if (box.isChecked()) clauses.add((String) box.getTag());
            // Clauses are joined in display order. Checking nothing returns "", the same as clear.
            finishWith(TextUtils.join(",", clauses));
        });
        findViewById(R.id.clear_filter_button).setOnClickListener(v -> finishWith(""));
    }

    private void finishWith(String filter) {
        setResult(RESULT_OK, new Intent().putExtra("filter", filter));
        finish();
    }
}
