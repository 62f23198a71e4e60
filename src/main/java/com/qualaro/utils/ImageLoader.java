package com.qualaro.utils;

import android.content.Context;

import com.squareup.picasso.Picasso;

/**
 * Loads URLs and drawable resources into image views. {@link #with(Context)} returns the app's one
 * Picasso instance, whose requests take resize, placeholder, error image and a Picasso Callback.
 */
public final class ImageLoader {
    private static Picasso picasso;

    private ImageLoader() {
    }

    public static synchronized Picasso with(Context context) {
        if (picasso == null) {
            // Built from the application context so that the shared instance holds no activity;
            // the synchronized method keeps two threads from building two instances.
            picasso = new Picasso.Builder(context.getApplicationContext()).build();
        }
        return picasso;
    }
}
