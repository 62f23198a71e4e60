// Stand-in for the crash reporter the app calls as com.crash.reporting.ErrorReporter.
// Nothing is sent here: report(String) and report(Throwable) log what they are given.
package com.crash.reporting;

import android.util.Log;

public class ErrorReporter {

    public static void report(String message) {
        Log.e("ErrorReporter", String.valueOf(message));
    }

    public static void report(Throwable throwable) {
        Log.e("ErrorReporter", "Exception", throwable);
    }
}
