// Stand-in for the crash reporter the app calls as com.crash.reporting.ErrorReporter.
// Nothing is sent here: report(String) logs what it is given.
package com.crash.reporting;

import android.util.Log;

public class ErrorReporter {

    public static void report(String message) {
        Log.e("ErrorReporter", String.valueOf(message));
    }
}
