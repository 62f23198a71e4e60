/*
 * Gives each test a fresh backend and a known starting state. Before each test it starts a server,
 * points AppConfig.baseUrl at it, selects the default app id and platform and clears the current
 * user. After each test it stops the server. await and waitFor turn ApiClient's callback style
 * into blocking calls by pumping the main looper until a result arrives.
 */
package com.qualaro.robin.api;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackendServer;
import com.qualaro.model.AppConfig;
import com.qualaro.model.User;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;

/** Starts the backend stand-in for each test and points the app at it. */
public abstract class BackendCase {
    protected BackendServer server;

    @Before
    public void startBackend() throws Exception {
        // Port 0 is passed to start, and tests read the real address back through url().
        server = BackendServer.start(0);
        AppConfig.baseUrl = server.url();
        use("boldmeindia", "Shopify");
        User.setCurrent(null);
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    protected static void use(String appId, String platform) {
        AppConfig.appIdentifier = appId;
        AppConfig.platform = platform;
    }

    /** What an ApiClient call handed to its callback. */
    protected static class Reply<T> implements ResponseCallback<T> {
        T value;
        String error;
        /**
         * done records that either callback ran, so waiting does not depend on value or error
         * being non-null.
         */
        boolean done;

        @Override
        public void onSuccess(T data) {
            value = data;
            done = true;
        }

        @Override
        public void onError(String message) {
            error = message;
            done = true;
        }
    }

    /** Runs an asynchronous ApiClient call and waits until its callback has run on the main thread. */
    protected static <T> Reply<T> await(Consumer<ResponseCallback<T>> call) {
        Reply<T> reply = new Reply<>();
        call.accept(reply);
        waitFor(() -> reply.done);
        return reply;
    }

    protected static void waitFor(BooleanSupplier condition) {
        // Polls up to 1000 times, 10 ms apart, which is about ten seconds in all. Idling the main
        // looper each round runs callbacks posted to the main thread, which would otherwise stay
        // queued under Robolectric.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test rather than being swallowed.
                throw new AssertionError(e);
            }
        }
        // After the last round, a condition that still fails is reported as a timeout.
        assertTrue("timed out waiting for the backend", condition.getAsBoolean());
    }
}
