// Stand-in for Glide's DrawableTransitionOptions: withCrossFade() makes the loaded image fade in
// (Picasso's fade); without a transition the image is set without fading.
package com.bumptech.glide.load.resource.drawable;

public class DrawableTransitionOptions {

    private DrawableTransitionOptions() {
    }

    public static DrawableTransitionOptions withCrossFade() {
        // Carries no cross-fade, unlike Glide's, which sets one.
        return new DrawableTransitionOptions();
    }
}
