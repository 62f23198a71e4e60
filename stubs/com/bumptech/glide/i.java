// Stand-in for Glide's Priority under its obfuscated name (com.bumptech.glide.i); i.HIGH is
// Priority.HIGH.
package com.bumptech.glide;

public class i extends Priority {

    private i() {
        super(null);
    }
}
