// Stand-in for Glide's DiskCacheStrategy; the app names only the constant a. Picasso keeps its own
// cache, so the strategy changes nothing here.
package com.bumptech.glide.load.engine;

public class DiskCacheStrategy {

    public static final DiskCacheStrategy a = new DiskCacheStrategy();

    private DiskCacheStrategy() {
    }
}
