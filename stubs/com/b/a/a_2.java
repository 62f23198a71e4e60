// Stand-in for Crashlytics under its obfuscated name (com.b.a.a_2): the kit handed to Fabric, and
// a(Throwable), which logs the exception it is given instead of sending it.
package com.b.a;

import android.util.Log;

public class a_2 {

    public static void a(Throwable throwable) {
        Log.e("Crashlytics", "Exception", throwable);
    }
}
