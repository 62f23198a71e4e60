// Stand-in for OneSignal's opened-notification result, under the name the app calls it by
// (com.onesignal.ad): a is the notification, whose payload d carries the additional data f, and b
// is the action taken (com.onesignal.ac).
package com.onesignal;

import org.json.JSONObject;

public class ad {

    public final Notification a;
    public final ac b;

    public ad(JSONObject additionalData, ac action) {
        a = new Notification(new Payload(additionalData));
        b = action;
    }

    public static class Notification {
        public final Payload d;

        Notification(Payload payload) {
            d = payload;
        }
    }

    public static class Payload {
        public final JSONObject f;

        Payload(JSONObject additionalData) {
            f = additionalData;
        }
    }
}
