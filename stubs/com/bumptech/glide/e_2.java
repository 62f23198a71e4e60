// Stand-in for Glide under its obfuscated name (com.bumptech.glide.e_2): b(Context) = with(Context).
package com.bumptech.glide;

import android.content.Context;

public class e_2 extends Glide {

    public static RequestManager b(Context context) {
        return with(context);
    }
}
