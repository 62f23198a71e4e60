// Stand-in for Crashlytics, the kit the app hands to Fabric (io.a.a.a.c_2) under the name
// com.b.a.a_2. Crashes and exceptions go to com.crash.reporting.ErrorReporter, which logs them.
package com.b.a;

public class a_2 {
}
