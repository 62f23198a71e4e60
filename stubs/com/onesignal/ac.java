// Stand-in for OneSignal's notification action, under the name the app calls it by
// (com.onesignal.ac): a is the kind of action (a_2: the notification was opened, or one of its
// buttons was pressed) and b the pressed button's id.
package com.onesignal;

public class ac {

    public final a_2 a;
    public final String b;

    public ac(a_2 type, String actionId) {
        a = type;
        b = actionId;
    }

    public enum a_2 {
        Opened,
        ActionTaken
    }
}
