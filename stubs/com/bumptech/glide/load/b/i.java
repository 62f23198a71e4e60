// Stand-in for Glide's DiskCacheStrategy under its obfuscated name (com.bumptech.glide.load.b.i);
// i.a is DiskCacheStrategy.a.
package com.bumptech.glide.load.b;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class i extends DiskCacheStrategy {

    private i() {
    }
}
