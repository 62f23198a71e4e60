// Stand-in for the support library's MultiDexApplication under the obfuscated name the app extends
// (android.support.f.b_2). It hands everything on to the served
// android.support.multidex.MultiDexApplication.
package android.support.f;

import android.support.multidex.MultiDexApplication;

public class b_2 extends MultiDexApplication {
}
