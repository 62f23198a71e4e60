package com.qualaro.robin.api;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Backs java.net cookie handling with the WebView cookie jar so HTTP calls and web pages share the
 * same session cookies.
 */
public class WebViewCookieManager extends CookieManager {
    private android.webkit.CookieManager webViewCookies;

    public WebViewCookieManager() {
        this(null, null);
    }

    public WebViewCookieManager(CookieStore store, CookiePolicy policy) {
        // The store argument is ignored; cookies live only in the WebView manager.
        super(null, policy);
        webViewCookies = android.webkit.CookieManager.getInstance();
    }

    @Override
    public void put(URI uri, Map<String, List<String>> response) throws IOException {
        // make sure our args are valid
        if (uri == null || response == null)
            return;

        // save our url once
        String url = uri.toString();

        // go over the headers
        for (String headerKey : response.keySet()) {
            // ignore headers which aren't cookie related
            if (headerKey == null
                    || !(headerKey.equalsIgnoreCase("Set-Cookie2")
                    || headerKey.equalsIgnoreCase("Set-Cookie")))
                continue;

            // process each of the headers
            for (String headerValue : response.get(headerKey)) {
                // Each Set-Cookie or Set-Cookie2 value is stored as-is for the full request URL.
                webViewCookies.setCookie(url, headerValue);
            }
        }
    }

    @Override
    public Map<String, List<String>> get(URI uri,
                                         Map<String,
                                                 List<String>> stringListMap) throws IOException {
        // make sure our args are valid
        if (uri == null || stringListMap == null)
            throw new IllegalArgumentException("Argument is null");

        // save our url once
        String url = uri.toString();

        // prepare our response
        Map<String, List<String>> res = new HashMap<>();

        // get the cookie
        String cookie = webViewCookies.getCookie(url);

        // return it
        if (cookie != null)
            res.put("Cookie", Arrays.asList(cookie));

        // The map holds at most one "Cookie" header and is empty when the WebView has none for
        // this URL.
        return res;
    }

    @Override
    public CookieStore getCookieStore() {
        // direct access to the cookie store is not supported
        throw new UnsupportedOperationException();
    }
}
