// Stand-in for the crash reporter the app calls as com.reporting.errors.ErrorReporter.
// Nothing is sent here: logException(Exception) logs what it is given.
package com.reporting.errors;

import android.util.Log;

public class ErrorReporter {

    public static void logException(Exception exception) {
        Log.e("ErrorReporter", "Exception", exception);
    }
}
