package com.qualaro.robin.activity;

import android.os.Bundle;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.qualaro.robin.cart.BrowserFragment;
import com.qualaro.utils.LanguageUtils;

/**
 * The in-app browser: hosts BrowserFragment on the "url" extra, titled with "screenName". The
 * fragment reads "products" and "totalPrice" from this intent when an order completes. With
 * "should_post_url", "post_data" is posted to the url as a form.
 */
public class BrowserActivity extends LocalizationActivity {
    BrowserFragment browserFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The language must be set before super.onCreate so the screen is built in it.
        setLanguage(LanguageUtils.getLanguage());
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        String screenName = getIntent().getStringExtra("screenName");
        if (screenName != null) {
            setTitle(screenName);
        }
        browserFragment = BrowserFragment.newInstance(url, true, true);
        // commitNow attaches the fragment at once, so browserFragment is ready for onPostCreate
        // and back presses; no saved-state check, so recreation puts in a new fragment.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, browserFragment).commitNow();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The fragment's web view is made once the activity has started, not yet in onCreate
        if (getIntent().getBooleanExtra("should_post_url", false)) {
            // "post_data" must be present whenever "should_post_url" is true; getBytes uses the
            // platform charset.
            browserFragment.webView.postUrl(getIntent().getStringExtra("url"), getIntent().getStringExtra("post_data").getBytes());
        }
    }

    @Override
    public void onBackPressed() {
        // The activity closes only when the fragment returns true.
        if (browserFragment.handleBackPress()) {
            super.onBackPressed();
        }
    }
}
