package com.qualaro.robin.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.boldmeindia.R;
import com.qualaro.model.PageConfig;
import com.qualaro.robin.api.JsonDataParser;
import com.qualaro.robin.cart.BrowserFragment;
import com.qualaro.robin.cart.HomeFragment;

/** One page of the store config, by its handle (extra "handle"), shown by a HomeFragment, or by a BrowserFragment when its web page is enabled. */
public class DynamicActivity extends AppCompatActivity {

    public PageConfig getDynamicConfig() {
        // Parses the page again on every call; the "handle" extra names the page.
        return JsonDataParser.parsePageConfig(getIntent().getStringExtra("handle"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_main);
        PageConfig config = getDynamicConfig();
        String title = config.getTitle();
        // Without a page title, the activity keeps its default title.
        if (title != null) setTitle(title);
        // Only on first creation; after recreation the fragment manager restores the fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.main_fragment_layout, config.isWebPageEnabled()
                    ? BrowserFragment.newInstance(config.getWebPageUrl(), config.isDeeplinkEnabled(), true) : new HomeFragment()).commit();
        }
    }
}
