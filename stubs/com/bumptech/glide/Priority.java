// Stand-in for Glide's Priority: HIGH, handed on to Picasso's request priority.
package com.bumptech.glide;

import com.squareup.picasso.Picasso;

public class Priority {

    public static final Priority HIGH = new Priority(Picasso.Priority.HIGH);

    final Picasso.Priority picasso;

    Priority(Picasso.Priority picasso) {
        this.picasso = picasso;
    }
}
