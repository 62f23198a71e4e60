// Stand-in for Glide's RequestOptions. It keeps what the loader uses: the target size, the
// placeholder (also shown as the error image) and the priority. The disk cache strategy and the
// no-argument options g(), h() and i() change nothing here: Picasso keeps its own cache.
package com.bumptech.glide.request;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class RequestOptions {

    public int width;
    public int height;
    public int placeholderId;
    public Drawable placeholder;
    public Priority priority;

    public RequestOptions override(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /** A square target size in pixels. */
    public RequestOptions override(int size) {
        return override(size, size);
    }

    public RequestOptions placeholder(int resourceId) {
        placeholderId = resourceId;
        return this;
    }

    public RequestOptions placeholder(Drawable placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    /**
     * Drops the strategy, which Glide's RequestOptions keeps.
     */
    public RequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return this;
    }

    public RequestOptions priority(Priority priority) {
        this.priority = priority;
        return this;
    }

    public RequestOptions g() {
        return this;
    }

    public RequestOptions h() {
        return this;
    }

    public RequestOptions i() {
        return this;
    }
}
