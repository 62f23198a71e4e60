/*
 * Opens HTMLActivity with intent extras and uses Robolectric's WebView shadow to check what it
 * loads, whether it shows a title bar and progress wheel, which script it runs once the page
 * finishes, and that it closes on a console signal. One test feeds raw HTML and the other a URL.
 */
package com.qualaro.robin.activity;

import static com.qualaro.robin.StoreTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;

import com.boldmeindia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class HTMLActivityTest {

    @Test
    public void showsItsHtmlUnderItsTitleRunsItsScriptsAndClosesWhenThePageSaysSo() {
        String html = "<html><body><p>Linen, cotton and colour.</p></body></html>";
        HTMLActivity page = open(HTMLActivity.class, new Intent().putExtra("html", html).putExtra("title", "The summer edit")
                .putExtra("progresswheel_enabled", true).putExtra("after_load_js", "open();").putExtra("after_inject_js", "style();"));
        WebView webView = page.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(webView);
        // The html extra goes through loadDataWithBaseURL, which the shadow records.
        assertEquals(html, shadow.getLastLoadDataWithBaseURL().data);
        assertEquals("The summer edit", page.getTitle());
        assertTrue(page.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, page.findViewById(R.id.progress_wheel).getVisibility());

        // The page finish is fired by calling the activity's own WebViewClient directly.
        shadow.getWebViewClient().onPageFinished(webView, "about:blank");
        assertEquals(View.GONE, page.findViewById(R.id.progress_wheel).getVisibility());
        // The shadow keeps only the last evaluated script, so this shows that after_inject_js ran
        // when the page finished.
        assertEquals("style();", shadow.getLastEvaluatedJavascript());

        assertFalse(page.isFinishing());
        // A console message with exactly this text is the page's signal to close the activity.
        shadow.getWebChromeClient().onConsoleMessage(new ConsoleMessage("vjr_webview_closed", "", 1, ConsoleMessage.MessageLevel.LOG));
        assertTrue(page.isFinishing());
    }

    @Test
    public void aUrlPageCanHideTheTitleBar() {
        HTMLActivity page = open(HTMLActivity.class, new Intent().putExtra("url", "https://rewards.example/page").putExtra("hide_titlebar", true));
        assertEquals("https://rewards.example/page", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        assertFalse(page.getSupportActionBar().isShowing());
        // Without progresswheel_enabled the wheel stays hidden.
        assertEquals(View.GONE, page.findViewById(R.id.progress_wheel).getVisibility());
    }
}
