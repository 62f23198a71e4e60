// Stand-in for Glide's DrawableTransitionOptions under its obfuscated name
// (com.bumptech.glide.load.d.c.c_2): c() = withCrossFade().
package com.bumptech.glide.load.d.c;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

public class c_2 extends DrawableTransitionOptions {

    private c_2() {
    }

    public static c_2 c() {
        return new c_2();
    }
}
