// Stand-in for the Zendesk SDK's logging switch, under the name the app calls it by
// (com.zendesk.b.a_2): a(boolean) turns the SDK's logging on or off; the stand-ins log through
// android.util.Log anyway.
package com.zendesk.b;

public class a_2 {

    /**
     * Unlike the SDK switch, this ignores enabled, so logging never changes.
     */
    public static void a(boolean enabled) {
    }
}
