package com.qualaro.robin.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.boldmeindia.R;
import com.qualaro.utils.LanguageUtils;

/**
 * A web page inside the app: an "html" document (a blog article, a chat widget) or a "url" (the
 * rewards page), titled with "title". After the page loads, "after_load_js" and then
 * "after_inject_js" run in it. "progresswheel_enabled" shows a wheel until the page (or a script's
 * "vjr_webview_loaded" console mark) is done, "hide_titlebar" hides the action bar, and a script's
 * "vjr_webview_closed" mark closes the page.
 */
public class HTMLActivity extends LocalizationActivity {
    WebView webView;
    View progressWheel;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The language is set before super.onCreate so the screen is built in it.
        setLanguage(LanguageUtils.getLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html);
        webView = findViewById(R.id.webview);
        progressWheel = findViewById(R.id.progress_wheel);
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            setTitle(title);
        }
        // Without an action bar, "hide_titlebar" has no effect.
        if (getIntent().getBooleanExtra("hide_titlebar", false) && getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // The wheel shows only when asked for; otherwise it is hidden from the start.
        progressWheel.setVisibility(getIntent().getBooleanExtra("progresswheel_enabled", false) ? View.VISIBLE : View.GONE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressWheel.setVisibility(View.GONE);
                runScript(getIntent().getStringExtra("after_load_js"));
                runScript(getIntent().getStringExtra("after_inject_js"));
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage message) {
                // A script signals by logging exactly these strings to the console; any other text
                // is ignored here.
                if ("vjr_webview_loaded".equals(message.message())) {
                    progressWheel.setVisibility(View.GONE);
                } else if ("vjr_webview_closed".equals(message.message())) {
                    finish();
                }
                // Every message, the two marks included, still goes to the default handling.
                return super.onConsoleMessage(message);
            }
        });
        String html = getIntent().getStringExtra("html");
        if (html != null) {
            // With a null base URL, the document's relative links have no base; the HTML is read
            // as UTF-8.
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        } else {
            // Without "html", a "url" extra is needed.
            webView.loadUrl(getIntent().getStringExtra("url"));
        }
    }

    private void runScript(String script) {
        // A missing or empty script is skipped.
        if (script != null && script.length() > 0) {
            webView.evaluateJavascript(script, null);
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and leaves the screen only when there is none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
