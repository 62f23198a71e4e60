/*
 * Shared static setup and helpers for the Robolectric screen tests. start() launches the
 * BackendServer, points AppConfig.baseUrl at it, installs a fresh AssetDatabaseHelper on
 * MyApplication and clears the user and the last screen. store() then loads a store's config from
 * that server, and stop() closes both. open() builds an activity and remembers it as the screen,
 * so next() and started() look for intents there before falling back to the application. waitFor()
 * runs the main looper while it polls, and dialogMessage() and pressOk() read and confirm the
 * latest dialog. All state is static, so start() must run before the other helpers and stop()
 * after each test.
 */
package com.qualaro.robin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.app.AlertDialog;
import android.app.Dialog;
import android.webkit.WebView;
import android.widget.TextView;

import backend.BackendServer;

import com.qualaro.model.AppConfig;
import com.qualaro.model.User;
import com.qualaro.robin.api.JsonDataParser;
import com.qualaro.robin.api.JsonHttpClient;
import com.qualaro.robin.database.AssetDatabaseHelper;
import com.qualaro.utils.MyApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * What the screen tests share: the backend stand-in, a store's config loaded as the splash screen
 * loads it, the app's database, and waiting on the main looper.
 */
public class StoreTest {
    public static BackendServer server;
    public static AssetDatabaseHelper db;
    static Activity screen;

    public static void start() throws Exception {
        // The base URL is read back from the server, not built from the port number passed in.
        server = BackendServer.start(0);
        AppConfig.baseUrl = server.url();
        db = new AssetDatabaseHelper(RuntimeEnvironment.getApplication());
        // The helper is installed on the application before ensureDatabase, so app code that reads
        // databaseHelper gets this instance.
        MyApplication.getInstance().databaseHelper = db;
        db.ensureDatabase();
        // Each test starts logged out, and with no screen, so next() reads from the application
        // until open() runs.
        User.setCurrent(null);
        screen = null;
    }

    public static void stop() {
        server.stop();
        db.close();
    }

    public static void store(String appId) throws Exception {
        AppConfig.appIdentifier = appId;
        // The config comes from the server's /v0.7/storedata for this appid; the test fails if
        // parseAppConfig returns false.
        assertTrue(JsonDataParser.parseAppConfig(JsonHttpClient.fetchJson(server.url() + "/v0.7/storedata?appid=" + appId), RuntimeEnvironment.getApplication()));
    }

    /**
     * Checks once, then runs up to 300 rounds. Each round advances the main looper by 50 ms and
     * sleeps 10 ms of real time so that background threads can post results. The limit is 15 s of
     * looper time and at least 3 s of real time, after which the assertion fails.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        boolean met = condition.getAsBoolean();
        for (int i = 0; i < 300 && !met; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
            met = condition.getAsBoolean();
        }
        assertTrue("condition not met", met);
    }

    /** The next activity started from the screen opened last, or else from the application. */
    public static Intent next() {
        // A null screen skips straight to the application; an intent already taken by an earlier
        // call is not returned again.
        Intent intent = screen == null ? null : shadowOf(screen).getNextStartedActivity();
        return intent != null ? intent : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the next started activity and checks its class. */
    public static Intent started(Class<?> type) throws InterruptedException {
        // A one-element array lets the lambda store the intent it polled, since a lambda cannot
        // assign a local variable.
        Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = next()) != null);
        assertEquals(type.getName(), intent[0].getComponent().getClassName());
        return intent[0];
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setClass sets the component on the caller's intent, and setup() drives the activity
        // through create, start and resume before it is returned.
        T activity = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
        screen = activity;
        return activity;
    }

    /** The message of the dialog that shows one. */
    public static String dialogMessage() throws InterruptedException {
        // An empty message stands for no dialog shown yet, so a showing dialog with no message
        // text never ends the wait.
        waitFor(() -> message().length() > 0);
        return message();
    }

    private static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that is missing or already dismissed yields no view, and so an empty message.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    public static void pressOk() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE)).performClick();
        // Idling the main looper lets whatever the OK click posts run before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A WebView that keeps the forms posted to it ("url body"), which Robolectric's does not. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Each entry is the URL and the post body joined by one space.
         */
        public final List<String> posts = new ArrayList<>();

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            // The body bytes are turned into a string with the platform's default charset.
            posts.add(url + " " + new String(postData));
        }
    }
}
