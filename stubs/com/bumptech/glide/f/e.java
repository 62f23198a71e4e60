// Stand-in for Glide's RequestOptions under its obfuscated name (com.bumptech.glide.f.e). It keeps
// what the loader uses: the target size, the placeholder (also shown as the error image) and the
// priority. The disk cache strategy and the no-argument options g(), h() and i() change nothing
// here: Picasso keeps its own cache.
package com.bumptech.glide.f;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class e {

    public int width;
    public int height;
    public int placeholderId;
    public Drawable placeholder;
    public Priority priority;

    /**
     * Callers pass either a drawable resource id, taken as the placeholder, or a size in pixels,
     * taken as a square target size. A resource id always has its package byte set; a pixel size
     * never has.
     */
    public e a(int value) {
        if ((value >>> 24) != 0) {
            placeholderId = value;
        } else {
            width = value;
            height = value;
        }
        return this;
    }

    public e a(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public e a(Drawable placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    public e b(DiskCacheStrategy strategy) {
        return this;
    }

    public e a(Priority priority) {
        this.priority = priority;
        return this;
    }

    public e g() {
        return this;
    }

    public e h() {
        return this;
    }

    public e i() {
        return this;
    }
}
