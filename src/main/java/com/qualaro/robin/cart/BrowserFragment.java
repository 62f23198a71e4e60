/*
 * Hosts store pages in a WebView and stacks a second WebView in the same container for windows
 * opened by script. A web view client sorts each link: non-web schemes go to other apps,
 * collection links under one platform setting open the native search results screen, and other
 * links stay in the WebView. It also watches for checkout success pages, clearing the local cart
 * and sending an analytics event. A chrome client handles popups, the progress bar, file choosers
 * and geolocation prompts, the last through a settings dialog, a runtime permission request and
 * onRequestPermissionsResult. The openedExternally and suppressNextLoad flags pass state between
 * navigation callbacks and page-finish callbacks.
 */
package com.qualaro.robin.cart;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.LocationManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.boldmeindia.R;
import com.qualaro.model.AppConfig;
import com.qualaro.model.AppState;
import com.qualaro.robin.activity.SearchResultsActivity;
import com.qualaro.robin.database.AppDatabaseDao;
import com.qualaro.robin.database.AssetDatabaseHelper;
import com.qualaro.utils.Analytics;
import com.qualaro.utils.StringUtils;

import java.net.URI;

import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class BrowserFragment extends Fragment {
    /**
     * Rebuilt on each detected order completion and passed to Analytics.trackEvent.
     */
    JSONObject orderData;
    private FrameLayout webContainer;
    /**
     * Filled from the arguments in onCreate and loaded once in onCreateView.
     */
    private String initialUrl = "";
    /**
     * Pending chooser callback on API 21 and up: onShowFileChooser sets it, and onActivityResult
     * answers and clears it under request code 100.
     */
    public ValueCallback<Uri[]> filePathCallback;
    /**
     * Non-null only while a script-opened window is shown; meanwhile the main webView is GONE and
     * back presses act on the popup first.
     */
    public WebView popupWebView;
    public WebView webView;
    /**
     * When false, onPageStarted stops any load whose URL is exactly AppConfig.storeUrl.
     */
    private Boolean allowLoad = false;
    /**
     * Stored negated from newInstance's deepLinkEnabled; when true, the collection deep-link
     * branch never runs.
     */
    private Boolean deepLinkDisabled;
    /**
     * Static host of AppConfig.storeUrl, set in onCreateView and matched against link hosts in the
     * second platform branch; it keeps its previous value, null at first, if the URL cannot be
     * parsed.
     */
    private static String shopHost;
    /**
     * Set in onAttach and used for dialogs, intents, the popup view and the database helper.
     */
    private Context context;
    /**
     * Passed to AppDatabaseDao.clearCart when a checkout success page finishes loading.
     */
    private AssetDatabaseHelper cartManager;
    private ProgressBar progressBar;
    /**
     * Host activity's intent, read at order completion for its "products" and "totalPrice" extras.
     */
    private Intent launchIntent;
    /**
     * Single-Uri upload callback used below API 21, answered and cleared under request code 1.
     */
    private ValueCallback<Uri> uploadCallback;
    /**
     * Matched in onRequestPermissionsResult to pick out the fine-location request.
     */
    final int locationRequestCode = 999;

    /**
     * Set when a link goes to another app; cleared on each page start. When it is true, the
     * fallback navigation branch does not set suppressNextLoad.
     */
    private boolean openedExternally = false;
    /**
     * When true, the next onPageFinished skips the order checks once and then resets the flag.
     */
    private boolean suppressNextLoad = false;

    /**
     * Saved by the geolocation prompt so the page can be answered after the settings screen or the
     * permission dialog; onResume retries while both fields are set.
     */
    GeolocationPermissions.Callback geoCallback;
    String geoOrigin;


    /**
     * Packs the values that onCreate reads back. Unboxing either Boolean throws if it is null.
     */
    public static BrowserFragment newInstance(String url, Boolean deepLinkEnabled, Boolean allowInitialLoad) {
        Bundle args = new Bundle();
        BrowserFragment fragment = new BrowserFragment();
        args.putString("url", url);
        args.putBoolean("deepLinkDisabled", !deepLinkEnabled);
        args.putBoolean("allowLoad", allowInitialLoad);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires construction through newInstance; without arguments getArguments() is null and
        // these reads throw.
        initialUrl = getArguments().getString("url");
        deepLinkDisabled = getArguments().getBoolean("deepLinkDisabled");
        allowLoad = getArguments().getBoolean("allowLoad");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Pauses the main WebView twice, directly and through reflection, then its timers. Failures
     * such as a null webView before the view exists are only printed.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            webView.onPause();
            pauseWebView();
            webView.pauseTimers();
            if (popupWebView != null) {
                popupWebView.onPause();
                popupWebView.pauseTimers();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Resumes both WebViews and their timers. Any exception is printed, not thrown.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            webView.onResume();
            webView.resumeTimers();
            if (popupWebView != null) {
                popupWebView.onResume();
                popupWebView.resumeTimers();
            }
            // A geolocation prompt is still pending, for instance after the user returns from
            // location settings, so the permission check runs again.
            if (geoCallback != null && geoOrigin != null) {
                requestLocation();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Calls WebView.onPause through reflection on the main view; any failure to look up or invoke
     * the method is only printed.
     */
    private void pauseWebView() {
        try {
            Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null)
                .invoke(webView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On API 21 and up, only request code 100 with a pending callback is handled, and parseResult
     * turns the result into a Uri array, or null on cancel. Below API 21, code 1 delivers one Uri
     * or null, and any other code shows an upload-failure toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode != 100 || filePathCallback == null) {
                return;
            }
            filePathCallback.onReceiveValue(
                WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            // onShowFileChooser treats a non-null field as a request still open and cancels it, so
            // the field is cleared once answered.
            filePathCallback = null;
        } else {
            if (requestCode == 1) {
                if (null == uploadCallback) return;
                // A cancelled result or a missing data intent gives null, which tells the page
                // that no file was chosen.
                Uri result = intent == null || resultCode != Activity.RESULT_OK
                    ? null : intent.getData();
                uploadCallback.onReceiveValue(result);
                uploadCallback = null;
            } else {
                Toast.makeText(getActivity().getApplicationContext(),
                    getResources().getString(R.string.upload_image_failed_text),
                    Toast.LENGTH_LONG).show();
            }

        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_browser, container, false);
        super.onCreate(savedInstanceState);
        webView = rootView.findViewById(R.id.webview);
        webContainer = rootView.findViewById(R.id.web_container);
        cartManager = new AssetDatabaseHelper(context);
        // The bar is tinted with the configured accent colour; Color.parseColor throws on a string
        // it cannot parse.
        progressBar = rootView.findViewById(com.facebook.R.id.progress_bar);
        progressBar.getProgressDrawable().setColorFilter(Color.parseColor(AppConfig.accentColor),
            PorterDuff.Mode.SRC_IN);
        launchIntent = getActivity().getIntent();

        try {
            // Only the host is kept, without scheme, port or path, for the substring test in the
            // second platform branch.
            URI uri = new URI(AppConfig.storeUrl);
            shopHost = uri.getHost();
            Log.d("Host", uri.getHost());
        } catch (Exception e) {
            e.printStackTrace();
        }
        CookieManager.getInstance().setAcceptCookie(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowContentAccess(true);
        // File access is allowed, but pages loaded from file URLs cannot reach other origins.
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets HTTPS pages load some HTTP subresources on API 21 and up.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        String ua = webView.getSettings().getUserAgentString();
        // Removes every "wv" from the default user agent, which drops the WebView token;
        // replaceAll reads its argument as a regex, but "wv" has no special characters.
        webView.getSettings().setUserAgentString(ua.replaceAll("wv", ""));
        webView.getSettings().setSavePassword(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        }
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);
        // Together with the next setting, window.open and target=_blank links reach onCreateWindow
        // instead of replacing the current page.
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Hardware layer from KitKat on, software layer below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        else
            webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        webView.setWebViewClient(new BrowserWebViewClient());
        webView.setWebChromeClient(new BrowserChromeClient());
        // A loadUrl call skips shouldOverrideUrlLoading, so the first page finishes with both
        // flags false and goes through the order checks.
        webView.loadUrl(initialUrl);
        return rootView;
    }

    /**
     * Returns true only when the caller should handle back itself. With a popup open, back steps
     * through the popup's history and closes the popup when none is left; the main history is
     * untouched until then.
     */
    public boolean handleBackPress() {
        if (popupWebView == null && webView.canGoBack()) {
            webView.goBack();
            return false; // Can go back in WebView
        } else if (popupWebView != null) {
            goBackInPopup();
            return false; // Can go back in Popup
        } else {
            return true; // Cannot go back; should exit
        }
    }
    /**
     * Requires a non-null popupWebView.
     */
    private void goBackInPopup() {
        if (popupWebView.canGoBack()) {
            popupWebView.goBack();
        } else {
            closePopup();
        }
    }


    /**
     * Chrome client for the main WebView only; the popup gets none, so none of these handlers run
     * for it.
     */
    @SuppressLint("NewApi")
    private class BrowserChromeClient extends WebChromeClient {



        /**
         * Saves the origin and callback so the answer can come later. With the network location
         * provider on, it goes straight to the permission check; otherwise a dialog offers
         * location settings.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {

            geoCallback = callback;
            geoOrigin = origin;

            if (isLocationEnabled()) {
                requestLocation();
            } else {
                // Show popup
                new AlertDialog.Builder(context)
                        .setTitle("Location is turned off")
                        .setMessage("Kindly turn on Location in your Phone. This functionality will work only if your Location is turned on.")
                        .setPositiveButton("OK", this::openLocationSettings)
                        .setNegativeButton("Cancel", this::onLocationPromptCancel)
                        .show();
            }

        }



        /**
         * The pending callback stays set, so onResume checks the permission again when the user
         * comes back from settings.
         */
        private void openLocationSettings(DialogInterface dialog, int which) {
            Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);
            dialog.dismiss();
        }

        /**
         * Cancel still runs the permission check, so the page can be granted location while the
         * provider is off.
         */
        private void onLocationPromptCancel(DialogInterface dialog, int which) {
            // Handle "Cancel" click
            requestLocation();
        }

        @Override
        public void onGeolocationPermissionsHidePrompt() {
            super.onGeolocationPermissionsHidePrompt();
        }


        public BrowserChromeClient() {
        }

        /**
         * Returning false leaves the WebView to show its default alert dialog.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            return false;
        }

        /**
         * Only logs; the popup stays until a back press or a navigation removes it.
         */
        @Override
        public void onCloseWindow(WebView view) {
            Log.d("onCloseWindow", "called");
        }

        /**
         * Builds a full-size WebView over the main one in webContainer and hands it back through
         * the message's WebViewTransport, where the new window's content loads. Returning true
         * reports that a window was created.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

            popupWebView = new WebView(context);
            popupWebView.setVisibility(View.VISIBLE);
            // Hidden until closePopup or the second platform branch shows it again.
            webView.setVisibility(View.GONE);
            popupWebView.setVerticalScrollBarEnabled(false);
            popupWebView.setHorizontalScrollBarEnabled(false);
            popupWebView.getSettings().setJavaScriptEnabled(true);
            popupWebView.getSettings().setAllowContentAccess(true);
            popupWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            popupWebView.getSettings().setAllowFileAccess(true);
            popupWebView.getSettings().setAllowFileAccessFromFileURLs(false);
            popupWebView.getSettings().setGeolocationEnabled(true);
            // Shares the navigation client, so popup links follow the same routing and
            // order-tracking rules.
            popupWebView.setWebViewClient(new BrowserWebViewClient());
            popupWebView.getSettings().setSupportZoom(true);
            popupWebView.getSettings().setBuiltInZoomControls(true);
            popupWebView.getSettings().setDisplayZoomControls(false);
            String ua = popupWebView.getSettings().getUserAgentString();
            popupWebView.getSettings().setUserAgentString(ua.replaceAll("wv", ""));
            popupWebView.setLayoutParams(
                new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            );
            webContainer.addView(popupWebView);
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            // setWebView must come before sendToTarget, because the WebView reads the transport
            // when the message is delivered.
            transport.setWebView(popupWebView);
            resultMsg.sendToTarget();
            Log.d("Popup Role started", "boom");
            return true;
        }

        /**
         * Shows the bar while a load is under way and hides it at 100; for example, 40 shows it at
         * 40%, and a later 100 hides it.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress < 100 && progressBar.getVisibility() == ProgressBar.GONE) {
                progressBar.setVisibility(ProgressBar.VISIBLE);
            }
            progressBar.setProgress(newProgress);
            if (newProgress == 100) {
                progressBar.setVisibility(ProgressBar.GONE);
            }
        }

        /**
         * Only one chooser request is kept: an unanswered earlier callback gets null before the
         * new one is stored. The intent goes out under request code 100, which onActivityResult
         * matches. If no app can handle it, the callback is dropped and false returns the request
         * to the WebView's default handling.
         */
        @Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                FileChooserParams fileChooserParams) {
            if (BrowserFragment.this.filePathCallback != null) {
                BrowserFragment.this.filePathCallback.onReceiveValue(null);
                BrowserFragment.this.filePathCallback = null;
            }
            BrowserFragment.this.filePathCallback = filePathCallback;

            Intent intent = fileChooserParams.createIntent();
            try {
                startActivityForResult(intent, 100);
            } catch (ActivityNotFoundException e) {
                BrowserFragment.this.filePathCallback = null;
                Toast.makeText(getActivity().getApplicationContext(),
                    getResources().getString(R.string.cannot_open_file_text),
                    Toast.LENGTH_LONG).show();
                return false;
            }
            return true;
        }

    }

    /**
     * Shared by both WebViews, so callbacks from either one read and change the same fragment
     * flags.
     */
    private class BrowserWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
            // Special case: WhatsApp
            if (urlNewString.contains("api.whatsapp.com")) {
                // Opened in another app. From the popup, the popup is closed and the load
                // cancelled; otherwise false lets the WebView load the same URL too.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlNewString));
                context.startActivity(intent);
                openedExternally = true;
                if (popupWebView != null) {
                    closePopup();
                    return true;
                }
                return false;
            }

            // If not http(s), hand the URL to an external app
            if (!(urlNewString.startsWith("http:") || urlNewString.startsWith("https:"))) {
                // Schemes such as tel: or mailto: go to whichever app handles them; if none does,
                // the failure is only printed and the URL still is not loaded.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlNewString));
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                openedExternally = true;
                return true;
            }

            // Parse host and authority
            String host = Uri.parse(urlNewString).getHost();
            Uri uri = Uri.parse(urlNewString);
            String authority = uri.getAuthority();

            // Case 1: KartRocket deep-link logic
            if (AppConfig.platform.equals("KartRocket")
                && AppConfig.storeUrl.contains(authority)
                && !deepLinkDisabled
                && AppState.browserDeeplinkEnabled
                && StringUtils.isCollectionUrl(urlNewString)) {

                // The last path segment becomes the handle. For a path of /a/b/shoes, or
                // /a/b/shoes/ since split drops trailing empty strings, the handle is "shoes",
                // which is also the toolbar title.
                String[] parts = uri.getPath().split("/");
                String handle = parts[parts.length - 1];
                Log.d("path", parts[parts.length - 1]);

                Intent searchIntent = new Intent(context, SearchResultsActivity.class);
                searchIntent.putExtra("handle", handle);
                searchIntent.putExtra("toolbarTitle", handle);
                // NEW_TASK with CLEAR_TASK starts the results screen as the only activity in its
                // task, so back from it does not return to this page.
                searchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                searchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                searchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(searchIntent);
                return true;
            }

            // Case 2: Shopify popup handling
            else if (AppConfig.platform.equals("Shopify")
                && (host.contains("shopify.com") || host.contains(shopHost))) {

                // Any popup is taken down before the load goes ahead, and the main view is shown
                // again.
                if (popupWebView != null) {
                    popupWebView.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    webContainer.removeView(popupWebView);
                    popupWebView = null;
                }
                openedExternally = false;
                return false;
            }

            // Case 3: Fallback
            if (!openedExternally) {
                suppressNextLoad = true;
            }
            openedExternally = false;
            return false;
        }

        @SuppressLint("WebViewClientOnReceivedSslError")
        public void onReceivedSslError(WebView view, final SslErrorHandler handler,
                                       SslError error) {
            // Every certificate error cancels the load at once; the builder's buttons are wired to
            // proceed with or cancel the same handler.
            handler.cancel();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.ssl_cert_issue);
            builder.setPositiveButton(getResources().getString(R.string.continue_text),
                (dialog, which) -> handler.proceed());
            builder.setNegativeButton(getResources().getString(R.string.cancel_text),
                (dialog, which) -> handler.cancel());
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Resets openedExternally, so a page finishing after this start can set it again in
            // onPageFinished.
            openedExternally = false;
            // Exact string comparison: a trailing slash or query string makes the URL count as
            // different and lets it load.
            if (url.equals(AppConfig.storeUrl) && !allowLoad) {
                view.stopLoading();
            }
            if (!progressBar.isShown()) {
                progressBar.setVisibility(ProgressBar.VISIBLE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Without suppression, openedExternally is set here, so the test below passes exactly
            // when suppressNextLoad is false.
            if (!suppressNextLoad) {
                openedExternally = true;
            }

            if (openedExternally && !suppressNextLoad) {
                Log.e("Page Finished:", url);
                // Either extra may be null; JSONObject.put with a null value removes the key, so
                // that field is then left out of the event.
                String productsCheckout = launchIntent.getStringExtra("products");
                String totalPrice = launchIntent.getStringExtra("totalPrice");

                // Order success is detected by URL substrings, one check for each platform's
                // confirmation page; each match clears the cart and sends one "Order Completed"
                // event.
                if (url.contains("index.php?route=checkout/success")) {
                    AppDatabaseDao.clearCart(cartManager);
                    orderData = new JSONObject();
                    try {
                        orderData.put("Products", productsCheckout);
                        orderData.put("Total Price", totalPrice);
                        orderData.put("App Name", AppConfig.appName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Analytics.trackEvent("Order Completed", orderData, getActivity());
                }

                if (url.contains("thank_you") && url.contains("checkout.shopify.com")) {
                    AppDatabaseDao.clearCart(cartManager);
                    orderData = new JSONObject();
                    try {
                        orderData.put("Products", productsCheckout);
                        orderData.put("Total Price", totalPrice);
                        orderData.put("App Name", AppConfig.appName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Analytics.trackEvent("Order Completed", orderData, getActivity());
                }

                // On suppressed finishes the bar is not hidden here; onProgressChanged hides it
                // when progress reaches 100.
                if (progressBar.isShown()) {
                    progressBar.setVisibility(View.GONE);
                }
            } else {
                // Reset suppression flag
                suppressNextLoad = false;
            }
        }
    }

    /**
     * Requires a non-null popup. Afterwards handleBackPress works on the main WebView's history
     * again.
     */
    private void closePopup() {
        popupWebView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        webContainer.removeView(popupWebView);
        popupWebView = null;
    }


    /**
     * Without fine-location permission, it asks for it, and the answer arrives in
     * onRequestPermissionsResult. With permission, it allows the page and passes retain false, so
     * the WebView asks again on later requests. geoCallback stays set after a grant, so each
     * onResume grants again.
     */
    private void requestLocation() {
        try {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, locationRequestCode);
            } else {
                if (geoCallback != null) {
                    geoCallback.invoke(geoOrigin, true, false);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * An empty grantResults array, as from an interrupted request, changes nothing, and the
     * pending prompt is retried on the next resume.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            if (requestCode == locationRequestCode && grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestLocation();   // Location Permission Granted
                } else if (geoCallback != null) {
                    // Denied: the page is told so, and the next resume asks no more
                    geoCallback.invoke(geoOrigin, false, false);
                    geoCallback = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Only the network provider counts: with GPS on and network location off, this returns false.
     * Any exception, such as a missing LocationManager, also returns false.
     */
    protected boolean isLocationEnabled() {
        try {
            LocationManager locationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);

            boolean isNetworkLocationEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (!isNetworkLocationEnabled) {
                return false;
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
