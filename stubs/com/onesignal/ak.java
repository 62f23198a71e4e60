// Stand-in for the OneSignal push SDK's entry point, under the name the app calls it by
// (com.onesignal.ak). Nothing is registered for push here. b(Context) starts the set-up; its a(j)
// gives the handler for opened notifications, a(l) the in-focus display and a(boolean) the
// unsubscribe choice, and a() ends the set-up and keeps the handler. A run or test hands a
// notification to it through notificationOpened(ad).
package com.onesignal;

import android.content.Context;

public class ak {

    private static j openedHandler;

    public static Builder b(Context context) {
        return new Builder();
    }

    /** Delivers an opened notification to the handler kept by the set-up, if there is one. */
    public static void notificationOpened(ad result) {
        if (openedHandler != null) {
            openedHandler.a(result);
        }
    }

    /** Handler for opened notifications: a(result). */
    public interface j {
        void a(ad result);
    }

    /** How a notification is shown while the app is in front. */
    public enum l {
        Notification
    }

    public static class Builder {
        private j handler;

        public Builder a(j handler) {
            this.handler = handler;
            return this;
        }

        public Builder a(l displayOption) {
            return this;
        }

        public Builder a(boolean unsubscribeWhenDisabled) {
            return this;
        }

        public void a() {
            openedHandler = handler;
        }
    }
}
