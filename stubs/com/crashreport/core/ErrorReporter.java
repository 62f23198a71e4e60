// Stand-in for the crash reporter the app calls as com.crashreport.core.ErrorReporter.
// Nothing is sent here: report(Exception) logs what it is given.
package com.crashreport.core;

import android.util.Log;

public class ErrorReporter {

    public static void report(Exception exception) {
        Log.e("ErrorReporter", "Exception", exception);
    }
}
