// Stand-in for Glide's RequestOptions under its real name, with the real-named diskCacheStrategy
// and priority beside the obfuscated members of com.bumptech.glide.f.e, whose options it is.
package com.bumptech.glide.request;

import com.bumptech.glide.Priority;
import com.bumptech.glide.f.e;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class RequestOptions extends e {

    @Override
    public RequestOptions a(int value) {
        super.a(value);
        return this;
    }

    public RequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        super.b(strategy);
        return this;
    }

    public RequestOptions priority(Priority priority) {
        super.a(priority);
        return this;
    }

    @Override
    public RequestOptions h() {
        return this;
    }

    @Override
    public RequestOptions i() {
        return this;
    }
}
