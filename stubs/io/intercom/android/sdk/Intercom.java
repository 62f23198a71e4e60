// Stand-in for the Intercom messenger SDK (io.intercom.android.sdk.Intercom). There is no Intercom
// service here and no launcher is drawn: the client logs what it is asked to do.
package io.intercom.android.sdk;

import android.app.Application;
import android.util.Log;

import io.intercom.android.sdk.identity.Registration;

import java.util.Map;

public class Intercom {

    private static final String TAG = "Intercom";
    private static final Intercom CLIENT = new Intercom();

    public static void initialize(Application application, String apiKey, String appId) {
        // The apiKey is ignored here; Intercom's SDK needs it to reach its service.
        Log.i(TAG, "initialize app " + appId);
    }

    public static Intercom client() {
        return CLIENT;
    }

    public void setLauncherVisibility(Visibility visibility) {
        Log.i(TAG, "launcher " + visibility);
    }

    public void logout() {
        Log.i(TAG, "logout");
    }

    public void registerIdentifiedUser(Registration registration) {
        Log.i(TAG, "register " + registration.getEmail());
    }

    public void logEvent(String name, Map<String, ?> metaData) {
        Log.i(TAG, "event " + name + " " + metaData);
    }

    public enum Visibility {
        GONE,
        VISIBLE
    }
}
