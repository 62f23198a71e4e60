// Stand-in for Fabric, under the name the app calls it by (io.a.a.a.c_2). Crash reports go nowhere
// here: a(Context, kits...) logs the kits it is given.
package io.a.a.a;

import android.content.Context;
import android.util.Log;

public class c_2 {

    public static void a(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.i("Fabric", "Kit " + kit.getClass().getName() + " (no crash reporting in this build)");
        }
    }
}
